/*
 * Builds the APP_OPENED event in category CORE_METRICS, with push and session details nested under
 * "data". Only the two booleans are marked @Required, so the push object and the elapsed time may
 * be null.
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

/**
 * APP_OPENED
 */
public final class AppOpenedEvent extends Event {
    @Required
    @SerializedName("data")
    private final AppOpenedData data;

    public AppOpenedEvent(final boolean pushTapped,
                          final JsonObject lastGcmPushObject,
                          final Double timeBetweenLastPushAndAppOpen,
                          final boolean newSession) {
        super("APP_OPENED", "CORE_METRICS", null);
        this.data = new AppOpenedData(pushTapped, lastGcmPushObject,
                timeBetweenLastPushAndAppOpen, newSession);

    }

    private final class AppOpenedData {
        @Required
        @SerializedName("push_tapped")
        boolean pushTapped;
        @SerializedName("push_object")
        JsonObject pushObject;
        @SerializedName("time_since_last_push_and_app_open")
        Double timeSinceLastPushAndAppOpen;
        @Required
        @SerializedName("new_session")
        boolean newSession;

        private AppOpenedData(final boolean pushTapped,
                              final JsonObject lastGcmPushObject,
                              final Double timeBetweenLastPushAndAppOpen,
                              final boolean newSession) {
            this.pushTapped = pushTapped;
            this.pushObject = lastGcmPushObject;
            this.timeSinceLastPushAndAppOpen = timeBetweenLastPushAndAppOpen;
            this.newSession = newSession;
        }
    }
}
