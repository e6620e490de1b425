// Stand-in for the app's REST backend, which can't be had here: an uploaded photo, video or gif
// (the app's MediaV2).
package com.peltevio.pointblank.backend.model;

public class Media {

    public static final String PHOTO = "photo";
    public static final String VIDEO = "video";
    public static final String GIF = "gif";

    public final String type;
    public final String url;
    public final String previewUrl;
    public int width;
    public int offsetX;
    public int offsetY;

    public Media(String type, String url, String previewUrl) {
        this.type = type;
        this.url = url;
        this.previewUrl = previewUrl;
    }
}
