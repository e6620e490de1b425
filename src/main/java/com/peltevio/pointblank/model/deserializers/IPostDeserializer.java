/*
 * Resolves the IPost interface to the concrete Post class by handing the element to the shared
 * Gson from ReactiveAPIService. It has no catch, so a parse exception from that call propagates to
 * the caller.
 */
package com.peltevio.pointblank.model.deserializers;

import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class IPostDeserializer implements JsonDeserializer<IPost> {

    @Override
    public IPost deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ReactiveAPIService.getInstance().getGson().fromJson(json, Post.class);
    }
}
