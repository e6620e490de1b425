/*
 * Builds FB_LOGIN_SUCCESSFUL in category ONBOARDING, carrying the flow name as data {"flow": ...}.
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * FB_LOGIN_SUCCESSFUL
 * <p/>
 * triggered after when user log in with their facebook
 */

public final class FbLogInSuccessEvent extends Event {
    @Required
    @SerializedName("data")
    private final FbLogInSuccessData data;

    public FbLogInSuccessEvent(final String flow) {
        super("FB_LOGIN_SUCCESSFUL", "ONBOARDING", null);
        this.data = new FbLogInSuccessData(flow);
    }

    /**
     * This is an inner class that is created only in the enclosing constructor, so each event
     * holds exactly one data object.
     */
    private final class FbLogInSuccessData {
        @Required
        @SerializedName("flow")
        private final String flow;

        private FbLogInSuccessData(final String flow) {
            this.flow = flow;
        }
    }
}
