/*
 * Read-only view of a message: its id, its text, and one flag per content kind.
 */
package com.peltevio.pointblank.model.interfaces;

public interface IMessage {
    String getMessageText();

    boolean getIsText();

    boolean getIsPhoto();

    boolean getIsVideo();

    boolean getIsGif();

    boolean getIsSticker();

    String getMessageId();

}
