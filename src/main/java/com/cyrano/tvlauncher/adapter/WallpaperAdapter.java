/*
 * Shows wallpaper thumbnails in an adapter view, reusing the tvstation_item layout. Each row
 * loads, through the app-wide Volley ImageLoader, the image at Constant.HEARD_URL followed by the
 * wallpaper's skin path. A holder stored as the row's tag keeps the image view and the pending
 * request, so a recycled row can cancel that request.
 */
package com.cyrano.tvlauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.domain.WallpaperInfo;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.EventLogger;
import com.tvduanhjk.top.R;

import java.util.List;

public class WallpaperAdapter extends BaseAdapter {
    private Context context;
    private List<WallpaperInfo> wallpapers;
    private ImageLoader imageLoader;
    /**
     * Reassigned on every getView call and only read within that call.
     */
    private WallpaperHolder holder;

    public WallpaperAdapter(Context context, List<WallpaperInfo> wallpapers) {
        this.context=context;
        // Keeps the caller's list rather than a copy.
        this.wallpapers=wallpapers;
        this.imageLoader=AppImageLoaders.getImageLoader();
    }


    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Object getItem(int i) {
        return wallpapers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            holder=new WallpaperHolder();
            view= LayoutInflater.from(context).inflate(R.layout.tvstation_item,null);
            holder.imageView=(ImageView)view.findViewById(R.id.tvs_item_img_iv);
            view.setTag(holder);
        }else{
            holder=(WallpaperHolder)view.getTag();
        }

        String url=Constant.HEARD_URL+wallpapers.get(i).getSkinpath();

        // The 201 x 150 px limit makes Volley decode a scaled-down bitmap instead of the full
        // wallpaper. Transparent placeholders cover loading and failure. A recycled view first
        // cancels the request of the wallpaper it showed before.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        holder.imageRequest = imageLoader.get(url,ImageLoader.getImageListener(holder.imageView, android.R.color.transparent, android.R.color.transparent), 201, 150);
        // Logs the built URL under the devuser tag on every bind.
        EventLogger.d("devuser",url);

        return view;
    }
    private class WallpaperHolder{
        public ImageView imageView;
        public ImageLoader.ImageContainer imageRequest;
    }
}
