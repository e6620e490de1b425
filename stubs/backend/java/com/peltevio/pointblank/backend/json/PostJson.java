// Stand-in for the app's REST backend, which can't be had here: a post in the app's Post shape
// (parsed by Gson through IPostDeserializer): the answer with its author, the question it answers
// with its asker, media, counts, and liked / shared as seen by the viewer.
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

public final class PostJson {

    private PostJson() {
    }

    public static JsonObject of(ServerState state, Post post, User viewer) {
        String viewerId = viewer != null ? viewer.id : null;
        JsonObject json = new JsonObject();
        json.addProperty("post_id_str", post.id);
        json.addProperty("answer", post.text);
        json.add("answer_links", new JsonArray());
        json.addProperty("status", post.isStatus());
        json.addProperty("explicit", post.explicit);
        json.addProperty("created_at", Dates.iso(post.createdAt));
        User author = state.user(post.userId);
        if (author != null) {
            json.add("user", ProfileJson.v2(state, author, viewer));
        }
        if (post.media != null) {
            json.add("media", MediaJson.of(post.media));
        }
        json.addProperty("likes_count", post.likerIds.size());
        json.addProperty("liked", post.likerIds.contains(viewerId));
        json.addProperty("share_count", post.sharerIds.size());
        json.addProperty("shared", post.sharerIds.contains(viewerId));
        json.addProperty("reply_count", state.replyCountTo(post.id));
        if (post.parentId != null) {
            Post parent = state.post(post.parentId);
            JsonObject parentJson = new JsonObject();
            parentJson.addProperty("post_id", post.parentId);
            parentJson.addProperty("user_id", parent != null ? parent.userId : null);
            json.add("parent", parentJson);
        }
        Question question = post.questionId != null ? state.question(post.questionId) : null;
        if (question != null) {
            json.addProperty("question", question.text);
            json.addProperty("question_id", question.id);
            json.addProperty("question_id_str", question.id);
            json.addProperty("question_type", question.type);
            json.addProperty("question_explicit", question.explicit);
            json.add("question_links", new JsonArray());
            json.add("question_medias", MediaJson.list(question.medias));
            json.add("topics", TopicJson.list(state, QuestionJson.topicsOf(state, question), viewer));
            json.addProperty("answered_count", state.answersTo(question.id).size());
            json.addProperty("has_upvoted", question.upvoterIds.contains(viewerId));
            if (!question.anonymous || question.askerId.equals(viewerId)) {
                User asker = state.user(question.askerId);
                if (asker != null) {
                    json.add("asker", ProfileJson.v2(state, asker, viewer));
                }
            }
        }
        return json;
    }

    /**
     * The post as a feed element (PostFeedElt: {type "regular", hidden, element:
     * DataWrapper<{header, post}>}).
     */
    public static JsonObject feedElt(ServerState state, Post post, User viewer) {
        JsonObject header = new JsonObject();
        header.addProperty("created_at", Dates.iso(post.createdAt));
        header.add("links", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("header", header);
        data.add("post", of(state, post, viewer));
        JsonObject json = new JsonObject();
        json.addProperty("type", "regular");
        json.addProperty("hidden", false);
        json.add("element", Envelopes.data(data));
        return json;
    }
}
