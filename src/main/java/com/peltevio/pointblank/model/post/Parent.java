/*
 * Pairs a post ID with a user ID. Post.getParent returns it, and Post's analytics marks the post
 * as a reply when one is present.
 */
package com.peltevio.pointblank.model.post;

import java.io.Serializable;

public class Parent implements Serializable{

    String post_id;
    String user_id;

    public Parent(String post_id, String user_id) {
        this.post_id = post_id;
        this.user_id = user_id;
    }

    public String getPostID() {
        return post_id;
    }

    public String getUserID() {
        return user_id;
    }
}
