/*
 * Builds PERMISSION_DENIED in category CORE_METRICS, nesting the denied permission and the context
 * it was asked in under "data".
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * PERMISSION_DENIED
 *
 * Triggered once we know the user has denied a particular permission.
 */
public final class PermissionDeniedEvent extends Event {
    @Required
    @SerializedName("data")
    private final PermissionDeniedData data;

    public PermissionDeniedEvent(final String permission, final String context) {
        super("PERMISSION_DENIED", "CORE_METRICS", null);
        this.data = new PermissionDeniedData(permission, context);
    }

    private final class PermissionDeniedData {
        @Required
        @SerializedName("type")
        private final String type;
        @Required
        @SerializedName("context")
        private final String context;

        private PermissionDeniedData(final String permission, final String context) {
            // The permission argument is stored as type, so it goes out under the JSON key "type"
            // rather than "permission". Both type and context must be non-null to pass the
            // required-field check.
            this.type = permission;
            this.context = context;
        }
    }
}
