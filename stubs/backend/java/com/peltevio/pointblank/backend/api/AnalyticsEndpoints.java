// Stand-in for the app's REST backend, which can't be had here: the analytics uploads, kept as
// they arrive (with the user of the session cookie when there is one; events are sent signed out
// too).
//   POST /api/v2/event   multipart, part "data": a batch of the app's older analytics queue
//                        (service.AnalyticsService), encrypted by the app; kept as the bytes
//                        received. Without the part the call is refused (400).
//   POST /api/v2/events  JSON {events: [{meta, screen, event, category, timestamp, referrer,
//                        ...}], timestamp} (com.talmetec.service.AnalyticsService2): each event is
//                        kept. Without an events array the call is refused (400).
// Both answer {}.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Multipart;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.AnalyticsBatch;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

public final class AnalyticsEndpoints {

    private AnalyticsEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.post("/api/v2/event", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                Multipart.Part data = request.part("data");
                if (data == null || data.getData().length == 0) {
                    throw new ApiException(ApiException.BAD_REQUEST, "The data part is missing");
                }
                User user = Auth.user(state, request);
                state.encryptedEventBatches().add(new AnalyticsBatch(user != null ? user.id : null,
                        data.getData(), System.currentTimeMillis()));
                return Response.json(new JsonObject());
            }
        });
        router.post("/api/v2/events", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                JsonElement events = request.json().get("events");
                if (events == null || !events.isJsonArray()) {
                    throw new ApiException(ApiException.BAD_REQUEST, "The events are missing");
                }
                for (JsonElement event : events.getAsJsonArray()) {
                    if (event.isJsonObject()) {
                        state.events().add(event.getAsJsonObject());
                    }
                }
                return Response.json(new JsonObject());
            }
        });
    }
}
