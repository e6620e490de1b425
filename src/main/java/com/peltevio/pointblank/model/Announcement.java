/*
 * Data holder for an announcement with an optional photo, text and links. Its identity rests on
 * announcement_id alone, and equals and hashCode both follow that field.
 */
package com.peltevio.pointblank.model;

import android.support.annotation.Nullable;

import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.media.MediaV2;

import java.util.List;

public class Announcement {

    String announcement_id;
    String background_link;
    TextWrapper text;
    MediaV2 photo;
    List<Link> links;


    @Nullable
    public MediaV2 getPhoto() {
        return photo;
    }

    public String getAnnouncementId() {
        return announcement_id;
    }

    @Nullable
    public TextWrapper getText() {
        return text;
    }

    @Nullable
    public List<Link> getLinks() {
        return links;
    }

    public String getBackgroundLink() {
        return background_link;
    }

    @Override
    public boolean equals(Object rhs) {
        // Two announcements are equal when their ids match, and also when both ids are null; the
        // other fields are ignored.
        return rhs != null && rhs instanceof Announcement && (announcement_id == null ? ((Announcement)rhs).getAnnouncementId() == null : announcement_id.equals(((Announcement)rhs).announcement_id));
    }

    @Override
    public int hashCode() {
        // consistent with equals
        int hashCode = 13;
        // The hash is 13 plus the id's hash, so a null id gives 13 and announcements that are
        // equal hash alike.
        hashCode = hashCode + (announcement_id == null ? 0 : announcement_id.hashCode());
        return hashCode;
    }
}
