/*
 * Clips drawing to a rounded rectangle when the radius is above zero, then lets ImageView draw as
 * usual.
 */
package com.cyrano.tvlauncher.view.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its content clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {
    /**
     * The path and bounds are reused on every draw, so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Starts at 0, so until setRadius is called the view draws like a plain ImageView.
     */
    private int radius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Corner radius in pixels; 0 draws square corners.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // The bounds follow the current size on each draw, so a resized view gets its corners
            // recomputed.
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // The clip must be set before super.onDraw, because it only affects what is drawn
            // after it.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
