/*
 * Keeps one process-wide list of video players, each found by the triple of main page, page and
 * item tag, so a screen can look up, reuse or stop the player it registered earlier. The public
 * string constants are values for those page and tag keys. Entries come in through addVideoItem
 * and are found with getVideoItem. setStop stops and releases a player before dropping its entry.
 */
package com.veldaro.manager;

import android.media.MediaPlayer;
import android.view.TextureView;

import com.veldaro.object.VideoMediaPlayerItem;

import java.util.ArrayList;
import java.util.Iterator;

//singleton class
public class MediaPlayerManager {
    /**
     * Created lazily by getInstance, which also creates the item list; the protected constructor
     * by itself leaves the list null.
     */
    private static MediaPlayerManager mInstance = null;

    protected MediaPlayerManager(){

    }//MediaPlayerManager

    //declare video item type
    public static String bannerProduct = "bannerProduct";
    public static String changeTheme = "changeTheme";
    public static String moreToday = "moreToday";
    public static String morePack = "morePack";
    public static String topChart = "topChart";
    public static String featureTheme = "featureTheme";
    public static String bannerTheme = "bannerTheme";
    public static String thumbnailSmall = "thumbnailSmall";
    public static String thumbnailPreview = "packDetail";
    public static String themeFullWidth = "themeFullWidth";
    public static String themeLargeIcon = "themeLargeIcon";
    public static String bannerHome = "bannerHome";

    public static String mainPageHome = "mainPageHome";
    public static String mainPageTheme = "mainPageTheme";

    public static String storePackList = "storePackList";
    public static String storeSearch = "storeSearch";

    /**
     * Entries stay unique by mainPage, page and itemTag as long as they are added through
     * addVideoItem.
     */
    public ArrayList<VideoMediaPlayerItem> videoMediaPLayerItems;


    public static MediaPlayerManager getInstance()
    {
        if(mInstance == null) {
            mInstance = new MediaPlayerManager();
            mInstance.videoMediaPLayerItems = new ArrayList<VideoMediaPlayerItem>();
        }
        return mInstance;
    }//getInstance


    /**
     * Adds a new item only when no entry has the same three keys. For an existing key, the given
     * player and texture view are ignored and the registered entry is kept.
     */
    public void addVideoItem(String mainPage, String page, String itemTag, MediaPlayer mediaPlayer, TextureView videoViewTexture) {
        boolean videoIsInList = false;

        for(int i=0; i<videoMediaPLayerItems.size(); i++) {
            VideoMediaPlayerItem item = videoMediaPLayerItems.get(i);
            if(item.mainPage.equals(mainPage) && item.page.equals(page) && item.itemTag.equals(itemTag)) {
                videoIsInList = true;
                break;
            }
        }

        if(!videoIsInList) {
            videoMediaPLayerItems.add(new VideoMediaPlayerItem(mainPage, page, itemTag, mediaPlayer, videoViewTexture));
        }

    }

    /**
     * Uses the same duplicate rule, but for an existing key only the texture view is replaced. A
     * recreated view can then be attached to the already registered player, while the passed
     * item's own player is not stored.
     */
    public void addVideoItem(VideoMediaPlayerItem videoMediaPlayerItem) {
        boolean videoIsInList = false;

        for(int i=0; i<videoMediaPLayerItems.size(); i++) {
            VideoMediaPlayerItem item = videoMediaPLayerItems.get(i);
            if(item.mainPage.equals(videoMediaPlayerItem.mainPage) && item.page.equals(videoMediaPlayerItem.page) && item.itemTag.equals(videoMediaPlayerItem.itemTag)) {
                videoIsInList = true;
                //update textureView
                item.videoViewTexture = videoMediaPlayerItem.videoViewTexture;
                break;
            }
        }

        if(!videoIsInList) {
            videoMediaPLayerItems.add(videoMediaPlayerItem);
        }

    }

    /**
     * Linear search that returns the first match, or null when nothing is registered under the
     * three keys.
     */
    public VideoMediaPlayerItem getVideoItem(String mainPage, String page, String itemTag) {
        VideoMediaPlayerItem result=null;

        if(videoMediaPLayerItems.size()>0) {
            for (VideoMediaPlayerItem item : videoMediaPLayerItems) {
                if (item.mainPage.equals(mainPage) && item.page.equals(page) && item.itemTag.equals(itemTag)) {
                    result = item;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Does nothing when no entry matches.
     */
    public void setStop(String mainPage, String page, String itemTag) {
        if(videoMediaPLayerItems.size()>0) {
            for (VideoMediaPlayerItem item : videoMediaPLayerItems) {
                if (item.mainPage.equals(mainPage) && item.page.equals(page) && item.itemTag.equals(itemTag)) {
                    MediaPlayer mediaPlayer = item.mediaPlayer;
                    mediaPlayer.stop();
                    // The entry is removed from the list so that a later registration can add
                    // a new player under the same key.
                    mediaPlayer.release();
                    // Breaking right after remove keeps the for-each loop from advancing over the
                    // changed list, which would throw ConcurrentModificationException.
                    videoMediaPLayerItems.remove(item);
                    break;
                }
            }
        }
    }
}//MediaPlayerManager
