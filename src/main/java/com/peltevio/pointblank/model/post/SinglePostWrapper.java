/*
 * Holds one Post and returns it from getPost; unlike the other wrappers here it is not
 * Serializable.
 */
package com.peltevio.pointblank.model.post;

public class SinglePostWrapper {
    Post post;

    public Post getPost() {
        return post;
    }
}
