/*
 * Builds the ACCOUNT_CREATION_SUCCESSFUL event in category ONBOARDING, with the sign-up flow name
 * nested under "data" as {"flow": ...}.
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * ACCOUNT_CREATION_SUCCESSFUL
 *
 * Triggered after a new account has created successfully, will be on a per-flow basis
 */
public final class AccountCreationSuccessEvent extends Event {
    @Required
    @SerializedName("data")
    private final AccountCreationSuccessData data;

    public AccountCreationSuccessEvent(final String flow) {
        super("ACCOUNT_CREATION_SUCCESSFUL", "ONBOARDING", null);
        // data is always set here, so the outer @Required check on it cannot fail; a null flow is
        // caught only when the nested data object is checked.
        this.data = new AccountCreationSuccessData(flow);
    }

    private final class AccountCreationSuccessData {
        @Required
        @SerializedName("flow")
        private final String flow;

        private AccountCreationSuccessData(final String flow) {
            this.flow = flow;
        }
    }
}
