/*
 * Holds the Topic lists read from the JSON keys "topics" and "suggestions".
 */
package com.peltevio.pointblank.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicsForQuestion {
    @SerializedName("topics") public List<Topic> topics;
    @SerializedName("suggestions") public List<Topic> suggestedTopics;
}
