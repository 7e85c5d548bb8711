/*
 * Builds text-only rows for selection menus shown in either VideoDetailsActivity or
 * LivePlayerActivity. Items are VideoInfo titles for menuType 0 and plain Strings for other types.
 * Rows are reused through a TextMenuHolder in the view tag. When highlighting is on, getView reads
 * the selected position from static index fields of whichever activity the context is, and colours
 * the matching row's text.
 */
package com.cyrano.tvlauncher.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.tvlauncher.vod.LivePlayerActivity;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.domain.VideoInfo;
import com.tvduanhjk.top.R;

import java.util.List;

public class SelectionMenuAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final int menuType;
    private boolean highlightSelected = false;
    private final List<T> items;

    public SelectionMenuAdapter(Context context, List<T> items, int menuType, Boolean highlight) {
        this.context = context;
        this.items = items;
        this.menuType = menuType;
        this.highlightSelected = highlight;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextMenuHolder holder;
        if (convertView == null) {
            holder = new TextMenuHolder();
            convertView = inflater.inflate(R.layout.mv_controler_menu_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_menu_item);

            convertView.setTag(holder);

        } else {
            // A recycled row already carries its holder, so no lookup is repeated.
            holder = (TextMenuHolder) convertView.getTag();
        }

        if (menuType == 0) {
            // menuType 0 needs VideoInfo items, and other types need Strings; a mismatch throws
            // ClassCastException.
            holder.titleView.setText(((VideoInfo) items.get(position)).title);
        } else {
            holder.titleView.setText((String) items.get(position));
        }

        // Reset on every call because a recycled row may still show the focus colour from its
        // earlier position.
        holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        
        if (highlightSelected) {
            int index = 0;
            // Any context that is not a VideoDetailsActivity falls back to the LivePlayerActivity
            // statics.
            boolean isDetails = (context instanceof VideoDetailsActivity);
            // In the player the field does not follow the type number. Types 2, 3, 4 and 7 read
            // menuType1Index to menuType4Index, while types 0, 1, 5 and 6 read videoIndex and the
            // matching selectionType indexes.
            switch (menuType) {
                case 0:
                    index = isDetails ? VideoDetailsActivity.videoIndex : LivePlayerActivity.videoIndex;
                    break;

                case 1:
                    index = isDetails ? VideoDetailsActivity.selectionType1Index : LivePlayerActivity.selectionType1Index;
                    break;

                case 2:
                    index = isDetails ? VideoDetailsActivity.selectionType2Index : LivePlayerActivity.menuType1Index;
                    break;

                case 3:
                    index = isDetails ? VideoDetailsActivity.selectionType3Index : LivePlayerActivity.menuType2Index;
                    break;

                case 4:
                    index = isDetails ? VideoDetailsActivity.selectionType4Index : LivePlayerActivity.menuType3Index;
                    break;

                case 5:
                    index = isDetails ? VideoDetailsActivity.selectionType5Index : LivePlayerActivity.selectionType5Index;
                    break;

                case 6:
                    index = isDetails ? VideoDetailsActivity.selectionType6Index : LivePlayerActivity.selectionType6Index;
                    break;

                case 7:
                    index = isDetails ? VideoDetailsActivity.selectionType7Index : LivePlayerActivity.menuType4Index;
                    break;

                // Unlisted types keep index 0, so the first row is coloured.
                default:
                    break;
            }
            if (index == position) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_focus));
            }
            // 背景选中高亮去掉，只保留文字颜色高亮
            convertView.setBackgroundResource(android.R.color.transparent);
        }
        return convertView;
    }

}
