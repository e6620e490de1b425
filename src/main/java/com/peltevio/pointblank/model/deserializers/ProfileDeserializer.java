/*
 * Builds a legacy Profile through org.json from the element's JSON text and copies its "min_id"
 * value into maxId, using 0 when the key is absent. Any failure is reported and yields null.
 */
package com.peltevio.pointblank.model.deserializers;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.user.Profile;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ProfileDeserializer implements JsonDeserializer<Profile> {

    @Override
    public Profile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Profile prof;
        try {
            JSONObject obj = new JSONObject(json.toString());
            prof = new Profile(obj);
            prof.setMaxId(obj.optLong("min_id"));
        } catch (Exception e) { prof = null; ErrorReporter.report(e); };
        return prof;
    }
}
