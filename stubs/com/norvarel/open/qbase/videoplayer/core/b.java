package com.norvarel.open.qbase.videoplayer.core;

/**
 * Stand-in for the video player's media control, which the player hands to its controller.
 */
public interface b {
    long getDuration();

    long getCurrentPosition();

    /** Seeks to a position in milliseconds. */
    void a(long position);

    /** Whether it is playing. */
    boolean d();

    /** Resumes playback. */
    void a();

    /** Pauses playback. */
    void b();

    /** Starts playback from the beginning. */
    void f();

    void setMediaIntercept(a intercept);
}
