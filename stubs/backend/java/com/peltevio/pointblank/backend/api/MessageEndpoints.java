// Stand-in for the app's REST backend, which can't be had here: chat between pairs of users (the
// app's MessagesApi), for the signed-in user of the session cookie (401 without one).
//   GET    /api/messages             ?cursor&count  -> DataWrapper<ChatThreadsWrapper{threads}>: the
//          threads, the one with the newest message first, each with its newest message and unread
//          count, plus a summary of all (unread messages, time of the newest). cursor.previous is
//          the page of older threads (the list pages backwards), cursor.next the poll URL
//          (?since=<time of the newest>), which answers the threads changed after that time.
//   GET    /api/messages/{user_id}   ?before&count  -> DataWrapper<SingleChatThreadWrapper>: the
//          newest messages of the thread (oldest first); cursor.previous is the page before them.
//   POST   /api/messages/{user_id}   multipart {message, uuid, gif_url, gif|photo|video file} or
//          form {sticker_pack, sticker_item} -> DataWrapper<message>: sends a message; a file is
//          kept and served at /media/<key> (MediaFileEndpoints).
//   PUT    /api/messages/{user_id}/seen  form {message_id}: the other user's messages up to that
//          one are seen.
//   DELETE /api/messages/{user_id}   the thread is gone for the caller (until a new message).
// A message to oneself, or to a user who takes no messages or blocked the sender, is refused with
// the error envelope and its message (the app shows it); an empty message is 400, an unknown user
// or message 404.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Multipart;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.MessageJson;
import com.peltevio.pointblank.backend.json.Paging;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Message;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MessageEndpoints {

    private static final int THREADS_PER_PAGE = 20;
    private static final int MESSAGES_PER_PAGE = 20;
    /**
     * A refusal the app shows: HTTP 200 with the error envelope, whose message the app toasts.
     */
    private static final int REFUSED = 403;

    private MessageEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/messages", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return threads(state, request, Auth.requireUser(state, request));
            }
        });
        router.get("/api/messages/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return thread(state, request, me, requireOther(state, request));
            }
        });
        router.post("/api/messages/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return send(state, request, me, requireOther(state, request));
            }
        });
        router.put("/api/messages/{user_id}/seen", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User other = requireOther(state, request);
                String messageId = request.field("message_id");
                if (messageId == null || messageId.isEmpty()) {
                    throw new ApiException(ApiException.BAD_REQUEST, "Which message was seen?");
                }
                List<Message> thread = threadWith(state, me.id, other.id);
                int upTo = indexOf(thread, messageId);
                if (upTo < 0) {
                    throw new ApiException(ApiException.NOT_FOUND, "No such message");
                }
                for (Message message : thread.subList(0, upTo + 1)) {
                    if (message.toId.equals(me.id)) {
                        message.seen = true;
                    }
                }
                return Response.json(Envelopes.data(new JsonPrimitive(messageId)));
            }
        });
        router.delete("/api/messages/{user_id}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                User other = requireOther(state, request);
                List<Message> thread = threadWith(state, me.id, other.id);
                if (thread.isEmpty()) {
                    throw new ApiException(ApiException.NOT_FOUND, "No conversation with this user");
                }
                for (Message message : thread) {
                    message.hiddenFor.add(me.id);
                    if (message.toId.equals(me.id)) {
                        message.seen = true;
                    }
                }
                return Response.json(Envelopes.data(new JsonPrimitive(other.id)));
            }
        });
    }

    private static Response threads(ServerState state, Request request, User me) throws ApiException {
        Map<String, List<Message>> threads = threadsOf(state, me.id);
        List<String> others = new ArrayList<>(threads.keySet());
        Message newest = null;
        int unread = 0;
        for (List<Message> thread : threads.values()) {
            Message last = thread.get(thread.size() - 1);
            if (newest == null || last.createdAt > newest.createdAt) {
                newest = last;
            }
            unread += unreadCount(thread, me.id);
        }

        List<String> listed = new ArrayList<>();
        JsonObject cursor = new JsonObject();
        String since = request.query("since");
        if (since != null) {
            long after;
            try {
                after = Long.parseLong(since);
            } catch (NumberFormatException e) {
                throw new ApiException(ApiException.BAD_REQUEST, "since is not a time");
            }
            for (String other : others) {
                List<Message> thread = threads.get(other);
                if (thread.get(thread.size() - 1).createdAt > after) {
                    listed.add(other);
                }
            }
        } else {
            int offset = Paging.offset(request);
            int count = request.queryInt(Paging.COUNT, THREADS_PER_PAGE);
            int from = Math.min(offset, others.size());
            int to = Math.min(from + Math.max(count, 1), others.size());
            listed.addAll(others.subList(from, to));
            if (to < others.size()) {
                cursor.addProperty("previous", request.url("/api/messages", Paging.CURSOR, to, Paging.COUNT, count));
            }
        }
        cursor.addProperty("next", request.url("/api/messages", "since", newest != null ? newest.createdAt : 0));

        JsonArray data = new JsonArray();
        for (String otherId : listed) {
            List<Message> thread = threads.get(otherId);
            Message last = thread.get(thread.size() - 1);
            data.add(MessageJson.thread(state, me, state.user(otherId), Collections.singletonList(last),
                    new JsonObject(), unreadCount(thread, me.id), last));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.add("cursor", cursor);
        page.add("summary", MessageJson.summary(unread, newest));
        JsonObject wrapper = new JsonObject();
        wrapper.add("threads", page);
        return Response.json(Envelopes.data(wrapper));
    }

    private static Response thread(ServerState state, Request request, User me, User other) throws ApiException {
        List<Message> thread = threadWith(state, me.id, other.id);
        int to = thread.size();
        String before = request.query("before");
        if (before != null) {
            to = indexOf(thread, before);
            if (to < 0) {
                throw new ApiException(ApiException.NOT_FOUND, "No such message");
            }
        }
        int count = Math.max(request.queryInt(Paging.COUNT, MESSAGES_PER_PAGE), 1);
        int from = Math.max(0, to - count);
        JsonObject cursor = new JsonObject();
        if (from > 0) {
            cursor.addProperty("previous", request.url("/api/messages/" + other.id,
                    "before", thread.get(from).id, Paging.COUNT, count));
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("threads", Envelopes.data(MessageJson.thread(state, me, other, thread.subList(from, to), cursor,
                unreadCount(thread, me.id), thread.isEmpty() ? null : thread.get(thread.size() - 1))));
        return Response.json(Envelopes.data(wrapper));
    }

    private static Response send(ServerState state, Request request, User me, User other)
            throws ApiException, IOException {
        if (other == me) {
            throw new ApiException(200, REFUSED, "You can't message yourself");
        }
        if (!other.messageable || other.blockedUserIds.contains(me.id)) {
            throw new ApiException(200, REFUSED, other.username + " can't receive messages");
        }
        String id = state.newId();
        long now = System.currentTimeMillis();
        String stickerPack = request.field("sticker_pack");
        String stickerItem = request.field("sticker_item");
        String gifUrl = request.field("gif_url");
        Multipart.Part gif = file(request, "gif");
        Multipart.Part photo = file(request, "photo");
        Multipart.Part video = file(request, "video");
        Message message;
        if (stickerPack != null || stickerItem != null) {
            if (empty(stickerPack) || empty(stickerItem)) {
                throw new ApiException(ApiException.BAD_REQUEST, "Which sticker?");
            }
            message = new Message(id, me.id, other.id, Message.STICKER, now);
            message.stickerPack = stickerPack;
            message.stickerItem = stickerItem;
            String url = request.url("/stickers/" + stickerPack + "/" + stickerItem + ".png");
            message.media = new Media(Message.STICKER, url, url);
        } else if (!empty(gifUrl)) {
            message = new Message(id, me.id, other.id, Message.GIF, now);
            message.media = new Media(Media.GIF, gifUrl, gifUrl);
        } else if (gif != null || photo != null || video != null) {
            Multipart.Part part = gif != null ? gif : photo != null ? photo : video;
            String type = gif != null ? Message.GIF : photo != null ? Message.PHOTO : Message.VIDEO;
            message = new Message(id, me.id, other.id, type, now);
            String name = part.getFilename();
            int dot = name.lastIndexOf('.');
            String url = request.url("/media/" + state.storeUpload(part.getData(), dot >= 0 ? name.substring(dot + 1) : null));
            message.media = new Media(type, url, url);
        } else {
            String text = request.field("message");
            if (empty(text == null ? null : text.trim())) {
                throw new ApiException(ApiException.BAD_REQUEST, "The message is empty");
            }
            message = new Message(id, me.id, other.id, Message.TEXT, now);
            message.text = text.trim();
        }
        message.uuid = uuid(request.field("uuid"));
        state.messages().add(message);
        return Response.json(Envelopes.data(MessageJson.of(message)));
    }

    private static User requireOther(ServerState state, Request request) throws ApiException {
        User other = state.user(request.pathParam("user_id"));
        if (other == null) {
            throw new ApiException(ApiException.NOT_FOUND, "No such user");
        }
        return other;
    }

    /**
     * The messages between the two users that the first one still sees, oldest first.
     */
    private static List<Message> threadWith(ServerState state, String userId, String otherId) {
        List<Message> thread = new ArrayList<>();
        for (Message message : byTime(state)) {
            if (message.between(userId, otherId) && message.visibleTo(userId)) {
                thread.add(message);
            }
        }
        return thread;
    }

    /**
     * The user's threads, the one with the newest message first: the other user's id to the
     * messages the user still sees, oldest first.
     */
    private static Map<String, List<Message>> threadsOf(ServerState state, String userId) {
        List<Message> messages = byTime(state);
        Map<String, List<Message>> threads = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (!message.visibleTo(userId)) {
                continue;
            }
            List<Message> thread = threads.get(message.otherThan(userId));
            if (thread == null) {
                thread = new ArrayList<>();
                threads.put(message.otherThan(userId), thread);
            }
            thread.add(0, message);
        }
        return threads;
    }

    /**
     * All messages by the time they were sent; those of the same time in the order kept.
     */
    private static List<Message> byTime(ServerState state) {
        List<Message> messages = new ArrayList<>(state.messages());
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return a.createdAt < b.createdAt ? -1 : a.createdAt == b.createdAt ? 0 : 1;
            }
        });
        return messages;
    }

    private static int unreadCount(List<Message> thread, String userId) {
        int count = 0;
        for (Message message : thread) {
            if (message.toId.equals(userId) && !message.seen) {
                count++;
            }
        }
        return count;
    }

    private static int indexOf(List<Message> thread, String messageId) {
        for (int i = 0; i < thread.size(); i++) {
            if (thread.get(i).id.equals(messageId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The file part of that name; a file without content is 400.
     */
    private static Multipart.Part file(Request request, String name) throws IOException, ApiException {
        for (Multipart.Part part : request.parts()) {
            if (name.equals(part.getName()) && part.getFilename() != null) {
                if (part.getData().length == 0) {
                    throw new ApiException(ApiException.BAD_REQUEST, "The file is empty");
                }
                return part;
            }
        }
        return null;
    }

    /**
     * The app sends the uuid part through its JSON converter, i.e. as a JSON string.
     */
    private static String uuid(String value) {
        if (value != null && value.startsWith("\"")) {
            return new JsonParser().parse(value).getAsString();
        }
        return value;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
