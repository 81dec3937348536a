/*
 * Lets the controller read and flip the host's full-screen state.
 */
package com.telrivex.allspark.takara.video.video;

public interface FullScreenListener {
    void setFullScreen(boolean isFullScreen);

    boolean isFullScreen();
}
