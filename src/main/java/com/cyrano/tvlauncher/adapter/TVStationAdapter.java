/*
 * Fills an adapter view with channel logos. Each row is an image view from tvstation_item, and its
 * picture is fetched by Volley's ImageLoader from Constant.HEARD_URL followed by the station's
 * channel picture path. Row views are recycled through a holder stored as the view's tag. The
 * holder also keeps the pending image request so that request can be cancelled when the row is
 * reused.
 */
package com.cyrano.tvlauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.cyrano.tvlauncher.domain.TVStationInfo;
import com.cyrano.tvlauncher.utils.Constant;
import com.tvduanhjk.top.R;

import java.util.List;

public class TVStationAdapter extends BaseAdapter{

	private Context context;
	private List<TVStationInfo> stations;
	private ImageLoader imageLoader;
	/**
	 * Reassigned on every getView call and only read within that call.
	 */
	private StationHolder holder;
	
	public TVStationAdapter(Context context, List<TVStationInfo> stations, ImageLoader imageLoader) {
		this.context = context;
		// Keeps the caller's list, so the count and items follow later changes to it.
		this.stations = stations;
		this.imageLoader = imageLoader;
	}
	
	public int getCount() {
		return stations.size();
	}

	public Object getItem(int position) {
		return stations.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new StationHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tvstation_item, null);
			holder.logoView = (ImageView) convertView.findViewById(R.id.tvs_item_img_iv);
			convertView.setTag(holder);
		}else{
			holder = (StationHolder) convertView.getTag();
		}
		String url = Constant.HEARD_URL + stations.get(position).getChannelpic();
		// Transparent placeholders mean nothing is drawn while loading or after a failure. A recycled
		// view first cancels the request of the station it showed before, so its late logo is not drawn.
		if (holder.logoRequest != null) {
			holder.logoRequest.cancelRequest();
		}
		holder.logoRequest = imageLoader.get(url, ImageLoader.getImageListener(holder.logoView, android.R.color.transparent, android.R.color.transparent));
		return convertView;
	}
	private class StationHolder{
		public ImageView logoView;
		public ImageLoader.ImageContainer logoRequest;
	}

}
