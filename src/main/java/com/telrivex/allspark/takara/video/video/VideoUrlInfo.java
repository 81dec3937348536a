/*
 * Holds a video address that Gson reads from the JSON key "mp4".
 */
package com.telrivex.allspark.takara.video.video;

import com.google.gson.annotations.SerializedName;

public class VideoUrlInfo {
    @SerializedName("mp4")
    public String mp4Url;
}
