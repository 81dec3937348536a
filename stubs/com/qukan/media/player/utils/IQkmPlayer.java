/*
 * Declares two aspect-ratio modes and the error, render-click and playback-event callbacks that a
 * player reports through.
 */
package com.qukan.media.player.utils;

import com.qukan.media.player.QkmPlayData;

/**
 * Stand-in for the media player's types: the aspect ratios and the listeners a player view
 * reports to.
 */
public interface IQkmPlayer {
    enum AspectRatio {
        AR_ASPECT_FIT_PARENT, AR_ASPECT_FILL_PARENT
    }

    interface OnErrorListener {
        void onError(int errorCode);
    }

    interface OnRenderClickListener {
        void onRenderClick();
    }

    interface OnInfoListener {
        void onInfo(int infoCode);

        void onPrepared();

        void onRenderStart();

        void onBufferingStart(int bufState);

        void onBufferingEnd(int bufState);

        void onSeekStart(int position);

        void onSeekLoadComplete(int position);

        void onBufferingUpdate(int percent);

        void onCompletion(boolean isLoop, int loopCount);

        void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);

        void onReportPlayData(QkmPlayData playData);

        void onReplay(boolean autoReplay);
    }
}
