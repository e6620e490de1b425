// Stand-in for the app's REST backend, which can't be had here: posts (answers, status updates
// and the replies to them) and what is done to a post, each call read with the session cookie
// (401 without one).
//   POST /api/v2/profile/{user_id}/status   multipart gif|photo|video file, gif_url, status,
//                           question, post_to_twitter, reply_to, reply_to_user -> DataWrapper<Post>:
//                           a status update, or with reply_to a reply to that post; the user is "me"
//   POST /api/v2/public/questions/{question_id}   multipart file, gif_url, answer
//                           -> DataWrapper<SinglePostWrapper{post}>
//   POST /api/v2/nearby/questions/{question_id}   multipart photo|video file, answer
//                           -> DataWrapper<PostOnlyWrapper{post}>
//   POST /api/v2/profile/me/questions/{question_id}   multipart file, gif_url, answer: an answer
//                           to a question asked to the user -> DataWrapper<SinglePostWrapper{post}>
//   GET  /api/v2/profile/{user_id}/posts/{post_id} -> DataWrapper<PostFeedEltWrapper{post:
//                           DataWrapper<PostFeedElt>}>, with replies: the post's replies (oldest
//                           first) and the posts it replies to
//   PUT|DELETE  /api/post/{user}/{post_id}/like
//   POST|DELETE /api/v2/profile/{user_id}/posts/{post_id}/share -> DataWrapper<Post> | DataWrapper<{}>
//   PUT  /api/post/{user_id}/{post_id}/report  form reason
//   DELETE /api/post/{user_id}/{post_id}: the author's own post
// A post needs text or media, and its text fits the app's answer limit. Malformed input is 400, an unknown question or post 404; a refusal the user should read
// answers 200 with error_code 403 and its message.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Multipart;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Dates;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.Paging;
import com.peltevio.pointblank.backend.json.PostJson;
import com.peltevio.pointblank.backend.json.ProfileJson;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PostEndpoints {

    /**
     * The app's default answer limit (R.integer.default_char_limit).
     */
    private static final int TEXT_MAX = 1000;

    private PostEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.post("/api/v2/profile/{user_id}/status", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                if (state.userByRef(request.pathParam("user_id"), me) != me) {
                    throw QuestionEndpoints.refusal("You can only post on your own profile");
                }
                Post post = newPost(state, me, request, request.field("status"));
                String replyTo = request.field("reply_to");
                if (replyTo != null && !replyTo.isEmpty()) {
                    post.parentId = requirePost(state, replyTo).id;
                }
                state.posts().add(post);
                return Response.json(Envelopes.data(PostJson.of(state, post, me)));
            }
        });
        router.post("/api/v2/public/questions/{question_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return answer(state, me, request, Question.TYPE_PUBLIC);
            }
        });
        router.post("/api/v2/nearby/questions/{question_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return answer(state, me, request, Question.TYPE_NEARBY);
            }
        });
        router.post("/api/v2/profile/me/questions/{question_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return answer(state, me, request, Question.TYPE_USER);
            }
        });
        router.get("/api/v2/profile/{user_id}/posts/{post_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return Response.json(Envelopes.data(postWithReplies(state, me, request)));
            }
        });
        router.put("/api/post/{user_id}/{post_id}/like", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                requirePost(state, request.pathParam("post_id")).likerIds.add(me.id);
                return QuestionEndpoints.empty();
            }
        });
        router.delete("/api/post/{user_id}/{post_id}/like", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                requirePost(state, request.pathParam("post_id")).likerIds.remove(me.id);
                return QuestionEndpoints.empty();
            }
        });
        router.post("/api/v2/profile/{user_id}/posts/{post_id}/share", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Post post = requirePost(state, request.pathParam("post_id"));
                if (post.userId.equals(me.id)) {
                    throw QuestionEndpoints.refusal("You can't share your own post");
                }
                post.sharerIds.add(me.id);
                JsonObject json = PostJson.of(state, post, me);
                JsonObject share = new JsonObject();
                share.addProperty("share_id_str", post.id + "-" + me.id);
                share.add("user", ProfileJson.v2(state, me, me));
                share.addProperty("share_created_at", Dates.iso(post.sharerIds.addedAt(me.id)));
                json.add("share", share);
                return Response.json(Envelopes.data(json));
            }
        });
        router.delete("/api/v2/profile/{user_id}/posts/{post_id}/share", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                requirePost(state, request.pathParam("post_id")).sharerIds.remove(me.id);
                return QuestionEndpoints.empty();
            }
        });
        router.put("/api/post/{user_id}/{post_id}/report", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                String reason = request.field("reason");
                requirePost(state, request.pathParam("post_id")).reportReasons.put(me.id, reason != null ? reason : "");
                return QuestionEndpoints.empty();
            }
        });
        router.delete("/api/post/{user_id}/{post_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Post post = requirePost(state, request.pathParam("post_id"));
                if (!post.userId.equals(me.id)) {
                    throw QuestionEndpoints.refusal("You can only delete your own posts");
                }
                state.posts().remove(post);
                return QuestionEndpoints.empty();
            }
        });
    }

    static Post requirePost(ServerState state, String id) throws ApiException {
        Post post = state.post(id);
        if (post == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This post doesn't exist");
        }
        return post;
    }

    private static Response answer(ServerState state, User me, Request request, String type) throws Exception {
        Question question = QuestionEndpoints.requireQuestion(state, request.pathParam("question_id"));
        if (!type.equals(question.type)
                || (Question.TYPE_USER.equals(type) && !me.id.equals(question.toUserId))) {
            throw new ApiException(ApiException.NOT_FOUND, "This question doesn't exist");
        }
        Post post = newPost(state, me, request, request.field("answer"));
        post.questionId = question.id;
        state.posts().add(post);
        JsonObject wrapper = new JsonObject();
        wrapper.add("post", PostJson.of(state, post, me));
        return Response.json(Envelopes.data(wrapper));
    }

    /**
     * A post (not yet kept) with the text and the media of the request: a photo, video or gif file
     * part, or a gif_url.
     */
    private static Post newPost(ServerState state, User me, Request request, String text) throws Exception {
        text = text == null ? "" : text.trim();
        if (text.length() > TEXT_MAX) {
            throw new ApiException(ApiException.BAD_REQUEST, "The text is too long");
        }
        Media media = null;
        for (String type : Arrays.asList(Media.GIF, Media.PHOTO, Media.VIDEO)) {
            Multipart.Part part = request.part(type);
            if (part != null && part.getFilename() != null) {
                media = state.uploadedMedia(QuestionEndpoints.storeFile(state, request, part));
                break;
            }
        }
        String gifUrl = request.field("gif_url");
        if (media == null && gifUrl != null && !gifUrl.trim().isEmpty()) {
            media = new Media(Media.GIF, gifUrl.trim(), null);
        }
        if (text.isEmpty() && media == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "A post needs text or media");
        }
        Post post = new Post(state.newId(), me.id, System.currentTimeMillis());
        post.text = text;
        post.media = media;
        return post;
    }

    /**
     * {post: DataWrapper<PostFeedElt>} with the element's replies: children, the post's replies
     * oldest first, and parents, the posts it replies to, the nearest last.
     */
    private static JsonObject postWithReplies(final ServerState state, final User me, Request request)
            throws ApiException {
        Post post = requirePost(state, request.pathParam("post_id"));
        List<Post> children = new ArrayList<>();
        for (Post reply : state.posts()) {
            if (post.id.equals(reply.parentId)) {
                children.add(reply);
            }
        }
        List<Post> parents = new ArrayList<>();
        for (Post parent = state.post(post.parentId); parent != null; parent = state.post(parent.parentId)) {
            parents.add(0, parent);
        }
        Paging.ToJson<Post> toJson = new Paging.ToJson<Post>() {
            @Override
            public JsonElement toJson(Post item) {
                return PostJson.feedElt(state, item, me);
            }
        };
        String path = "/api/v2/profile/" + post.userId + "/posts/" + post.id;
        JsonObject replies = new JsonObject();
        replies.add("children", Paging.page(children, 0, children.size(), toJson, request, path));
        replies.add("parents", Paging.page(parents, 0, parents.size(), toJson, request, path));
        JsonObject elt = PostJson.feedElt(state, post, me);
        elt.getAsJsonObject("element").getAsJsonObject("data").add("replies", replies);
        JsonObject wrapper = new JsonObject();
        wrapper.add("post", Envelopes.data(elt));
        return wrapper;
    }
}
