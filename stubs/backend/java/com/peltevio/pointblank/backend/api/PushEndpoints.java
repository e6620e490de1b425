// Stand-in for the app's REST backend, which can't be had here: the device's push registration
// (KiwiAPIManager.attachGCM), for the user of the session cookie (401 without one).
//   PUT /api/gcm/{rid}  JSON {rid}: the token is kept for that user, and a token registered
//                       before moves to the user who registers it now (one device, one account
//                       signed in). Answers {rid, user_id}. A body naming another token than the
//                       path is refused (400).
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

public final class PushEndpoints {

    private PushEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.put("/api/gcm/{rid}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                String rid = request.pathParam("rid");
                JsonElement bodyRid = request.json().get("rid");
                if (rid.trim().isEmpty() || (bodyRid != null && !bodyRid.isJsonNull() && !rid.equals(bodyRid.getAsString()))) {
                    throw new ApiException(ApiException.BAD_REQUEST, "The registration id is missing or differs");
                }
                state.pushRegistrations().put(rid, me.id);
                JsonObject answer = new JsonObject();
                answer.addProperty("rid", rid);
                answer.addProperty("user_id", me.id);
                return Response.json(answer);
            }
        });
    }
}
