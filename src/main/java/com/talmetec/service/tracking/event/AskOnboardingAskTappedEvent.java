/*
 * Builds ASK_ONBOARDING_ASK_TAPPED in category ONBOARDING with one flag nested under "data". For
 * example, new AskOnboardingAskTappedEvent(true) gives data {"default_question": true}.
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * ASK_ONBOARDING_ASK_TAPPED
 *
 * Triggered when user taps on the "Ask" button in Ask Onboarding
 */

public final class AskOnboardingAskTappedEvent extends Event {
    @Required
    @SerializedName("data")
    private final AskOnboardingAskTappedData data;

    public AskOnboardingAskTappedEvent(final boolean defaultQuestion) {
        super("ASK_ONBOARDING_ASK_TAPPED", "ONBOARDING", null);
        this.data = new AskOnboardingAskTappedData(defaultQuestion);
    }

    private final class AskOnboardingAskTappedData {
        @Required
        @SerializedName("default_question")
        private final boolean defaultQuestion;

        private AskOnboardingAskTappedData(final boolean defaultQuestion) {
            this.defaultQuestion = defaultQuestion;
        }
    }
}
