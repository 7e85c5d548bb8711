/*
 * Shows a row of weekday items in a RecyclerView and tracks which one is selected. Each row binds
 * a name from dayNames and a short label from dayEnNames at the same index. Its look depends on
 * whether it is the selected row and whether it has focus. A click reports the position to the
 * listener and then calls selectDay, which moves the selection and rebinds the old and new rows so
 * their colours, icons and indicator are redrawn. Focus changes restyle the row directly and, on
 * losing focus, fall back to the selected or plain look.
 */
package com.cyrano.tvlauncher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tvduanhjk.top.R;

import java.util.List;

public class ScheduleDayAdapter extends RecyclerView.Adapter<ScheduleDayAdapter.DayViewHolder> {

    /**
     * Starts at 0, so the first day shows as selected before any click.
     */
    private int selectedPosition = 0;
    private List<String> dayNames;  // 星期一、星期二...
    /**
     * Read at the same index as dayNames, which alone sets the item count, so this list needs at
     * least as many entries.
     */
    private List<String> dayEnNames; // MON、TUE...
    private Context context;
    private OnDaySelectedListener listener;
    // 未选中、选中和焦点图标的drawable id数组，固定7个
    private int[] normalIcons = {
            R.drawable.zho1, R.drawable.zho2, R.drawable.zho3,
            R.drawable.zho4, R.drawable.zho5, R.drawable.zho6,
            R.drawable.zho7
    };
    private int[] selectedIcons = {
            R.drawable.zho1, R.drawable.zho2, R.drawable.zho3,
            R.drawable.zho4, R.drawable.zho5, R.drawable.zho6,
            R.drawable.zho7
    };
    private int[] focusIcons = {
            R.drawable.zho1, R.drawable.zho2, R.drawable.zho3,
            R.drawable.zho4, R.drawable.zho5, R.drawable.zho6,
            R.drawable.zho7
    };

    /**
     * Receives the clicked position before the adapter updates its own selection.
     */
    public interface OnDaySelectedListener {
        void onDaySelected(int position);
    }

    public ScheduleDayAdapter(Context context, List<String> dayNames, List<String> dayEnNames) {
        this.context = context;
        this.dayNames = dayNames;
        this.dayEnNames = dayEnNames;
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return dayNames.size();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_schedule_day, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DayViewHolder holder, final int position) {
        holder.dayName.setText(dayNames.get(position));
        holder.dayEn.setText(dayEnNames.get(position));

        // The click handler captures the position this row was bound with; every rebind installs a
        // fresh handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDaySelected(position);
                }
                selectDay(position);
            }
        });

        // 绑定选中状态，处理文字和图标
        holder.itemView.setSelected(position == selectedPosition);
        // Icons are picked by position % 7, so position 9 would use index 2, the third drawable.
        // Colour filters are cleared before each icon change.
        if (position == selectedPosition) {
            holder.dayName.setTextColor(0xFFFFFFFF); // 白色
            holder.dayEn.setTextColor(0xFFFFFFFF);
            if (holder.dayIcon != null) {
                holder.dayIcon.clearColorFilter();
                holder.dayIcon.setImageResource(selectedIcons[position%7]);
            }
            if (holder.indicator != null) holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.dayName.setTextColor(Color.parseColor("#CCCCCC"));
            holder.dayEn.setTextColor(Color.parseColor("#CCCCCC"));
            if (holder.dayIcon != null) {
                holder.dayIcon.clearColorFilter();
                holder.dayIcon.setImageResource(normalIcons[position%7]);
            }
            if (holder.indicator != null) holder.indicator.setVisibility(View.INVISIBLE);
        }

        // 重置背景
        holder.itemView.setBackgroundResource(0);

        // 焦点监听：缩放并切换背景、文字、图标和指示器
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused row always gets the focus background, white text, the focus icon and a
                // hidden indicator, even when it is the selected one. The 5% scale-up runs over
                // 200 ms.
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200).start();
                    v.setBackgroundResource(R.drawable.bg_schedule_day_focus);
                    holder.dayName.setTextColor(0xFFFFFFFF); // 保持白色
                    holder.dayEn.setTextColor(0xFFFFFFFF);
                    if (holder.dayIcon != null) {
                        holder.dayIcon.clearColorFilter();
                        holder.dayIcon.setImageResource(focusIcons[position%7]);
                    }
                    if (holder.indicator != null) holder.indicator.setVisibility(View.INVISIBLE);
                } else {
                    // On losing focus the row is compared with selectedPosition as it stands at
                    // that moment, so a row that became selected while focused returns with the
                    // selected look.
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                    v.setBackgroundResource(0); // 移除焦点背景
                    // 恢复选中状态的外观
                    if (position == selectedPosition) {
                        holder.dayName.setTextColor(0xFFFFFFFF);
                        holder.dayEn.setTextColor(0xFFFFFFFF);
                        if (holder.dayIcon != null) {
                            holder.dayIcon.clearColorFilter();
                            holder.dayIcon.setImageResource(selectedIcons[position%7]);
                        }
                        if (holder.indicator != null) holder.indicator.setVisibility(View.VISIBLE);
                    } else {
                        holder.dayName.setTextColor(Color.parseColor("#CCCCCC"));
                        holder.dayEn.setTextColor(Color.parseColor("#CCCCCC"));
                        if (holder.dayIcon != null) {
                            holder.dayIcon.clearColorFilter();
                            holder.dayIcon.setImageResource(normalIcons[position%7]);
                        }
                        if (holder.indicator != null) holder.indicator.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // A row rebound while it keeps focus keeps its focus look.
        if (holder.itemView.hasFocus()) {
            holder.itemView.getOnFocusChangeListener().onFocusChange(holder.itemView, true);
        }
    }

    /**
     * Both the old and new rows are rebound through onBindViewHolder; when they are the same
     * position, that row is simply rebound twice. The position is not range-checked here.
     */
    public void selectDay(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Looks up the child views once per inflated row; dayIcon and indicator are null-checked
     * wherever they are used, so the layout may leave them out.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayName;
        TextView dayEn;
        View indicator;
        ImageView dayIcon;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayName = (TextView) itemView.findViewById(R.id.tv_day_name);
            dayEn = (TextView) itemView.findViewById(R.id.tv_day_en);
            dayIcon = (ImageView) itemView.findViewById(R.id.iv_day_icon);
            indicator = itemView.findViewById(R.id.v_indicator);
        }
    }
}
