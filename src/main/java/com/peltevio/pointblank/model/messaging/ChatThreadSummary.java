/*
 * Unread count and last update time, both kept as strings. The update time can also be read as a
 * parsed ISO date.
 */
package com.peltevio.pointblank.model.messaging;

import com.peltevio.pointblank.util.Utilities;

public class ChatThreadSummary {
    String unread_count;
    String updated_at;

    public String getUnreadCount() {
        return unread_count;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public long getUpdatedAtAsSystemTime() {
        return Utilities.parseISODate(updated_at);
    }
}
