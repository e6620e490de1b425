// Stand-in for the app's REST backend, which can't be had here: the envelopes the app's
// model.wrappers.DataWrapper reads, {"data": ..., "error_code": 0} on success and
// {"error_code": <code>, "message": <text>} on failure (any code but 0 is an error to the app).
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Envelopes {

    private Envelopes() {
    }

    public static JsonObject data(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        envelope.addProperty("error_code", 0);
        return envelope;
    }

    public static JsonObject error(int errorCode, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("error_code", errorCode);
        envelope.addProperty("message", message);
        return envelope;
    }
}
