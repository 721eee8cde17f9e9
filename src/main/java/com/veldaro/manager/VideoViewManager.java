/*
 * Keeps one shared, in-memory registry of VideoView entries, each identified by a main page key, a
 * page key and an item tag, and stores per entry a focus flag, a saved playback position and
 * restart/swipe flags. Screens register views through addVideoItem and then drive playback by the
 * same three keys: focus changes and position setters save positions, getCurrentDuration reads
 * them back, and the restart and swipe calls decide when a banner should start again from zero.
 * getInstance must be called before any instance method, because it is the only place videoItems
 * is created. Removal methods drop entries by key, by page or by store page.
 */
package com.veldaro.manager;

import android.util.Log;
import android.widget.VideoView;

import com.veldaro.object.VideoItem;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoViewManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static VideoViewManager mInstance = null;

    /**
     * Add methods never insert a second entry with the same mainPage/page/itemTag triple.
     * removeAll, removeFromPage and removeVideoItemFromStorePage assign a new list instead of
     * editing this one, so a list reference taken before those calls still holds the old entries.
     */
    public ArrayList<VideoItem> videoItems;


    /**
     * Page keys passed as the mainPage or page arguments below; values are compared with equals,
     * so any other spelling matches nothing. thumbnailPreview holds "packDetail", not its own
     * name.
     */
    public static String mainPageHome = "mainPageHome";
    public static String bannerHome = "bannerHome";
    public static String mainPageTheme= "mainPageTheme";
    public static String bannerTheme = "bannerTheme";
    public static String morePack = "morePack";
    public static String moreToday = "moreToday";
    public static String changeTheme = "changeTheme";
    public static String themeFullWidth = "themeFullWidth";
    public static String themeLargeIcon = "themeLargeIcon";
    public static String thumbnailSmall = "thumbnailSmall";
    public static String thumbnailPreview = "packDetail";
    public static String storeSearch = "storeSearch";
    public static String storePackList = "storePackList";
    public static String topChart = "topChart";
    public static String bannerProduct = "bannerProduct";
    public static String featureTheme = "featureTheme";

    protected VideoViewManager() {
    }

    /**
     * videoItems is set here and not in the protected constructor, so an instance made through
     * that constructor alone starts with a null list.
     */
    public static VideoViewManager getInstance() {
        if(mInstance == null) {
            mInstance = new VideoViewManager();
            mInstance.videoItems = new ArrayList<>();
        }

        return mInstance;
    }

    /**
     * If the triple is already registered, the stored entry and its old view are kept and vv is
     * dropped, unlike the VideoItem overload, which swaps in the new view.
     */
    public void addVideoItem(String mainPage, String page, String itemTag, VideoView vv) {
        boolean isSame = false;

        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem videoItem = videoItems.get(i);
            if(videoItem.mainPage.equals(mainPage)
                    && videoItem.page.equals(page)
                    && videoItem.itemTag.equals(itemTag)) {
                isSame = true;
                break;
            }
        }

        if(!isSame) {
            videoItems.add(new VideoItem(mainPage, page, itemTag, vv));
        }
    }

    public void addVideoItem(VideoItem videoItem) {
        boolean isSame = false;

        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem checkVideo = videoItems.get(i);
            if(checkVideo.mainPage.equals(videoItem.mainPage)
                    && checkVideo.page.equals(videoItem.page)
                    && checkVideo.itemTag.equals(videoItem.itemTag)) {
                isSame = true;
                // Re-registering a triple refreshes only the view reference; the saved position
                // and flags of the existing entry are kept.
                checkVideo.videoView = videoItem.videoView;
                break;
            }
        }

        if(!isSame) {
            videoItems.add(videoItem);
        }
    }

    /**
     * Returns null when the list is empty or no entry matches all three keys; callers must check
     * before using the view.
     */
    public VideoView getVideoView(String mainPage, String page, String itemTag) {
        VideoView videoView = null;

        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
               if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                   videoView = videoItem.videoView;
                   break;
               }
            }
        }
        return videoView;
    }

    /**
     * Same lookup as getVideoView but returns the whole entry, or null when nothing matches.
     */
    public VideoItem getVideoItem(String mainPage, String page, String itemTag) {
        VideoItem videoItem = null;

        if(videoItems.size() > 0) {
            for (VideoItem videoItemItem: videoItems) {
                if(videoItemItem.mainPage.equals(mainPage) && videoItemItem.page.equals(page) && videoItemItem.itemTag.equals(itemTag)) {
                    videoItem = videoItemItem;
                    break;
                }
            }
        }
        return videoItem;
    }

    /**
     * On losing focus, the live position is saved, but a reading of 0 keeps the previously saved
     * value. For example, saved 4000 and the view reports 7000 gives 7000, while a view reporting
     * 0 leaves 4000. Gaining focus changes only the flag.
     */
    public void setFocus(String mainPage, String page, String itemTag, boolean flag) {
        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                    videoItem.hasFocus = flag;
                    if(!flag) {
                        videoItem.currentDuration = videoItem.videoView.getCurrentPosition() == 0 ? videoItem.currentDuration : videoItem.videoView.getCurrentPosition();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Overwrites the saved position unconditionally, including with 0, unlike the overload without
     * a duration, which ignores a live reading of 0.
     */
    public void setCurrentDuration(String mainPage, String page, String itemTag, int duration) {
        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                    videoItem.currentDuration = duration;
                    break;
                }
            }
        }
    }

    /**
     * Setting a restart pending clears the saved position so the next read starts from 0. Clearing
     * it resets isAlreadySwipe, which re-arms the one-shot check in getNeedAutoSwipe.
     */
    public void setNeedRestart(String mainPage, String page, String itemTag, boolean needRestart) {
        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                    videoItem.isNeedRestart = needRestart;
                    if(needRestart) {
                        videoItem.currentDuration = 0;
                    }
                    else {
                        videoItem.isAlreadySwipe = false;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns true at most once per pending restart: the first matching call sets isAlreadySwipe
     * and zeroes the position, and later calls return false until setNeedRestart(..., false)
     * clears the flag. A matching entry whose flags fail the test does not stop the loop; since
     * the add methods skip duplicate triples, at most one entry normally matches.
     */
    public boolean getNeedAutoSwipe(String mainPage, String page, String itemTag) {
        boolean needSwipe = false;
        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {

                    if(videoItem.isNeedRestart && !videoItem.isAlreadySwipe) {
                        needSwipe = true;
                        videoItem.isAlreadySwipe = true;
                        videoItem.currentDuration = 0;
                        break;
                    }
                }
            }
        }
        return needSwipe;
    }

    /**
     * Same as setFocus, plus stopping playback when focus is lost. The position is read before
     * stopPlayback, so it is taken from the view while it still holds its player.
     */
    public void setFocusWithRemoveFocus(String mainPage, String page, String itemTag, boolean flag) {
        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                    videoItem.hasFocus = flag;
                    if(!flag) {
                        videoItem.currentDuration = videoItem.videoView.getCurrentPosition() == 0 ? videoItem.currentDuration : videoItem.videoView.getCurrentPosition();
                        videoItem.videoView.stopPlayback();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Saves the view's live position. A reading of 0 keeps the earlier saved value, as in
     * setFocus.
     */
    public void setCurrentDuration(String mainPage, String page, String itemTag) {
        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                    videoItem.currentDuration = videoItem.videoView.getCurrentPosition() == 0 ? videoItem.currentDuration : videoItem.videoView.getCurrentPosition();
                    break;
                }
            }
        }
    }

    /**
     * Returns 0 when nothing matches.
     */
    public int getCurrentDuration(String mainPage, String page, String itemTag) {
        int duration = 0;

        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                    // A live position above 0 wins over the saved one. For example, live 0 with
                    // saved 3500 gives 3500, and live 9000 gives 9000.
                    duration = videoItem.videoView.getCurrentPosition() == 0 ? videoItem.currentDuration : videoItem.videoView.getCurrentPosition();

                    // condition for home page when swipe the banner
                    if(videoItem.isAlreadySwipe && videoItem.isNeedRestart) {
                        // Clears the stored value as well, so later reads also start from 0 until
                        // a new position is saved.
                        videoItem.currentDuration = 0;
                        duration = 0;
                    }

                    // Compares with the literal value of the bannerTheme constant; only that page
                    // is logged.
                    if(page.equals("bannerTheme")) {
                        Log.d("bannerTheme", "duration" + duration + "itemTag" + itemTag);
                    }

                    break;
                }
            }
        }

        return duration;
    }

    /**
     * Does not stop at the first match: every entry on the main page and page is visited. The
     * tagged one is started, and each other one has its position saved and is paused. With tags A,
     * B and C and itemTag B, B starts while A and C pause. Unlike setFocus, a live reading of 0 is
     * saved here as is.
     */
    public void setCurrentBannerPage(String mainPage, String page, String itemTag) {
        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page)) {
                    if(videoItem.itemTag.equals(itemTag)) {
                        videoItem.videoView.start();
                    }
                    else {
                        videoItem.currentDuration = videoItem.videoView.getCurrentPosition();
                        videoItem.videoView.pause();
                    }
                }
            }
        }
    }

    /**
     * Ignores mainPage and returns the first entry in list order whose page and tag match, or
     * null.
     */
    public VideoItem checkBannerPageIfVideo(String page, String itemTag) {
        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                   return videoItem;
                }
            }
        }

        return null;
    }

    /**
     * Stops playback on every registered view before dropping them all.
     */
    public void removeAll() {

        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                videoItem.videoView.stopPlayback();
            }
        }
        videoItems = new ArrayList<>();
    }

    /**
     * Removes only the first entry with the triple and does not stop its playback.
     */
    public void remove(String mainPage, String page, String itemTag) {

        boolean needRemove = false;
        int k = 0;
        if(videoItems.size() > 0) {
            for (int i = 0; i < videoItems.size(); i++) {
                VideoItem videoItem = videoItems.get(i);
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                    needRemove = true;
                    k = i;
                    break;
                }
            }
        }

        if(needRemove) {
            videoItems.remove(k);
        }
    }

    /**
     * Keeps an entry only when both its mainPage and its page differ from the arguments, so
     * matching either key drops it. For example, an entry ("mainPageHome", "bannerTheme") is
     * dropped by the call ("mainPageHome", "bannerHome"). Playback is not stopped.
     */
    public void removeFromPage(String mainPage, String page) {
        ArrayList<VideoItem> tempVideoItems = new ArrayList<>();

        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(!videoItem.mainPage.equals(mainPage) && !videoItem.page.equals(page)) {
                    tempVideoItems.add(videoItem);
                }
            }
        }

        videoItems = tempVideoItems;
    }

    /**
     * Static form of removeFromPage on the shared instance.
     */
    public static void removeFromPageStatic(String mainPage, String page) {
        VideoViewManager videoViewManager = VideoViewManager.getInstance();
        videoViewManager.removeFromPage(mainPage, page);
    }

    public static void removeFromStorePage() {
        VideoViewManager videoViewManager = VideoViewManager.getInstance();
        videoViewManager.removeVideoItemFromStorePage();
    }

    /**
     * Keeps only entries whose page isFromStorePage rejects; playback of the dropped views is not
     * stopped.
     */
    private void removeVideoItemFromStorePage() {
        ArrayList<VideoItem> tempVideoItems = new ArrayList<>();

        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(!isFromStorePage(videoItem.page)) {
                    tempVideoItems.add(videoItem);
                }
            }
        }

        videoItems = tempVideoItems;
    }

    /**
     * Every page key except the literal "changeTheme" counts as a store page, so only changeTheme
     * entries survive removeFromStorePage.
     */
    private static boolean isFromStorePage(String page) {
        boolean isFromStorePage = true;

        if(page.equals("changeTheme")) {
            isFromStorePage = false;
        }

        return isFromStorePage;
    }

    /**
     * Calls stopPlayback on the matching view, not pause, and leaves its saved position and flags
     * unchanged.
     */
    public void setPause(String mainPage, String page, String itemTag) {

        if(videoItems.size() > 0) {
            for (VideoItem videoItem: videoItems) {
                if(videoItem.mainPage.equals(mainPage) && videoItem.page.equals(page) && videoItem.itemTag.equals(itemTag)) {
                    videoItem.videoView.stopPlayback();
                    break;
                }
            }
        }
    }
}
