// Stand-in for the app's REST backend, which can't be had here: the settings screen's writes and
// the feedback screen, each for the user of the session cookie (401 without one).
//   PUT  /api/profile/settings  JSON {<switch>: bool, ...} (ReactiveAPIService.changeSettings sends
//                               every switch it holds): each known switch sent is kept, the
//                               others stay; answers the settings object as GET gives it. A switch
//                               sent with a value that is not true or false refuses the whole
//                               call (400, nothing kept).
//   POST /api/feedback          JSON {feedback}: kept with the sender and the time; a blank text
//                               is refused (400). Answers DataWrapper of {}.
//   PUT  /api/profile/settings/facebook_data  JSON {facebook_token, facebook_data: <a JSON object
//                               as text>} (the friend data the app uploads weekly): both kept on
//                               the user; data that is not a JSON object is refused (400).
//                               Answers DataWrapper of {}.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.SettingsJson;
import com.peltevio.pointblank.backend.model.Feedback;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SettingsEndpoints {

    private SettingsEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.put("/api/profile/settings", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                JsonObject body = request.json();
                Map<String, Boolean> changes = new LinkedHashMap<>();
                for (String key : me.settings.keySet()) {
                    JsonElement value = body.get(key);
                    if (value == null) {
                        continue;
                    }
                    if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
                        throw new ApiException(ApiException.BAD_REQUEST, key + " must be true or false");
                    }
                    changes.put(key, value.getAsBoolean());
                }
                me.settings.putAll(changes);
                return Response.json(SettingsJson.of(me));
            }
        });
        router.put("/api/profile/settings/facebook_data", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                JsonObject body = request.json();
                JsonElement data = null;
                try {
                    data = new JsonParser().parse(body.get("facebook_data").getAsString());
                } catch (RuntimeException e) {
                    // Missing, or not JSON: refused below.
                }
                if (data == null || !data.isJsonObject()) {
                    throw new ApiException(ApiException.BAD_REQUEST, "facebook_data must be a JSON object");
                }
                me.facebookToken = body.has("facebook_token") ? body.get("facebook_token").getAsString() : null;
                me.facebookData = data.getAsJsonObject();
                return Response.json(Envelopes.data(new JsonObject()));
            }
        });
        router.post("/api/feedback", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                JsonElement feedback = request.json().get("feedback");
                if (feedback == null || feedback.isJsonNull() || feedback.getAsString().trim().isEmpty()) {
                    throw new ApiException(ApiException.BAD_REQUEST, "The feedback is empty");
                }
                state.feedback().add(new Feedback(me.id, feedback.getAsString(), System.currentTimeMillis()));
                return Response.json(Envelopes.data(new JsonObject()));
            }
        });
    }
}
