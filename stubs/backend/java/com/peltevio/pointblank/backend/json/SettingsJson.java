// Stand-in for the app's REST backend, which can't be had here: the settings object of
// GET /api/profile/settings, the switches under the keys ReactiveAPIService sends and reads, plus
// phone_numbers [{phone_number, country_code, verified}] and email.
package com.peltevio.pointblank.backend.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltevio.pointblank.backend.model.User;

import java.util.Map;

public final class SettingsJson {

    private SettingsJson() {
    }

    public static JsonObject of(User user) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Boolean> setting : user.settings.entrySet()) {
            json.addProperty(setting.getKey(), setting.getValue());
        }
        JsonArray phoneNumbers = new JsonArray();
        if (user.phoneNumber != null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phone_number", user.phoneNumber);
            phone.addProperty("country_code", user.countryCode);
            phone.addProperty("verified", user.phoneVerified);
            phoneNumbers.add(phone);
        }
        json.add("phone_numbers", phoneNumbers);
        if (user.email != null) {
            json.addProperty("email", user.email);
        }
        return json;
    }
}
