/*
 * Supplies channel rows to an Android list view. Each new row inflates the item layout once and
 * stores a holder with its name TextView as the view's tag, so a recycled row reuses that holder
 * and only has its text reset. The list is kept by reference, not copied, so the rows reflect
 * whatever the caller's list holds.
 */
package com.cyrano.tvlauncher.tvback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.tvlauncher.tvback.domain.ChannelInfo;
import com.tvduanhjk.top.R;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ChannelInfo> channels;

    /**
     * Reassigned on every getView call, so it only describes the row being bound in that call.
     */
    private ChannelHolder holder;

    public ChannelAdapter(Context context, ArrayList<ChannelInfo> channels) {
        this.context = context;
        this.channels = channels;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows empty instead of failing.
        if (channels != null) {
            return channels.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null check here; an out-of-range position throws.
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_tv_back_channel_item, null);
            holder = new ChannelHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_back_channel_item_text);
            // The tag is what lets the else branch recover the holder for a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ChannelHolder) convertView.getTag();
        }
        ChannelInfo channel = channels.get(position);
        holder.nameView.setText(channel.getChanneName());

        return convertView;
    }


    class ChannelHolder {
        TextView nameView;
    }
}
