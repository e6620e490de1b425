/*
 * Feed entry that carries one Announcement; equality and hashing both follow that announcement.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.Announcement;

public class AnnouncementFeedElt extends AbsFeedElt {
    @Override
    public Class getConcreteClass() {
        return AnnouncementFeedElt.class;
    }

    Announcement element;

    public Announcement getAnnouncement() {
        return element;
    }

    /**
     * Equal when both entries hold null or hold equal announcements; a null or non-announcement
     * argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if(o!=null && o instanceof AnnouncementFeedElt) {
            if(element==null)
                isEqual = ((AnnouncementFeedElt)o).getAnnouncement()==null;
            else
                isEqual = element.equals(((AnnouncementFeedElt)o).element);
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // A null announcement hashes to 13; otherwise the hash is the announcement's hash plus 13.
        int hash = element==null?0:element.hashCode();
        hash+=13;
        return hash;
    }
}
