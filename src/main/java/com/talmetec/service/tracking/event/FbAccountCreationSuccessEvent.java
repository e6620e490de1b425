/*
 * Builds FB_ACCOUNT_CREATION_SUCCESSFUL in category ONBOARDING, with the same data {"flow": ...}
 * shape as AccountCreationSuccessEvent.
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * FB_ACCOUNT_CREATION_SUCCESSFUL
 *
 * Triggered after a new account has created successfully with fb, will be on a per-flow basis
 */
public final class FbAccountCreationSuccessEvent extends Event {
    @Required
    @SerializedName("data")
    private final FbAccountCreationSuccessData data;

    public FbAccountCreationSuccessEvent(final String flow) {
        super("FB_ACCOUNT_CREATION_SUCCESSFUL", "ONBOARDING", null);
        this.data = new FbAccountCreationSuccessData(flow);
    }

    private final class FbAccountCreationSuccessData {
        /**
         * flow is the only field that can fail the required-field check. A null is logged and,
         * when the factory is fatal, stops the write with a JsonParseException.
         */
        @Required
        @SerializedName("flow")
        private final String flow;

        private FbAccountCreationSuccessData(final String flow) {
            this.flow = flow;
        }
    }
}
