// Stand-in for the app's REST backend, which can't be had here: a question, asked to one user
// (type "user"), to everyone ("public") or around a place ("nearby").
package com.peltevio.pointblank.backend.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Question {

    public static final String TYPE_USER = "user";
    public static final String TYPE_PUBLIC = "public";
    public static final String TYPE_NEARBY = "nearby";

    public final String id;
    public final String askerId;
    public final long createdAt;
    public String type;
    /**
     * The user it is asked to, for type "user"; null otherwise.
     */
    public String toUserId;
    public String text;
    public boolean anonymous;
    public boolean explicit;
    public long lastAskedAt;
    public Double latitude;
    public Double longitude;
    public final List<String> topicIds = new ArrayList<>();
    public final List<Media> medias = new ArrayList<>();
    public final TimedSet upvoterIds = new TimedSet();
    public final Set<String> downvoterIds = new LinkedHashSet<>();
    public final TimedSet sharerIds = new TimedSet();
    /**
     * Reports against this question: reporter id to the reason given.
     */
    public final Map<String, String> reportReasons = new LinkedHashMap<>();

    public Question(String id, String askerId, String type, String text, long createdAt) {
        this.id = id;
        this.askerId = askerId;
        this.type = type;
        this.text = text;
        this.createdAt = createdAt;
        this.lastAskedAt = createdAt;
    }
}
