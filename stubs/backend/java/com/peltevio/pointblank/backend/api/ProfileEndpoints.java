// Stand-in for the app's REST backend, which can't be had here: the signed-in user's own profile
// and settings, each read from the session cookie (401 with the error envelope without one).
//   GET /api/v2/profile/me    ?media_limit&posts_limit&questions_limit&public_questions_limit&reply_limit
//                             -> DataWrapper<ProfileWrapper> (ReactiveAPIService.fetchProfileSelf)
//   GET /api/profile/me       -> {"profile": legacy profile} (KiwiOldApi.getProfile("me"))
//   GET /api/profile/settings -> the settings object (ReactiveAPIService.fetchSettings)
package com.peltevio.pointblank.backend.api;

import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.Envelopes;
import com.peltevio.pointblank.backend.json.ProfileJson;
import com.peltevio.pointblank.backend.json.SettingsJson;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

public final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/v2/profile/me", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return Response.json(Envelopes.data(ProfileJson.wrapper(state, me, me, request)));
            }
        });
        router.get("/api/profile/me", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return Response.json(ProfileJson.legacy(state, me, me));
            }
        });
        router.get("/api/profile/settings", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                return Response.json(SettingsJson.of(me));
            }
        });
    }
}
