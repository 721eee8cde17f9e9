/*
 * Serializable settings for one ad slot: title, app and unit ids, width and height, an
 * availability flag and an index. Only size and index can be changed after construction.
 */
package com.veldaro.object;

import java.io.Serializable;

public class AdMobAdItem implements Serializable {
    private String mTitle;
    private String mAdAppId;
    private String mAdUnitId;
    private int mAdSizeWidth;
    private int mAdSizeHeight;
    private boolean mAdAvailable;
    private int mAdIndex;

    /**
     * Index defaults to 0.
     */
    public AdMobAdItem(String title, String adAppId, String adUnitId, int adSizeWidth, int adSizeHeight, boolean adAvailable) {
        this(title, adAppId, adUnitId, adSizeWidth, adSizeHeight, adAvailable, 0);
    }

    public AdMobAdItem(String title, String adAppId, String adUnitId, int adSizeWidth, int adSizeHeight, boolean adAvailable, int adIndex) {
        this.mTitle = title;
        this.mAdAppId = adAppId;
        this.mAdUnitId = adUnitId;
        this.mAdSizeWidth = adSizeWidth;
        this.mAdSizeHeight = adSizeHeight;
        this.mAdAvailable = adAvailable;
        this.mAdIndex = adIndex;
    }

    public int getAdSizeWidth() {
        return mAdSizeWidth;
    }

    public void setAdSizeWidth(int mAdSizeWidth) {
        this.mAdSizeWidth = mAdSizeWidth;
    }

    public int getAdSizeHeight() {
        return mAdSizeHeight;
    }

    /**
     * Sets the height that getAdSizeHeight returns; the setter's name differs from the getter's.
     */
    public void setmAdSizeHeight(int mAdSizeHeight) {
        this.mAdSizeHeight = mAdSizeHeight;
    }

    public void setAdIndex(int mAdIndex) {
        this.mAdIndex = mAdIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAdAppId() {
        return mAdAppId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public boolean isAdAvailable() {
        return mAdAvailable;
    }

    public int getAdIndex() {
        return mAdIndex;
    }
}
