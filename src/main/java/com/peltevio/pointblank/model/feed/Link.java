/*
 * One link: its target string, its color, and the Indices start and end that place it.
 */
package com.peltevio.pointblank.model.feed;

import java.io.Serializable;

public class Link implements Serializable {
    Indices indices;
    String link_color;
    String link;

    public Indices getIndices() {
        return indices;
    }

    public String getLink() {
        return link;
    }

    public String getLinkColor() {
        return link_color;
    }
}
