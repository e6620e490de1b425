/*
 * Unwraps a DataWrapper of a PostFeedElt. getPost returns the feed element and getRawPost the
 * IPost inside it; both throw NullPointerException if post is null.
 */
package com.peltevio.pointblank.model.post;

import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

import java.io.Serializable;

public class PostFeedEltWrapper implements Serializable {

    DataWrapper<PostFeedElt> post;

    public PostFeedElt getPost() {
        return post.getData();
    }

    public IPost getRawPost() {
        return post.getData().getPost();
    }

}
