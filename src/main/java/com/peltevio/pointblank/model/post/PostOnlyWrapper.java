/*
 * Holds a single Post field and returns it from getData.
 */
package com.peltevio.pointblank.model.post;

import java.io.Serializable;

public class PostOnlyWrapper implements Serializable {

    Post post;

    public Post getData() {
        return post;
    }

}
