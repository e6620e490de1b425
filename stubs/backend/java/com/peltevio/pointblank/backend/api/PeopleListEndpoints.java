// Stand-in for the app's REST backend, which can't be had here: the lists of people the app's
// UserListActivity shows, each a page of v2 profiles as seen by the signed-in user (401 without a
// session), the latest first (the last followed, liked, shared or asked; followers: the newest
// accounts), paged with the cursor/count parameters of Paging. {user_id} is a user id or a
// username (the app sends either).
//   GET /api/v2/profile/{user_id}/followers   -> DataWrapper<FollowerWrapper{users}>
//   GET /api/v2/profile/{user_id}/following   -> DataWrapper<FollowerWrapper{users}>
//   GET /api/v2/profile/{user_id}/questions/{question_id}/askers  -> DataWrapper<AskerWrapper{askers}>:
//       who asked the question, and who asked it too (its upvoters); an anonymous asker only to
//       himself
//   GET /api/v2/profile/{user_id}/posts/{post_id}/likes   -> DataWrapper<LikerWrapper{likes}>
//   GET /api/v2/profile/{user_id}/posts/{post_id}/shares  -> DataWrapper<SharerWrapper{shares}>
// An unknown user, question or post is the error envelope with code 404, which the app shows.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.Paging;
import com.peltevio.pointblank.backend.json.ProfileJson;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PeopleListEndpoints {

    private PeopleListEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/v2/profile/{user_id}/followers", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = ProfilePageEndpoints.requireUser(state, request, me);
                List<User> followers = state.followers(user.id);
                Collections.reverse(followers);
                return list("users", followers, state, me, request, "/api/v2/profile/" + user.id + "/followers");
            }
        });
        router.get("/api/v2/profile/{user_id}/following", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = ProfilePageEndpoints.requireUser(state, request, me);
                return list("users", newestFirst(state, state.followingIds(user.id)), state, me, request,
                        "/api/v2/profile/" + user.id + "/following");
            }
        });
        router.get("/api/v2/profile/{user_id}/questions/{question_id}/askers", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question question = state.question(request.pathParam("question_id"));
                if (question == null) {
                    throw new ApiException(200, ApiException.NOT_FOUND, "This question doesn't exist");
                }
                List<User> askers = newestFirst(state, question.upvoterIds);
                User asker = state.user(question.askerId);
                if (asker != null && !askers.contains(asker) && (!question.anonymous || asker == me)) {
                    askers.add(asker);
                }
                return list("askers", askers, state, me, request,
                        "/api/v2/profile/" + request.pathParam("user_id") + "/questions/" + question.id + "/askers");
            }
        });
        router.get("/api/v2/profile/{user_id}/posts/{post_id}/likes", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Post post = requirePost(state, request);
                return list("likes", newestFirst(state, post.likerIds), state, me, request,
                        "/api/v2/profile/" + post.userId + "/posts/" + post.id + "/likes");
            }
        });
        router.get("/api/v2/profile/{user_id}/posts/{post_id}/shares", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Post post = requirePost(state, request);
                return list("shares", newestFirst(state, post.sharerIds), state, me, request,
                        "/api/v2/profile/" + post.userId + "/posts/" + post.id + "/shares");
            }
        });
    }

    private static Post requirePost(ServerState state, Request request) throws ApiException {
        Post post = state.post(request.pathParam("post_id"));
        if (post == null) {
            throw new ApiException(200, ApiException.NOT_FOUND, "This post doesn't exist");
        }
        return post;
    }

    /**
     * The users of the ids, kept in the order added: the last added first.
     */
    private static List<User> newestFirst(ServerState state, Collection<String> ids) {
        List<User> users = new ArrayList<>();
        for (String id : ids) {
            User user = state.user(id);
            if (user != null) {
                users.add(0, user);
            }
        }
        return users;
    }

    private static Response list(String key, List<User> users, final ServerState state, final User viewer,
                                 Request request, String path) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, Paging.page(users, Paging.offset(request), ProfilePageEndpoints.count(request),
                new Paging.ToJson<User>() {
                    @Override
                    public JsonElement toJson(User user) {
                        return ProfileJson.v2(state, user, viewer);
                    }
                }, request, path));
        return Response.json(Envelopes.data(wrapper));
    }
}
