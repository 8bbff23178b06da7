/*
 * Describes one chosen photo. Its uri is what ImageListGridViewAdapter loads into a grid cell; the
 * thumbnail flag, loaded flag, width and height are set and read by callers.
 */
package com.norvono.bolo.model;

import android.net.Uri;

public class ImageItem {
    private Uri uri;
    private boolean thumbnail = false;
    private boolean loaded = false;
    /**
     * Both sizes start at 5 and stay so until set.
     */
    private int imgWidth = 5, imgHeight = 5;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }
}
