/*
 * A text message typed on this device. Its text can be replaced later through setMessage, and its
 * snippet is the text itself. Unlike the server text message, its spannable snippet is null.
 */
package com.peltevio.pointblank.model.messaging;

import android.text.SpannableStringBuilder;

/**
 * Message object for a local message
 */
public class TextLocalMessage extends AbsLocalMsg implements TextMessage {
    String messageText;

    public TextLocalMessage(String message, State state) {
        messageText = message;
        setState(state);
    }

    @Override
    public String getSnippet() {
        return getMessageText();
    }

    @Override
    public SpannableStringBuilder getSnippetSpannable() {
        return null;
    }

    @Override
    public Type getType() {
        return Type.MESSAGE;
    }

    public void setMessage(String message) {
        messageText = message;
    }

    @Override
    public String getMessageText() {
        return messageText;
    }
}
