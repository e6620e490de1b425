/*
 * Holds a bare IPost. Its equals matches a PostFeedElt with the same post ID, but the reverse call
 * returns false, since PostFeedElt only compares against its own type.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.interfaces.IPost;

public class PostFeedEltComp extends AbsFeedElt {

    IPost mPost;

    public PostFeedEltComp(IPost post) {
        mPost = post;
    }

    public IPost getPost() {
        return mPost;
    }

    @Override
    public Class getConcreteClass() {
        return PostFeedEltComp.class;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof PostFeedElt) {
            PostFeedElt postFeedElt = (PostFeedElt) o;
            if(getPost()!=null && postFeedElt.getPost()!=null) {
                return getPost().getPostID().equals((((PostFeedElt) o).getPost()).getPostID());
            }
        }
        return super.equals(o);
    }
}
