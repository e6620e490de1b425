/*
 * Holds paging links: the top level carries next and previous URLs, while the nested cursors
 * object of the same type carries page ids.
 */
package com.peltevio.pointblank.model.v2;

public class CursorV2 {

    String next;
    String previous;
    CursorV2 cursors;

    public String getNextUrl(){
        return next;
    }

    public String getPreviousUrl(){
        return previous;
    }

    public String getNextPageId(){
        // Gives null when the response has no cursors object.
        return cursors != null ? cursors.next : null;
    }

    public String getPreviousPageId(){
        return cursors != null ? cursors.previous : null;
    }
}
