/*
 * Wrapper whose data field holds the text payload of a server text message.
 */
package com.peltevio.pointblank.model.messaging;

public class TextBody {
    TextData data;

    public TextData getData() {
        return data;
    }
}
