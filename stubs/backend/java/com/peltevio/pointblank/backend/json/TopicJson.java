// Stand-in for the app's REST backend, which can't be had here: a topic in the app's Topic shape
// {topic_id, name, lang, created_at, following_count, questions_count, following,
// sample_questions, cover}, "following" as seen by the viewer.
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import java.util.List;

public final class TopicJson {

    private TopicJson() {
    }

    public static JsonObject of(ServerState state, Topic topic, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("topic_id", topic.id);
        json.addProperty("name", topic.name);
        json.addProperty("lang", topic.lang);
        json.addProperty("created_at", Dates.iso(topic.createdAt));
        json.addProperty("following_count", state.topicFollowerCount(topic.id));
        json.addProperty("questions_count", state.topicQuestionCount(topic.id));
        json.addProperty("following", viewer != null && viewer.topicIds.contains(topic.id));
        JsonArray samples = new JsonArray();
        for (String sample : topic.sampleQuestions) {
            samples.add(sample);
        }
        json.add("sample_questions", samples);
        if (topic.cover != null) {
            json.add("cover", MediaJson.of(topic.cover));
        }
        return json;
    }

    public static JsonArray list(ServerState state, List<Topic> topics, User viewer) {
        JsonArray array = new JsonArray();
        for (Topic topic : topics) {
            array.add(of(state, topic, viewer));
        }
        return array;
    }
}
