package com.qukan.media.player;

/**
 * Stand-in for the media player's play report: what is playing, where, and how long it is.
 */
public class QkmPlayData {
    public final String url;
    public final long position;
    public final long duration;

    QkmPlayData(String url, long position, long duration) {
        this.url = url;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "QkmPlayData{url=" + url + ", position=" + position + ", duration=" + duration + "}";
    }
}
