/*
 * Binds a list of strings to menu rows and can mark one row in the focus colour while the rest
 * stay white. For menuType 0 to 3, a row is marked when its position equals the matching static
 * selected-position field on TVLivePlayer. Any other menuType marks position 0. A ViewHolder
 * stored in each row's tag lets recycled rows skip the view lookup.
 */
package com.cyrano.tvlauncher.tvlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.tvlauncher.tvlive.TVLivePlayer;
import com.tvduanhjk.top.R;

import java.util.List;

public class MenuItemAdapter<T>  extends BaseAdapter{

	private Context context;
	private List<T> items;
	private LayoutInflater inflater;
	private int menuType;
	private boolean isHighlight=false;
	
	

	/**
	 * isHighLight must not be null, because it is unboxed into the boolean field.
	 */
	public MenuItemAdapter(Context context, List<T> items,int menuType,Boolean isHighLight) {
		this.context = context;
		this.items = items;
		this.menuType=menuType;
		isHighlight=isHighLight;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mv_controler_menu_item, null);
			vh = new ViewHolder();
			vh.textView = (TextView) convertView.findViewById(R.id.tv_menu_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Items must be Strings, as this cast requires, whatever T is declared as.
		vh.textView.setText((String)items.get(position));//得到每个listView的显示内容
		// White is set first so that a recycled row that was marked before is reset, even when
		// highlighting is off.
		vh.textView.setTextColor(context.getResources().getColor(R.color.white));
		// With highlighting off, every row stays white and menuType is never read.
		if(isHighlight){
		switch (menuType) {
		case 0:
			// The TVLivePlayer positions are read only when a row is bound, so a changed selection
			// appears only after the list rebinds its rows.
			if(TVLivePlayer.firstMenuPosition==position) {
				vh.textView.setTextColor(context.getResources().getColor(R.color.text_focus));
		    }else {
		    	vh.textView.setTextColor(context.getResources().getColor(R.color.white));
		    }
			break;
		case 1:
			if(TVLivePlayer.secondMenuPosition==position) {
				vh.textView.setTextColor(context.getResources().getColor(R.color.text_focus));
		    }else {
		    	vh.textView.setTextColor(context.getResources().getColor(R.color.white));
		    }
			break;	
         case 2:
			if(TVLivePlayer.thirdMenuPosition==position) {
				vh.textView.setTextColor(context.getResources().getColor(R.color.text_focus));
		    }else {
		    	vh.textView.setTextColor(context.getResources().getColor(R.color.white));
		    }
			break;	
         case 3:
			if(TVLivePlayer.fourthMenuPosition==position) {
				vh.textView.setTextColor(context.getResources().getColor(R.color.text_focus));
		    }else {
		    	vh.textView.setTextColor(context.getResources().getColor(R.color.white));
		    }
			break;	

		default:
			// other menu types treat the first item as the selected one
			if(0==position) {
				vh.textView.setTextColor(context.getResources().getColor(R.color.text_focus));
		    }else {
		    	vh.textView.setTextColor(context.getResources().getColor(R.color.white));
		    }
			break;
		}			
		}

		return convertView;
	}

}
