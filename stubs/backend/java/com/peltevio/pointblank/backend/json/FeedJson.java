// Stand-in for the app's REST backend, which can't be had here: the elements of the app's feeds
// (model.feed.*, told apart by "type" in FeedEltDeserializer): a post ("regular", PostFeedElt),
// an announcement (AnnouncementFeedElt), a carousel of posts (PostCarouselFeedElt) and a
// notification (NotifFeedElt); their headers and kiwi:// links; and the page of a newest-first
// list as the app's feed adapters read it: they page backwards, so the URL of the older page that
// follows is cursor.previous (and the newer one before it cursor.next).
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.model.FeedAnnouncement;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.List;

public final class FeedJson {

    /**
     * Query parameter of the page URLs: the number of items of a page.
     */
    public static final String LIMIT = "limit";

    private FeedJson() {
    }

    /**
     * items[cursor, cursor + limit) of a newest-first list, the page size being the request's
     * "limit" (defaultLimit without one). The URLs of the neighbouring pages keep the parameters
     * given in keep (name, value, ...).
     */
    public static <T> JsonObject page(List<T> items, int defaultLimit, Paging.ToJson<T> toJson, Request request,
                                      String path, Object... keep) {
        int limit = request.queryInt(LIMIT, defaultLimit);
        if (limit <= 0) {
            limit = defaultLimit;
        }
        int from = Math.min(Paging.offset(request), items.size());
        int to = Math.min(from + limit, items.size());
        JsonArray data = new JsonArray();
        for (T item : items.subList(from, to)) {
            data.add(toJson.toJson(item));
        }
        JsonObject cursor = new JsonObject();
        if (to < items.size()) {
            cursor.addProperty("previous", request.url(path, with(keep, Paging.CURSOR, to, LIMIT, limit)));
        }
        if (from > 0) {
            cursor.addProperty("next", request.url(path, with(keep, Paging.CURSOR, Math.max(0, from - limit), LIMIT, limit)));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.add("cursor", cursor);
        return page;
    }

    private static Object[] with(Object[] keep, Object... more) {
        Object[] all = new Object[keep.length + more.length];
        System.arraycopy(keep, 0, all, 0, keep.length);
        System.arraycopy(more, 0, all, keep.length, more.length);
        return all;
    }

    /**
     * A post of the feed; the header (null for none) says why it is there, e.g. who shared it.
     */
    public static JsonObject post(ServerState state, Post post, User viewer, JsonObject header) {
        JsonObject data = new JsonObject();
        if (header != null) {
            data.add("header", header);
        }
        data.add("post", PostJson.of(state, post, viewer));
        return element("regular", Envelopes.data(data));
    }

    /**
     * {text, links, created_at}: the text with one link over the first occurrence of name.
     */
    public static JsonObject header(String text, String name, String link, long time) {
        JsonObject header = new JsonObject();
        header.addProperty("text", text);
        JsonArray links = new JsonArray();
        links.add(link(text, name, link));
        header.add("links", links);
        header.addProperty("created_at", Dates.iso(time));
        return header;
    }

    /**
     * The app's Link: {indices: {start, end}, link} over the first occurrence of name in text
     * (the whole text when name doesn't occur in it).
     */
    public static JsonObject link(String text, String name, String link) {
        int start = name != null ? text.indexOf(name) : -1;
        JsonObject indices = new JsonObject();
        indices.addProperty("start", Math.max(start, 0));
        indices.addProperty("end", start >= 0 ? start + name.length() : text.length());
        JsonObject json = new JsonObject();
        json.add("indices", indices);
        json.addProperty("link", link);
        return json;
    }

    public static JsonObject announcement(FeedAnnouncement announcement) {
        JsonObject text = new JsonObject();
        text.addProperty("text", announcement.text);
        text.addProperty("text_color", announcement.textColor);
        JsonObject json = new JsonObject();
        json.addProperty("announcement_id", announcement.id);
        json.addProperty("background_link", announcement.link);
        json.add("text", text);
        if (announcement.photo != null) {
            json.add("photo", MediaJson.of(announcement.photo));
        }
        json.add("links", new JsonArray());
        return element("announcement", json);
    }

    /**
     * A carousel of posts under a header whose link the carousel's title opens.
     */
    public static JsonObject carousel(ServerState state, String id, String title, String link, List<Post> posts,
                                      User viewer, long time) {
        JsonArray elements = new JsonArray();
        for (Post post : posts) {
            elements.add(post(state, post, viewer, null));
        }
        JsonObject page = new JsonObject();
        page.add("data", elements);
        page.add("cursor", new JsonObject());
        JsonObject data = new JsonObject();
        data.add("header", header(title, title, link, time));
        data.addProperty("id", id);
        data.add("posts", page);
        return element("carousel", Envelopes.data(data));
    }

    /**
     * A notification: text about another user (linked to their profile), the link a tap opens,
     * a preview, the media it is about, whether the user has seen it, and the tokens the app
     * sends back to delete it and to mark it seen.
     */
    public static JsonObject notification(ServerState state, String type, User from, User viewer, String text,
                                          String cellLink, String preview, Media media, long time, boolean seen,
                                          String deleteToken, String seenToken) {
        JsonObject header = new JsonObject();
        header.addProperty("created_at", Dates.iso(time));
        JsonArray links = new JsonArray();
        links.add(link(text, from.username, "kiwi://profile/" + from.id));
        JsonObject data = new JsonObject();
        data.add("header", header);
        data.add("user", ProfileJson.v2(state, from, viewer));
        data.add("notification_links", links);
        data.addProperty("cell_link", cellLink);
        data.addProperty("notification", text);
        data.add("preview_links", new JsonArray());
        data.addProperty("preview", preview);
        data.addProperty("seen", seen);
        data.addProperty("created_at", Dates.iso(time));
        data.addProperty("type", type);
        if (media != null) {
            data.add("media", MediaJson.of(media));
        }
        JsonObject actions = new JsonObject();
        actions.addProperty("delete", deleteToken);
        actions.addProperty("seen", seenToken);
        JsonObject json = element("notification", Envelopes.data(data));
        json.add("actions", actions);
        return json;
    }

    private static JsonObject element(String type, JsonObject element) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("hidden", false);
        json.add("element", element);
        return json;
    }
}
