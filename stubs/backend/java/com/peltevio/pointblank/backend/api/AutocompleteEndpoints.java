// Stand-in for the app's REST backend, which can't be had here: the people autocomplete the app
// asks while the user types (ReactiveApi.searchAutoComplete for a new chat, mentionAutoComplete
// for mentions).
//   GET /api/autocomplete ?q&messageable&mention -> {"autocomplete": [legacy profiles]}
// The users whose username, or a word of whose full name, starts with q (ignoring case), by
// username, at most 10; never the caller, nor a user who blocked the caller. messageable=true keeps
// only the users who take messages. An empty q finds no one.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.ProfileJson;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class AutocompleteEndpoints {

    private static final int MAX_RESULTS = 10;

    private AutocompleteEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.get("/api/autocomplete", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User viewer = Auth.requireUser(state, request);
                String q = request.query("q") == null ? "" : request.query("q").trim().toLowerCase(Locale.US);
                boolean messageable = Boolean.parseBoolean(request.query("messageable"));
                List<User> found = new ArrayList<>();
                for (User user : q.isEmpty() ? new ArrayList<User>() : state.users()) {
                    if (user == viewer || user.blockedUserIds.contains(viewer.id)
                            || (messageable && !user.messageable) || !matches(user, q)) {
                        continue;
                    }
                    found.add(user);
                }
                Collections.sort(found, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        return a.username.compareToIgnoreCase(b.username);
                    }
                });
                JsonArray profiles = new JsonArray();
                for (User user : found.subList(0, Math.min(found.size(), MAX_RESULTS))) {
                    profiles.add(ProfileJson.legacy(state, user, viewer).get("profile"));
                }
                JsonObject body = new JsonObject();
                body.add("autocomplete", profiles);
                return Response.json(body);
            }
        });
    }

    private static boolean matches(User user, String q) {
        if (user.username != null && user.username.toLowerCase(Locale.US).startsWith(q)) {
            return true;
        }
        if (user.fullname != null) {
            for (String word : user.fullname.toLowerCase(Locale.US).split("\\s+")) {
                if (word.startsWith(q)) {
                    return true;
                }
            }
        }
        return false;
    }
}
