/*
 * Builds TOPICS_ONBOARDING_FINISHED in category ONBOARDING and reports how many topics were
 * followed as data {"topics_followed_count": n}.
 */
package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * TOPICS_ONBOARDING_FINISHED
 *
 * Triggered when user completes topics onboarding screen
 */
public final class TopicsOnboardingFinishedEvent extends Event {
    @Required
    @SerializedName("data")
    private final TopicsOnboardingFinishedData data;

    public TopicsOnboardingFinishedEvent(final int topicsFollowed) {
        super("TOPICS_ONBOARDING_FINISHED", "ONBOARDING", null);
        this.data = new TopicsOnboardingFinishedData(topicsFollowed);
    }

    private final class TopicsOnboardingFinishedData {
        @Required
        @SerializedName("topics_followed_count")
        private final int topicsFollowedCount;

        private TopicsOnboardingFinishedData(final int topicsFollowed) {
            this.topicsFollowedCount = topicsFollowed;
        }
    }
}
