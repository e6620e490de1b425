/*
 * Exposes the tokens for the next and previous pages of a result.
 */
package com.peltevio.pointblank.model.paging;

public interface Cursor {

    public String getNext();

    public String getPrevious();
    
}
