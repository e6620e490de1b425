// Stand-in for the app's REST backend, which can't be had here: the lists of questions and posts
// that aren't anyone's own feed, each read with the session cookie (401 without one) and paged
// with the cursor/count parameters of Paging (the next page's URL keeps the other parameters).
// Content the viewer reported, or by a user the viewer blocked, is left out.
//   GET /api/v2/public/questions      ?count -> DataWrapper<FeedWrapper{questions}>: public
//                                     questions, the last asked first
//   GET /api/v2/public/questions/top  ?count -> the same by votes (up minus down), then answers
//   GET /api/v2/discover  ?count      -> DataWrapper<FeedWrapper{feed}>: answers and status
//                                     updates (not replies), newest first
//   GET /api/v2/top       ?count&use_new_top -> the same by likes, then newest
//   GET /api/v2/nearby    ?count      -> the answers to questions asked with a location, newest first
//   GET /api/v2/search    ?question_id | public_question_id &sort_by&limit
//                                     -> DataWrapper<QuestionSearchWrapper{feed: the question's
//                                     answers + summary{question}}>, the app pages it backwards
//                         ?question_exact&sort_by -> FeedWrapper{feed}: the answers to every
//                                     question of that text
//                         ?q&media_type&sort_by -> FeedWrapper{feed}: the posts whose text or
//                                     question holds every word of q ("#tag" matches the tag),
//                                     with a photo / video / gif when media_type names one
// sort_by: "recent" (default) newest first, "likes" most liked first, "best" by likes and
// replies together.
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
import com.peltevio.pointblank.backend.json.QuestionJson;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class DiscoverEndpoints {

    private static final int DEFAULT_COUNT = 20;

    private DiscoverEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/v2/public/questions", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                List<Question> questions = publicQuestions(state, me);
                Collections.sort(questions, new Comparator<Question>() {
                    @Override
                    public int compare(Question a, Question b) {
                        return Long.compare(b.lastAskedAt, a.lastAskedAt);
                    }
                });
                return questionFeed(state, me, questions, request);
            }
        });
        router.get("/api/v2/public/questions/top", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                List<Question> questions = publicQuestions(state, me);
                Collections.sort(questions, new Comparator<Question>() {
                    @Override
                    public int compare(Question a, Question b) {
                        int byVotes = Integer.compare(votes(b), votes(a));
                        if (byVotes != 0) {
                            return byVotes;
                        }
                        int byAnswers = Integer.compare(state.answersTo(b.id).size(), state.answersTo(a.id).size());
                        return byAnswers != 0 ? byAnswers : Long.compare(b.lastAskedAt, a.lastAskedAt);
                    }
                });
                return questionFeed(state, me, questions, request);
            }
        });
        router.get("/api/v2/discover", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return postFeed(state, me, sorted(state, topLevelPosts(state, me), "recent"), request);
            }
        });
        router.get("/api/v2/top", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return postFeed(state, me, sorted(state, topLevelPosts(state, me), "likes"), request);
            }
        });
        router.get("/api/v2/nearby", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                List<Post> posts = new ArrayList<>();
                for (Post post : topLevelPosts(state, me)) {
                    Question question = state.question(post.questionId);
                    if (question != null && question.latitude != null && question.longitude != null) {
                        posts.add(post);
                    }
                }
                return postFeed(state, me, sorted(state, posts, "recent"), request);
            }
        });
        router.get("/api/v2/search", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return search(state, me, request);
            }
        });
    }

    private static Response search(final ServerState state, final User me, Request request) throws ApiException {
        String sort = request.query("sort_by");
        String questionId = request.query("question_id") != null ? request.query("question_id")
                : request.query("public_question_id");
        if (questionId != null) {
            Question question = QuestionEndpoints.requireQuestion(state, questionId);
            List<Post> answers = new ArrayList<>();
            for (Post post : state.answersTo(question.id)) {
                if (visible(state, post, me)) {
                    answers.add(post);
                }
            }
            JsonObject page = Paging.followingAsPrevious(page(state, me, sorted(state, answers, sort), request,
                    request.queryInt("limit", DEFAULT_COUNT), "question_id", question.id, "sort_by", sort));
            JsonObject summary = new JsonObject();
            summary.add("question", QuestionJson.of(state, question, me));
            summary.add("questionElement", QuestionJson.feedElt(state, question, me));
            page.add("summary", summary);
            JsonObject wrapper = new JsonObject();
            wrapper.add("feed", page);
            return Response.json(Envelopes.data(wrapper));
        }
        String exact = request.query("question_exact");
        String q = request.query("q");
        String mediaType = request.query("media_type");
        if (exact == null && (q == null || q.trim().isEmpty()) && (mediaType == null || mediaType.isEmpty())) {
            throw new ApiException(ApiException.BAD_REQUEST, "Nothing to search for");
        }
        List<String> words = new ArrayList<>();
        if (q != null) {
            for (String word : q.toLowerCase(Locale.US).trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        List<Post> found = new ArrayList<>();
        for (Post post : topLevelPosts(state, me)) {
            Question question = state.question(post.questionId);
            String questionText = question != null ? question.text : "";
            if (exact != null && !questionText.equalsIgnoreCase(exact.trim())) {
                continue;
            }
            if (mediaType != null && !mediaType.isEmpty()
                    && (post.media == null || !post.media.type.equals(mediaType))) {
                continue;
            }
            if (holdsAll(post.text + " " + questionText, words)) {
                found.add(post);
            }
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("feed", page(state, me, sorted(state, found, sort), request, DEFAULT_COUNT,
                "q", q, "question_exact", exact, "media_type", mediaType, "sort_by", sort));
        return Response.json(Envelopes.data(wrapper));
    }

    /**
     * Every word is in the text: a "#tag" as that tag, any other word as a word of the text.
     */
    private static boolean holdsAll(String text, List<String> words) {
        List<String> tokens = new ArrayList<>();
        for (String token : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}#_]+")) {
            tokens.add(token);
            tokens.add(token.replace("#", ""));
        }
        for (String word : words) {
            if (!tokens.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static int votes(Question question) {
        return question.upvoterIds.size() - question.downvoterIds.size();
    }

    private static List<Question> publicQuestions(ServerState state, User me) {
        List<Question> list = new ArrayList<>();
        for (Question question : state.questions()) {
            if (Question.TYPE_PUBLIC.equals(question.type) && !question.reportReasons.containsKey(me.id)
                    && !me.blockedUserIds.contains(question.askerId)) {
                list.add(question);
            }
        }
        return list;
    }

    private static boolean visible(ServerState state, Post post, User me) {
        return !post.reportReasons.containsKey(me.id) && !me.blockedUserIds.contains(post.userId);
    }

    /**
     * Answers and status updates, not replies, that the viewer may see, in the order made.
     */
    private static List<Post> topLevelPosts(ServerState state, User me) {
        List<Post> list = new ArrayList<>();
        for (Post post : state.posts()) {
            if (post.parentId == null && visible(state, post, me)) {
                list.add(post);
            }
        }
        return list;
    }

    /**
     * The posts in the order of sort_by: "likes", "best", or newest first.
     */
    static List<Post> sorted(final ServerState state, List<Post> posts, String sort) {
        List<Post> list = new ArrayList<>(posts);
        final String by = sort == null ? "recent" : sort;
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                int score = 0;
                if ("likes".equals(by)) {
                    score = Integer.compare(b.likerIds.size(), a.likerIds.size());
                } else if ("best".equals(by)) {
                    score = Integer.compare(b.likerIds.size() + state.replyCountTo(b.id),
                            a.likerIds.size() + state.replyCountTo(a.id));
                }
                return score != 0 ? score : Long.compare(b.createdAt, a.createdAt);
            }
        });
        return list;
    }

    private static Response questionFeed(final ServerState state, final User me, List<Question> questions,
                                         Request request) {
        int offset = Paging.offset(request);
        int count = request.queryInt(Paging.COUNT, DEFAULT_COUNT);
        JsonObject wrapper = new JsonObject();
        wrapper.add("questions", Paging.page(questions, offset, count, new Paging.ToJson<Question>() {
            @Override
            public JsonElement toJson(Question question) {
                return QuestionJson.feedElt(state, question, me);
            }
        }, request, request.path()));
        return Response.json(Envelopes.data(wrapper));
    }

    private static Response postFeed(ServerState state, User me, List<Post> posts, Request request) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("feed", page(state, me, posts, request, DEFAULT_COUNT));
        return Response.json(Envelopes.data(wrapper));
    }

    /**
     * A page of posts as feed elements from the request's cursor; the neighbouring pages' URLs
     * carry the request's count (or the default) and the given parameters.
     */
    private static JsonObject page(final ServerState state, final User me, List<Post> posts, Request request,
                                   int defaultCount, Object... keyValues) {
        int offset = Paging.offset(request);
        int count = request.queryInt(Paging.COUNT, defaultCount);
        JsonObject page = Paging.page(posts, offset, count, new Paging.ToJson<Post>() {
            @Override
            public JsonElement toJson(Post post) {
                return PostJson.feedElt(state, post, me);
            }
        }, request, request.path());
        JsonObject cursor = page.getAsJsonObject("cursor");
        int to = Math.min(offset + count, posts.size());
        if (cursor.has("next")) {
            cursor.addProperty("next", withParams(request, request.path(), Paging.CURSOR, to, Paging.COUNT, count, keyValues));
        }
        if (cursor.has("previous")) {
            cursor.addProperty("previous", withParams(request, request.path(), Paging.CURSOR,
                    Math.max(0, offset - count), Paging.COUNT, count, keyValues));
        }
        return page;
    }

    private static String withParams(Request request, String path, String cursorKey, int cursor, String countKey,
                                     int count, Object... keyValues) {
        Object[] all = new Object[keyValues.length + 4];
        all[0] = cursorKey;
        all[1] = cursor;
        all[2] = countKey;
        all[3] = count;
        System.arraycopy(keyValues, 0, all, 4, keyValues.length);
        return request.url(path, all);
    }
}
