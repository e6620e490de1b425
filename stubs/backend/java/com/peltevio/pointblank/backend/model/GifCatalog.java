// Stand-in for the GIF search service (Riffsy), which can't be had here: the small list of GIFs it
// searches, read once from stubs/backend/seed/riffsy (paths from the project folder, the working
// folder of the build and of the start command):
//   gifs.json  [{id, title, tags: [text, ...], rating: "g"|"pg13"|"r", color}, ...]  in trending order
//   <id>.gif, <id>-tiny.gif  each GIF in full and small size (plain placeholders made by make-gifs.py)
package com.peltevio.pointblank.backend.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GifCatalog {

    public static final String FOLDER = "stubs/backend/seed/riffsy";

    public static final class Gif {
        public final String id;
        public final String title;
        public final List<String> tags;
        public final String rating;

        Gif(String id, String title, List<String> tags, String rating) {
            this.id = id;
            this.title = title;
            this.tags = tags;
            this.rating = rating;
        }

        /**
         * The file name of the full-size GIF, or with tiny of the small one.
         */
        public String file(boolean tiny) {
            return id + (tiny ? "-tiny.gif" : ".gif");
        }

        /**
         * The words of the title and of every tag, lower case.
         */
        public List<String> words() {
            List<String> words = new ArrayList<>();
            for (String word : title.toLowerCase(Locale.US).split("\\s+")) {
                words.add(word);
            }
            for (String tag : tags) {
                for (String word : tag.split("\\s+")) {
                    words.add(word);
                }
            }
            return words;
        }
    }

    private static List<Gif> gifs;

    private GifCatalog() {
    }

    /**
     * Every GIF of the list, in its order.
     */
    public static synchronized List<Gif> gifs() throws IOException {
        if (gifs == null) {
            String text = new String(Files.readAllBytes(folder().resolve("gifs.json")), StandardCharsets.UTF_8);
            List<Gif> loaded = new ArrayList<>();
            for (JsonElement element : new JsonParser().parse(text).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                List<String> tags = new ArrayList<>();
                for (JsonElement tag : json.getAsJsonArray("tags")) {
                    tags.add(tag.getAsString().toLowerCase(Locale.US));
                }
                loaded.add(new Gif(json.get("id").getAsString(), json.get("title").getAsString(),
                        Collections.unmodifiableList(tags), json.get("rating").getAsString()));
            }
            gifs = Collections.unmodifiableList(loaded);
        }
        return gifs;
    }

    /**
     * The bytes of a GIF file of the list, or null when no GIF has that file name.
     */
    public static byte[] file(String name) throws IOException {
        for (Gif gif : gifs()) {
            if (name.equals(gif.file(false)) || name.equals(gif.file(true))) {
                return Files.readAllBytes(folder().resolve(name));
            }
        }
        return null;
    }

    /**
     * The GIFs whose title or tags hold, for every word of the text, a word that starts with it
     * ("cat ty" finds "Cat typing"); those with a tag or title equal to the whole text come first,
     * then the others, each in list order. A blank text finds none.
     */
    public static List<Gif> search(String text) throws IOException {
        List<Gif> exact = new ArrayList<>();
        List<Gif> partial = new ArrayList<>();
        String query = text == null ? "" : text.trim().toLowerCase(Locale.US);
        if (query.isEmpty()) {
            return exact;
        }
        String[] queryWords = query.split("\\s+");
        for (Gif gif : gifs()) {
            List<String> words = gif.words();
            boolean all = true;
            for (String queryWord : queryWords) {
                boolean found = false;
                for (String word : words) {
                    if (word.startsWith(queryWord)) {
                        found = true;
                        break;
                    }
                }
                all &= found;
            }
            if (!all) {
                continue;
            }
            if (gif.tags.contains(query) || gif.title.toLowerCase(Locale.US).equals(query)) {
                exact.add(gif);
            } else {
                partial.add(gif);
            }
        }
        exact.addAll(partial);
        return exact;
    }

    private static Path folder() {
        return new File(System.getProperty("user.dir"), FOLDER).toPath();
    }
}
