// Stand-in for the app's REST backend, which can't be had here: asking, and what is done to a
// question afterwards, each call read with the session cookie (401 without one).
//   POST   /api/v2/upload   multipart gif|photo|video file, or form gif_url | photo_url
//                           -> DataWrapper<UploadMediaWrapper{key}>: the media kept under the key
//                           that an ask names
//   GET    /api/v2/topic/question/recommendations ?suggested_topics=true&q
//                           -> DataWrapper<{feed:{data:{topics, suggestions}}}>: the topics the
//                           text names, and the topics of earlier questions sharing its words
//   POST   /api/v2/public/questions/ask   form question, anonymous, latitude, longitude,
//                           topics (names), gifs, photos, videos (upload keys), first_question
//                           -> DataWrapper<SingleQuestionWrapper{question}>
//   POST   /api/ask/{user_id}   the same form -> DataWrapper<{}>: the question lands in that
//                           user's questions; the same text already waiting there counts the
//                           asker as asking it too
//   GET    /api/v2/profile/{user_id}/questions/{question_id} -> DataWrapper<QuestionFeedEltWrapper>
//   PUT|DELETE /api/v2/public/questions/{question_id}/upvote, PUT .../downvote
//   PUT|DELETE /api/v2/questions/{user_id}/{question_id}/vote   (a personal question's vote)
//   POST|DELETE /api/v2/public/questions/{question_id}/share
//   PUT    /api/v2/public/questions/{question_id}/report  form reason;  PUT /api/nearby/question/{id}/report
//   POST   /api/question/{user}/{question_id}/block, POST /api/v2/profile/{user_id}/questions/{question_id}/block:
//                           the asker of the personal question is blocked, and a question
//                           asked to the signed-in user dropped
//   DELETE /api/v2/public/questions/{id}, /api/nearby/question/{id}: the asker's own;
//   DELETE /api/v2/profile/{user_id}/questions/{question_id}: by the user it was asked to or its asker
// Malformed input is 400, an unknown question or user 404 (error envelope with that status); a
// refusal the user should read (not allowed, blocked) answers 200 with error_code 403 and its
// message, which the app shows.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Multipart;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.QuestionJson;
import com.peltevio.pointblank.backend.json.TopicJson;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class QuestionEndpoints {

    /**
     * The app's limits: 255 characters a question, 5 topics.
     */
    static final int QUESTION_MAX = 255;
    static final int TOPICS_MAX = 5;
    private static final int SUGGESTIONS_MAX = 5;
    /**
     * Words shorter than this ("the", "what") say little about a topic.
     */
    private static final int WORD_MIN = 4;
    private static final Set<String> COMMON_WORDS = new LinkedHashSet<>(Arrays.asList(
            "what", "when", "where", "which", "whom", "with", "your", "have", "does", "that", "this",
            "there", "their", "they", "them", "about", "would", "should", "could", "from", "been",
            "will", "best", "like", "most", "some", "than", "then"));

    private QuestionEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.post("/api/v2/upload", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                Auth.requireUser(state, request);
                return upload(state, request);
            }
        });
        router.get("/api/v2/topic/question/recommendations", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return Response.json(Envelopes.data(recommendations(state, me, request.query("q"))));
            }
        });
        router.post("/api/v2/public/questions/ask", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question question = newQuestion(state, me, Question.TYPE_PUBLIC, request);
                state.questions().add(question);
                JsonObject wrapper = new JsonObject();
                wrapper.add("question", QuestionJson.of(state, question, me));
                return Response.json(Envelopes.data(wrapper));
            }
        });
        router.post("/api/ask/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return askUser(state, me, request);
            }
        });
        router.get("/api/v2/profile/{user_id}/questions/{question_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question question = requireQuestion(state, request.pathParam("question_id"));
                JsonObject wrapper = new JsonObject();
                wrapper.add("question", Envelopes.data(QuestionJson.feedElt(state, question, me)));
                return Response.json(Envelopes.data(wrapper));
            }
        });
        router.put("/api/v2/public/questions/{question_id}/upvote", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question question = requireQuestion(state, request.pathParam("question_id"));
                question.downvoterIds.remove(me.id);
                question.upvoterIds.add(me.id);
                return empty();
            }
        });
        router.delete("/api/v2/public/questions/{question_id}/upvote", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                requireQuestion(state, request.pathParam("question_id")).upvoterIds.remove(me.id);
                return empty();
            }
        });
        router.put("/api/v2/public/questions/{question_id}/downvote", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question question = requireQuestion(state, request.pathParam("question_id"));
                question.upvoterIds.remove(me.id);
                question.downvoterIds.add(me.id);
                return empty();
            }
        });
        router.put("/api/v2/questions/{user_id}/{question_id}/vote", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question question = requirePersonalQuestion(state, request, me);
                if (question.askerId.equals(me.id)) {
                    throw refusal("You asked this question");
                }
                question.upvoterIds.add(me.id);
                return empty();
            }
        });
        router.delete("/api/v2/questions/{user_id}/{question_id}/vote", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                requirePersonalQuestion(state, request, me).upvoterIds.remove(me.id);
                return empty();
            }
        });
        router.post("/api/v2/public/questions/{question_id}/share", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question question = requireQuestion(state, request.pathParam("question_id"));
                if (question.askerId.equals(me.id)) {
                    throw refusal("You can't share your own question");
                }
                question.sharerIds.add(me.id);
                return empty();
            }
        });
        router.delete("/api/v2/public/questions/{question_id}/share", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                requireQuestion(state, request.pathParam("question_id")).sharerIds.remove(me.id);
                return empty();
            }
        });
        router.put("/api/v2/public/questions/{question_id}/report", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                String reason = request.field("reason");
                requireQuestion(state, request.pathParam("question_id")).reportReasons.put(me.id, reason != null ? reason : "");
                return empty();
            }
        });
        router.put("/api/nearby/question/{question_id}/report", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                requireQuestion(state, request.pathParam("question_id")).reportReasons.put(me.id, "");
                return Response.json(new JsonObject());
            }
        });
        router.post("/api/question/{user_id}/{question_id}/block", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                block(state, me, requirePersonalQuestion(state, request, null));
                return Response.json(new JsonObject());
            }
        });
        router.post("/api/v2/profile/{user_id}/questions/{question_id}/block", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                block(state, me, requirePersonalQuestion(state, request, null));
                return empty();
            }
        });
        router.delete("/api/v2/public/questions/{question_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                deleteOwn(state, me, requireQuestion(state, request.pathParam("question_id")));
                return empty();
            }
        });
        router.delete("/api/nearby/question/{question_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                deleteOwn(state, me, requireQuestion(state, request.pathParam("question_id")));
                return empty();
            }
        });
        router.delete("/api/v2/profile/{user_id}/questions/{question_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                Question question = requirePersonalQuestion(state, request, null);
                if (!me.id.equals(question.toUserId) && !me.id.equals(question.askerId)) {
                    throw refusal("You can't delete this question");
                }
                state.questions().remove(question);
                return empty();
            }
        });
    }

    /**
     * A refusal the app shows its user: 200 with the message under error_code 403.
     */
    static ApiException refusal(String message) {
        return new ApiException(200, 403, message);
    }

    static Response empty() {
        return Response.json(Envelopes.data(new JsonObject()));
    }

    static Question requireQuestion(ServerState state, String id) throws ApiException {
        Question question = state.question(id);
        if (question == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This question doesn't exist");
        }
        return question;
    }

    /**
     * The question of {question_id} asked to the user of {user_id} ("me", an id or a username;
     * with viewer null any user it was asked to).
     */
    private static Question requirePersonalQuestion(ServerState state, Request request, User viewer)
            throws ApiException {
        Question question = requireQuestion(state, request.pathParam("question_id"));
        User owner = state.userByRef(request.pathParam("user_id"), viewer);
        if (!Question.TYPE_USER.equals(question.type)
                || (viewer != null && (owner == null || !owner.id.equals(question.toUserId)))) {
            throw new ApiException(ApiException.NOT_FOUND, "This question doesn't exist");
        }
        return question;
    }

    /**
     * The user blocks the asker of a personal question; one asked to the user is dropped too.
     */
    private static void block(ServerState state, User me, Question question) throws ApiException {
        if (question.askerId.equals(me.id)) {
            throw refusal("You asked this question");
        }
        me.blockedUserIds.add(question.askerId);
        if (me.id.equals(question.toUserId)) {
            state.questions().remove(question);
        }
    }

    private static void deleteOwn(ServerState state, User me, Question question) throws ApiException {
        if (!question.askerId.equals(me.id)) {
            throw refusal("You can only delete your own questions");
        }
        state.questions().remove(question);
    }

    // ---- asking

    private static Response askUser(ServerState state, User me, Request request) throws Exception {
        User to = state.userByRef(request.pathParam("user_id"), me);
        if (to == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This user doesn't exist");
        }
        if (to == me) {
            throw refusal("You can't ask yourself a question");
        }
        if (to.blockedUserIds.contains(me.id)) {
            throw refusal("You can't ask this user questions");
        }
        boolean anonymous = Boolean.parseBoolean(request.field("anonymous"));
        if (anonymous && !to.setting(User.SETTING_ALLOW_ANONYMOUS)) {
            throw refusal(to.username + " doesn't take anonymous questions");
        }
        Question question = newQuestion(state, me, Question.TYPE_USER, request);
        for (Question waiting : state.pendingQuestionsFor(to.id)) {
            if (waiting.text.equalsIgnoreCase(question.text)) {
                if (!waiting.askerId.equals(me.id)) {
                    waiting.upvoterIds.add(me.id);
                }
                waiting.lastAskedAt = question.createdAt;
                return empty();
            }
        }
        question.toUserId = to.id;
        state.questions().add(question);
        return empty();
    }

    /**
     * A question from the ask form (not yet kept): its text, anonymity, location, topics by name
     * (a name no topic has yet makes one) and the uploaded media its keys name.
     */
    private static Question newQuestion(ServerState state, User me, String type, Request request) throws Exception {
        String text = request.field("question");
        text = text == null ? "" : text.trim();
        if (text.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "Please provide a question");
        }
        if (text.length() > QUESTION_MAX) {
            throw new ApiException(ApiException.BAD_REQUEST, "Your question is too long");
        }
        Set<String> topicNames = new LinkedHashSet<>();
        for (String name : request.fields("topics")) {
            if (!name.trim().isEmpty()) {
                topicNames.add(name.trim());
            }
        }
        if (topicNames.size() > TOPICS_MAX) {
            throw new ApiException(ApiException.BAD_REQUEST, "Choose up to " + TOPICS_MAX + " topics");
        }
        List<Media> medias = new ArrayList<>();
        for (String field : Arrays.asList("gifs", "photos", "videos")) {
            for (String key : request.fields(field)) {
                Media media = state.uploadedMedia(key);
                if (media == null) {
                    throw new ApiException(ApiException.BAD_REQUEST, "No upload with the key " + key);
                }
                medias.add(media);
            }
        }
        long now = System.currentTimeMillis();
        Question question = new Question(state.newId(), me.id, type, text, now);
        question.anonymous = Boolean.parseBoolean(request.field("anonymous"));
        question.latitude = number(request.field("latitude"));
        question.longitude = number(request.field("longitude"));
        for (String name : topicNames) {
            Topic topic = state.topicByName(name);
            if (topic == null) {
                topic = new Topic(state.newId(), name, now);
                state.topics().put(topic.id, topic);
            }
            question.topicIds.add(topic.id);
        }
        question.medias.addAll(medias);
        return question;
    }

    private static Double number(String value) throws ApiException {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.BAD_REQUEST, "Not a number: " + value);
        }
    }

    // ---- media

    private static Response upload(ServerState state, Request request) throws Exception {
        Media media = null;
        String key = null;
        for (String type : Arrays.asList(Media.GIF, Media.PHOTO, Media.VIDEO)) {
            Multipart.Part part = request.part(type);
            if (part != null && part.getFilename() != null) {
                key = storeFile(state, request, part);
                media = state.uploadedMedia(key);
                break;
            }
        }
        if (media == null) {
            String gifUrl = request.field("gif_url");
            String photoUrl = request.field("photo_url");
            String url = gifUrl != null ? gifUrl : photoUrl;
            if (url == null || url.trim().isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "Nothing to upload");
            }
            key = state.newId();
            state.putUploadedMedia(key, new Media(gifUrl != null ? Media.GIF : Media.PHOTO, url.trim(), null));
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("key", key);
        return Response.json(Envelopes.data(wrapper));
    }

    /**
     * Keeps a photo, video or gif file part (its part name is its type) and answers its key; the
     * media's URL is on this server. A photo or gif must be an image, whose width is kept (the
     * app picks the size it shows from it).
     */
    static String storeFile(ServerState state, Request request, Multipart.Part part) throws ApiException {
        if (part.getData().length == 0) {
            throw new ApiException(ApiException.BAD_REQUEST, "The file is empty");
        }
        int width = 0;
        if (!Media.VIDEO.equals(part.getName())) {
            BufferedImage image = null;
            try {
                image = ImageIO.read(new ByteArrayInputStream(part.getData()));
            } catch (IOException e) {
                // answered below
            }
            if (image == null) {
                throw new ApiException(ApiException.BAD_REQUEST, "The " + part.getName() + " is not an image");
            }
            width = image.getWidth();
        }
        String name = part.getFilename();
        int dot = name.lastIndexOf('.');
        String key = state.storeUpload(part.getData(), dot >= 0 ? name.substring(dot + 1) : null);
        Media media = new Media(part.getName(), request.url("/media/" + key), null);
        media.width = width;
        state.putUploadedMedia(key, media);
        return key;
    }

    // ---- topics for a question

    private static JsonObject recommendations(ServerState state, User me, String text) {
        Set<String> allWords = words(text, 1);
        List<Topic> named = new ArrayList<>();
        for (Topic topic : state.topics().values()) {
            Set<String> name = words(topic.name, 1);
            if (!name.isEmpty() && allWords.containsAll(name)) {
                named.add(topic);
            }
        }
        Set<String> words = words(text, WORD_MIN);
        words.removeAll(COMMON_WORDS);
        // Topics of earlier questions, by how many of them share a word with the text.
        final Map<Topic, Integer> shared = new LinkedHashMap<>();
        for (Question question : state.questions()) {
            Set<String> common = words(question.text, WORD_MIN);
            common.retainAll(words);
            if (common.isEmpty()) {
                continue;
            }
            for (String topicId : question.topicIds) {
                Topic topic = state.topic(topicId);
                if (topic != null && !named.contains(topic)) {
                    Integer count = shared.get(topic);
                    shared.put(topic, count == null ? 1 : count + 1);
                }
            }
        }
        List<Topic> suggestions = new ArrayList<>(shared.keySet());
        Collections.sort(suggestions, new Comparator<Topic>() {
            @Override
            public int compare(Topic a, Topic b) {
                return shared.get(b) - shared.get(a);
            }
        });
        if (suggestions.size() > SUGGESTIONS_MAX) {
            suggestions = suggestions.subList(0, SUGGESTIONS_MAX);
        }
        JsonObject data = new JsonObject();
        data.add("topics", TopicJson.list(state, named.size() > TOPICS_MAX ? named.subList(0, TOPICS_MAX) : named, me));
        data.add("suggestions", TopicJson.list(state, suggestions, me));
        JsonObject feed = new JsonObject();
        feed.add("data", data);
        JsonObject wrapper = new JsonObject();
        wrapper.add("feed", feed);
        return wrapper;
    }

    /**
     * The lower-case words of a text with at least min letters ("#Cooking" gives "cooking").
     */
    static Set<String> words(String text, int min) {
        Set<String> words = new LinkedHashSet<>();
        if (text == null) {
            return words;
        }
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= min) {
                words.add(word);
            }
        }
        return words;
    }
}
