/*
 * Binds VodDataInfo items to poster cells with a name, a state and an optional score, using a
 * plain ImageView for the poster. A cell is inflated only when no recycled one is passed in. On
 * that inflation an SVIP badge is added at the poster's top-left corner when the poster's direct
 * parent is a FrameLayout, so new cells show it regardless of item data. Posters load through the
 * given Universal Image Loader with options built once in the constructor, and refresh replaces
 * the list and triggers a redraw.
 */
package com.cyrano.tvlauncher.vod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.cyrano.tvlauncher.vod.domain.VodDataInfo;
import com.tvduanhjk.top.R;

import java.util.ArrayList;
import java.util.List;

public class VodPosterAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * This adapter's own list, separate from every other adapter's. The constructor and refresh
	 * replace it.
	 */
	public List<VodDataInfo> items;
	/**
	 * Reassigned on each getView call to the current cell's holder, and used only within that
	 * call.
	 */
	private VodPosterHolder holder;
	private DisplayImageOptions displayOptions;

	public VodPosterAdapter(Context context, ArrayList<VodDataInfo> items, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.items = items;
		this.imageLoader = imageLoader;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Shows the default film image while loading, for an empty URI and on failure. It clears
		// recycled posters before loading, caches in memory and on disc, decodes as RGB_565 and
		// fades in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_film_img)
        .showImageForEmptyUri(R.drawable.default_film_img)
        .showImageOnFail(R.drawable.default_film_img)
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 6 dp at density 1.5 gives 9.0 +
	 * 0.5 = 9.5, which becomes 9 px.
	 */
	private int dpToPx(int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * Null becomes an empty list, so getCount returns 0 rather than throwing.
	 */
	private void setItems(ArrayList<VodDataInfo> newItems) {
		if (newItems != null) {
			this.items = newItems;
		} else {
			items = new ArrayList<VodDataInfo>();
		}
	}
	/**
	 * Replaces the list and notifies observers so the attached view rebinds its rows.
	 */
	public void refresh(ArrayList<VodDataInfo> newItems) {
		this.setItems(newItems);
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.mv_type_details_item, null);
			holder = new VodPosterHolder();
			
			holder.posterView = (ImageView) convertView.findViewById(R.id.video_poster);
			holder.stateView = (TextView) convertView.findViewById(R.id.video_state);
			holder.scoreView = (TextView) convertView.findViewById(R.id.video_item_Score);
			holder.nameView = (TextView) convertView.findViewById(R.id.video_name);			
			

			
			// --- 封面左上角的 SVIP 标签 ---
			if ( holder.posterView != null ) {
				View parentView = (View) holder.posterView.getParent();
				// With any parent other than a FrameLayout, no badge is added.
				if ( parentView != null && parentView instanceof FrameLayout ) {
					FrameLayout parent = (FrameLayout) parentView;
					
					// 1. 创建标签 TextView
					TextView svipBadge = new TextView(context);
					// The label is constant for every cell.
					svipBadge.setText("SVIP");
					svipBadge.setTextColor(0xFFFFD700); // 皇家金
					svipBadge.setTextSize(10);
					svipBadge.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
					
					// 2. 创建胶囊形状背景
					GradientDrawable gd = new GradientDrawable();
					gd.setShape(GradientDrawable.RECTANGLE);
					// Alpha 0xCC gives a black about 80 percent opaque behind the gold text.
					gd.setColor(0xCC000000); // 半透明黑色底色
					gd.setCornerRadius(dpToPx(10));
					svipBadge.setBackground(gd);
					
					// 3. 设置位置
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, 
							FrameLayout.LayoutParams.WRAP_CONTENT);
					
					// 定位在左上角
					lp.leftMargin = dpToPx(6);
					lp.topMargin = dpToPx(6);
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					
					// Added after the poster, so FrameLayout draws the badge on top of it.
					parent.addView(svipBadge, lp);
				}
			}
			
			// Recycled cells take the holder from the tag and never add a second badge.
			convertView.setTag(holder);
		} else {
			holder = (VodPosterHolder) convertView.getTag();
		}
		
		VodDataInfo item = items.get(position);
		imageLoader.displayImage(item.getPic(), holder.posterView, displayOptions);
		holder.nameView.setText(item.getTitle());
		holder.stateView.setText(item.getState());
		// Both branches set visibility so a reused cell does not keep an earlier item's score;
		// null or empty hides it.
		if (item.getScore()!=null && !"".equals(item.getScore())) {
			holder.scoreView.setVisibility(View.VISIBLE);
			holder.scoreView.setText(item.getScore());
		} else {
			holder.scoreView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Keeps one cell's views so rebinding avoids findViewById.
	 */
	class VodPosterHolder {
		private ImageView posterView;
		private TextView stateView;
		private TextView scoreView;
		private TextView nameView;
	}

}
