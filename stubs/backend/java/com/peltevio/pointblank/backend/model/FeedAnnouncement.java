// Stand-in for the app's REST backend, which can't be had here: an announcement the service puts
// at the top of every user's home feed until the user has seen it (the app's Announcement: text
// with its colour, a photo, the kiwi:// link a tap opens).
package com.peltevio.pointblank.backend.model;

public class FeedAnnouncement {

    public final String id;
    public final long createdAt;
    public String text;
    public String textColor = "#ffffff";
    /**
     * The kiwi:// link (or web address) a tap on the announcement opens.
     */
    public String link;
    public Media photo;

    public FeedAnnouncement(String id, long createdAt) {
        this.id = id;
        this.createdAt = createdAt;
    }
}
