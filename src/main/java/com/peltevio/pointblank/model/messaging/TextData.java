/*
 * Holds the message string inside a text message body.
 */
package com.peltevio.pointblank.model.messaging;

public class TextData {
    String message;

    public String getMessage() {
        return message;
    }
}
