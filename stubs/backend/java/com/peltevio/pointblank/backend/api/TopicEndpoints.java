// Stand-in for the app's REST backend, which can't be had here: the topics to follow, for the
// signed-in user of the session cookie (401 without one).
//   GET /api/v2/topic/recommendations    ?onboarding=true | ?home_feed=true, &cursor&count
//        -> DataWrapper<RecommendedTopicsWrapper{recommendations: PgList<Topic>}>: the topics in the
//        user's language first, then the others, each group most followed first, then with most
//        questions. For onboarding every topic is listed on one page, those the user follows marked
//        "following" (the screen starts with them picked); otherwise only the topics the user
//        doesn't follow, 20 a page, with the next page's URL (home_feed lists the same).
//   PUT|DELETE /api/v2/topic/{topic_id}/follow   follow / unfollow -> DataWrapper<EmptyClass>; an
//        unknown topic is 404
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.Paging;
import com.peltevio.pointblank.backend.json.TopicJson;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TopicEndpoints {

    private static final int PAGE_SIZE = 20;

    private TopicEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/v2/topic/recommendations", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                final User me = Auth.requireUser(state, request);
                boolean onboarding = "true".equals(request.query("onboarding"));
                List<Topic> topics = recommendations(state, me, onboarding);
                int count = request.queryInt(Paging.COUNT, onboarding ? Math.max(1, topics.size()) : PAGE_SIZE);
                JsonObject wrapper = new JsonObject();
                wrapper.add("recommendations", Paging.page(topics, Paging.offset(request), count,
                        new Paging.ToJson<Topic>() {
                            @Override
                            public JsonElement toJson(Topic topic) {
                                return TopicJson.of(state, topic, me);
                            }
                        }, request, "/api/v2/topic/recommendations"));
                return Response.json(Envelopes.data(wrapper));
            }
        });
        router.put("/api/v2/topic/{topic_id}/follow", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                me.topicIds.add(requireTopic(state, request).id);
                return Response.json(Envelopes.data(new JsonObject()));
            }
        });
        router.delete("/api/v2/topic/{topic_id}/follow", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                me.topicIds.remove(requireTopic(state, request).id);
                return Response.json(Envelopes.data(new JsonObject()));
            }
        });
    }

    static Topic requireTopic(ServerState state, Request request) throws ApiException {
        Topic topic = state.topic(request.pathParam("topic_id"));
        if (topic == null) {
            throw new ApiException(ApiException.NOT_FOUND, "No such topic");
        }
        return topic;
    }

    private static List<Topic> recommendations(final ServerState state, final User me, boolean withFollowed) {
        List<Topic> topics = new ArrayList<>();
        for (Topic topic : state.topics().values()) {
            if (withFollowed || !me.topicIds.contains(topic.id)) {
                topics.add(topic);
            }
        }
        // A stable sort keeps the order the server holds them in among equals.
        Collections.sort(topics, new Comparator<Topic>() {
            @Override
            public int compare(Topic a, Topic b) {
                boolean aOwn = a.lang.equals(me.lang);
                boolean bOwn = b.lang.equals(me.lang);
                if (aOwn != bOwn) {
                    return aOwn ? -1 : 1;
                }
                int followers = state.topicFollowerCount(b.id) - state.topicFollowerCount(a.id);
                return followers != 0 ? followers : state.topicQuestionCount(b.id) - state.topicQuestionCount(a.id);
            }
        });
        return topics;
    }
}
