package com.cyrano.tvlauncher.utils;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Builds the scale animation that getAnimation returns, scaling about the view's centre and
 * keeping the end scale.
 */
public class AnimationHelper {
    private Animation animation;

    public void startScaleAnimation(float fromX, float toX, float fromY, float toY, long duration) {
        animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
    }

    public Animation getAnimation() {
        return animation;
    }
}
