/*
 * Turns one feed JSON element into the concrete AbsFeedElt subclass named by its "type" field. The
 * field mapping is handed to the shared Gson of ReactiveAPIService. Any failure produces a null
 * result instead of an exception.
 */
package com.peltevio.pointblank.model.deserializers;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.AnnouncementFeedElt;
import com.peltevio.pointblank.model.feed.NotifFeedElt;
import com.peltevio.pointblank.model.feed.PostCarouselFeedElt;
import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class FeedEltDeserializer implements JsonDeserializer<AbsFeedElt> {

    @Override
    public AbsFeedElt deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        AbsFeedElt feed;
        try {
            // A missing "type" key makes get return null and this line throw, and the catch turns
            // that into a reported error and a null result.
            String str = json.getAsJsonObject().get("type").getAsString();
            AbsFeedElt.Type type = AbsFeedElt.Type.enumOf(str);
            // If enumOf returns null, the switch itself throws a NullPointerException, which also
            // ends in the catch.
            switch (type) {

                case ANNOUNCEMENT:
                    feed = ReactiveAPIService.getInstance().getGson().fromJson(json, AnnouncementFeedElt.class);
                    break;
                case POST:
                    feed = ReactiveAPIService.getInstance().getGson().fromJson(json, PostFeedElt.class);
                    break;
                // The three question kinds share one layout and all parse into QuestionFeedElt.
                case NEARBY_QUESTION:
                case QUESTION:
                case PUBLIC_QUESTION:
                    feed = ReactiveAPIService.getInstance().getGson().fromJson(json, QuestionFeedElt.class);
                    break;
                case DEFAULT_CAROUSEL:
                    feed = ReactiveAPIService.getInstance().getGson().fromJson(json, PostCarouselFeedElt.class);
                    break;
                case NOTIFICATION:
                    feed = ReactiveAPIService.getInstance().getGson().fromJson(json, NotifFeedElt.class);
                    break;
                default:
                    // Types with no branch here give null without any report.
                    feed = null;
            }
        } catch (Exception e) {
            feed = null;
            ErrorReporter.report(e);
        }
        return feed;
    }
}
