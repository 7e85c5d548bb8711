/*
 * Binds a list of MediaItem channels to list rows, showing each channel's index zero-padded to
 * three digits followed by two spaces and its name. A recycled row keeps its TextView in its tag,
 * so only new rows are inflated and searched.
 */
package com.cyrano.tvlauncher.tvlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.tvlauncher.tvlive.playlist.MediaItem;
import com.tvduanhjk.top.R;

import java.util.ArrayList;

public class FourLinkAdapter extends BaseAdapter{

	private ArrayList<MediaItem> items;
	private LayoutInflater inflater;
	TextView textView=null;
	private int index=0;
	
	public FourLinkAdapter(ArrayList<MediaItem> items,Context context){
		this.items=items;
		this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		if(convertView==null) {
			convertView=inflater.inflate(R.layout.live_fourlink, null);
			textView=(TextView)convertView.findViewById(R.id.fourlink);
			convertView.setTag(textView);
		}else {
			textView=(TextView)convertView.getTag();
		}
		// Pads to three digits: index 7 shows as "007", 42 as "042", and 100 or more gets no
		// padding.
		int index=items.get(position).getIndex();
		String num="";
		if(index<10){
			num="00";
		}else if (index<100) {
			num="0";
		}
		textView.setText(num+index+"  "+items.get(position).getChannelName());//得到每个listView的显示内容

		return convertView;
	}

}
