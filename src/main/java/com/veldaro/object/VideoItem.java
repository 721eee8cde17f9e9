package com.veldaro.object;

import android.widget.VideoView;

/**
 * A VideoView registered with VideoViewManager under the key (mainPage, page, itemTag), with the
 * playback state kept for it between rebinds.
 */
public class VideoItem {
    public String mainPage;
    public String page;
    public String itemTag;
    public VideoView videoView;
    /**
     * Saved playback position in milliseconds.
     */
    public int currentDuration;
    public boolean hasFocus;
    public boolean isNeedRestart;
    public boolean isAlreadySwipe;

    public VideoItem(String mainPage, String page, String itemTag, VideoView videoView) {
        this.mainPage = mainPage;
        this.page = page;
        this.itemTag = itemTag;
        this.videoView = videoView;
    }
}
