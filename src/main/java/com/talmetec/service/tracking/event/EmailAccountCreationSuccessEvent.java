/*
 * Builds EMAIL_ACCOUNT_CREATION_SUCCESSFUL in category ONBOARDING. It has the same shape as
 * AccountCreationSuccessEvent, with the flow name nested under "data".
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * EMAIL_ACCOUNT_CREATION_SUCCESSFUL
 *
 * Triggered after a new account has created successfully, will be on a per-flow basis
 */
public final class EmailAccountCreationSuccessEvent extends Event {
    @Required
    @SerializedName("data")
    private final EmailAccountCreationSuccessData data;

    public EmailAccountCreationSuccessEvent(final String flow) {
        super("EMAIL_ACCOUNT_CREATION_SUCCESSFUL", "ONBOARDING", null);
        // data is never null after construction. A null flow is left to the required-field check
        // on the nested object, which logs it and throws only when the factory is fatal.
        this.data = new EmailAccountCreationSuccessData(flow);
    }

    private final class EmailAccountCreationSuccessData {
        @Required
        @SerializedName("flow")
        private final String flow;

        private EmailAccountCreationSuccessData(final String flow) {
            this.flow = flow;
        }
    }
}
