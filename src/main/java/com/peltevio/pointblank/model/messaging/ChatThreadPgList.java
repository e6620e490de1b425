/*
 * A paged list of chat threads that also carries one summary holding the unread count and update
 * time.
 */
package com.peltevio.pointblank.model.messaging;

import com.peltevio.pointblank.model.paging.PgList;

public class ChatThreadPgList extends PgList<ChatThread> {
    ChatThreadSummary summary;

    public ChatThreadSummary getSummary() {
        return summary;
    }
}
