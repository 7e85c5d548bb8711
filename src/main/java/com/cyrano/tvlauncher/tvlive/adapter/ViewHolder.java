/*
 * Caches a menu row's TextView in the row's tag so reused rows skip findViewById.
 */
package com.cyrano.tvlauncher.tvlive.adapter;

import android.widget.TextView;

class ViewHolder {
	public TextView textView;
	
}
