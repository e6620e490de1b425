// Stand-in for the app's REST backend, which can't be had here: the signed-in user's phone number
// and its verification (401 without a session).
//   PUT  /api/profile/settings/phone_number/{phone_number}  JSON {country_code}  sets the number
//        (unverified) and sends it a code
//   POST /api/resend_verify  JSON {phone_number, country_code}  sends a new code
//   POST /api/phone_verify   JSON {phone_number, country_code, verification_code}  verifies it
// No text-message gateway can be had: "sending" a code keeps it on the user and writes it to the
// server's log. A malformed number, a number verified by another account, a number other than the
// user's or a wrong code is refused (400/409 with the error envelope; nothing kept).
package com.peltevio.pointblank.backend.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.http.ApiException;
import com.peltevio.pointblank.backend.http.Request;
import com.peltevio.pointblank.backend.http.Response;
import com.peltevio.pointblank.backend.http.Router;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.security.SecureRandom;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public final class PhoneEndpoints {

    private static final Logger LOG = Logger.getLogger(PhoneEndpoints.class.getName());
    private static final Pattern PHONE_NUMBER = Pattern.compile("[0-9]{4,15}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private PhoneEndpoints() {
    }

    public static void register(Router router, final ServerState state) {
        router.put("/api/profile/settings/phone_number/{phone_number}", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                String phoneNumber = request.pathParam("phone_number").trim();
                String countryCode = string(request.json(), "country_code");
                if (!PHONE_NUMBER.matcher(phoneNumber).matches() || countryCode == null || countryCode.trim().isEmpty()) {
                    throw new ApiException(ApiException.BAD_REQUEST, "Please enter a valid phone number and country");
                }
                User owner = state.userByPhone(countryCode, phoneNumber);
                if (owner != null && owner != me && owner.phoneVerified) {
                    throw new ApiException(ApiException.CONFLICT, "This phone number belongs to another account");
                }
                me.phoneNumber = phoneNumber;
                me.countryCode = countryCode;
                me.phoneVerified = false;
                sendCode(me);
                return Response.json(new JsonObject());
            }
        });
        router.post("/api/resend_verify", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                requireOwnNumber(me, request.json());
                sendCode(me);
                return Response.json(new JsonObject());
            }
        });
        router.post("/api/phone_verify", new Router.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                User me = Auth.requireUser(state, request);
                JsonObject body = request.json();
                requireOwnNumber(me, body);
                String code = string(body, "verification_code");
                if (me.phoneVerifyCode == null || code == null || !me.phoneVerifyCode.equals(code.trim())) {
                    throw new ApiException(ApiException.BAD_REQUEST, "Wrong verification code");
                }
                me.phoneVerified = true;
                me.phoneVerifyCode = null;
                return Response.json(new JsonObject());
            }
        });
    }

    /**
     * A new six-digit code for the user's number, "sent" to the server's log.
     */
    public static void sendCode(User user) {
        user.phoneVerifyCode = String.format("%06d", RANDOM.nextInt(1000000));
        LOG.info("verification code for " + user.countryCode + " " + user.phoneNumber + ": " + user.phoneVerifyCode);
    }

    private static void requireOwnNumber(User me, JsonObject body) throws ApiException {
        String phoneNumber = string(body, "phone_number");
        if (me.phoneNumber == null || phoneNumber == null || !me.phoneNumber.equals(phoneNumber.trim())) {
            throw new ApiException(ApiException.BAD_REQUEST, "This is not your phone number");
        }
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
