/*
 * Holds a decoded page of media items together with its paging cursor.
 */
package com.peltevio.pointblank.model.v2;

import java.util.ArrayList;
import java.util.List;

public class MediaPgList<T> extends BaseResponse {
    /**
     * Starts empty, so the list is not null when the response has no media key.
     */
    protected List<T> media = new ArrayList<>();
    protected CursorV2 cursor;

    public List<T> getMedia() {
        return media;
    }

    public CursorV2 getCursor(){
        return cursor;
    }



}
