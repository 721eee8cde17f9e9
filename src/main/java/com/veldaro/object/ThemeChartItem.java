package com.veldaro.object;

/**
 * One theme of the top chart, linked to the store pack it belongs to when that pack is known.
 */
public class ThemeChartItem {
    private int packId;
    private int themeId;
    private String themeName;
    private String themeThumbnailImageURL;
    private KeyboardPack parentPack;

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeThumbnailImageURL() {
        return themeThumbnailImageURL;
    }

    public void setThemeThumbnailImageURL(String themeThumbnailImageURL) {
        this.themeThumbnailImageURL = themeThumbnailImageURL;
    }

    public KeyboardPack getParentPack() {
        return parentPack;
    }

    public void setParentPack(KeyboardPack parentPack) {
        this.parentPack = parentPack;
    }
}
