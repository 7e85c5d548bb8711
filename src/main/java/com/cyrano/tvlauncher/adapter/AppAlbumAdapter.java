/*
 * Feeds an adapter view with one of two row kinds, chosen once at construction: installed-app rows
 * (icon, name and package text) when the mode flag is true, or album rows (poster, title and
 * state) otherwise. The constructor copies the given items into its own list and builds one set of
 * image options that every poster load reuses. getView inflates a layout only when no recycled
 * view is passed in, and it stores the looked-up child views in a holder tagged onto the row. It
 * then casts the item at that position to AppInfo or Album to fill the row. clearItems and
 * removeItem change the list in place.
 */
package com.cyrano.tvlauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.cyrano.tvlauncher.dao.bean.AppInfo;
import com.cyrano.tvlauncher.vod.db.Album;
import com.tvduanhjk.top.R;

import java.util.ArrayList;
import java.util.List;

public class AppAlbumAdapter <T> extends BaseAdapter{
	/**
	 * Private copy filled by the constructor, so later changes to the caller's list do not reach
	 * this adapter.
	 */
	private List<T> items = new ArrayList<T>();
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * Last holder used by getView; it is reassigned on every call and only read within that call.
	 */
	private ItemViewHolder holder;

	/**
	 * Picks both the row layout and the cast applied to each item. It is unboxed in getView, so it
	 * must be non-null. In app mode every item must be an AppInfo; otherwise every item must be an
	 * Album.
	 */
	private Boolean appMode;

	public AppAlbumAdapter(Context context,List<T> items, ImageLoader imageLoader,Boolean isAppMode) {
		this.context = context;
		this.items.addAll(items);
		this.imageLoader = imageLoader;
		appMode = isAppMode;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Built once and shared by all poster loads. The default film image stands in while
		// loading, for an empty URI and on failure. resetViewBeforeLoading clears a recycled
		// poster view so the previous album's picture is not left showing. Images are cached in
		// memory and on disc, decoded as RGB_565 and faded in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_film_img)
				.showImageForEmptyUri(R.drawable.default_film_img)
				.showImageOnFail(R.drawable.default_film_img)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * Converts dp to pixels, rounding half up: at density 1.33, 6 dp gives 7.98 + 0.5 = 8.48,
	 * which is truncated to 8 px.
	 */
	private int dpToPx(final int dp) {
		return (int) (dp * this.context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Only empties the list; asking the widget to redraw is left to the caller.
	 */
	public void clearItems() {
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
		}
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	/**
	 * The id is the position, so ids shift when removeItem takes out an earlier entry.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {

		if(appMode){
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_app_item, null);
	
				holder = new ItemViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.app_icon);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.app_title);
				holder.packageFlag = (TextView) convertView
						.findViewById(R.id.packflag);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
	
			AppInfo app = (AppInfo) this.items.get(position);
			holder.iconView.setImageDrawable(app.getAppicon());
			holder.titleView.setText(app.getAppname());
			holder.packageFlag.setText(app.getApppack());
		}else
		{
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.user_type_details_item, null);

                holder = new ItemViewHolder();
                holder.posterView = (ImageView) convertView.findViewById(R.id.user_video_poster);
                holder.checkedView = (ImageView) convertView.findViewById(R.id.user_video_checked);
                holder.stateView = (TextView) convertView.findViewById(R.id.user_video_state);
                holder.nameView = (TextView) convertView.findViewById(R.id.user_video_name);

                // 动态添加 SVIP 角标
                if (holder.posterView != null) {
                    // The badge is added only when the poster's parent is a FrameLayout, so it can
                    // be layered over the top-left corner with margins. This runs only for newly
                    // inflated rows, so a recycled row keeps its one badge instead of gaining
                    // another. Every album row shows the badge, whatever the album.
                    View parent = (View) holder.posterView.getParent();
                    if (parent != null && parent instanceof FrameLayout) {
                        FrameLayout posterParent = (FrameLayout) parent;
                        TextView svipBadge = new TextView(this.context);
                        svipBadge.setText("SVIP");
                        svipBadge.setTextColor(0xFFFFD700);
                        svipBadge.setTextSize(10f);
                        svipBadge.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
                        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
                        bg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
                        bg.setColor(0xCC000000);
                        bg.setCornerRadius(dpToPx(10));
                        svipBadge.setBackground(bg);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.leftMargin = dpToPx(6);
                        lp.topMargin = dpToPx(6);
                        lp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
                        posterParent.addView(svipBadge, lp);
                    }
                }
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // The poster goes through the image loader with the shared options, while title and
            // state are set directly.
            Album album = (Album) this.items.get(position);
			imageLoader.displayImage(album.getAlbumPic(), holder.posterView,
					displayOptions);
			holder.nameView.setText(album.getAlbumTitle());
			holder.stateView.setText(album.getAlbumState());

		}

		return convertView;
	}

	/**
	 * Removes only when the position is below the size, so position 5 in a five-item list is
	 * ignored; as with clearItems, the redraw is left to the caller.
	 */
	public void removeItem(int position) {
		if (this.items != null && this.items.size() > position)
			this.items.remove(position);
	}

	/**
	 * One holder type serves both modes: app rows fill iconView, titleView and packageFlag, and
	 * album rows fill posterView, checkedView, stateView and nameView.
	 */
	class ItemViewHolder {
		private ImageView posterView;
		private TextView nameView;
		private TextView stateView;
		private ImageView checkedView;
		private TextView titleView;
		private TextView packageFlag;
		private ImageView iconView;
	}
}
