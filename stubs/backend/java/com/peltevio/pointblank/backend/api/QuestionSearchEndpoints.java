// Stand-in for the app's REST backend, which can't be had here: the question search, one path that
// three screens ask, each read with the session cookie (401 without one). It searches the public
// and nearby questions (a question asked to one user is never listed), leaving out those the
// viewer reported or whose asker the viewer blocked.
//   GET /api/v2/question_search ?topic_id&sort_by  (TopicActivity) -> DataWrapper<TopicSearchWrapper
//        {feed: page of question feed elements + summary{topic}}>: the questions filed under the
//        topic; an unknown topic is 404.
//   GET /api/v2/question_search ?q&sort_by  (the search screen's questions tab) -> DataWrapper<
//        SearchQuestionWrapper{feed}>: the questions with a word starting with each word of q
//        (ignoring case); an empty q finds none.
//   GET /api/v2/question_search ?lat&lon | ?lat_max&lon_max&lat_min&lon_min, &sort_by
//        (NearbyActivity) -> DataWrapper<FeedWrapper{feed}>: the questions asked within RADIUS_KM
//        of the point, or inside the bounds.
// The topic page and the nearby list page backwards (they read cursor.previous for the page that
// follows), the questions tab forwards (cursor.next).
// sort_by: "recent" the newest asked first, "top" the most upvoted first, "best" (the default)
// trending: upvotes and answers weighed down by the question's age. Pages of count (20 by default)
// from cursor.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.Paging;
import com.peltevio.pointblank.backend.json.QuestionJson;
import com.peltevio.pointblank.backend.json.TopicJson;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class QuestionSearchEndpoints {

    private static final String SORT_RECENT = "recent";
    private static final String SORT_TOP = "top";

    private static final int PAGE_SIZE = 20;
    private static final double RADIUS_KM = 50;
    private static final double EARTH_RADIUS_KM = 6371;
    private static final String PATH = "/api/v2/question_search";

    private QuestionSearchEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get(PATH, new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                final User me = Auth.requireUser(state, request);
                Topic topic = null;
                String topicId = request.query("topic_id");
                if (topicId != null) {
                    topic = state.topic(topicId);
                    if (topic == null) {
                        throw new ApiException(ApiException.NOT_FOUND, "No such topic");
                    }
                }
                List<Question> found = new ArrayList<>();
                for (Question question : state.questions()) {
                    if (!Question.TYPE_USER.equals(question.type) && !question.reportReasons.containsKey(me.id)
                            && !me.blockedUserIds.contains(question.askerId) && fits(question, topic, request)) {
                        found.add(question);
                    }
                }
                sort(found, request.query("sort_by"), state);
                JsonObject page = Paging.page(found, Paging.offset(request),
                        request.queryInt(Paging.COUNT, PAGE_SIZE), new Paging.ToJson<Question>() {
                            @Override
                            public JsonElement toJson(Question question) {
                                return QuestionJson.feedElt(state, question, me);
                            }
                        }, request, pathWithQuery(request));
                if (topic != null || request.query("q") == null) {
                    Paging.followingAsPrevious(page);
                }
                if (topic != null) {
                    JsonObject summary = new JsonObject();
                    summary.add("topic", TopicJson.of(state, topic, me));
                    page.add("summary", summary);
                }
                JsonObject wrapper = new JsonObject();
                wrapper.add("feed", page);
                return Response.json(Envelopes.data(wrapper));
            }
        });
    }

    /**
     * True when every word of the query starts a word of the text, ignoring case: "pizza top"
     * matches "Best pizza topping?". An empty query matches nothing.
     */
    static boolean matchesWords(String text, String query) {
        List<String> wanted = words(query);
        if (wanted.isEmpty() || text == null) {
            return false;
        }
        List<String> have = words(text);
        for (String word : wanted) {
            boolean found = false;
            for (String candidate : have) {
                if (candidate.startsWith(word)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * The words of the text in lower case, e.g. "Best pizza-topping?" gives [best, pizza, topping].
     */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text != null) {
            for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    private static boolean fits(Question question, Topic topic, Request request) {
        if (topic != null) {
            return question.topicIds.contains(topic.id);
        }
        if (request.query("q") != null) {
            return matchesWords(question.text, request.query("q"));
        }
        if (question.latitude == null || question.longitude == null) {
            return false;
        }
        Double latMax = number(request.query("lat_max"));
        Double lonMax = number(request.query("lon_max"));
        Double latMin = number(request.query("lat_min"));
        Double lonMin = number(request.query("lon_min"));
        if (latMax != null && lonMax != null && latMin != null && lonMin != null) {
            return question.latitude >= latMin && question.latitude <= latMax
                    && question.longitude >= lonMin && question.longitude <= lonMax;
        }
        Double lat = number(request.query("lat"));
        Double lon = number(request.query("lon"));
        return lat != null && lon != null
                && distanceKm(lat, lon, question.latitude, question.longitude) <= RADIUS_KM;
    }

    private static void sort(List<Question> questions, String sortBy, final ServerState state) {
        final long now = System.currentTimeMillis();
        Comparator<Question> newestFirst = new Comparator<Question>() {
            @Override
            public int compare(Question a, Question b) {
                return Long.compare(b.lastAskedAt, a.lastAskedAt);
            }
        };
        Collections.sort(questions, newestFirst);
        if (SORT_TOP.equals(sortBy)) {
            // A stable sort keeps the newest first among equals.
            Collections.sort(questions, new Comparator<Question>() {
                @Override
                public int compare(Question a, Question b) {
                    return b.upvoterIds.size() - a.upvoterIds.size();
                }
            });
        } else if (!SORT_RECENT.equals(sortBy)) {
            Collections.sort(questions, new Comparator<Question>() {
                @Override
                public int compare(Question a, Question b) {
                    return Double.compare(trend(b, state, now), trend(a, state, now));
                }
            });
        }
    }

    /**
     * Upvotes and answers (plus one, so a new question with none still ranks by age) over the
     * question's age in hours plus two, to the power 1.5.
     */
    private static double trend(Question question, ServerState state, long now) {
        double hours = Math.max(0, now - question.lastAskedAt) / 3600000.0;
        int score = question.upvoterIds.size() + state.answersTo(question.id).size() + 1;
        return score / Math.pow(hours + 2, 1.5);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Double number(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The path with the search's own parameters, so the cursor URLs page the same search (Paging
     * adds cursor and count).
     */
    private static String pathWithQuery(Request request) {
        StringBuilder path = new StringBuilder(PATH);
        char separator = '?';
        for (String name : new String[]{"topic_id", "q", "sort_by", "lat", "lon", "lat_max", "lon_max", "lat_min", "lon_min"}) {
            String value = request.query(name);
            if (value != null) {
                path.append(separator).append(name).append('=').append(encode(value));
                separator = '&';
            }
        }
        return path.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
