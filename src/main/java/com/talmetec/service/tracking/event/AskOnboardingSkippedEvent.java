package com.talmetec.service.tracking.event;

import com.talmetec.service.sdk.model.Event;

/**
 * ASK_ONBOARDING_SKIPPED
 *
 * Triggered when user skips Ask Onboarding
 */

public final class AskOnboardingSkippedEvent extends Event {

    /**
     * Carries no data, so there is no Required field to check.
     */
    public AskOnboardingSkippedEvent() {
        super("ASK_ONBOARDING_SKIPPED", "ONBOARDING", null);
    }
}
