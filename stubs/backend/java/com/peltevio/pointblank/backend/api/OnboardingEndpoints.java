// Stand-in for the app's REST backend, which can't be had here: the calls of the onboarding
// wizard's friends steps and the log-out.
//   POST /api/invite_contacts  JSON {phone_numbers: "<JSON text of [{full_name, number, send}]>"}
//                              -> {invited: <count>}; each contact with send=true is kept as
//                              invited by the user and its SMS invite written to the log (no SMS
//                              gateway can be had)
//   POST /api/autofollow       JSON {phone_numbers: [number, ...]} -> {followed: [user_id, ...]}:
//                              the user follows each account whose verified phone number is
//                              among them;
//                              | {facebook_token}: the accounts of the token's Facebook friends,
//                              as FindFriendsEndpoints finds them (an unknown token: 400)
//   POST /api/logout           JSON {device_id} -> {}: ends the session of the cookie and expires
//                              the cookie
// invite_contacts and autofollow need the session cookie (401 without one).
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.List;

public final class OnboardingEndpoints {

    private OnboardingEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.post("/api/invite_contacts", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                JsonElement numbers = request.json().get("phone_numbers");
                JsonArray contacts;
                try {
                    JsonElement parsed = numbers == null || numbers.isJsonNull() ? null
                            : numbers.isJsonArray() ? numbers : new JsonParser().parse(numbers.getAsString());
                    if (parsed == null || !parsed.isJsonArray()) {
                        throw new ApiException(ApiException.BAD_REQUEST, "phone_numbers must list the contacts");
                    }
                    contacts = parsed.getAsJsonArray();
                } catch (JsonParseException e) {
                    throw new ApiException(ApiException.BAD_REQUEST, "phone_numbers must list the contacts");
                }
                int invited = 0;
                for (JsonElement element : contacts) {
                    JsonObject contact = element.getAsJsonObject();
                    String number = string(contact, "number");
                    if (number == null || number.trim().isEmpty() || !contact.has("send")
                            || !contact.get("send").getAsBoolean()) {
                        continue;
                    }
                    String name = string(contact, "full_name");
                    me.invitedContacts.put(number.trim(), name != null ? name : number.trim());
                    System.out.println("[sms to " + number.trim() + "] " + displayName(me)
                            + " invites you to PointBlank");
                    invited++;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("invited", invited);
                return Response.json(answer);
            }
        });
        router.post("/api/autofollow", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                JsonObject body = request.json();
                JsonElement numbers = body.get("phone_numbers");
                String token = string(body, "facebook_token");
                List<User> users = new ArrayList<>();
                if (numbers != null && numbers.isJsonArray()) {
                    for (JsonElement number : numbers.getAsJsonArray()) {
                        users.addAll(usersWithNumber(state, me, number.getAsString()));
                    }
                }
                if (token != null) {
                    users.addAll(FindFriendsEndpoints.facebookFriends(state, me, token));
                }
                JsonArray followed = new JsonArray();
                for (User user : users) {
                    if (state.followingIds(me.id).add(user.id)) {
                        followed.add(user.id);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("followed", followed);
                return Response.json(answer);
            }
        });
        router.post("/api/logout", new Router.Handler() {
            @Override
            public Response handle(Request request) {
                state.closeSession(request.cookie(Auth.SESSION_COOKIE));
                return Response.json(new JsonObject())
                        .withCookie(Auth.SESSION_COOKIE + "=; Path=/; Max-Age=0; HttpOnly");
            }
        });
    }

    /**
     * The other accounts whose verified phone number the given number ends with (contacts are
     * stored with or without the country code, spaces and dashes), other than blocked ones.
     */
    static List<User> usersWithNumber(ServerState state, User me, String number) {
        List<User> users = new ArrayList<>();
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        for (User user : state.users()) {
            if (user == me || user.phoneNumber == null || !user.phoneVerified || digits.isEmpty()
                    || !digits.endsWith(user.phoneNumber.replaceAll("[^0-9]", ""))
                    || me.blockedUserIds.contains(user.id) || user.blockedUserIds.contains(me.id)) {
                continue;
            }
            users.add(user);
        }
        return users;
    }

    private static String displayName(User user) {
        return user.fullname != null && !user.fullname.isEmpty() ? user.fullname : user.username;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
