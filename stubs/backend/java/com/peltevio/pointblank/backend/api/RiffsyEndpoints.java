// Stand-in for the GIF search service (Riffsy), which can't be had here: its API under /riffsy/ on
// this server (the app's RiffsyApiModule takes <pointblank.api.url>/riffsy/ as its base), over the
// small list of GIFs in GifCatalog. No session is needed; the key is not checked.
//   GET /riffsy/v1/trending ?limit&pos&safesearch   the list in its order
//   GET /riffsy/v1/search   ?tag&limit&pos&safesearch&locale&country   the GIFs whose title or tags
//        match the words typed (GifCatalog.search); no tag is a 400
//        both -> Response{next, results: [{id, title, url, tags, hasaudio, media: [{gif, tinygif}]}]}:
//        limit (default 20, at most 50) GIFs from position pos (default 0) that safesearch allows
//        ("off" all, "moderate" (the default) all but rating "r", "strict" only "g"); next is the
//        position of the following page, "0" after the last
//   GET /riffsy/v1/suggest  ?tag   -> SuggestResponse{results: [tag, ...]}: up to 8 tags of the list
//        that start with the text typed, then those with a later word that does; each group the
//        tags most GIFs carry first, then by name
//   GET /riffsy/media/{file}   the GIF file a result's URLs name (image/gif)
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.GifCatalog;
import com.peltevio.pointblank.backend.model.ServerState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RiffsyEndpoints {

    private static final int DEFAULT_LIMIT = 20;
    private static final int MAX_LIMIT = 50;
    private static final int MAX_SUGGESTIONS = 8;

    private RiffsyEndpoints() {
    }

    public static void register(Router router, ServerState state) {
        router.get("/riffsy/v1/trending", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.json(page(request, GifCatalog.gifs()));
            }
        });
        router.get("/riffsy/v1/search", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String tag = request.query("tag");
                if (tag == null || tag.trim().isEmpty()) {
                    throw new ApiException(ApiException.BAD_REQUEST, "Please give a tag to search for");
                }
                return Response.json(page(request, GifCatalog.search(tag)));
            }
        });
        router.get("/riffsy/v1/suggest", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                JsonArray results = new JsonArray();
                for (String tag : suggestions(request.query("tag"))) {
                    results.add(tag);
                }
                JsonObject json = new JsonObject();
                json.add("results", results);
                return Response.json(json);
            }
        });
        router.get("/riffsy/media/{file}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                byte[] bytes = GifCatalog.file(request.pathParam("file"));
                if (bytes == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "No such GIF");
                }
                return Response.bytes(bytes, "image/gif");
            }
        });
    }

    /**
     * The page of the GIFs that the request's safesearch allows, from its pos, limit long.
     */
    private static JsonObject page(Request request, List<GifCatalog.Gif> gifs) {
        List<GifCatalog.Gif> allowed = new ArrayList<>();
        String safeSearch = request.query("safesearch");
        for (GifCatalog.Gif gif : gifs) {
            if ("strict".equals(safeSearch) ? "g".equals(gif.rating)
                    : "off".equals(safeSearch) || !"r".equals(gif.rating)) {
                allowed.add(gif);
            }
        }
        int limit = Math.min(MAX_LIMIT, Math.max(1, request.queryInt("limit", DEFAULT_LIMIT)));
        int from = Math.min(Math.max(0, request.queryInt("pos", 0)), allowed.size());
        int to = Math.min(from + limit, allowed.size());
        JsonArray results = new JsonArray();
        for (GifCatalog.Gif gif : allowed.subList(from, to)) {
            results.add(result(request, gif));
        }
        JsonObject json = new JsonObject();
        json.addProperty("next", to < allowed.size() ? String.valueOf(to) : "0");
        json.add("results", results);
        return json;
    }

    public static JsonObject result(Request request, GifCatalog.Gif gif) {
        String url = gifUrl(request, gif, false);
        String tinyUrl = gifUrl(request, gif, true);
        JsonObject full = new JsonObject();
        full.addProperty("url", url);
        full.addProperty("preview", tinyUrl);
        JsonObject tiny = new JsonObject();
        tiny.addProperty("url", tinyUrl);
        tiny.addProperty("preview", tinyUrl);
        JsonObject media = new JsonObject();
        media.add("gif", full);
        media.add("tinygif", tiny);
        JsonArray medias = new JsonArray();
        medias.add(media);
        JsonArray tags = new JsonArray();
        for (String tag : gif.tags) {
            tags.add(tag);
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", gif.id);
        json.addProperty("title", gif.title);
        json.addProperty("url", url);
        json.add("tags", tags);
        json.addProperty("hasaudio", false);
        json.add("media", medias);
        return json;
    }

    /**
     * The URL on this server of a GIF of the list, full size or tiny.
     */
    public static String gifUrl(Request request, GifCatalog.Gif gif, boolean tiny) {
        return request.url("/riffsy/media/" + gif.file(tiny));
    }

    private static List<String> suggestions(String text) throws IOException {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (GifCatalog.Gif gif : GifCatalog.gifs()) {
            for (String tag : gif.tags) {
                counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
            }
        }
        String prefix = text == null ? "" : text.trim().toLowerCase(Locale.US);
        List<String> starting = new ArrayList<>();
        List<String> inside = new ArrayList<>();
        if (!prefix.isEmpty()) {
            for (String tag : counts.keySet()) {
                if (tag.startsWith(prefix)) {
                    starting.add(tag);
                } else if (tag.contains(" " + prefix)) {
                    inside.add(tag);
                }
            }
        }
        Comparator<String> mostCarried = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byCount = counts.get(b) - counts.get(a);
                return byCount != 0 ? byCount : a.compareTo(b);
            }
        };
        Collections.sort(starting, mostCarried);
        Collections.sort(inside, mostCarried);
        starting.addAll(inside);
        return starting.size() > MAX_SUGGESTIONS ? starting.subList(0, MAX_SUGGESTIONS) : starting;
    }
}
