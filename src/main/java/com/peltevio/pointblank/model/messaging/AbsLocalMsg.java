/*
 * Base class for messages written on this device, before or while they are sent. Subclasses supply
 * the state and the type, and this class derives the sender, the timestamp text and the type flags
 * from them. The sender is always the stored user ID. The timestamp text depends on the send
 * state.
 */
package com.peltevio.pointblank.model.messaging;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.interfaces.IMessage;
import com.peltevio.pointblank.util.Utilities;

public abstract class AbsLocalMsg extends AbsStatedMsg implements IMessage, UniversalMessage {
    /**
     * Creation time as a string, passed to Utilities.getTimeStamp. It stays null until something
     * assigns it, for example setCreatedAt.
     */
    String createdAt;

    @Override
    public String getFromUserId() {
        return String.valueOf(PrefManager.getInstance().getMyUserID());
    }

    @Override
    public String getTimeStampString(boolean military) {
        // SENDING and ERROR show fixed resource text instead of a time. createdAt is read only for
        // SENT or any other state.
        switch (getState()) {
            case SENDING:
                return PointBlankApplication.getInstance().getResources().getString(R.string.sending);
            case ERROR:
                return PointBlankApplication.getInstance().getResources().getString(R.string.message_failed_to_send);
            case SENT:
            default:
                return Utilities.getTimeStamp(createdAt, military);
        }
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }

    public void setCreatedAt(String at) {
        createdAt = at;
    }

    @Override
    public boolean getIsText() {
        return getType() == Type.MESSAGE;
    }

    @Override
    public boolean getIsPhoto() {
        return getType() == Type.PHOTO;
    }

    @Override
    public boolean getIsVideo() {
        return getType() == Type.VIDEO;
    }

    @Override
    public boolean getIsSticker() {
        return getType() == Type.STICKER;
    }

    @Override
    public boolean getIsGif() {
        return getType() == Type.GIF;
    }

    @Override
    public String getMessageId() {
        return null;
    }
}
