package com.peltevio.pointblank.model.interfaces;

import com.peltevio.pointblank.model.media.SizesV2;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public interface IMedia {

    /**
     * @return string representing the default URL to use
     *         e.g. full size photo, photo with larges allowed size etc
     **/
    String getDefaultURL();

    public static enum Type {
        @SerializedName("photo") PHOTO("photo"),
        @SerializedName("video") VIDEO("video"),
        @SerializedName("gif") GIF("gif"),
        NONE("");

        private final String value;

        private Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns null, not NONE, for an unmatched or null value. NONE matches only the empty
         * string.
         */
        public static Type enumOf(String value) {
            for (Type type : Type.values()) {
                if(type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    Type getType();

    List<SizesV2> getSizes();

    /**
     * This is to answer the case where there may be
     * a difference between the thumbnail shown in
     * feed vs in preview
     **/
    String getSmallThumbnailURL();

    /**
     * This is to answer the case where there may be
     * a difference between the thumbnail shown in
     * feed vs in preview
     **/
    String getThumbnailURL();

    String getHighResThumbnail();

    String getVideoURL();


}
