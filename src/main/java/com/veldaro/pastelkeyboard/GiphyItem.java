/*
 * Holds one GIF result: its id, its preview and original URLs, its width and height, and a
 * directory for image files. The getters and setters store and return values with no checks. It is
 * Serializable, and every field type, File included, serializes by default, so a whole item can be
 * written as one object.
 */
package com.veldaro.pastelkeyboard;

import java.io.File;
import java.io.Serializable;

public class GiphyItem implements Serializable {
    String idGif;
    String previewGifUrl;
    String originalGifUrl;

    public File getImagesDir() {
        return imagesDir;
    }

    public void setImagesDir(File imagesDir) {
        this.imagesDir = imagesDir;
    }
    public int getGiphyWidth() {
        return giphyWidth;
    }

    public void setGiphyWidth(int giphyWidth) {
        this.giphyWidth = giphyWidth;
    }
    public int getGiphyHeight() {
        return giphyHeight;
    }

    public void setGiphyHeight(int giphyHeight) {
        this.giphyHeight = giphyHeight;
    }


    /**
     * These fields are package-private, so code in this package can reach them without the
     * accessors.
     */
    File imagesDir;
    int giphyWidth;
    int giphyHeight;

    public String getIdGif() {
        return idGif;
    }

    public void setIdGif(String idGif) {
        this.idGif = idGif;
    }

    public String getPreviewGifUrl() {
        return previewGifUrl;
    }

    public void setPreviewGifUrl(String previewGifUrl) {
        this.previewGifUrl = previewGifUrl;
    }

    public String getOriginalGifUrl() {
        return originalGifUrl;
    }

    public void setOriginalGifUrl(String originalGifUrl) {
        this.originalGifUrl = originalGifUrl;
    }
}
