/*
 * Builds ASK_ONBOARDING_QUESTION_ASKED in category ONBOARDING. It nests whether the default
 * question was used, and the question's id, under "data".
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * ASK_ONBOARDING_QUESTION_ASKED
 *
 * Triggered when a question is asked within Ask Onboarding
 */

public final class AskOnboardingQuestionAskedEvent extends Event {
    @Required
    @SerializedName("data")
    private final AskOnboardingQuestionAskedData data;

    public AskOnboardingQuestionAskedEvent(final boolean defaultQuestion, final String questionId) {
        super("ASK_ONBOARDING_QUESTION_ASKED", "ONBOARDING", null);
        this.data = new AskOnboardingQuestionAskedData(defaultQuestion, questionId);
    }

    private final class AskOnboardingQuestionAskedData {
        @Required
        @SerializedName("default_question")
        private final boolean defaultQuestion;

        /**
         * This is the only field here that can fail the required-field check. A null questionId is
         * caught when the nested data object is written, and it is logged, or also thrown,
         * depending on how the adapter factory was set up.
         */
        @Required
        @SerializedName("question_id")
        private final String questionId;

        private AskOnboardingQuestionAskedData(final boolean defaultQuestion, final String questionId) {
            this.defaultQuestion = defaultQuestion;
            this.questionId = questionId;
        }
    }
}
