/*
 * Stores next and previous page tokens in package-private fields with no setters, and returns them
 * as stored, possibly null.
 */
package com.peltevio.pointblank.model.paging;

import java.io.Serializable;

public class RemoteCursor implements Cursor, Serializable {
    String previous;
    String next;

    @Override
    public String getNext() {
        return next;
    }

    @Override
    public String getPrevious() {
        return previous;
    }
}
