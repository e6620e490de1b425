// Stand-in for the app's REST backend, which can't be had here: finding topics by text, for the
// signed-in user of the session cookie (401 without one).
//   GET /api/v2/topic/autocomplete ?q&count  (the topic picker, the search screen's topics tab)
//        -> DataWrapper<SearchTopicWrapper{topics: {data: [Topic], found_exact_match}}>: the topics
//        with a word of the name starting with each word of q (ignoring case), the one named q
//        first, then the most followed, at most count (10 by default); found_exact_match says
//        whether a topic is named q, else the app offers to create it (a new topic reaches the
//        server by name with the question asked in it).
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.TopicJson;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TopicSearchEndpoints {

    private static final int AUTOCOMPLETE_COUNT = 10;

    private TopicSearchEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/v2/topic/autocomplete", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                final String q = request.query("q") == null ? "" : request.query("q").trim();
                List<Topic> found = new ArrayList<>();
                boolean exact = false;
                for (Topic topic : state.topics().values()) {
                    if (QuestionSearchEndpoints.matchesWords(topic.name, q)) {
                        found.add(topic);
                        exact |= topic.name.equalsIgnoreCase(q);
                    }
                }
                Collections.sort(found, new Comparator<Topic>() {
                    @Override
                    public int compare(Topic a, Topic b) {
                        boolean aExact = a.name.equalsIgnoreCase(q);
                        if (aExact != b.name.equalsIgnoreCase(q)) {
                            return aExact ? -1 : 1;
                        }
                        return state.topicFollowerCount(b.id) - state.topicFollowerCount(a.id);
                    }
                });
                int count = Math.max(0, request.queryInt("count", AUTOCOMPLETE_COUNT));
                JsonObject topics = new JsonObject();
                topics.add("data", TopicJson.list(state, found.subList(0, Math.min(count, found.size())), me));
                topics.addProperty("found_exact_match", exact);
                JsonObject wrapper = new JsonObject();
                wrapper.add("topics", topics);
                return Response.json(Envelopes.data(wrapper));
            }
        });
    }
}
