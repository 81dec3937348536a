package com.norvarel.open.qbase.videoplayer.core;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvarel.platform.log.LogUtils;

/**
 * Stand-in for the video player's controller base: a FrameLayout over the video that holds the
 * media control in d and receives the player's state callbacks.
 */
public abstract class BaseVideoController extends FrameLayout {
    protected b d;

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaControl(b mediaControl) {
        this.d = mediaControl;
    }

    /** The play state changed. */
    public void c() {
    }

    /** Playback failed. */
    public void a(int what, String message) {
        LogUtils.error("BaseVideoController", "error " + what + ": " + message);
    }

    /** Playback completed. */
    public abstract void f();

    /** Preparing the uri. */
    public abstract void a(Uri uri);

    /** Prepared. */
    public abstract void a();

    /** Buffering started. */
    public abstract void a(int currentState);

    /** Buffering ended. */
    public abstract void b(int currentState);

    /** Progress, in milliseconds. */
    public abstract void a(long currentPosition, long duration);

    /** The controller became inactive. */
    public abstract void g();

    /** The controller became active again. */
    public abstract void h();

    /** The view the controls attach to. */
    public abstract ViewGroup i();
}
