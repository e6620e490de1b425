/*
 * Header shown above a feed entry: display text, its Link spans, link, text and background colors,
 * and a creation time, all as strings. The fields are package-private and only read through
 * getters, with no checks or conversion.
 */
package com.peltevio.pointblank.model.feed;

import java.io.Serializable;
import java.util.List;

public class FeedEltHeader implements Serializable {
    String text;
    List<Link> links;
    String link_color;
    String text_color;
    String background_color;
    String created_at;

    public String getText() {
        return text;
    }

    public List<Link> getLinks() {
        return links;
    }

    public String getLinkColor() {
        return link_color;
    }

    public String getTextColor() {
        return text_color;
    }

    public String getBackgroundColor() {
        return background_color;
    }

    public String getCreatedAt() {
        return created_at;
    }
}
