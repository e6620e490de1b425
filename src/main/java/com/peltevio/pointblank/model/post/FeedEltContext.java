/*
 * Holds a feed element's context text, links and cell link. getCellLink turns a missing cell link
 * into an empty string, so callers need no null check.
 */
package com.peltevio.pointblank.model.post;

import com.peltevio.pointblank.model.feed.Link;

import java.io.Serializable;
import java.util.List;

public class FeedEltContext implements Serializable{
    String text;
    List<Link> links;
    String cell_link;

    public String getText() {
        return text;
    }
    public List<Link> getLinks() {
        return links;
    }
    public String getCellLink() {
        return cell_link == null ? "" : cell_link;
    }
}
