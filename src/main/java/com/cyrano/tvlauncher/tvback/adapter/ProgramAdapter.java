/*
 * Supplies program-schedule rows to an Android list view, recycling rows through a holder stored
 * as each view's tag. A row counts as playing when the application's playing-program key equals
 * TVBackActivity.playingChannel followed by the program's time and name. A playing row gets a hint
 * appended to its name and the playing icon; any other row gets the plain name and the replay
 * icon. The constructor needs an Activity whose application is a MyApplication.
 */
package com.cyrano.tvlauncher.tvback.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.tvlauncher.application.MyApplication;
import com.cyrano.tvlauncher.tvback.TVBackActivity;
import com.cyrano.tvlauncher.tvback.domain.ProgramInfo;
import com.tvduanhjk.top.R;

import java.util.ArrayList;

public class ProgramAdapter extends BaseAdapter {
    // row of the program that is currently playing
    private View selectedView;
    private Context context;
    private MyApplication app;
    private LayoutInflater inflater;
    private ArrayList<ProgramInfo> programs;
    private ProgramHolder holder;


    public ProgramAdapter(Context context, ArrayList<ProgramInfo> programs) {
        this.context = context;
        this.programs = programs;
        this.inflater = LayoutInflater.from(context);
        // Throws ClassCastException if the context is not an Activity or its application is not a
        // MyApplication.
        this.app = (MyApplication) ((Activity) context).getApplication();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (programs != null) {
            return programs.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_tv_back_column_item, null);
            holder = new ProgramHolder();
            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.fl_item);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_back_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_back_name);
            holder.logView = (ImageView) convertView.findViewById(R.id.tv_back_log);
            convertView.setTag(holder);
        } else {
            holder = (ProgramHolder) convertView.getTag();
        }
        ProgramInfo program = programs.get(position);
        holder.nameView.setText(program.getProgramName());
        holder.timeView.setText(program.getTime());
        // Null when nothing is playing, which the null check below treats as no match.
        String tag = app.getPlayingProgram();
        // Plain concatenation with no separator: channel "A", time "20:00" and name "News" match
        // only the key "A20:00News".
        if (tag != null && tag.equals(TVBackActivity.playingChannel + program.getTime() + program.getProgramName())) {
            // Keeps the last row bound to the playing program, even after that row is recycled.
            selectedView = convertView;
            // The appended text is a hint shown only on the playing row.
            holder.nameView.setText(program.getProgramName() + "      （再次点击全屏显示）");
            holder.logView.setImageResource(R.drawable.onplay);
        } else {
            // Both branches set the name and the icon, so a recycled row never keeps the playing
            // marks of the row it showed before.
            holder.nameView.setText(program.getProgramName());
            holder.logView.setImageResource(R.drawable.huikan);
        }

        return convertView;
    }


    class ProgramHolder {
        FrameLayout itemLayout; //整体的布局
        TextView timeView;
        TextView nameView;
        ImageView logView;//正在播放
    }
}
