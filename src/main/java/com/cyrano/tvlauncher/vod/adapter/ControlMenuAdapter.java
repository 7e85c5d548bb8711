/*
 * Adapts a list into rows of a player control menu, each with a title and an optional logo. For
 * menuType 0 the items are VideoInfo objects whose logo is loaded with Glide. For any other type
 * each item is a String and the logo is hidden. getView reuses rows through a LogoMenuHolder kept
 * in the view tag. It then colours a row's text in the focus colour when the row's position equals
 * a selection index read from static fields of LivePlayerActivity. The three focus flags, fixed at
 * construction, decide which of those indexes are consulted.
 */
package com.cyrano.tvlauncher.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrano.tvlauncher.vod.LivePlayerActivity;
import com.cyrano.tvlauncher.vod.domain.VideoInfo;
import com.tvduanhjk.top.R;

import java.util.List;

public class ControlMenuAdapter<T> extends BaseAdapter {
    private boolean focusLive = false;
    private boolean focusVod = false;
    private boolean focusEpisode = false;
    private final LayoutInflater inflater;
    private final Context context;
    private final int menuType;
    private final List<T> items;

    /**
     * Gives all three focus flags the same value, so highlighting is either fully on or fully off
     * for this menu.
     */
    public ControlMenuAdapter(Context context, List<T> items, int menuType, Boolean oneFocus) {
        this.context = context;
        this.items = items;
        this.menuType = menuType;
        this.focusLive = oneFocus;
        this.focusVod = oneFocus;
        this.focusEpisode = oneFocus;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Lets each focus branch in getView be switched on or off separately.
     */
    public ControlMenuAdapter(Context context, List<T> items, int menuType, Boolean focusLive, Boolean focusVod, Boolean focusEpisode) {
        this.context = context;
        this.items = items;
        this.menuType = menuType;
        this.focusLive = focusLive;
        this.focusVod = focusVod;
        this.focusEpisode = focusEpisode;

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
        LogoMenuHolder holder;
        if (convertView == null) {
            holder = new LogoMenuHolder();
            convertView = inflater.inflate(R.layout.mv_controler_menu_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_menu_item);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_menu_logo);

            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups on
            // later calls.
            convertView.setTag(holder);

        } else {
            holder = (LogoMenuHolder) convertView.getTag();
        }
        if (menuType == 0) {
            // menuType 0 requires VideoInfo items; any other element type here throws
            // ClassCastException.
            VideoInfo info = (VideoInfo) items.get(position);
            holder.titleView.setText(info.title);

            // 渲染 Logo
            String logoUrl = info.logo;

            // The literal text "null" counts as a missing URL, so such rows hide the logo rather
            // than trying to load it.
            if (logoUrl != null && !logoUrl.equals("") && !logoUrl.equals("null")) {
                holder.logoView.setVisibility(View.VISIBLE);
                Glide.with(context).load(logoUrl).into(holder.logoView);

            } else {
                holder.logoView.setVisibility(View.GONE);
            }

        } else {
            // Every menu type other than 0 expects String items; the logo is hidden because these
            // rows have no image.
            holder.titleView.setText((String) items.get(position));
            if (holder.logoView != null) {
                holder.logoView.setVisibility(View.GONE);
            }
        }
        // 默认设置为白色
        holder.titleView.setTextColor(
                context.getResources().getColor(R.color.white));

        // 选中位置在下面各高亮分支之间沿用
        int index = 0;
        // Menu types 0 to 5 each read their own static index from LivePlayerActivity. Any other
        // type keeps index 0, so the first row is coloured. Example: menuType 3 with
        // menuType3Index 2 colours only the third row.
        if (focusLive) {
            switch (menuType) {
                case 0:
                    index = LivePlayerActivity.videoIndex;
                    break;
                case 1:
                    index = LivePlayerActivity.menuType1Index;
                    break;
                case 2:
                    index = LivePlayerActivity.menuType2Index;
                    break;
                case 3:
                    index = LivePlayerActivity.menuType3Index;
                    break;
                case 4:
                    index = LivePlayerActivity.menuType4Index;
                    break;
                case 5:
                    index = LivePlayerActivity.menuType5Index;
                    break;
            }
            if (index == position) {
                holder.titleView.setTextColor(
                        context.getResources().getColor(R.color.text_focus));
            }
            // 背景选中高亮去掉，只保留文字颜色高亮
            convertView.setBackgroundResource(android.R.color.transparent);
        }

        if (focusVod) {
            // Only menu type 0 has a VOD index of its own; other types compare against whatever
            // the live branch chose, or 0 if that branch did not run.
            if (menuType == 0) {
                index = LivePlayerActivity.vodVideoIndex;
            }
            if (index == position) {
                holder.titleView.setTextColor(
                        context.getResources().getColor(R.color.text_focus));
            }

            // 背景选中高亮去掉，只保留文字颜色高亮
            convertView.setBackgroundResource(android.R.color.transparent);
        }

        if (focusEpisode) {
            // Menu type 0 reads videoIndex, the same field the live branch uses. Other types keep
            // the earlier index.
            if (menuType == 0) {
                index = LivePlayerActivity.videoIndex;
            }
            if (index == position) {
                holder.titleView.setTextColor(
                        context.getResources().getColor(R.color.text_focus));
            }
            // 背景选中高亮去掉，只保留文字颜色高亮
            convertView.setBackgroundResource(android.R.color.transparent);
        }
        return convertView;
    }

}
