package com.veldaro.object;

import android.media.MediaPlayer;
import android.view.TextureView;

/**
 * A MediaPlayer and the TextureView it plays into, registered with MediaPlayerManager under the
 * key (mainPage, page, itemTag).
 */
public class VideoMediaPlayerItem {
    public String mainPage;
    public String page;
    public String itemTag;
    public MediaPlayer mediaPlayer;
    public TextureView videoViewTexture;

    public VideoMediaPlayerItem(String mainPage, String page, String itemTag, MediaPlayer mediaPlayer, TextureView videoViewTexture) {
        this.mainPage = mainPage;
        this.page = page;
        this.itemTag = itemTag;
        this.mediaPlayer = mediaPlayer;
        this.videoViewTexture = videoViewTexture;
    }
}
