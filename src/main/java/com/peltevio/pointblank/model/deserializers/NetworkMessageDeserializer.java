/*
 * Picks the concrete AbsNetworkMsg subclass from the element's "type" value, mapped through
 * UniversalMessage.Type, and parses the whole element into it with the shared Gson of
 * ReactiveAPIService. GIF, video, photo and sticker each get their own class, and every other enum
 * value falls back to TextNetworkMessage.
 */
package com.peltevio.pointblank.model.deserializers;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.messaging.AbsNetworkMsg;
import com.peltevio.pointblank.model.messaging.GifNetworkMessage;
import com.peltevio.pointblank.model.messaging.PhotoNetworkMessage;
import com.peltevio.pointblank.model.messaging.StickerNetworkMessage;
import com.peltevio.pointblank.model.messaging.TextNetworkMessage;
import com.peltevio.pointblank.model.messaging.UniversalMessage;
import com.peltevio.pointblank.model.messaging.VideoNetworkMessage;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class NetworkMessageDeserializer implements JsonDeserializer<AbsNetworkMsg> {

    @Override
    public AbsNetworkMsg deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        AbsNetworkMsg msg;
        try {
            // A missing "type" key throws here, and the catch reports it and returns null.
            String str = json.getAsJsonObject().get("type").getAsString();
            UniversalMessage.Type type = UniversalMessage.Type.enumOf(str);
            Gson gson = ReactiveAPIService.getInstance().getGson();
            // A null result from enumOf makes the switch throw, which also ends in the catch with
            // a null message.
            switch (type) {
                case GIF:
                    msg = gson.fromJson(json, GifNetworkMessage.class);
                    break;
                case VIDEO:
                    msg = gson.fromJson(json, VideoNetworkMessage.class);
                    break;
                case PHOTO:
                    msg = gson.fromJson(json, PhotoNetworkMessage.class);
                    break;
                case STICKER:
                    msg = gson.fromJson(json, StickerNetworkMessage.class);
                    break;
                default:
                    // Unlike the feed deserializer, unmatched types still produce a message,
                    // parsed with the text layout.
                    msg = gson.fromJson(json, TextNetworkMessage.class);
                    break;
            }
        } catch (Exception e) {
            msg = null;
            ErrorReporter.report(e);
        }
        return msg;
    }
}
