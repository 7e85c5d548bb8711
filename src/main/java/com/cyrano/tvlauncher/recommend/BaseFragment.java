package com.cyrano.tvlauncher.recommend;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.cyrano.tvlauncher.HomeActivity;

/**
 * Base of the home pages: keeps the host, the HomeActivity when that is the host, and the screen
 * size, all set when attached.
 */
public class BaseFragment extends Fragment {
    protected Context context;
    protected HomeActivity homeActivity;
    protected int screenWidth;
    protected int screenHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof HomeActivity) {
            homeActivity = (HomeActivity) context;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
