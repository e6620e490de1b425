/*
 * Builds EMAIL_LOG_IN_SUCCESSFUL in category ONBOARDING and reports the flow the login happened in
 * as data {"flow": ...}.
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * EMAIL_LOG_IN_SUCCESSFUL
 * <p>
 * triggered after when user log in with their email
 */
public final class EmailLogInSuccessEvent extends Event {
    @Required
    @SerializedName("data")
    private final EmailLogInSuccessData data;

    public EmailLogInSuccessEvent(final String flow) {
        super("EMAIL_LOG_IN_SUCCESSFUL", "ONBOARDING", null);
        // The third argument to Event is null here, while SplashScreenLoadedEvent passes an origin
        // string in that position.
        this.data = new EmailLogInSuccessData(flow);
    }

    private final class EmailLogInSuccessData {
        @Required
        @SerializedName("flow")
        private final String flow;

        private EmailLogInSuccessData(final String flow) {
            this.flow = flow;
        }
    }
}
