/*
 * Interface for reading and setting a boolean full-screen status.
 */
package com.telrivex.allspark.takara.video.video;

public interface FullScreenStatusHolder {
    public boolean getFullScreenStatus();
    public void setFullScreenStatus(boolean isFullScreen);
}
