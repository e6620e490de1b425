/*
 * Maps ProfileV2 with a new Gson built on every call. Because that instance has no adapters
 * registered, this deserializer is never invoked again for the nested parse, so it cannot recurse
 * into itself.
 */
package com.peltevio.pointblank.model.deserializers;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.user.ProfileV2;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Parses with a default {@link Gson} instance, which has no custom deserializers registered.
 */
public class ProfileV2Deserializer implements JsonDeserializer<ProfileV2> {

    @Override
    public ProfileV2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ProfileV2 prof;
        try {
            prof = new Gson().fromJson(json, ProfileV2.class);

        } catch (Exception e) {
            prof = null;
            // On failure, the raw element text goes into the report and the result is null.
            ErrorReporter.report(e, "ProfileV2 Deserializer exception: %s", json.toString());
        };
        return prof;
    }
}
