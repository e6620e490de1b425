package com.talmetec.service.tracking.event;

import com.talmetec.service.sdk.model.Event;

/**
 * ASK_ONBOARDING_PRESENTED
 *
 * Triggered when ask Onboarding shown to the user. Has no attributes.
 */
public final class AskOnboardingPresentedEvent extends Event {
    /**
     * No data field, so the Required check finds nothing to inspect.
     */
    public AskOnboardingPresentedEvent() {
        super("ASK_ONBOARDING_PRESENTED", "ONBOARDING", null);
    }
}
