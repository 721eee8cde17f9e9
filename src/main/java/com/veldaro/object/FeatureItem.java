/*
 * Serializable, mutable holder for one feature banner entry: type, title, banner URL and type, a
 * video flag, link type and URL, item id, API URL and app scheme. The fields have package access,
 * so code in the same package can read them without the getters.
 */
package com.veldaro.object;

import java.io.Serializable;

public class FeatureItem implements Serializable {
    String mType;
    String mTitle;
    String mBannerURL;
    String mBannerType;
    /**
     * Shares its name with the getter; setVideoBanner writes it.
     */
    boolean isVideoBanner;
    String mLinkType;
    String mLinkURL;
    /**
     * Stays 0 until setItemId is called.
     */
    int mItemId;
    String mApiURL;
    String mAppScheme;

    public String getAppScheme() {
        return mAppScheme;
    }

    public void setAppScheme(String mAppScheme) {
        this.mAppScheme = mAppScheme;
    }

    public String getApiURL() {
        return mApiURL;
    }

    public void setApiURL(String mApiURL) {
        this.mApiURL = mApiURL;
    }

    public boolean isVideoBanner() {
        return isVideoBanner;
    }

    public void setVideoBanner(boolean videoBanner) {
        isVideoBanner = videoBanner;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getBannerURL() {
        return mBannerURL;
    }

    public void setBannerURL(String mBannerURL) {
        this.mBannerURL = mBannerURL;
    }

    public String getBannerType() {
        return mBannerType;
    }

    public void setBannerType(String mBannerType) {
        this.mBannerType = mBannerType;
    }

    public String getLinkType() {
        return mLinkType;
    }

    public void setLinkType(String mLinkType) {
        this.mLinkType = mLinkType;
    }

    public String getLinkURL() {
        return mLinkURL;
    }

    public void setLinkURL(String mLinkURL) {
        this.mLinkURL = mLinkURL;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int mItemId) {
        this.mItemId = mItemId;
    }
}
