/*
 * A text message from the server. Its text is read from the nested body and data on every call.
 */
package com.peltevio.pointblank.model.messaging;

import android.text.SpannableStringBuilder;

/**
 * Network object for a message
 */
public class TextNetworkMessage extends AbsNetworkMsg implements TextMessage {

    TextBody message;

    public TextBody getBody() {
        return message;
    }

    @Override
    public String getSnippet() {
        return getMessageText();
    }

    @Override
    public SpannableStringBuilder getSnippetSpannable() {
        // Null text gives an empty builder. Text longer than 300 characters is cut to its first
        // 300, so a 450-character message keeps indices 0 to 299. Each getMessageText call
        // requires message and data to be non-null.
        return getMessageText() != null ?
                getMessageText().length() > 300 ?
                        new SpannableStringBuilder(getMessageText().substring(0, 300)) :
                        new SpannableStringBuilder(getMessageText())
                : new SpannableStringBuilder();
    }
    @Override
    public String getMessageText() {
        return message.getData().getMessage();
    }
}
