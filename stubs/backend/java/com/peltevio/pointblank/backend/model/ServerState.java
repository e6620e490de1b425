// Stand-in for the app's REST backend, which can't be had here: everything the server holds, in
// memory (accounts, sessions, follows, topics, questions, posts, the announcements with their
// experiment flags), and the look-ups the endpoints share; Facebook friendships come from the
// Graph API stand-in handed to it (setFacebook), as the real backend asks Facebook. The server
// serves one call at a time under this object's lock; hold it too when changing the state from
// outside a call.
package com.peltevio.pointblank.backend.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.facebook.GraphServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerState {

    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * The media of POST /api/v2/upload by the key it answered, for the questions that name them.
     */
    private final Map<String, Media> uploadedMedia = new HashMap<>();
    /**
     * Session token (the session cookie's value) to user id.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * User id to the ids of the users they follow, in the order followed.
     */
    private final Map<String, Set<String>> following = new HashMap<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    /**
     * In the order created; newest last.
     */
    private final List<Question> questions = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    /**
     * Chat messages between pairs of users, in the order sent; newest last.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * The object GET /api/announcements answers: the app's remote configuration and experiment
     * flags (read by its ExperimentManager under these exact keys).
     */
    private final JsonObject announcements = new JsonObject();
    /**
     * The announcements of the home feed, in the order made.
     */
    private final List<FeedAnnouncement> feedAnnouncements = new ArrayList<>();
    /**
     * Facebook's Graph API stand-in running beside the server; null: none, so no token is known.
     */
    private GraphServer facebook;

    public ServerState() {
        announcements.addProperty("android_invite_popup", false);
        announcements.addProperty("tweet_message", "Ask me anything on PointBlank!");
        announcements.addProperty("android_update_dialog", false);
        announcements.add("buckets", new JsonArray());
        // Which welcome screen a signed-out user sees: false gives NewUserActivityV2.
        announcements.addProperty("android_show_old_onboarding", false);
        announcements.addProperty("android_splash_pager_disabled", false);
        announcements.addProperty("android_email_signup_enabled", true);
        announcements.addProperty("android_facebook_signup_enabled", true);
        announcements.addProperty("android_phone_signup_enabled", false);
        // The onboarding wizard's step that offers recommended people to follow.
        announcements.addProperty("android_recommended_users_onboarding", true);
        // What MainActivity does first for a user who follows no topic or never asked.
        announcements.addProperty("android_onboarding_topics_on", true);
        announcements.addProperty("android_show_topic_onboarding_intro", true);
        announcements.addProperty("android_show_onboarding_ask", false);
        announcements.addProperty("android_chat_enabled", true);
        // What a chat can carry besides text and stickers: photos, videos, GIFs.
        announcements.addProperty("android_chat_media_enabled", true);
        announcements.addProperty("android_video_messaging_enabled", true);
        announcements.addProperty("android_chat_gif_attachments_enabled", true);
        announcements.addProperty("android_conversations_poll_timer", 15000);
        announcements.addProperty("android_sfd", false);
        announcements.addProperty("android_show_recommended_topics_above_feed", false);
    }

    public JsonObject announcements() {
        return announcements;
    }

    public List<FeedAnnouncement> feedAnnouncements() {
        return feedAnnouncements;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    // ---- uploaded files

    /**
     * Keeps the bytes of an uploaded file (a photo, video or gif) and returns the key its URL
     * ends in, e.g. "17.jpg".
     */
    public String storeUpload(byte[] data, String extension) {
        String key = newId() + (extension != null ? "." + extension : "");
        uploads.put(key, data);
        return key;
    }

    /**
     * The bytes kept under the key, or null.
     */
    public byte[] upload(String key) {
        return uploads.get(key);
    }

    public void putUploadedMedia(String key, Media media) {
        uploadedMedia.put(key, media);
    }

    /**
     * The media uploaded under the key, or null.
     */
    public Media uploadedMedia(String key) {
        return key == null ? null : uploadedMedia.get(key);
    }

    // ---- accounts and sessions

    /**
     * A new account with a fresh id; the caller fills it in.
     */
    public User createUser() {
        User user = new User(newId(), System.currentTimeMillis());
        users.put(user.id, user);
        return user;
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    /**
     * Every account, in the order made.
     */
    public List<User> users() {
        return new ArrayList<>(users.values());
    }

    public User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    public User userByUsername(String username) {
        for (User user : users.values()) {
            if (user.username != null && user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The account a log-in name stands for: an email address or a username.
     */
    public User userByLogin(String login) {
        if (login == null) {
            return null;
        }
        String trimmed = login.trim();
        User user = userByEmail(trimmed);
        return user != null ? user : userByUsername(trimmed);
    }

    /**
     * The user a path names: "me" (the viewer), a user id, or a username (the app puts either in
     * the same {user_id} segment).
     */
    public User userByRef(String ref, User viewer) {
        if ("me".equalsIgnoreCase(ref)) {
            return viewer;
        }
        User user = user(ref);
        return user != null ? user : userByUsername(ref);
    }

    public User userByPhone(String countryCode, String phoneNumber) {
        for (User user : users.values()) {
            if (phoneNumber.equals(user.phoneNumber)
                    && (countryCode == null || countryCode.equals(user.countryCode))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The account created with this Facebook token; the token itself stands for the Facebook
     * identity.
     */
    public User userByFacebookToken(String token) {
        for (User user : users.values()) {
            if (token.equals(user.facebookToken)) {
                return user;
            }
        }
        return null;
    }

    public void setFacebook(GraphServer facebook) {
        this.facebook = facebook;
    }

    /**
     * The other accounts whose kept Facebook token is that of a Facebook friend of the token's
     * owner, as Facebook tells; null when Facebook doesn't know the token.
     */
    public List<User> facebookFriends(User me, String token) {
        List<String> friendIds = facebook == null ? null : facebook.friendIds(token);
        if (friendIds == null) {
            return null;
        }
        List<User> friends = new ArrayList<>();
        for (User user : users.values()) {
            if (user != me && user.facebookToken != null && friendIds.contains(facebook.accountId(user.facebookToken))) {
                friends.add(user);
            }
        }
        return friends;
    }

    /**
     * base cut to the allowed characters and 16 characters, with a number added when taken, e.g.
     * "jane.doe" -> "janedoe", then "janedoe2".
     */
    public String uniqueUsername(String base) {
        String clean = base == null ? "" : base.replaceAll("[^A-Za-z0-9_]", "");
        if (clean.isEmpty()) {
            clean = "user";
        }
        if (clean.length() > 16) {
            clean = clean.substring(0, 16);
        }
        String candidate = clean;
        for (int n = 2; userByUsername(candidate) != null; n++) {
            String suffix = String.valueOf(n);
            candidate = clean.substring(0, Math.min(clean.length(), 16 - suffix.length())) + suffix;
        }
        return candidate;
    }

    /**
     * Opens a session for the user and returns its token.
     */
    public String openSession(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = User.hex(bytes);
        sessions.put(token, user.id);
        return token;
    }

    /**
     * Ends the session of a token (log out); an unknown token changes nothing.
     */
    public void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    /**
     * The user of a session token, or null when the token is unknown.
     */
    public User sessionUser(String token) {
        return token == null ? null : user(sessions.get(token));
    }

    // ---- feedback, push registrations, analytics

    private final List<Feedback> feedback = new ArrayList<>();
    /**
     * Push token to the id of the user it was last registered for.
     */
    private final Map<String, String> pushRegistrations = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<AnalyticsBatch> encryptedEventBatches = new ArrayList<>();

    /**
     * In the order received.
     */
    public List<Feedback> feedback() {
        return feedback;
    }

    public Map<String, String> pushRegistrations() {
        return pushRegistrations;
    }

    /**
     * The tracking events of POST /api/v2/events, in the order received.
     */
    public List<JsonObject> events() {
        return events;
    }

    /**
     * The uploads of POST /api/v2/event, in the order received.
     */
    public List<AnalyticsBatch> encryptedEventBatches() {
        return encryptedEventBatches;
    }

    // ---- follows

    public Set<String> followingIds(String userId) {
        Set<String> ids = following.get(userId);
        if (ids == null) {
            ids = new TimedSet();
            following.put(userId, ids);
        }
        return ids;
    }

    /**
     * When the follower began to follow the user, in epoch milliseconds; 0 when not following.
     */
    public long followedAt(String followerId, String followedId) {
        return ((TimedSet) followingIds(followerId)).addedAt(followedId);
    }

    public boolean isFollowing(String followerId, String followedId) {
        return followerId != null && followingIds(followerId).contains(followedId);
    }

    public List<User> followers(String userId) {
        List<User> followers = new ArrayList<>();
        for (User user : users.values()) {
            if (isFollowing(user.id, userId)) {
                followers.add(user);
            }
        }
        return followers;
    }

    // ---- topics

    public Topic topic(String id) {
        return id == null ? null : topics.get(id);
    }

    /**
     * The topic of that name, whatever its case, or null.
     */
    public Topic topicByName(String name) {
        for (Topic topic : topics.values()) {
            if (topic.name.equalsIgnoreCase(name)) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Topic id to topic, in the order added.
     */
    public Map<String, Topic> topics() {
        return topics;
    }

    public List<Topic> topicsOf(User user) {
        List<Topic> list = new ArrayList<>();
        for (String id : user.topicIds) {
            Topic topic = topic(id);
            if (topic != null) {
                list.add(topic);
            }
        }
        return list;
    }

    public int topicFollowerCount(String topicId) {
        int count = 0;
        for (User user : users.values()) {
            if (user.topicIds.contains(topicId)) {
                count++;
            }
        }
        return count;
    }

    public int topicQuestionCount(String topicId) {
        int count = 0;
        for (Question question : questions) {
            if (question.topicIds.contains(topicId)) {
                count++;
            }
        }
        return count;
    }

    // ---- questions and posts

    public List<Question> questions() {
        return questions;
    }

    public List<Post> posts() {
        return posts;
    }

    public List<Message> messages() {
        return messages;
    }

    public Question question(String id) {
        for (Question question : questions) {
            if (question.id.equals(id)) {
                return question;
            }
        }
        return null;
    }

    public Post post(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    /**
     * The user's top-level posts (answers and status updates), newest first.
     */
    public List<Post> postsBy(String userId) {
        List<Post> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            if (post.userId.equals(userId) && post.parentId == null) {
                list.add(post);
            }
        }
        return list;
    }

    /**
     * The user's posts that carry a photo, video or gif, replies included, newest first.
     */
    public List<Post> mediaPostsBy(String userId) {
        List<Post> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            if (post.userId.equals(userId) && post.media != null) {
                list.add(post);
            }
        }
        return list;
    }

    public int replyCountBy(String userId) {
        int count = 0;
        for (Post post : posts) {
            if (post.userId.equals(userId) && post.parentId != null) {
                count++;
            }
        }
        return count;
    }

    public int likedCountBy(String userId) {
        int count = 0;
        for (Post post : posts) {
            if (post.likerIds.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    public List<Post> answersTo(String questionId) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            if (questionId.equals(post.questionId) && post.parentId == null) {
                list.add(post);
            }
        }
        return list;
    }

    public int replyCountTo(String postId) {
        int count = 0;
        for (Post post : posts) {
            if (postId.equals(post.parentId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Questions asked to the user that the user has not answered yet, newest first.
     */
    public List<Question> pendingQuestionsFor(String userId) {
        List<Question> list = new ArrayList<>();
        for (int i = questions.size() - 1; i >= 0; i--) {
            Question question = questions.get(i);
            if (Question.TYPE_USER.equals(question.type) && userId.equals(question.toUserId)
                    && !answeredBy(question.id, userId)) {
                list.add(question);
            }
        }
        return list;
    }

    /**
     * Public questions the user asked, newest first; anonymous ones only when the viewer asked
     * them.
     */
    public List<Question> publicQuestionsBy(String userId, String viewerId) {
        List<Question> list = new ArrayList<>();
        for (int i = questions.size() - 1; i >= 0; i--) {
            Question question = questions.get(i);
            if (Question.TYPE_PUBLIC.equals(question.type) && question.askerId.equals(userId)
                    && (!question.anonymous || userId.equals(viewerId))) {
                list.add(question);
            }
        }
        return list;
    }

    private boolean answeredBy(String questionId, String userId) {
        for (Post post : posts) {
            if (questionId.equals(post.questionId) && post.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
