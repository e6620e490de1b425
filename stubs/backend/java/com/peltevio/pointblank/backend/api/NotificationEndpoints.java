// Stand-in for the app's REST backend, which can't be had here: the notifications of the signed-in
// user (session cookie; 401 without one), made from what other users did that the server holds:
// an answer to a question the user asked, a like of the user's post, a follow of the user
// (users the user blocked, or who blocked the user, left out).
//   GET    /api/v2/notifications [?cursor&limit]  -> DataWrapper<FeedWrapper{feed}> of
//          notifications, newest first, 20 a page, the older page at cursor.previous; each
//          carries the tokens the app sends back (actions.delete, actions.seen) and whether the
//          user has seen it
//   PUT    /api/v2/notifications/seen   form payload (a seen token) -> that notification and the
//          older ones count as seen
//   DELETE /api/v2/notifications/delete ?payload (a delete token) -> the notification no longer
//          shows (404 for a token of none of the user's notifications)
// Both answer DataWrapper<EmptyClass>; a missing or malformed token is 400.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.FeedJson;
import com.peltevio.pointblank.backend.json.Paging;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class NotificationEndpoints {

    private static final int DEFAULT_LIMIT = 20;

    /**
     * One notification: its kind, who it is from, what it says, the link a tap opens, and its
     * key (the delete token).
     */
    private static class Notification {
        String key;
        String type;
        User from;
        String text;
        String link;
        String preview;
        Media media;
        long time;
    }

    private NotificationEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/v2/notifications", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                final User me = Auth.requireUser(state, request);
                JsonObject wrapper = new JsonObject();
                wrapper.add("feed", FeedJson.page(notifications(state, me), DEFAULT_LIMIT,
                        new Paging.ToJson<Notification>() {
                            @Override
                            public JsonElement toJson(Notification n) {
                                return FeedJson.notification(state, n.type, n.from, me, n.text, n.link, n.preview,
                                        n.media, n.time, n.time <= me.notificationsSeenUntil, n.key,
                                        String.valueOf(n.time));
                            }
                        }, request, "/api/v2/notifications"));
                return Response.json(Envelopes.data(wrapper));
            }
        });
        router.put("/api/v2/notifications/seen", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                String payload = request.field("payload");
                long time;
                try {
                    time = Long.parseLong(payload == null ? "" : payload.trim());
                } catch (NumberFormatException e) {
                    throw new ApiException(ApiException.BAD_REQUEST, "A notification token is needed");
                }
                me.notificationsSeenUntil = Math.max(me.notificationsSeenUntil, time);
                return Response.json(Envelopes.data(new JsonObject()));
            }
        });
        router.delete("/api/v2/notifications/delete", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                String payload = request.query("payload");
                if (payload == null || payload.trim().isEmpty()) {
                    throw new ApiException(ApiException.BAD_REQUEST, "A notification token is needed");
                }
                for (Notification notification : notifications(state, me)) {
                    if (notification.key.equals(payload.trim())) {
                        me.deletedNotificationKeys.add(notification.key);
                        return Response.json(Envelopes.data(new JsonObject()));
                    }
                }
                throw new ApiException(ApiException.NOT_FOUND, "This notification doesn't exist");
            }
        });
    }

    /**
     * The user's notifications that are not deleted, newest first.
     */
    private static List<Notification> notifications(ServerState state, User me) {
        List<Notification> list = new ArrayList<>();
        for (Post post : state.posts()) {
            if (post.parentId != null) {
                continue;
            }
            Question question = post.questionId != null ? state.question(post.questionId) : null;
            if (question != null && question.askerId.equals(me.id) && !post.userId.equals(me.id)) {
                User author = state.user(post.userId);
                add(list, me, "answer:" + post.id, "answer", author,
                        author == null ? null : author.username + " answered your question",
                        "kiwi://profile/" + post.userId + "/posts/" + post.id, post.text, post.media, post.createdAt);
            }
            if (post.userId.equals(me.id)) {
                for (String likerId : post.likerIds) {
                    User liker = state.user(likerId);
                    if (!likerId.equals(me.id)) {
                        add(list, me, "like:" + post.id + ":" + likerId, "like", liker,
                                liker == null ? null : liker.username + " liked your post",
                                "kiwi://profile/" + me.id + "/posts/" + post.id, post.text, post.media,
                                post.likerIds.addedAt(likerId));
                    }
                }
            }
        }
        for (User follower : state.followers(me.id)) {
            add(list, me, "follow:" + follower.id, "follow", follower,
                    follower.username + " started following you", "kiwi://profile/" + follower.id, null, null,
                    state.followedAt(follower.id, me.id));
        }
        Collections.sort(list, new Comparator<Notification>() {
            @Override
            public int compare(Notification a, Notification b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    private static void add(List<Notification> list, User me, String key, String type, User from,
                            String text, String link, String preview, Media media, long time) {
        if (from == null || me.deletedNotificationKeys.contains(key) || me.blockedUserIds.contains(from.id)
                || from.blockedUserIds.contains(me.id)) {
            return;
        }
        Notification notification = new Notification();
        notification.key = key;
        notification.type = type;
        notification.from = from;
        notification.text = text;
        notification.link = link;
        notification.preview = preview;
        notification.media = media;
        notification.time = time;
        list.add(notification);
    }
}
