// Stand-in for the app's REST backend, which can't be had here: a question in the app's Question
// shape, and a question as a feed element (QuestionFeedElt: {type, hidden, element:
// DataWrapper<{header, question}>}). An anonymous question names its asker only to the asker. A
// question asked to a user carries that user's id as user_id and its askers as a page.
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.List;

public final class QuestionJson {

    private QuestionJson() {
    }

    public static JsonObject of(ServerState state, Question question, User viewer) {
        String viewerId = viewer != null ? viewer.id : null;
        JsonObject json = new JsonObject();
        json.addProperty("question_id_str", question.id);
        json.addProperty("question", question.text);
        json.addProperty("type", question.type);
        json.addProperty("created_at", Dates.iso(question.createdAt));
        json.addProperty("last_asked_at", Dates.iso(question.lastAskedAt));
        json.addProperty("anonymous", question.anonymous);
        json.addProperty("explicit", question.explicit);
        json.addProperty("all_followers", false);
        boolean askerShown = !question.anonymous || question.askerId.equals(viewerId);
        if (Question.TYPE_USER.equals(question.type)) {
            // A question asked to a user is filed under that user (the app's user_id of a
            // personal question), and its askers are the one who asked it and those who asked
            // it too (its upvoters).
            json.addProperty("user_id", question.toUserId);
            json.add("askers", askers(state, question, viewer, askerShown));
        } else if (askerShown) {
            json.addProperty("user_id", question.askerId);
        }
        if (askerShown) {
            User asker = state.user(question.askerId);
            if (asker != null) {
                json.add("asker", ProfileJson.v2(state, asker, viewer));
            }
        }
        json.addProperty("upvotes", question.upvoterIds.size());
        json.addProperty("votes", question.upvoterIds.size() - question.downvoterIds.size());
        json.addProperty("upvoted", question.upvoterIds.contains(viewerId));
        json.addProperty("has_upvoted", question.upvoterIds.contains(viewerId));
        json.addProperty("has_downvoted", question.downvoterIds.contains(viewerId));
        json.addProperty("share_count", question.sharerIds.size());
        json.addProperty("shared", question.sharerIds.contains(viewerId));
        json.addProperty("answered_count", state.answersTo(question.id).size());
        json.add("medias", MediaJson.list(question.medias));
        json.add("topics", TopicJson.list(state, topicsOf(state, question), viewer));
        json.add("question_links", new JsonArray());
        return json;
    }

    /**
     * The element type follows the question: "public_question", "nearby_question" or "question".
     */
    public static JsonObject feedElt(ServerState state, Question question, User viewer) {
        JsonObject header = new JsonObject();
        header.addProperty("created_at", Dates.iso(question.lastAskedAt));
        header.add("links", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("header", header);
        data.add("question", of(state, question, viewer));
        JsonObject json = new JsonObject();
        json.addProperty("type", Question.TYPE_PUBLIC.equals(question.type) ? "public_question"
                : Question.TYPE_NEARBY.equals(question.type) ? "nearby_question" : "question");
        json.addProperty("hidden", false);
        json.add("element", Envelopes.data(data));
        return json;
    }

    /**
     * A page of the askers, the first the one who asked it (an anonymous asker, to anyone but
     * himself, as a profile with user_id "0"), then the upvoters, newest first.
     */
    private static JsonObject askers(ServerState state, Question question, User viewer, boolean askerShown) {
        JsonArray data = new JsonArray();
        User asker = state.user(question.askerId);
        if (askerShown && asker != null) {
            data.add(ProfileJson.v2(state, asker, viewer));
        } else {
            JsonObject anonymous = new JsonObject();
            anonymous.addProperty("user_id", "0");
            anonymous.addProperty("username", "");
            anonymous.addProperty("fullname", "Anonymous");
            data.add(anonymous);
        }
        List<String> upvoterIds = new ArrayList<>(question.upvoterIds);
        for (int i = upvoterIds.size() - 1; i >= 0; i--) {
            User upvoter = state.user(upvoterIds.get(i));
            if (upvoter != null && !upvoter.id.equals(question.askerId)) {
                data.add(ProfileJson.v2(state, upvoter, viewer));
            }
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.add("cursor", new JsonObject());
        return page;
    }

    static List<Topic> topicsOf(ServerState state, Question question) {
        List<Topic> topics = new ArrayList<>();
        for (String id : question.topicIds) {
            Topic topic = state.topic(id);
            if (topic != null) {
                topics.add(topic);
            }
        }
        return topics;
    }
}
