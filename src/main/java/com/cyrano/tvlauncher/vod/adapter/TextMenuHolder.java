/*
 * Caches a menu row's title view so a recycled row skips the lookup.
 */
package com.cyrano.tvlauncher.vod.adapter;

import android.widget.TextView;

class TextMenuHolder {
    public TextView titleView;
}
