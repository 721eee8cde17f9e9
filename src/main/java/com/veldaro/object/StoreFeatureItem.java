/*
 * Carries one store feature entry: a type, title, subtitle, link, detail text, image URLs, a pack
 * name and thumbnail, flags for first placement, animation theme and sale state, and an attached
 * ad detail object. Every field has only a plain getter and setter, so the class stores whatever
 * it is given without checks.
 */
package com.veldaro.object;

public class StoreFeatureItem {
    /**
     * Meant to hold one of the FEATURE_ITEM_TYPE constants below, though setType accepts any
     * string.
     */
    private String type;
    private String title;
    private String url;
    private String detail;
    private boolean seeFirst;
    private String bannerImageUrl;
    private String itemImageUrl;
    private String subtitle;
    private String packName;
    /**
     * Held by reference; stays null unless setAdmobAdDetail is called.
     */
    private AdMobAdItem admobAdDetail;
    private boolean isAnimationTheme;
    private String packThumbnailImageUrl;
    private boolean isOnSale;

    /**
     * These are strings, so compare them with getType() using equals; == only matches the same
     * String instance.
     */
    public static final String FEATURE_ITEM_TYPE_SET = "set";
    public static final String FEATURE_ITEM_TYPE_SINGLE = "single";

    /**
     * Setters for fields starting with is drop that prefix, as in setOnSale and setAnimationTheme.
     */
    public boolean isOnSale() {
        return isOnSale;
    }

    public void setOnSale(boolean onSale) {
        isOnSale = onSale;
    }

    public String getPackThumbnailImageUrl() {
        return packThumbnailImageUrl;
    }

    public void setPackThumbnailImageUrl(String packThumbnailImageUrl) {
        this.packThumbnailImageUrl = packThumbnailImageUrl;
    }

    public boolean isAnimationTheme() {
        return isAnimationTheme;
    }

    public void setAnimationTheme(boolean animationTheme) {
        isAnimationTheme = animationTheme;
    }

    public AdMobAdItem getAdmobAdDetail() {
        return admobAdDetail;
    }

    public void setAdmobAdDetail(AdMobAdItem admobAdDetail) {
        this.admobAdDetail = admobAdDetail;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isSeeFirst() {
        return seeFirst;
    }

    public void setSeeFirst(boolean seeFirst) {
        this.seeFirst = seeFirst;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }
}
