/*
 * Describes one tracked occurrence that Gson turns into a JSON object with the keys meta, screen,
 * event, category, timestamp and referrer. The constructor fixes the name, category, referrer and
 * creation time, while screen and metadata stay null until their setters are called.
 */
package com.talmetec.service.sdk.model;

import com.talmetec.service.tracking.annotation.Required;
import com.google.gson.annotations.SerializedName;

public class Event {

    /**
     * Not final, unlike the fields below it, because it is attached after construction through
     * setMetadata.
     */
    @Required
    @SerializedName(value = "meta")
    private EventMetadata metadata;

    @Required
    @SerializedName(value = "screen")
    private String screen;

    @Required
    @SerializedName(value = "event")
    private final String eventName;

    @Required
    @SerializedName(value = "category")
    private final String category;

    @Required
    @SerializedName(value = "timestamp")
    private final long timestamp;

    @Required
    @SerializedName(value = "referrer")
    private final String referrer;

    public Event(final String eventName, final String category, final String referrer) {

        this.eventName = eventName;
        this.category = category;
        this.timestamp = System.currentTimeMillis();
        this.referrer = referrer;
    }

    public String getEventName() {
        return eventName;
    }

    public String getCategory() {
        return category;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setMetadata(EventMetadata metadata) {
        this.metadata = metadata;
    }
}
