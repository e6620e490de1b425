/*
 * Holds one chat thread inside a DataWrapper. getData returns that wrapper, not the thread itself.
 */
package com.peltevio.pointblank.model.messaging;

import com.peltevio.pointblank.model.wrappers.DataWrapper;

public class SingleChatThreadWrapper {
    DataWrapper<ChatThread> threads;

    public DataWrapper<ChatThread> getData() {
        return threads;
    }
}
