/*
 * Parses a TextNetworkMessage with a new default Gson on each call. That instance has no custom
 * adapters, so it does not call back into this class. Any exception is reported and the result is
 * null instead of an error.
 */
package com.peltevio.pointblank.model.deserializers;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.messaging.TextNetworkMessage;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class TextNetworkMessageDeserializer implements JsonDeserializer<TextNetworkMessage> {

    @Override
    public TextNetworkMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        TextNetworkMessage msg;
        try {
            msg = new Gson().fromJson(json, TextNetworkMessage.class);
        } catch (Exception e) {
            msg = null;
            ErrorReporter.report(e);
        }
        return msg;
    }
}
