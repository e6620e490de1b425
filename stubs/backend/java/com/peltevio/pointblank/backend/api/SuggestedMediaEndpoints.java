// Stand-in for the app's REST backend, which can't be had here: media suggested for the text of a
// question being asked, for the signed-in user of the session cookie (401 without one).
//   GET /api/v2/media/recommendations ?text&scroll_id&limit
//        -> MediaPgList<MediaV2> {return_code: 0, media: [MediaV2...], cursor: {next, previous,
//        cursors: {next, previous}}}: the photos, videos and GIFs of the questions and answers the
//        server holds whose words meet the words of the text, and the GIFs of the GIF list
//        (GifCatalog) whose title or tags do; those that meet the most words first, then the
//        server's newest first, then the list's in its order. Short and common words ("what",
//        "the") count for nothing, and a plural counts as its singular. limit (default 42) items from
//        position scroll_id (0 the first page); cursors.next is the scroll_id of the following
//        page, and cursor.next its URL, both absent after the last page.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.MediaJson;
import com.peltevio.pointblank.backend.model.GifCatalog;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SuggestedMediaEndpoints {

    private static final String PATH = "/api/v2/media/recommendations";
    private static final int DEFAULT_LIMIT = 42;
    private static final Set<String> COMMON_WORDS = new HashSet<>(Arrays.asList(
            "the", "and", "are", "was", "were", "you", "your", "yours", "what", "whats", "who", "whom",
            "why", "how", "when", "where", "which", "that", "this", "these", "those", "there", "with",
            "for", "from", "have", "has", "had", "does", "did", "can", "could", "would", "should",
            "will", "not", "any", "all", "our", "their", "they", "them", "his", "her", "she", "him",
            "its", "out", "about", "into", "just", "most", "more", "very", "than", "then", "like",
            "best", "ever", "one", "get", "got", "been", "being", "some"));

    private SuggestedMediaEndpoints() {
    }

    /**
     * One suggestion: the media, how many words of the text it meets, and when it was posted (0
     * for the GIF list's).
     */
    private static final class Suggestion {
        final Media media;
        final int score;
        final long postedAt;

        Suggestion(Media media, int score, long postedAt) {
            this.media = media;
            this.score = score;
            this.postedAt = postedAt;
        }
    }

    public static void register(Router router, final ServerState state) {
        router.get(PATH, new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                Auth.requireUser(state, request);
                String text = request.query("text");
                List<Suggestion> suggestions = suggestions(state, request, words(text));
                int limit = Math.max(1, request.queryInt("limit", DEFAULT_LIMIT));
                int from = Math.min(Math.max(0, request.queryInt("scroll_id", 0)), suggestions.size());
                int to = Math.min(from + limit, suggestions.size());

                JsonArray media = new JsonArray();
                for (Suggestion suggestion : suggestions.subList(from, to)) {
                    media.add(MediaJson.of(suggestion.media));
                }
                JsonObject cursors = new JsonObject();
                JsonObject cursor = new JsonObject();
                if (to < suggestions.size()) {
                    cursors.addProperty("next", String.valueOf(to));
                    cursor.addProperty("next", request.url(PATH, "text", text, "scroll_id", to, "limit", limit));
                }
                if (from > 0) {
                    int previous = Math.max(0, from - limit);
                    cursors.addProperty("previous", String.valueOf(previous));
                    cursor.addProperty("previous", request.url(PATH, "text", text, "scroll_id", previous, "limit", limit));
                }
                cursor.add("cursors", cursors);
                JsonObject json = new JsonObject();
                json.addProperty("return_code", 0);
                json.add("media", media);
                json.add("cursor", cursor);
                return Response.json(json);
            }
        });
    }

    private static List<Suggestion> suggestions(ServerState state, Request request, Set<String> words) throws Exception {
        List<Suggestion> suggestions = new ArrayList<>();
        if (!words.isEmpty()) {
            Set<Media> seen = new HashSet<>();
            for (Question question : state.questions()) {
                int score = score(words, question.text);
                for (Media media : question.medias) {
                    if (score > 0 && seen.add(media)) {
                        suggestions.add(new Suggestion(media, score, question.createdAt));
                    }
                }
            }
            for (Post post : state.posts()) {
                if (post.media == null) {
                    continue;
                }
                Question question = post.questionId != null ? state.question(post.questionId) : null;
                int score = score(words, (question != null ? question.text + " " : "") + post.text);
                if (score > 0 && seen.add(post.media)) {
                    suggestions.add(new Suggestion(post.media, score, post.createdAt));
                }
            }
            for (GifCatalog.Gif gif : GifCatalog.gifs()) {
                int score = score(words, gif.title + " " + join(gif.tags));
                if (score > 0 && !"r".equals(gif.rating)) {
                    suggestions.add(new Suggestion(new Media(Media.GIF, RiffsyEndpoints.gifUrl(request, gif, false),
                            RiffsyEndpoints.gifUrl(request, gif, true)), score, 0));
                }
            }
        }
        // A stable sort: the GIF list keeps its order among equals.
        Collections.sort(suggestions, new Comparator<Suggestion>() {
            @Override
            public int compare(Suggestion a, Suggestion b) {
                if (a.score != b.score) {
                    return b.score - a.score;
                }
                return Long.compare(b.postedAt, a.postedAt);
            }
        });
        return suggestions;
    }

    /**
     * How many of the words the text holds.
     */
    private static int score(Set<String> words, String text) {
        Set<String> textWords = words(text);
        int score = 0;
        for (String word : words) {
            if (textWords.contains(word)) {
                score++;
            }
        }
        return score;
    }

    /**
     * The words of a text that count: lower case, three letters or more, not common, a plural
     * made singular ("cats" -> "cat").
     */
    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        if (text == null) {
            return words;
        }
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() < 3 || COMMON_WORDS.contains(word)) {
                continue;
            }
            if (word.length() > 3 && word.endsWith("s") && !word.endsWith("ss")) {
                word = word.substring(0, word.length() - 1);
            }
            words.add(word);
        }
        return words;
    }

    private static String join(List<String> tags) {
        StringBuilder joined = new StringBuilder();
        for (String tag : tags) {
            joined.append(tag).append(' ');
        }
        return joined.toString();
    }
}
