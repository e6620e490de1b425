/*
 * Reads an IProfile by trying the ProfileV2 layout through the shared Gson first. Only when that
 * yields null does it build a legacy Profile from org.json. Every exception is reported and gives
 * a null result.
 */
package com.peltevio.pointblank.model.deserializers;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class IProfileDeserializer implements JsonDeserializer<IProfile> {

    @Override
    public IProfile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        IProfile prof;
        try {
            prof = ReactiveAPIService.getInstance().getGson().fromJson(json, ProfileV2.class);
            if (prof == null ) { // fall back to the legacy profile format
                // The legacy path turns the tree back into text, and "min_id" is copied into
                // maxId. optLong gives 0 when that key is absent or not numeric.
                JSONObject obj = new JSONObject(json.toString());
                prof = new Profile(obj);
                ((Profile) prof).setMaxId(obj.optLong("min_id"));
            }


        } catch (Exception e) { prof = null; ErrorReporter.report(e); };
        return prof;
    }
}
