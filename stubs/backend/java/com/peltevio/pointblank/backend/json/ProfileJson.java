// Stand-in for the app's REST backend, which can't be had here: a user as the app reads one, in
// the v2 shape (model.user.ProfileV2, parsed by Gson), in the legacy shape (model.user.Profile /
// User, read with org.json from /api/profile/...), and the v2 profile page (ProfileWrapper:
// the profile plus the first pages of its posts, media, questions and public questions).
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;

public final class ProfileJson {

    private ProfileJson() {
    }

    /**
     * ProfileV2: {user_id, username, fullname, created_at, status, lang, verified, explicit,
     * messageable, public_questions, topics, photo, cover, the counts, and following / follower /
     * blocked as seen by the viewer}.
     */
    public static JsonObject v2(ServerState state, User user, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("fullname", user.fullname);
        json.addProperty("created_at", Dates.iso(user.createdAt));
        json.addProperty("status", user.status);
        json.add("status_links", new JsonArray());
        json.addProperty("lang", user.lang);
        json.addProperty("verified", user.verified);
        json.addProperty("explicit", user.explicit);
        json.addProperty("messageable", user.messageable);
        json.addProperty("public_questions", user.setting(User.SETTING_PUBLIC_QUESTIONS));
        json.add("topics", TopicJson.list(state, state.topicsOf(user), viewer));
        if (user.photo != null) {
            json.add("photo", MediaJson.of(user.photo));
        } else {
            // The app reads every v2 profile's photo object (e.g. to open the edit screen); one
            // without an uploaded photo has no URL, which the app shows as its default picture.
            JsonObject noPhoto = new JsonObject();
            noPhoto.addProperty("type", "photo");
            noPhoto.add("sizes", new JsonArray());
            json.add("photo", noPhoto);
        }
        if (user.cover != null) {
            json.add("cover", MediaJson.of(user.cover));
        }
        addCounts(json, state, user, viewer);
        addRelation(json, state, user, viewer);
        return json;
    }

    /**
     * The legacy profile, {"profile": {...}}: the same facts under the keys the org.json-backed
     * Profile reads (photo as a URL with photo_sizes, cover as {photo, offset_y, photo_sizes},
     * public_profile for the public-questions switch).
     */
    public static JsonObject legacy(ServerState state, User user, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("fullname", user.fullname);
        json.addProperty("status", user.status);
        json.addProperty("lang", user.lang);
        json.addProperty("verified", user.verified);
        json.addProperty("explicit", user.explicit);
        json.addProperty("messageable", user.messageable);
        json.addProperty("public_profile", user.setting(User.SETTING_PUBLIC_QUESTIONS));
        if (user.photo != null) {
            json.addProperty("photo", user.photo.url);
            json.add("photo_sizes", new JsonArray());
        }
        if (user.cover != null) {
            JsonObject cover = new JsonObject();
            cover.addProperty("photo", user.cover.url);
            cover.addProperty("offset_y", user.cover.offsetY);
            cover.add("photo_sizes", new JsonArray());
            json.add("cover", cover);
        }
        addCounts(json, state, user, viewer);
        addRelation(json, state, user, viewer);
        JsonObject wrapper = new JsonObject();
        wrapper.add("profile", json);
        return wrapper;
    }

    /**
     * ProfileWrapper: {profile: DataWrapper<ProfileV2>, posts, media, questions,
     * public_questions}, each list a page whose size the request's media_limit, posts_limit,
     * questions_limit and public_questions_limit give (reply_limit has nothing to limit here:
     * a Post carries only its reply_count). The questions asked to the user are listed to the
     * user only. Next pages are at /api/v2/profile/{user_id}/posts|media|questions|public_questions;
     * the app pages these lists backwards, so each names its following page cursor.previous.
     */
    public static JsonObject wrapper(final ServerState state, User user, final User viewer, Request request) {
        String base = "/api/v2/profile/" + user.id;
        Paging.ToJson<Post> postJson = new Paging.ToJson<Post>() {
            @Override
            public JsonObject toJson(Post post) {
                return PostJson.of(state, post, viewer);
            }
        };
        JsonObject json = new JsonObject();
        json.add("profile", Envelopes.data(v2(state, user, viewer)));
        json.add("posts", Paging.followingAsPrevious(Paging.page(state.postsBy(user.id), 0,
                request.queryInt("posts_limit", 10), postJson, request, base + "/posts")));
        json.add("media", Paging.followingAsPrevious(Paging.page(state.mediaPostsBy(user.id), 0,
                request.queryInt("media_limit", 5), postJson, request, base + "/media")));
        json.add("questions", Paging.followingAsPrevious(Paging.page(
                viewer != null && viewer.id.equals(user.id) ? state.pendingQuestionsFor(user.id) : new ArrayList<Question>(),
                0, request.queryInt("questions_limit", 10),
                new Paging.ToJson<Question>() {
                    @Override
                    public JsonObject toJson(Question question) {
                        return QuestionJson.of(state, question, viewer);
                    }
                }, request, base + "/questions")));
        json.add("public_questions", Paging.followingAsPrevious(Paging.page(
                state.publicQuestionsBy(user.id, viewer != null ? viewer.id : null),
                0, request.queryInt("public_questions_limit", 10),
                new Paging.ToJson<Question>() {
                    @Override
                    public JsonObject toJson(Question question) {
                        return QuestionJson.feedElt(state, question, viewer);
                    }
                }, request, base + "/public_questions")));
        return json;
    }

    private static void addCounts(JsonObject json, ServerState state, User user, User viewer) {
        json.addProperty("followers_count", state.followers(user.id).size());
        json.addProperty("following_count", state.followingIds(user.id).size());
        json.addProperty("posts_count", state.postsBy(user.id).size());
        json.addProperty("media_count", state.mediaPostsBy(user.id).size());
        json.addProperty("reply_count", state.replyCountBy(user.id));
        json.addProperty("likes_count", state.likedCountBy(user.id));
        json.addProperty("questions_count", state.pendingQuestionsFor(user.id).size());
        json.addProperty("public_questions_count",
                state.publicQuestionsBy(user.id, viewer != null ? viewer.id : null).size());
    }

    private static void addRelation(JsonObject json, ServerState state, User user, User viewer) {
        String viewerId = viewer != null ? viewer.id : null;
        json.addProperty("following", state.isFollowing(viewerId, user.id));
        json.addProperty("follower", state.isFollowing(user.id, viewerId));
        json.addProperty("blocked", viewer != null && viewer.blockedUserIds.contains(user.id));
    }
}
