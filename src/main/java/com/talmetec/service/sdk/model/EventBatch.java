/*
 * Groups Event objects with the time the batch was created, and Gson writes them under the keys
 * events and timestamp.
 */
package com.talmetec.service.sdk.model;

import com.talmetec.service.tracking.annotation.Required;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class EventBatch {

    @Required
    @SerializedName(value = "events")
    private final List<Event> events;

    @Required
    @SerializedName(value = "timestamp")
    private final long timestamp;

    public EventBatch(List<Event> events) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // in the batch.
        this.events = events;
        this.timestamp = System.currentTimeMillis();
    }
}
