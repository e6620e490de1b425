/*
 * Base for events carrying one link string, set at construction and read through getLink.
 */
package com.peltevio.pointblank.event.action;

public abstract class BaseLinkAction {
    String link;

    BaseLinkAction(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
