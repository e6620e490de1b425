package com.talmetec.service.tracking.event;

import com.talmetec.service.sdk.model.Event;

/**
 * TOPICS_ONBOARDING_PRESENTED
 *
 * Triggered when topics Onboarding screen is shown to the user. Has no attributes.
 */
public final class TopicsOnboardingPresentedEvent extends Event {
    public TopicsOnboardingPresentedEvent() {
        // No data field, so nothing is subject to the Required check.
        super("TOPICS_ONBOARDING_PRESENTED", "ONBOARDING", null);
    }
}
