/*
 * Adds nothing to RoundedImageView; both constructors pass straight through, and inflation from
 * XML uses the one with attrs.
 */
package com.cyrano.tvlauncher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyrano.tvlauncher.view.shapeimageview.RoundedImageView;

/**
 * The home pages' name for the rounded ImageView.
 */
public class RoundCornerImageView extends RoundedImageView {

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
