// Stand-in for the app's REST backend, which can't be had here: one page of a list as the app's
// model.paging.PgList reads it, {"data": [...], "cursor": {"next": <url>, "previous": <url>}}. The
// cursor URLs are absolute URLs on this server that the app's paging services fetch as they are;
// a missing "next" ends the list.
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.Request;

import java.util.List;

public final class Paging {

    /**
     * Query parameter of the page URLs: index of the first item.
     */
    public static final String CURSOR = "cursor";
    /**
     * Query parameter of the page URLs: number of items.
     */
    public static final String COUNT = "count";

    public interface ToJson<T> {
        JsonElement toJson(T item);
    }

    private Paging() {
    }

    /**
     * The first item asked for by the request's "cursor" parameter (0 when absent).
     */
    public static int offset(Request request) {
        return Math.max(0, request.queryInt(CURSOR, 0));
    }

    /**
     * items[offset, offset + limit) turned into JSON, with cursors to the neighbouring pages at
     * path (e.g. "/api/v2/profile/7/media") on this server.
     */
    public static <T> JsonObject page(List<T> items, int offset, int limit, ToJson<T> toJson,
                                      Request request, String path) {
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = Math.min(from + Math.max(limit, 0), items.size());
        JsonArray data = new JsonArray();
        for (T item : items.subList(from, to)) {
            data.add(toJson.toJson(item));
        }
        JsonObject cursor = new JsonObject();
        int pageSize = limit > 0 ? limit : items.size();
        if (to < items.size()) {
            cursor.addProperty("next", request.url(path, CURSOR, to, COUNT, pageSize));
        }
        if (from > 0) {
            cursor.addProperty("previous", request.url(path, CURSOR, Math.max(0, from - pageSize), COUNT, pageSize));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.add("cursor", cursor);
        return page;
    }

    /**
     * The same page for the lists the app pages backwards (media, recommended users: it reads
     * cursor.previous for the page that follows): the following page's URL under "previous", the
     * one before under "next".
     */
    public static JsonObject followingAsPrevious(JsonObject page) {
        JsonObject cursor = page.getAsJsonObject("cursor");
        JsonObject swapped = new JsonObject();
        if (cursor.has("next")) {
            swapped.add("previous", cursor.get("next"));
        }
        if (cursor.has("previous")) {
            swapped.add("next", cursor.get("previous"));
        }
        page.add("cursor", swapped);
        return page;
    }
}
