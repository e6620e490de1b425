// Stand-in for the app's REST backend, which can't be had here: a user's profile page and the
// lists on it, for any user ({user_id} is "me", a user id or a username: the app puts either
// there), each read with the session cookie (401 without one).
//   GET /api/v2/profile/{user_id}   ?media_limit&posts_limit&questions_limit&public_questions_limit
//                                   -> DataWrapper<ProfileWrapper> (ProfileActivity)
//   GET /api/v2/profile/{user_id}/posts            -> DataWrapper<PostWrapper{posts}>
//   GET /api/v2/profile/{user_id}/media   ?count   -> DataWrapper<PostWrapper{posts}>, the posts
//                                   with a photo, video or gif
//   GET /api/v2/profile/{user_id}/questions        -> DataWrapper<QuestionsWrapper{questions +
//                                   summary.questions_count}>, the questions asked to the user
//                                   that wait for an answer: to the user, and to everyone when
//                                   the user takes public questions (the profile's AMA setting)
//   GET /api/v2/profile/{user_id}/public_questions -> DataWrapper<FeedWrapper{questions}>
//   GET /api/v2/profile/{user_id}/likes            -> DataWrapper<PostWrapper{posts}>, the posts
//                                   the user liked
//   PUT /api/v2/profile/{user_id}/report  form reason -> the report is kept on the user
// Lists are newest first, paged with the cursor/count parameters of Paging; the app pages them
// backwards (its adapters read cursor.previous), so each names its following page "previous". An
// unknown user is the error envelope with code 404, which the app shows.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.Paging;
import com.peltevio.pointblank.backend.json.PostJson;
import com.peltevio.pointblank.backend.json.ProfileJson;
import com.peltevio.pointblank.backend.json.QuestionJson;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.List;

public final class ProfilePageEndpoints {

    private static final int DEFAULT_COUNT = 10;

    private ProfilePageEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/v2/profile/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = requireUser(state, request, me);
                return Response.json(Envelopes.data(ProfileJson.wrapper(state, user, me, request)));
            }
        });
        router.get("/api/v2/profile/{user_id}/posts", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = requireUser(state, request, me);
                return posts(state.postsBy(user.id), state, me, request, "/api/v2/profile/" + user.id + "/posts");
            }
        });
        router.get("/api/v2/profile/{user_id}/media", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = requireUser(state, request, me);
                return posts(state.mediaPostsBy(user.id), state, me, request, "/api/v2/profile/" + user.id + "/media");
            }
        });
        router.get("/api/v2/profile/{user_id}/likes", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = requireUser(state, request, me);
                List<Post> liked = new ArrayList<>();
                for (int i = state.posts().size() - 1; i >= 0; i--) {
                    Post post = state.posts().get(i);
                    if (post.likerIds.contains(user.id)) {
                        liked.add(post);
                    }
                }
                return posts(liked, state, me, request, "/api/v2/profile/" + user.id + "/likes");
            }
        });
        router.get("/api/v2/profile/{user_id}/questions", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                final User me = Auth.requireUser(state, request);
                User user = requireUser(state, request, me);
                List<Question> questions = user == me || user.setting(User.SETTING_PUBLIC_QUESTIONS)
                        ? state.pendingQuestionsFor(user.id) : new ArrayList<Question>();
                JsonObject page = Paging.page(questions, Paging.offset(request), count(request),
                        new Paging.ToJson<Question>() {
                            @Override
                            public JsonElement toJson(Question question) {
                                return QuestionJson.of(state, question, me);
                            }
                        }, request, "/api/v2/profile/" + user.id + "/questions");
                JsonObject summary = new JsonObject();
                summary.addProperty("questions_count", String.valueOf(questions.size()));
                page.add("summary", summary);
                JsonObject wrapper = new JsonObject();
                wrapper.add("questions", Paging.followingAsPrevious(page));
                return Response.json(Envelopes.data(wrapper));
            }
        });
        router.get("/api/v2/profile/{user_id}/public_questions", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                final User me = Auth.requireUser(state, request);
                User user = requireUser(state, request, me);
                JsonObject wrapper = new JsonObject();
                wrapper.add("questions", Paging.followingAsPrevious(Paging.page(state.publicQuestionsBy(user.id, me.id),
                        Paging.offset(request), count(request), new Paging.ToJson<Question>() {
                            @Override
                            public JsonElement toJson(Question question) {
                                return QuestionJson.feedElt(state, question, me);
                            }
                        }, request, "/api/v2/profile/" + user.id + "/public_questions")));
                return Response.json(Envelopes.data(wrapper));
            }
        });
        router.put("/api/v2/profile/{user_id}/report", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User user = requireUser(state, request, me);
                if (user == me) {
                    throw new ApiException(ApiException.BAD_REQUEST, "You can't report yourself");
                }
                String reason = request.field("reason");
                user.reportReasons.put(me.id, reason != null ? reason : "");
                return Response.json(Envelopes.data(new JsonObject()));
            }
        });
    }

    /**
     * The user the path's {user_id} names. When there is none the call is answered with the error
     * envelope (code 404) as a 200, so the app shows its message.
     */
    static User requireUser(ServerState state, Request request, User viewer) throws ApiException {
        User user = state.userByRef(request.pathParam("user_id"), viewer);
        if (user == null) {
            throw new ApiException(200, ApiException.NOT_FOUND, "This user doesn't exist");
        }
        return user;
    }

    /**
     * The page size asked for by "count" (or "limit"), 10 by default.
     */
    static int count(Request request) {
        return request.queryInt(Paging.COUNT, request.queryInt("limit", DEFAULT_COUNT));
    }

    private static Response posts(List<Post> posts, final ServerState state,
                                  final User viewer, Request request, String path) {
        JsonObject page = Paging.page(posts, Paging.offset(request), count(request), new Paging.ToJson<Post>() {
            @Override
            public JsonElement toJson(Post post) {
                return PostJson.of(state, post, viewer);
            }
        }, request, path);
        JsonObject wrapper = new JsonObject();
        wrapper.add("posts", Paging.followingAsPrevious(page));
        return Response.json(Envelopes.data(wrapper));
    }
}
