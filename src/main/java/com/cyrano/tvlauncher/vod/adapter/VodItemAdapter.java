/*
 * Binds VodDataInfo items to poster cells showing a rounded poster, a name, a state and an
 * optional score. getView inflates a cell only when no recycled one is passed in. On that first
 * inflation it rounds the poster and, when the poster sits directly in a FrameLayout, adds an SVIP
 * badge at its top-left corner. Because of this, every new cell gets the badge whatever its item
 * holds. Posters load through the given Universal Image Loader with one set of options built in
 * the constructor. refresh swaps in a new list and asks attached views to redraw.
 */
package com.cyrano.tvlauncher.vod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.cyrano.tvlauncher.view.shapeimageview.RoundedImageView;
import com.cyrano.tvlauncher.vod.domain.VodDataInfo;
import com.tvduanhjk.top.R;

import java.util.ArrayList;
import java.util.List;

public class VodItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * This adapter's own list, separate from every other adapter's. The constructor and refresh
	 * replace it.
	 */
	public List<VodDataInfo> items;
	/**
	 * Overwritten on every getView call with the current cell's holder, and read only within that
	 * same call.
	 */
	private VodItemHolder holder;
	private DisplayImageOptions displayOptions;

	public VodItemAdapter(Context context, ArrayList<VodDataInfo> items, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.items = items;
		this.imageLoader = imageLoader;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The default film image shows while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears a recycled poster first so the previous item's image does
		// not linger. Images are cached in memory and on disc, decoded as RGB_565 and faded in
		// over 300 ms.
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
	 * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.75, 2 dp gives 3.5
	 * + 0.5 = 4 px.
	 */
	private int dpToPx(int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing.
	 */
	private void setItems(ArrayList<VodDataInfo> newItems) {
		if (newItems != null) {
			this.items = newItems;
		} else {
			items = new ArrayList<VodDataInfo>();
		}
	}
	/**
	 * Swapping the list alone would leave the views stale; notifyDataSetChanged makes the attached
	 * view re-query the count and rows.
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
			holder = new VodItemHolder();
			
			holder.posterView = (RoundedImageView) convertView.findViewById(R.id.video_poster);
			holder.stateView = (TextView) convertView.findViewById(R.id.video_state);
			holder.scoreView = (TextView) convertView.findViewById(R.id.video_item_Score);
			holder.nameView = (TextView) convertView.findViewById(R.id.video_name);			
			
			// 设置圆角半径
			if( holder.posterView != null ) {
				// The dimension comes back in pixels and is truncated to an int radius.
				int cornerRadius = (int) context.getResources().getDimension(R.dimen.sm_20);

				holder.posterView.setRadius(cornerRadius);
				
				try {
					// setClipToOutline exists only from API 21, hence the version check before
					// calling it.
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
						holder.posterView.setClipToOutline(true);
					}
				} catch ( Exception e ) {
					// ignore
				}
				
				// --- 封面左上角的 SVIP 标签 ---
				View parentView = (View) holder.posterView.getParent();
				// A badge appears only when the poster's direct parent is a FrameLayout; with any
				// other parent the cell has none.
				if ( parentView != null && parentView instanceof FrameLayout ) {
					FrameLayout parent = (FrameLayout) parentView;
					// Clipping to the parent's bounds keeps the badge inside the cell.
					parent.setClipChildren(true);
					
					try {
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
							parent.setClipToOutline(true);
						}
					} catch ( Exception e ) {
						// ignore
					}
					
					// 1. 创建标签 TextView
					TextView svipBadge = new TextView(context);
					// The text is fixed and does not depend on the bound item.
					svipBadge.setText("SVIP");
					svipBadge.setTextColor(0xFFFFD700); // 皇家金
					// A plain float size is taken in sp, so the badge scales with the font
					// setting.
					svipBadge.setTextSize(10);
					svipBadge.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
					
					// 2. 创建胶囊形状背景
					GradientDrawable gd = new GradientDrawable();
					gd.setShape(GradientDrawable.RECTANGLE);
					// An alpha of 0xCC makes the black about 80 percent opaque.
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
					
					// FrameLayout draws children in order, so adding the badge last puts it above
					// the poster.
					parent.addView(svipBadge, lp);
				}
			}
			
			// Recycled cells reuse this holder and skip the badge setup, so each cell gets exactly
			// one badge.
			convertView.setTag(holder);
		} else {
			holder = (VodItemHolder) convertView.getTag();
		}
		
		VodDataInfo item = items.get(position);
		imageLoader.displayImage(item.getPic(), holder.posterView, displayOptions);
		holder.nameView.setText(item.getTitle());
		holder.stateView.setText(item.getState());
		// Visibility is set in both branches because a recycled cell may keep the previous item's
		// state; null or empty scores hide the view.
		if (item.getScore()!=null && !"".equals(item.getScore())) {
			holder.scoreView.setVisibility(View.VISIBLE);
			holder.scoreView.setText(item.getScore());
		} else {
			holder.scoreView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holds one cell's views so binding does not repeat findViewById.
	 */
	class VodItemHolder {
		private RoundedImageView posterView;
		private TextView stateView;
		private TextView scoreView;
		private TextView nameView;
	}

}
