package com.talmetec.service.tracking.event;

import com.talmetec.service.tracking.annotation.Required;
import com.talmetec.service.sdk.model.Event;
import com.google.gson.annotations.SerializedName;

/**
 * SCREEN_LOADED
 *
 * Triggered whenever any screen in the app is loaded, will
 * have respective screen name as an attribute
 */
public final class ScreenLoadedEvent extends Event {
    @Required
    @SerializedName("data")
    private final ScreenLoadedData data;

    /**
     * A null screen name is not rejected here; it surfaces as a Required violation when the event
     * is serialized.
     */
    public ScreenLoadedEvent(final String screen) {
        super("SCREEN_LOADED", "CORE_METRICS", null);
        this.data = new ScreenLoadedData(screen);
    }

    private final class ScreenLoadedData {
        @Required
        @SerializedName("screen")
        String screen;

        private ScreenLoadedData(final String screen) {
            this.screen = screen;
        }
    }
}
