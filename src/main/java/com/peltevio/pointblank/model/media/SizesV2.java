/*
 * One size variant of a photo: its URL, the size MediaV2 matches against, and a width.
 */
package com.peltevio.pointblank.model.media;

import java.io.Serializable;

public class SizesV2 implements Serializable {
    String url;
    int size;
    int width;

    public String getURL() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }
}
