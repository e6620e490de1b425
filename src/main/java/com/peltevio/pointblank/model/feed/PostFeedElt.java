/*
 * Feed entry for one post, with header, context and replies kept in a wrapped data object. An
 * entry built from a bare post has no header, context or replies, so its children and parents read
 * back as null. Equality and hashing follow the post ID when a post is present.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.post.FeedEltContext;
import com.peltevio.pointblank.model.post.Replies;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

import java.io.Serializable;

public class PostFeedElt extends AbsFeedElt {

    protected DataWrapper<PostFeedEltData> element;

    public PostFeedElt(IPost post) {
        // Header is passed as null; context and replies are never set here.
        PostFeedEltData eltData = new PostFeedEltData(post, null);
        element = new DataWrapper<>();
        element.setData(eltData);
    }

    public PgList<AbsFeedElt> getChildren() {
        // Null without replies; otherwise the replies' child page.
        return element.getData().getReplies()==null?null:element.getData().getReplies().getChildren();
    }

    public PgList<AbsFeedElt> getParents() {
        return element.getData().getReplies()==null?null:element.getData().getReplies().getParents();
    }

    public FeedEltHeader getHeader() {
        return element.getData().getHeader();
    }

    public FeedEltContext getContext() {
        return element.getData().getContext();
    }

    public IPost getPost() {
        return element.getData().getPost();
    }

    public void updatePost(IPost post) {
        // Replaces the post inside the existing data object, so this entry's equality and hash
        // change with the new post's ID.
        element.getData().updatePost(post);
    }

    @Override
    public Class getConcreteClass() {
        return PostFeedElt.class;
    }

    class PostFeedEltData implements Serializable {

        FeedEltHeader header;
        FeedEltContext context;
        IPost post;
        Replies replies;

        PostFeedEltData(IPost post, FeedEltHeader header) {
            this.header = header;
            this.post = post;
        }

        public FeedEltHeader getHeader() {
            return header;
        }
        public IPost getPost() {
            return post;
        }
        public void updatePost(IPost post) {
            this.post = post;
        }
        public FeedEltContext getContext() {
            return context;
        }
        public Replies getReplies() {
            return replies;
        }
    }

    @Override
    public boolean equals(Object o) {
        // When both sides hold a post, entries match by post ID; otherwise only the same instance
        // is equal.
        if(o instanceof PostFeedElt) {
            PostFeedElt postFeedElt = (PostFeedElt) o;
            if(getPost()!=null && postFeedElt.getPost()!=null) {
                return getPost().getPostID().equals((((PostFeedElt) o).getPost()).getPostID());
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Post ID hash when available, else the identity hash, in step with equals.
        return getPost() != null && getPost().getPostID() != null ? getPost().getPostID().hashCode() : super.hashCode();
    }
}
