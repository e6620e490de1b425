// Stand-in for the app's REST backend, which can't be had here: following, blocking and the
// recommended people, for the signed-in user of the session cookie (401 without one).
//   PUT|DELETE /api/follow/{user_id}      follow / unfollow ({user_id}: a user id or a username)
//   PUT|DELETE /api/block_user/{user_id}  block / unblock; a block ends the follows both ways
//   GET /api/v2/recommendations           -> DataWrapper<RecommendationsWrapper{recommendations}>
//   PUT /api/v2/recommendations/{user_id}/reject   the user is no longer recommended
// Each change answers DataWrapper<EmptyClass>. Following oneself, or a user one blocked or who
// blocked one, or an unknown user, is refused with the error envelope and its message (the app
// shows it).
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
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FollowEndpoints {

    /**
     * A refusal the app shows: HTTP 200 with the error envelope, whose message the app toasts.
     */
    private static final int REFUSED = 403;

    private FollowEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.put("/api/follow/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = ProfilePageEndpoints.requireUser(state, request, me);
                if (user == me) {
                    throw new ApiException(200, REFUSED, "You can't follow yourself");
                }
                if (me.blockedUserIds.contains(user.id) || user.blockedUserIds.contains(me.id)) {
                    throw new ApiException(200, REFUSED, "You can't follow this user");
                }
                state.followingIds(me.id).add(user.id);
                return done();
            }
        });
        router.delete("/api/follow/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = ProfilePageEndpoints.requireUser(state, request, me);
                state.followingIds(me.id).remove(user.id);
                return done();
            }
        });
        router.put("/api/block_user/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = ProfilePageEndpoints.requireUser(state, request, me);
                if (user == me) {
                    throw new ApiException(200, REFUSED, "You can't block yourself");
                }
                me.blockedUserIds.add(user.id);
                state.followingIds(me.id).remove(user.id);
                state.followingIds(user.id).remove(me.id);
                return done();
            }
        });
        router.delete("/api/block_user/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = ProfilePageEndpoints.requireUser(state, request, me);
                me.blockedUserIds.remove(user.id);
                return done();
            }
        });
        router.get("/api/v2/recommendations", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                final User me = Auth.requireUser(state, request);
                JsonObject wrapper = new JsonObject();
                wrapper.add("recommendations", Paging.followingAsPrevious(Paging.page(recommendations(state, me),
                        Paging.offset(request), ProfilePageEndpoints.count(request), new Paging.ToJson<User>() {
                            @Override
                            public JsonElement toJson(User user) {
                                return ProfileJson.v2(state, user, me);
                            }
                        }, request, "/api/v2/recommendations")));
                return Response.json(Envelopes.data(wrapper));
            }
        });
        router.put("/api/v2/recommendations/{user_id}/reject", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = ProfilePageEndpoints.requireUser(state, request, me);
                me.rejectedRecommendationIds.add(user.id);
                return done();
            }
        });
    }

    /**
     * The discoverable users the user doesn't follow, hasn't dismissed and has no block with:
     * those followed by the people the user follows first, then the others, most followed first.
     */
    static List<User> recommendations(final ServerState state, User me) {
        List<User> users = new ArrayList<>();
        for (String id : state.followingIds(me.id)) {
            for (String candidateId : state.followingIds(id)) {
                addCandidate(state, me, state.user(candidateId), users);
            }
        }
        List<User> others = new ArrayList<>();
        for (User user : state.users()) {
            if (!users.contains(user)) {
                addCandidate(state, me, user, others);
            }
        }
        Collections.sort(others, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return state.followers(b.id).size() - state.followers(a.id).size();
            }
        });
        users.addAll(others);
        return users;
    }

    private static void addCandidate(ServerState state, User me, User user, List<User> list) {
        if (user == null || user == me || list.contains(user)
                || !user.setting(User.SETTING_DISCOVERABLE)
                || state.isFollowing(me.id, user.id)
                || me.rejectedRecommendationIds.contains(user.id)
                || me.blockedUserIds.contains(user.id) || user.blockedUserIds.contains(me.id)) {
            return;
        }
        list.add(user);
    }

    private static Response done() {
        return Response.json(Envelopes.data(new JsonObject()));
    }
}
