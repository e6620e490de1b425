// Stand-in for the app's REST backend, which can't be had here: a chat message from one user to
// another (text, a photo, video or gif, or a sticker), unread until its receiver marks the thread
// seen, and hidden from each user who deleted the conversation.
package com.peltevio.pointblank.backend.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class Message {

    /**
     * The types under the names the app dispatches on (a text message is "message").
     */
    public static final String TEXT = "message";
    public static final String PHOTO = "photo";
    public static final String VIDEO = "video";
    public static final String GIF = "gif";
    public static final String STICKER = "sticker";

    public final String id;
    public final String fromId;
    public final String toId;
    public final String type;
    public final long createdAt;
    public String text;
    /**
     * The photo, video or gif; null for text and stickers.
     */
    public Media media;
    public String stickerPack;
    public String stickerItem;
    /**
     * The id the sending app gave the message, handed back with the server's copy.
     */
    public String uuid;
    /**
     * Whether the receiver has seen it.
     */
    public boolean seen;
    /**
     * The users who deleted the conversation after this message came.
     */
    public final Set<String> hiddenFor = new LinkedHashSet<>();

    public Message(String id, String fromId, String toId, String type, long createdAt) {
        this.id = id;
        this.fromId = fromId;
        this.toId = toId;
        this.type = type;
        this.createdAt = createdAt;
    }

    /**
     * Whether it is part of the thread between the two users, in either direction.
     */
    public boolean between(String userId, String otherId) {
        return fromId.equals(userId) && toId.equals(otherId) || fromId.equals(otherId) && toId.equals(userId);
    }

    /**
     * Whether the user sent or received it and has not deleted it.
     */
    public boolean visibleTo(String userId) {
        return (fromId.equals(userId) || toId.equals(userId)) && !hiddenFor.contains(userId);
    }

    /**
     * The other user of the thread, as seen by the given one.
     */
    public String otherThan(String userId) {
        return fromId.equals(userId) ? toId : fromId;
    }
}
