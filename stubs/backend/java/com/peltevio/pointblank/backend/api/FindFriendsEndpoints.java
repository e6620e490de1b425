// Stand-in for the app's REST backend, which can't be had here: POST /api/find_friends
// (KiwiAPIManager.findFriends), for the signed-in user (401 without a session).
//   JSON {phone_numbers: [..]}  -> {phone_number_friends: [legacy profiles]}: the other accounts
//        whose verified phone number is one of the numbers (the phone's contacts, written any way:
//        "+1 (555) 010-2030" matches 5550102030)
//   JSON {facebook_token}       -> {facebook_friends: [legacy profiles]}: the other accounts made
//        with the Facebook token of a Facebook friend of the token's owner, as the Graph API
//        stand-in holds them; a token it doesn't know is refused (400), as Facebook refuses it
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.json.ProfileJson;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.List;

public final class FindFriendsEndpoints {

    /**
     * Fewer digits than this match too many numbers.
     */
    private static final int MIN_DIGITS = 7;

    private FindFriendsEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.post("/api/find_friends", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                JsonObject body = request.json();
                JsonObject answer = new JsonObject();
                if (body.has("phone_numbers") && body.get("phone_numbers").isJsonArray()) {
                    JsonArray friends = new JsonArray();
                    for (User user : state.users()) {
                        if (user != me && user.phoneVerified && inContacts(user.phoneNumber, body.getAsJsonArray("phone_numbers"))) {
                            friends.add(ProfileJson.legacy(state, user, me).getAsJsonObject("profile"));
                        }
                    }
                    answer.add("phone_number_friends", friends);
                } else if (body.has("facebook_token")) {
                    JsonArray friends = new JsonArray();
                    for (User user : facebookFriends(state, me, body.get("facebook_token").getAsString())) {
                        friends.add(ProfileJson.legacy(state, user, me).getAsJsonObject("profile"));
                    }
                    answer.add("facebook_friends", friends);
                } else {
                    throw new ApiException(ApiException.BAD_REQUEST, "Phone numbers or a Facebook token are needed");
                }
                return Response.json(answer);
            }
        });
    }

    /**
     * The accounts of the token's Facebook friends; refused when Facebook doesn't know the token.
     */
    static List<User> facebookFriends(ServerState state, User me, String token) throws ApiException {
        List<User> friends = state.facebookFriends(me, token);
        if (friends == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "Invalid Facebook token");
        }
        return friends;
    }

    private static boolean inContacts(String phoneNumber, JsonArray contacts) {
        if (phoneNumber == null || phoneNumber.length() < MIN_DIGITS) {
            return false;
        }
        for (JsonElement contact : contacts) {
            String digits = contact.isJsonNull() ? "" : contact.getAsString().replaceAll("[^0-9]", "");
            if (digits.length() >= MIN_DIGITS && (digits.endsWith(phoneNumber) || phoneNumber.endsWith(digits))) {
                return true;
            }
        }
        return false;
    }
}
