// Stand-in for the app's REST backend, which can't be had here: the session cookie. Account
// creation and log-in set it host-only with Path=/ and a Max-Age, so the app's persistent cookie
// jar keeps it and sends it to every path of the API host (PointBlankApplication.hasCookie looks
// for a cookie that matches KiwiAPIManager.API_URL itself); every call that needs a user reads it.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

public final class Auth {

    public static final String SESSION_COOKIE = "session";
    private static final int SESSION_MAX_AGE_SECONDS = 365 * 24 * 60 * 60;

    private Auth() {
    }

    /**
     * The user of the request's session cookie, or null.
     */
    public static User user(ServerState state, Request request) {
        return state.sessionUser(request.cookie(SESSION_COOKIE));
    }

    /**
     * The user of the request's session cookie; without a valid one the call is answered 401.
     */
    public static User requireUser(ServerState state, Request request) throws ApiException {
        User user = user(state, request);
        if (user == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "Please log in first");
        }
        return user;
    }

    /**
     * Opens a session for the user and answers the body with its cookie.
     */
    public static Response signIn(ServerState state, User user, JsonElement body) {
        String token = state.openSession(user);
        return Response.json(body).withCookie(SESSION_COOKIE + "=" + token
                + "; Path=/; Max-Age=" + SESSION_MAX_AGE_SECONDS + "; HttpOnly");
    }
}
