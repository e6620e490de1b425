// Stand-in for the app's REST backend, which can't be had here: account creation and log-in, the
// two calls of OnboardingManager.OnboardingAPI.
//   POST /api/create  JSON {email, password} | {phone_number, password, country_code} |
//                     {facebook_token}
//   POST /api/login   JSON {login, password} (login = email or username) | {facebook_token}
// Both answer {user_id, username, created} and set the session cookie. "created" is true only
// when the call made a new account: creating with the email / phone number of an existing account
// and its password logs in to it, and so does a Facebook token already known (the app counts
// those as log-ins). A new phone-number account is sent its SMS code (PhoneEndpoints).
// Failures answer the error envelope: 400 for missing or malformed input, 409 when the email /
// phone number belongs to an account whose password differs, 401 for an unknown log-in name or a
// wrong password.
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.regex.Pattern;

public final class AccountEndpoints {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE_NUMBER = Pattern.compile("[0-9]{4,15}");
    /**
     * The app's sign-up screens allow 6 to 30 characters.
     */
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 30;

    private AccountEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.post("/api/create", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return create(state, request.json());
            }
        });
        router.post("/api/login", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return login(state, request.json());
            }
        });
    }

    private static Response create(ServerState state, JsonObject body) throws ApiException {
        String facebookToken = string(body, "facebook_token");
        if (facebookToken != null) {
            return facebook(state, facebookToken);
        }
        String email = string(body, "email");
        String phoneNumber = string(body, "phone_number");
        String password = string(body, "password");
        if (email != null) {
            email = email.trim();
            if (!EMAIL.matcher(email).matches()) {
                throw new ApiException(ApiException.BAD_REQUEST, "Please enter a valid email address");
            }
            User existing = state.userByEmail(email);
            if (existing != null) {
                return logInExisting(state, existing, password, "An account with this email already exists");
            }
            checkPassword(password);
            User user = state.createUser();
            user.email = email;
            user.username = state.uniqueUsername(email.substring(0, email.indexOf('@')));
            user.setPassword(password);
            return signedIn(state, user, true);
        }
        if (phoneNumber != null) {
            String countryCode = string(body, "country_code");
            phoneNumber = phoneNumber.trim();
            if (!PHONE_NUMBER.matcher(phoneNumber).matches() || countryCode == null || countryCode.trim().isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "Please enter a valid phone number and country");
            }
            User existing = state.userByPhone(countryCode, phoneNumber);
            if (existing != null) {
                return logInExisting(state, existing, password, "An account with this phone number already exists");
            }
            checkPassword(password);
            User user = state.createUser();
            user.phoneNumber = phoneNumber;
            user.countryCode = countryCode;
            user.username = state.uniqueUsername("user" + user.id);
            user.setPassword(password);
            PhoneEndpoints.sendCode(user);
            return signedIn(state, user, true);
        }
        throw new ApiException(ApiException.BAD_REQUEST, "An email, a phone number or a Facebook token is needed");
    }

    private static Response login(ServerState state, JsonObject body) throws ApiException {
        String facebookToken = string(body, "facebook_token");
        if (facebookToken != null) {
            return facebook(state, facebookToken);
        }
        String login = string(body, "login");
        String password = string(body, "password");
        if (login == null || login.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "Please enter your email or username and your password");
        }
        User user = state.userByLogin(login);
        if (user == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "No account with this email or username");
        }
        if (!user.checkPassword(password)) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "Wrong password");
        }
        return signedIn(state, user, false);
    }

    /**
     * Logs in to the account the token made, or makes one.
     */
    private static Response facebook(ServerState state, String token) {
        User user = state.userByFacebookToken(token);
        boolean created = user == null;
        if (created) {
            user = state.createUser();
            user.facebookToken = token;
            user.username = state.uniqueUsername("user" + user.id);
        }
        return signedIn(state, user, created);
    }

    private static Response logInExisting(ServerState state, User user, String password, String takenMessage)
            throws ApiException {
        if (!user.checkPassword(password)) {
            throw new ApiException(ApiException.CONFLICT, takenMessage);
        }
        return signedIn(state, user, false);
    }

    private static void checkPassword(String password) throws ApiException {
        if (password == null || password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX) {
            throw new ApiException(ApiException.BAD_REQUEST,
                    "The password must have " + PASSWORD_MIN + " to " + PASSWORD_MAX + " characters");
        }
    }

    private static Response signedIn(ServerState state, User user, boolean created) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", user.id);
        body.addProperty("username", user.username);
        body.addProperty("created", created);
        return Auth.signIn(state, user, body);
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
