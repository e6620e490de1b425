// Stand-in for the app's REST backend, which can't be had here: chat messages and threads as the
// app's model.messaging classes read them. A message is {message_id, from, created_at, type, uuid,
// message: {data: {...}}}, the data by type (NetworkMessageDeserializer): text {message}, photo /
// video / gif {default_url, sizes}, sticker {pack, item, default_url, sizes}. A thread (ChatThread)
// is {participants: page of legacy profiles, messages: page of messages oldest first + summary
// {unread_count, updated_at}}; the app shows a badge for any non-empty unread_count, so no unread
// message is "".
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.model.Message;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.List;

public final class MessageJson {

    private MessageJson() {
    }

    public static JsonObject of(Message message) {
        JsonObject data = new JsonObject();
        if (Message.STICKER.equals(message.type)) {
            data.addProperty("pack", message.stickerPack);
            data.addProperty("item", message.stickerItem);
        }
        if (message.media != null) {
            JsonObject media = MediaJson.of(message.media);
            data.add("default_url", media.get("default_url"));
            data.add("sizes", media.get("sizes"));
        } else if (Message.TEXT.equals(message.type)) {
            data.addProperty("message", message.text);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        JsonObject json = new JsonObject();
        json.addProperty("message_id", message.id);
        json.addProperty("from", message.fromId);
        json.addProperty("created_at", Dates.iso(message.createdAt));
        json.addProperty("type", message.type);
        if (message.uuid != null) {
            json.addProperty("uuid", message.uuid);
        }
        json.add("message", body);
        return json;
    }

    /**
     * {unread_count, updated_at}: the count as text ("" for none), the time of the newest message
     * (left out when there is none).
     */
    public static JsonObject summary(int unread, Message newest) {
        JsonObject summary = new JsonObject();
        summary.addProperty("unread_count", unread > 0 ? String.valueOf(unread) : "");
        if (newest != null) {
            summary.addProperty("updated_at", Dates.iso(newest.createdAt));
        }
        return summary;
    }

    /**
     * The thread between the viewer and the other user: both as participants, the given messages
     * (oldest first) with the cursor given, and the thread's own summary.
     */
    public static JsonObject thread(ServerState state, User viewer, User other, List<Message> messages,
                                    JsonObject cursor, int unread, Message newest) {
        JsonArray people = new JsonArray();
        people.add(ProfileJson.legacy(state, viewer, viewer).get("profile"));
        people.add(ProfileJson.legacy(state, other, viewer).get("profile"));
        JsonObject participants = new JsonObject();
        participants.add("data", people);
        participants.add("cursor", new JsonObject());
        JsonArray data = new JsonArray();
        for (Message message : messages) {
            data.add(of(message));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.add("cursor", cursor);
        page.add("summary", summary(unread, newest));
        JsonObject thread = new JsonObject();
        thread.add("participants", participants);
        thread.add("messages", page);
        return thread;
    }
}
