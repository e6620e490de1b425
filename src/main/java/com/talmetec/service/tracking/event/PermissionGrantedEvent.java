/*
 * Builds PERMISSION_GRANTED in category CORE_METRICS, with the same shape as
 * PermissionDeniedEvent: the granted permission and its context are nested under "data".
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * PERMISSION_GRANTED
 *
 * Triggered once we know the user has accepted a particular permission.
 */
public final class PermissionGrantedEvent extends Event {
    @Required
    @SerializedName("data")
    private final PermissionGrantedData data;

    public PermissionGrantedEvent(final String permission, final String context) {
        super("PERMISSION_GRANTED", "CORE_METRICS", null);
        // For example, new PermissionGrantedEvent("camera", "profile_photo") writes data {"type":
        // "camera", "context": "profile_photo"}. The string is sent unchanged, with no mapping
        // inside this class.
        this.data = new PermissionGrantedData(permission, context);
    }

    private final class PermissionGrantedData {
        @Required
        @SerializedName("type")
        private final String type;
        @Required
        @SerializedName("context")
        private final String context;

        private PermissionGrantedData(final String permission, final String context) {
            this.type = permission;
            this.context = context;
        }
    }
}
