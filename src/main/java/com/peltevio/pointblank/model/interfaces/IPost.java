/*
 * Abstract base for a post that extends the question contract with answer text and links, asker,
 * answerer and sharer profiles, like, reply and share state, and post URLs. Identity comes from
 * getPostID, which both hashCode and equals use. A separate client-side integer id can also be set
 * and read. Setters let the like count, liked flag, reply count, share object and question id be
 * changed in place.
 */
package com.peltevio.pointblank.model.interfaces;

import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.feed.Share;
import com.peltevio.pointblank.model.post.Parent;
import com.peltevio.pointblank.model.post.Post;

import java.util.List;

public abstract class IPost implements IQuestion {
    /**
     * Marked transient so Java serialization skips it; it stays -1 until setClientPostId is
     * called.
     */
    private transient int clientPostId = -1;

    @Override
    public int hashCode() {
        // Every post with a null ID hashes to -1; otherwise the hash follows the ID string, in
        // line with equals.
        return getPostID() == null ? -1 : getPostID().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Only Post instances can compare equal, and only when this post's ID is non-null and
        // equals theirs; a null ID never matches.
        if (obj instanceof Post) {
            Post post = (Post) obj;
            return getPostID() != null ? getPostID().equals(post.getPostID()) : false;
        } else {
            return false;
        }
    }

    public int getClientPostId() {
        return clientPostId;
    }

    public void setClientPostId(int clientPostId) {
        this.clientPostId = clientPostId;
    }

    public abstract boolean isStatus();

    public abstract boolean isPostExplicit();
    public abstract String getPostID();
    public abstract String getAnswer();
    public abstract List<Link> getAnswerLinks();
    public abstract IProfile getAsker();
    public abstract IProfile getAnswerer();
    public abstract String getLikeCount();
    public abstract String getFullPostURL();
    public abstract String getShortURL();
    public abstract IMedia getPostMedia();
    public abstract boolean getIsLiked();
    public abstract void setLikeCount(String likeCount);
    public abstract void setIsLiked(boolean value);
    public abstract String getReplyCount();
    public abstract IProfile getSharer();
    public abstract String getShareID();
    public abstract Share getShareObj();
    public abstract void setShareObj(Share shareObj);

    public abstract Parent getParent();

    public abstract void setReplyCount(String replyCount);
    public abstract void setQuestionId(String id);
}
