// Stand-in for the app's REST backend, which can't be had here: a topic that users follow and
// questions are filed under.
package com.peltevio.pointblank.backend.model;

import java.util.ArrayList;
import java.util.List;

public class Topic {

    public final String id;
    public final String name;
    public final long createdAt;
    public String lang = "en";
    public Media cover;
    public final List<String> sampleQuestions = new ArrayList<>();

    public Topic(String id, String name, long createdAt) {
        this.id = id;
        this.name = name;
        this.createdAt = createdAt;
    }
}
