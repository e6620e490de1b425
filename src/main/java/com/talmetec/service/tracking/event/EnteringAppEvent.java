/*
 * Builds ENTERING_APP in category ONBOARDING with two required strings, flow and type, nested
 * under "data".
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * ENTERING_APP
 *
 * Triggered after user has completed Onboarding, right before presenting them the main screen.
 */
public final class EnteringAppEvent extends Event {
    @Required
    @SerializedName("data")
    private final EnteringAppData data;
    public EnteringAppEvent(final String flow, final String type) {
        super("ENTERING_APP", "ONBOARDING", null);
        // Argument order matters. new EnteringAppEvent("signup", "email") yields data {"flow":
        // "signup", "type": "email"}, and because both are Strings, swapped arguments compile and
        // silently swap the JSON values.
        this.data = new EnteringAppData(flow, type);
    }

    private final class EnteringAppData {
        @Required
        @SerializedName("flow")
        private final String flow;
        @Required
        @SerializedName("type")
        private final String type;

        private EnteringAppData(final String flow,
                                final String type) {
            this.flow = flow;
            this.type = type;
        }
    }
}
