/*
 * Interface shared by local and server messages, plus the Type enum that maps server type tags to
 * values.
 */
package com.peltevio.pointblank.model.messaging;

import android.text.SpannableStringBuilder;

/**
 * Common interface for the network and local message classes
 */

public interface UniversalMessage {
    /**
     * Each constant holds the lowercase tag it is matched against, and UNKNOWN is the fallback.
     */
    enum Type {
        MESSAGE("message"),
        VIDEO("video"),
        PHOTO("photo"),
        GIF("gif"),
        STICKER("sticker"),
        UNKNOWN("unknown");
        final String value;
        /**
         * Scans all values for an exact, case-sensitive match. "photo" gives PHOTO, while "Photo",
         * null or any unlisted tag give UNKNOWN.
         */
        static public Type enumOf(String type){
            for (Type t: values()) {
                if(t.value.equals(type))return t;
            }
            return UNKNOWN;
        }

        Type(String type) {
            value = type;
        }
    }
    String getClientUID();

    long getTime();

    String getTimeStampString(boolean military);

    String getFromUserId();

    Type getType();

    String getSnippet();

    SpannableStringBuilder getSnippetSpannable();
}
