// Stand-in for the app's REST backend, which can't be had here: GET /api/announcements, the
// app's remote configuration (ReactiveAPIService.fetchAnnouncements stores it as EXPERIMENTS and
// ExperimentManager reads its flags). It answers the flags the server holds in
// ServerState.announcements(); no session needed, since the signed-out start fetches it.
package com.peltevio.pointblank.backend.api;

import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.ServerState;

public final class AnnouncementEndpoints {

    private AnnouncementEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/announcements", new Router.Handler() {
            @Override
            public Response handle(Request request) {
                return Response.json(state.announcements());
            }
        });
    }
}
