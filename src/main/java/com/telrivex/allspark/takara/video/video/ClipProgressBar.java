package com.telrivex.allspark.takara.video.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The control layout's buffering bar: a bar that grows from its left edge, over and over.
 */
public class ClipProgressBar extends View {
    public ClipProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** (Re)starts the loading animation. */
    public void startLoading() {
        ScaleAnimation loading = new ScaleAnimation(0f, 1f, 1f, 1f);
        loading.setDuration(1000);
        loading.setRepeatCount(Animation.INFINITE);
        startAnimation(loading);
    }
}
