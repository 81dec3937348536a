package com.norvarel.open.qbase.videoplayer.core;

import android.net.Uri;

/**
 * Stand-in for the video player's media intercept: the player asks it before it plays a uri and
 * when an error occurs; true means the intercept took over and the player does nothing.
 */
public interface a {
    boolean b(Uri uri);

    boolean c(int errorCode);
}
