// Stand-in for the app's REST backend, which can't be had here: the home feed of the signed-in
// user (session cookie; 401 without one), built from what the server holds.
//   GET  /api/v2/feed ?limit&types&request_carousel[&cursor]
//        -> DataWrapper<FeedWrapper{feed}>, newest first, of the kinds named in types (all when
//        none): "post" the posts of the user and of the people the user follows; "share" the
//        posts those people shared; "public_question" the public questions they asked;
//        "public_question_share" the public questions they shared; "questions_topics_following"
//        and "posts_topics_following" the public questions, and the answers, in the topics the
//        user follows; "announcements" the service's announcements the user hasn't seen. Each
//        item shows once, at its newest reason. The first page also holds the carousel of the
//        most liked answers by people the user doesn't follow, until the user has seen it
//        (request_carousel, false from the app, asks for nothing more). The older page that
//        follows is at cursor.previous: it carries on after the last item sent (before=time:id),
//        whatever has left the feed since (an announcement seen).
//   POST /api/v2/feed/carousel/seen       form id -> the carousel no longer shows
//   POST /api/v2/feed/announcement/seen   form id -> the announcement no longer shows (404 for an
//                                         unknown one)
// Each POST answers DataWrapper<EmptyClass>; a missing id is 400.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.FeedJson;
import com.peltevio.pointblank.backend.json.Paging;
import com.peltevio.pointblank.backend.json.QuestionJson;
import com.peltevio.pointblank.backend.model.FeedAnnouncement;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FeedEndpoints {

    private static final List<String> TYPES = Arrays.asList("announcements", "post", "share",
            "public_question_share", "public_question", "questions_topics_following", "posts_topics_following");
    private static final int DEFAULT_LIMIT = 20;
    /**
     * Query parameter of the older page's URL: "time:id" of the last item sent.
     */
    private static final String BEFORE = "before";
    /**
     * The carousel: at most this many answers, put after this many items of the first page.
     */
    private static final int CAROUSEL_SIZE = 5;
    private static final int CAROUSEL_POSITION = 3;

    /**
     * One item of the feed: a post (with the header that says why it is there), a question or an
     * announcement, and the time that puts it in order.
     */
    private static class Item {
        final String key;
        final long time;
        final long order;
        Post post;
        JsonObject header;
        Question question;
        FeedAnnouncement announcement;

        Item(String key, long time, String id) {
            this.key = key;
            this.time = time;
            long order;
            try {
                order = Long.parseLong(id);
            } catch (NumberFormatException e) {
                order = 0;
            }
            this.order = order;
        }
    }

    private FeedEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/v2/feed", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                final User me = Auth.requireUser(state, request);
                String types = request.query("types");
                List<Item> items = items(state, me, types(types));
                String before = request.query(BEFORE);
                if (before != null) {
                    items = olderThan(items, before);
                }
                JsonObject page = FeedJson.page(items, DEFAULT_LIMIT, new Paging.ToJson<Item>() {
                    @Override
                    public JsonElement toJson(Item item) {
                        if (item.post != null) {
                            return FeedJson.post(state, item.post, me, item.header);
                        }
                        if (item.question != null) {
                            return QuestionJson.feedElt(state, item.question, me);
                        }
                        return FeedJson.announcement(item.announcement);
                    }
                }, request, "/api/v2/feed", "types", types);
                int sent = page.getAsJsonArray("data").size();
                JsonObject cursor = page.getAsJsonObject("cursor");
                if (cursor.has("previous")) {
                    Item last = items.get(Paging.offset(request) + sent - 1);
                    cursor.addProperty("previous", request.url("/api/v2/feed", "types", types,
                            BEFORE, last.time + ":" + last.order, FeedJson.LIMIT, sent));
                }
                if (Paging.offset(request) == 0 && before == null) {
                    addCarousel(state, me, page);
                }
                JsonObject wrapper = new JsonObject();
                wrapper.add("feed", page);
                return Response.json(Envelopes.data(wrapper));
            }
        });
        router.post("/api/v2/feed/carousel/seen", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                me.seenCarouselIds.add(requireId(request));
                return Response.json(Envelopes.data(new JsonObject()));
            }
        });
        router.post("/api/v2/feed/announcement/seen", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                String id = requireId(request);
                for (FeedAnnouncement announcement : state.feedAnnouncements()) {
                    if (announcement.id.equals(id)) {
                        me.seenAnnouncementIds.add(id);
                        return Response.json(Envelopes.data(new JsonObject()));
                    }
                }
                throw new ApiException(ApiException.NOT_FOUND, "This announcement doesn't exist");
            }
        });
    }

    private static Set<String> types(String types) {
        Set<String> set = new HashSet<>();
        if (types != null) {
            for (String type : types.split(",")) {
                if (!type.trim().isEmpty()) {
                    set.add(type.trim());
                }
            }
        }
        return set.isEmpty() ? new HashSet<>(TYPES) : set;
    }

    /**
     * Every item of the user's feed, newest first; an item met for several reasons is kept at the
     * newest one.
     */
    private static List<Item> items(ServerState state, User me, Set<String> types) {
        Set<String> people = new HashSet<>();
        people.add(me.id);
        for (String id : state.followingIds(me.id)) {
            if (!blocked(state, me, id)) {
                people.add(id);
            }
        }
        List<Item> items = new ArrayList<>();
        for (Post post : state.posts()) {
            if (post.parentId != null || blocked(state, me, post.userId)) {
                continue;
            }
            if (types.contains("post") && people.contains(post.userId)) {
                items.add(postItem(post, post.createdAt, null));
            }
            if (types.contains("share")) {
                for (String sharerId : post.sharerIds) {
                    User sharer = state.user(sharerId);
                    if (sharer != null && !sharerId.equals(me.id) && !sharerId.equals(post.userId)
                            && people.contains(sharerId)) {
                        long time = post.sharerIds.addedAt(sharerId);
                        items.add(postItem(post, time, FeedJson.header(sharer.username + " shared",
                                sharer.username, "kiwi://profile/" + sharer.id, time)));
                    }
                }
            }
            Topic topic = post.questionId != null ? followedTopic(state, me, state.question(post.questionId)) : null;
            if (types.contains("posts_topics_following") && topic != null) {
                items.add(postItem(post, post.createdAt, FeedJson.header("In " + topic.name, topic.name,
                        "kiwi://topic/" + topic.id, post.createdAt)));
            }
        }
        for (Question question : state.questions()) {
            if (!Question.TYPE_PUBLIC.equals(question.type) || blocked(state, me, question.askerId)) {
                continue;
            }
            if (types.contains("public_question") && people.contains(question.askerId)
                    && (!question.anonymous || question.askerId.equals(me.id))) {
                items.add(questionItem(question, question.lastAskedAt));
            }
            if (types.contains("public_question_share")) {
                for (String sharerId : question.sharerIds) {
                    if (!sharerId.equals(me.id) && people.contains(sharerId)) {
                        items.add(questionItem(question, question.sharerIds.addedAt(sharerId)));
                    }
                }
            }
            if (types.contains("questions_topics_following") && followedTopic(state, me, question) != null) {
                items.add(questionItem(question, question.lastAskedAt));
            }
        }
        if (types.contains("announcements")) {
            for (FeedAnnouncement announcement : state.feedAnnouncements()) {
                if (!me.seenAnnouncementIds.contains(announcement.id)) {
                    Item item = new Item("announcement:" + announcement.id, announcement.createdAt, announcement.id);
                    item.announcement = announcement;
                    items.add(item);
                }
            }
        }
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.order, a.order);
            }
        });
        Map<String, Item> newest = new LinkedHashMap<>();
        for (Item item : items) {
            if (!newest.containsKey(item.key)) {
                newest.put(item.key, item);
            }
        }
        return new ArrayList<>(newest.values());
    }

    /**
     * The items after the one whose "time:id" is given, in the feed's order.
     */
    private static List<Item> olderThan(List<Item> items, String before) {
        String[] last = before.split(":");
        long time = Long.parseLong(last[0]);
        long order = Long.parseLong(last[1]);
        List<Item> older = new ArrayList<>();
        for (Item item : items) {
            if (item.time < time || (item.time == time && item.order < order)) {
                older.add(item);
            }
        }
        return older;
    }

    private static Item postItem(Post post, long time, JsonObject header) {
        Item item = new Item("post:" + post.id, time, post.id);
        item.post = post;
        item.header = header;
        return item;
    }

    private static Item questionItem(Question question, long time) {
        Item item = new Item("question:" + question.id, time, question.id);
        item.question = question;
        return item;
    }

    /**
     * The first topic of the question that the user follows, or null.
     */
    private static Topic followedTopic(ServerState state, User me, Question question) {
        if (question == null) {
            return null;
        }
        for (String id : question.topicIds) {
            if (me.topicIds.contains(id) && state.topic(id) != null) {
                return state.topic(id);
            }
        }
        return null;
    }

    /**
     * Puts the carousel of the most liked answers by people the user doesn't follow into the
     * first page, unless there are none or the user has seen this carousel.
     */
    private static void addCarousel(ServerState state, User me, JsonObject page) {
        List<Post> popular = new ArrayList<>();
        for (Post post : state.posts()) {
            if (post.parentId == null && !post.isStatus() && !post.likerIds.isEmpty() && !post.userId.equals(me.id)
                    && !state.isFollowing(me.id, post.userId) && !blocked(state, me, post.userId)) {
                popular.add(post);
            }
        }
        Collections.sort(popular, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return a.likerIds.size() != b.likerIds.size() ? b.likerIds.size() - a.likerIds.size()
                        : Long.compare(b.createdAt, a.createdAt);
            }
        });
        if (popular.isEmpty()) {
            return;
        }
        popular = popular.subList(0, Math.min(CAROUSEL_SIZE, popular.size()));
        StringBuilder id = new StringBuilder("top");
        for (Post post : popular) {
            id.append('-').append(post.id);
        }
        if (me.seenCarouselIds.contains(id.toString())) {
            return;
        }
        JsonArray items = page.getAsJsonArray("data");
        JsonArray data = new JsonArray();
        for (int i = 0; i <= items.size(); i++) {
            if (i == Math.min(CAROUSEL_POSITION, items.size())) {
                data.add(FeedJson.carousel(state, id.toString(), "Popular answers", "kiwi://top", popular, me,
                        popular.get(0).createdAt));
            }
            if (i < items.size()) {
                data.add(items.get(i));
            }
        }
        page.add("data", data);
    }

    private static boolean blocked(ServerState state, User me, String userId) {
        User user = state.user(userId);
        return me.blockedUserIds.contains(userId) || (user != null && user.blockedUserIds.contains(me.id));
    }

    private static String requireId(Request request) throws Exception {
        String id = request.field("id");
        if (id == null || id.trim().isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "An id is needed");
        }
        return id.trim();
    }
}
