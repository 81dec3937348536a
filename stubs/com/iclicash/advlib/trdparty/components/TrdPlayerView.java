package com.iclicash.advlib.trdparty.components;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's third-party player contract: the SDK creates the view, drives it
 * through these methods and listens to its events. The constructors call init(context).
 */
public abstract class TrdPlayerView extends FrameLayout {

    public TrdPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrdPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected abstract void init(Context context);

    public abstract void setVideoPath(String path);

    public abstract void setTrdPlayerViewEventListener(TrdPlayerViewEventListener eventListener);

    public abstract void startPlayback();

    public abstract void stopPlayback();

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(long position);

    public abstract void setVolume(int volume);

    public abstract void recycle();

    public abstract boolean isPlaying();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract boolean toggleProgressController(boolean show);

    public abstract Object evaluateCommand(String command, Object... arguments);

    public interface TrdPlayerViewEventListener {
        void onStartsPlayback(TrdPlayerView view, Bundle extra);

        void onStopPlayback(TrdPlayerView view, Bundle extra);

        void onMediaRenderingStart(TrdPlayerView view, Bundle extra);

        void onMediaRenderingStop(TrdPlayerView view, Bundle extra);

        void onCompletePlayback(TrdPlayerView view, Bundle extra);

        void onErrorPlayback(TrdPlayerView view, String error, Bundle extra);
    }
}
