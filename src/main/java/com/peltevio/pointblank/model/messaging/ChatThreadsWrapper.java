/*
 * Adapts a page of chat threads to WrappedPageAPIService's WrappedPgList interface. getData
 * returns the stored page unchanged.
 */
package com.peltevio.pointblank.model.messaging;

import com.peltevio.pointblank.network.WrappedPageAPIService;

public class ChatThreadsWrapper implements WrappedPageAPIService.WrappedPgList<ChatThread> {
    ChatThreadPgList threads;

    @Override
    public ChatThreadPgList getData() {
        return threads;
    }
}
