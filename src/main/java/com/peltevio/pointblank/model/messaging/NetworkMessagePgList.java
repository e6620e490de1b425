/*
 * A paged list of server messages that also carries the thread summary with its unread count and
 * update time.
 */
package com.peltevio.pointblank.model.messaging;

import com.peltevio.pointblank.model.paging.PgList;

public class NetworkMessagePgList extends PgList<AbsNetworkMsg> {
    ChatThreadSummary summary;

    public ChatThreadSummary getSummary() {
        return summary;
    }

}
