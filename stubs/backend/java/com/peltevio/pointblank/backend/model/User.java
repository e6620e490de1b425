// Stand-in for the app's REST backend, which can't be had here: an account with its profile and
// settings, as the server keeps it.
package com.peltevio.pointblank.backend.model;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class User {

    public static final String SETTING_DISCOVERABLE = "discoverable";
    public static final String SETTING_ALLOW_ANONYMOUS = "allow_anonymous";
    public static final String SETTING_PUBLIC_QUESTIONS = "public_questions";
    public static final String SETTING_NO_NOTIFICATIONS_FROM_TOPICS = "no_notifications_for_followed_topics";
    public static final String SETTING_NO_NOTIFICATIONS_FROM_PEOPLE = "no_notifications_for_followed_people";

    public final String id;
    public final long createdAt;

    public String username;
    public String fullname = "";
    public String status = "";
    public String lang = "en";
    public String email;
    public String phoneNumber;
    public String countryCode;
    public boolean phoneVerified;
    /**
     * The code sent (as a text message) to phoneNumber until it is verified; null when none.
     */
    public String phoneVerifyCode;
    public String facebookToken;
    /**
     * The Facebook friend data the app last uploaded; null until then.
     */
    public JsonObject facebookData;
    public boolean verified;
    public boolean explicit;
    public boolean messageable = true;
    /**
     * Null until a photo is uploaded.
     */
    public Media photo;
    public Media cover;

    public final Set<String> topicIds = new LinkedHashSet<>();
    public final Set<String> blockedUserIds = new LinkedHashSet<>();
    /**
     * Users this user dismissed from the recommended people.
     */
    public final Set<String> rejectedRecommendationIds = new LinkedHashSet<>();
    /**
     * Reports against this user: reporter id to the reason given.
     */
    public final Map<String, String> reportReasons = new LinkedHashMap<>();
    /**
     * Phone contacts this user invited by SMS: number to the name the contact has on the phone.
     */
    public final Map<String, String> invitedContacts = new LinkedHashMap<>();
    /**
     * The feed announcements and carousels this user has seen (no longer put in the feed).
     */
    public final Set<String> seenAnnouncementIds = new LinkedHashSet<>();
    public final Set<String> seenCarouselIds = new LinkedHashSet<>();
    /**
     * The keys of the notifications this user deleted, and the time of the newest notification
     * the user has seen (older ones count as seen).
     */
    public final Set<String> deletedNotificationKeys = new LinkedHashSet<>();
    public long notificationsSeenUntil;
    /**
     * The switches of the app's settings screen, by the keys the app sends and reads.
     */
    public final Map<String, Boolean> settings = new LinkedHashMap<>();

    private String passwordSalt;
    private String passwordHash;

    public User(String id, long createdAt) {
        this.id = id;
        this.createdAt = createdAt;
        settings.put(SETTING_DISCOVERABLE, true);
        settings.put(SETTING_ALLOW_ANONYMOUS, true);
        settings.put(SETTING_PUBLIC_QUESTIONS, false);
        settings.put(SETTING_NO_NOTIFICATIONS_FROM_TOPICS, false);
        settings.put(SETTING_NO_NOTIFICATIONS_FROM_PEOPLE, false);
    }

    public boolean setting(String key) {
        Boolean value = settings.get(key);
        return value != null && value;
    }

    public void setPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        passwordSalt = hex(salt);
        passwordHash = hash(passwordSalt, password);
    }

    public boolean checkPassword(String password) {
        return passwordHash != null && password != null && passwordHash.equals(hash(passwordSalt, password));
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
