package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.paging.PgListElt;

import java.io.Serializable;

public abstract class AbsFeedElt implements PgListElt, Serializable {


    Type type;
    boolean hidden = false;

    public Type getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Maps each wire string to its constant. enumOf matches exactly and case-sensitively, so any
     * other string, including null, gives UNKNOWN instead of failing.
     */
    public static enum Type {
        POST("regular"), //Post on the feed
        QUESTION("question"), //Question on the feed
        PUBLIC_QUESTION("public_question"), //Question on the public feed
        NEARBY_QUESTION("nearby_question"), //Question on the nearby feed
        DEFAULT_CAROUSEL("carousel"), //Carousel on the feed
        NOTIFICATION("notification"), //Notification
        ANNOUNCEMENT("announcement"), //Announcement
        UNKNOWN("unknown");

        final String value;

        Type(String value) {
            this.value = value;
        }

        public static Type enumOf(String value) {
            for(Type type:Type.values()) {
                if(type.value.equals(value))
                    return type;
            }
            return UNKNOWN;
        }
    }
}
