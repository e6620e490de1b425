// Stand-in for the app's REST backend, which can't be had here: a photo/video/gif in the app's
// MediaV2 shape {default_url, default_preview_url, offset_x, offset_y, sizes, type}.
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.model.Media;

import java.util.List;

public final class MediaJson {

    private MediaJson() {
    }

    public static JsonObject of(Media media) {
        JsonObject json = new JsonObject();
        json.addProperty("default_url", media.url);
        json.addProperty("default_preview_url", media.previewUrl != null ? media.previewUrl : media.url);
        json.addProperty("offset_x", media.offsetX);
        json.addProperty("offset_y", media.offsetY);
        JsonArray sizes = new JsonArray();
        if (media.width > 0) {
            JsonObject size = new JsonObject();
            size.addProperty("url", media.url);
            size.addProperty("size", media.width);
            size.addProperty("width", media.width);
            sizes.add(size);
        }
        json.add("sizes", sizes);
        json.addProperty("type", media.type);
        return json;
    }

    public static JsonArray list(List<Media> medias) {
        JsonArray array = new JsonArray();
        for (Media media : medias) {
            array.add(of(media));
        }
        return array;
    }
}
