/*
 * Builds LOGIN_SUCCESSFUL in category ONBOARDING, carrying the flow name as data {"flow": ...}.
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * LOGIN_SUCCESSFUL
 *
 * Triggered after credentials are validated
 */
public final class LogInSuccessEvent extends Event {
    @Required
    @SerializedName("data")
    private final LogInSuccessData data;

    public LogInSuccessEvent(final String flow) {
        super("LOGIN_SUCCESSFUL", "ONBOARDING", null);
        // At this level the check reads only fields declared on this class, not fields inherited
        // from Event, so data is the only field it looks at here.
        this.data = new LogInSuccessData(flow);
    }

    private final class LogInSuccessData {
        @Required
        @SerializedName("flow")
        private final String flow;

        private LogInSuccessData(final String flow) {
            this.flow = flow;
        }
    }
}
