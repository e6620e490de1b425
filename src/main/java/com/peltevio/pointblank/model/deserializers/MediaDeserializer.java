/*
 * Builds a Media by turning the Gson tree into JSON text and then into an org.json JSONObject,
 * which is the form the Media constructor takes. Any exception, whether from parsing or from the
 * constructor, is reported and yields null.
 */
package com.peltevio.pointblank.model.deserializers;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.media.Media;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class MediaDeserializer implements JsonDeserializer<Media> {

    @Override
    public Media deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Media media;
        try {
            JSONObject obj = new JSONObject(json.toString());
            media = new Media(obj);
        } catch (Exception e) { media = null; ErrorReporter.report(e); };
        return media;
    }
}
