/*
 * Interface for messages that expose their text content.
 */
package com.peltevio.pointblank.model.messaging;

public interface TextMessage {
    String getMessageText();
}
