/*
 * Serializable record of one favorite theme: theme id, in-app pack id, thumbnail path, order and
 * name, all settable.
 */
package com.veldaro.object;

import java.io.Serializable;

public class FavoriteTheme implements Serializable {
    private int mThemeId;
    private String mPackInappId;
    private String mThumbnailPath;
    /**
     * Boxed, so an unset order is null rather than 0.
     */
    private Integer mFavoriteOrder;
    private String mThemeName;

    public int getThemeId() { return mThemeId; }

    public void setThemeId(int mThemeId) { this.mThemeId = mThemeId; }

    public String getPackInappId() { return mPackInappId; }

    public void setPackInappId(String mPackInappId) { this.mPackInappId = mPackInappId; }

    public Integer getFavoriteOrder() { return mFavoriteOrder; }

    public void setFavoriteOrder(Integer mFavoriteOrder) { this.mFavoriteOrder = mFavoriteOrder; }

    public String getThumbnailPath() { return mThumbnailPath; }

    public void setThumbnailPath(String mThumbnailPath) { this.mThumbnailPath = mThumbnailPath; }

    public String getThemeName() { return mThemeName; }

    public void setThemeName(String mThemeName) { this.mThemeName = mThemeName; }

    public FavoriteTheme() {

    }

    /**
     * Thumbnail path and theme name stay null until their setters are called.
     */
    public FavoriteTheme(int themeId, String packInappId, Integer favoriteOrder) {
        this.mThemeId = themeId;
        this.mPackInappId = packInappId;
        this.mFavoriteOrder = favoriteOrder;
    }
}
