/*
 * Binds video entries to RecyclerView cards showing a poster, title, state and optional score, and
 * opens the details screen when a card with a next link is clicked. Posters come from the app-wide
 * Volley ImageLoader, and each holder keeps its pending request so a rebind can cancel it.
 * setVideos swaps in a new list and redraws every card, and a null list counts as empty.
 */
package com.cyrano.tvlauncher.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.view.shapeimageview.RoundedImageView;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.domain.VodDataInfo;
import com.tvduanhjk.top.R;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>{

	private List<VodDataInfo> videos;
	private Context context;
	private ImageLoader imageLoader;

	public VideoListAdapter(Context context, List<VodDataInfo> videos) {
		this.context = context;
		this.videos = videos;
		imageLoader = AppImageLoaders.getImageLoader();
	}

	@Override
	public void onBindViewHolder(final VideoViewHolder holder, int position) {
		final VodDataInfo video = videos.get(position);
		holder.nameView.setText(video.getTitle());
		holder.stateView.setText(video.getState());
		// The score is shown only when it is non-empty; otherwise GONE removes its space from the
		// card.
		if(video.getScore()!=null && !TextUtils.isEmpty(video.getScore())){
			holder.scoreView.setVisibility(View.VISIBLE);
			holder.scoreView.setText(video.getScore());
		}else{
			holder.scoreView.setVisibility(View.GONE);
		}
		String pic = video.getPic();
		// A recycled holder first cancels the request of the item it showed before, so that
		// poster is not drawn over this one.
		if(holder.posterRequest != null){
			holder.posterRequest.cancelRequest();
		}
		if(!TextUtils.isEmpty(pic)){//图片不为空则请求
			holder.posterRequest = imageLoader.get(pic, ImageLoader.getImageListener(holder.posterView, R.drawable.default_film_img, R.drawable.default_film_img));
		}else{
			holder.posterView.setImageResource(R.drawable.default_film_img);
		}
		// The corner radius comes from the sm_20 dimension, read in pixels. Outline clipping
		// exists only from API 21, so older devices skip that call.
		int sizeLarge = (int) context.getResources().getDimension(R.dimen.sm_20);
		holder.posterView.setRadius(sizeLarge);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.posterView.setClipToOutline(true);
			}
		} catch (Exception e) {

		}
		// The click passes the next link, title and poster URL to VideoDetailsActivity; when the
		// next link is empty, the click does nothing.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nextlink = video.getNextlink();
				if(!TextUtils.isEmpty(nextlink)){
					Intent intent = new Intent(context, VideoDetailsActivity.class);
					intent.putExtra("nextlink", nextlink);
					intent.putExtra("vodname", video.getTitle());
					intent.putExtra("albumPic",video.getPic());
					context.startActivity(intent);
				}
			}
		});
		// Focus scales the card to 110% over 200 ms and marks the title as selected; losing focus
		// undoes both.
		holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				holder.nameView.setSelected(hasFocus);
				v.animate()
				.scaleX(hasFocus ? 1.1F : 1)
				.scaleY(hasFocus ? 1.1F : 1)
				.setDuration(200).start();
			}
		});
		
	}
	
	
	/**
	 * 設置列表數據
	 * @param videos
	 */
	public void setVideos(List<VodDataInfo> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return null == videos ? 0 : videos.size();
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_schedule_content, parent, false);
		return new VideoViewHolder(view);
	}
	public class VideoViewHolder extends RecyclerView.ViewHolder{
		RoundedImageView posterView;
		TextView nameView;
		TextView stateView;
		TextView scoreView;
		TextView vipBadge;
		ImageLoader.ImageContainer posterRequest;

		public VideoViewHolder(View itemView) {
			super(itemView);
			posterView = (RoundedImageView) itemView.findViewById(R.id.video_poster);
			nameView = (TextView) itemView.findViewById(R.id.video_name);
			stateView = (TextView) itemView.findViewById(R.id.video_state);
			scoreView = (TextView) itemView.findViewById(R.id.video_item_Score);
			vipBadge = (TextView) itemView.findViewById(R.id.video_vip_badge);
		}
		
	}
}
