// Stand-in for the app's REST backend, which can't be had here: a post, i.e. an answer to a
// question, a status update, or a reply to another post.
package com.peltevio.pointblank.backend.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Post {

    public final String id;
    public final String userId;
    public final long createdAt;
    /**
     * The question it answers; null for a status update.
     */
    public String questionId;
    public String text;
    public Media media;
    /**
     * The post it replies to; null for a top-level post.
     */
    public String parentId;
    public boolean explicit;
    public final TimedSet likerIds = new TimedSet();
    public final TimedSet sharerIds = new TimedSet();
    /**
     * Reports against this post: reporter id to the reason given.
     */
    public final Map<String, String> reportReasons = new LinkedHashMap<>();

    public Post(String id, String userId, long createdAt) {
        this.id = id;
        this.userId = userId;
        this.createdAt = createdAt;
    }

    public boolean isStatus() {
        return questionId == null;
    }
}
