/*
 * Holds the key string from a media-upload response, exposed read-only through getKey.
 */
package com.peltevio.pointblank.v2.model;

public class UploadMediaWrapper {
    String key;

    public String getKey(){
        return key;
    }
}
