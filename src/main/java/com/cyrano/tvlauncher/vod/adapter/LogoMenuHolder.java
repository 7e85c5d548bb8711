/*
 * Caches a menu row's title and logo views so a recycled row skips the lookups.
 */
package com.cyrano.tvlauncher.vod.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LogoMenuHolder {
    public TextView titleView;
    public ImageView logoView;
}
