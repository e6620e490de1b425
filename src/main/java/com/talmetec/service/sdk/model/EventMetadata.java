/*
 * Carries the device, user and session details that are attached to an Event through setMetadata
 * and written as its meta object. Every field is final and is set once by the constructor, and
 * Gson writes each one under the snake_case key given in its annotation.
 */
package com.talmetec.service.sdk.model;

import com.talmetec.service.tracking.annotation.Required;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class EventMetadata {

    @Required
    @SerializedName(value = "platform")
    private final String platform;

    @Required
    @SerializedName(value = "device_id")
    private final String deviceId;

    @Required
    @SerializedName(value = "version")
    private final int appVersion;

    @Required
    @SerializedName(value = "user_id")
    private final String userId;

    @Required
    @SerializedName(value = "buckets")
    private final JsonArray buckets;

    @Required
    @SerializedName(value = "time_since_start_of_session")
    private final double timeSinceSessionStart;

    @Required
    @SerializedName(value = "session")
    private final JsonObject session;

    @Required
    @SerializedName(value = "fresh_install")
    private final boolean freshInstall;

    public EventMetadata(final String deviceId, final int appVersion, final String userId, final JsonArray categories,
                         final double timeSinceSessionStart, final JsonObject session, final boolean freshInstall) {
        // Platform is not a constructor argument, so every instance reports the literal Android.
        this.platform = "Android";
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.userId = userId;
        // The categories argument is stored as buckets, so it appears in the JSON under the key
        // buckets.
        this.buckets = categories;
        this.timeSinceSessionStart = timeSinceSessionStart;
        this.session = session;
        this.freshInstall = freshInstall;
    }
}
