/*
 * Base class for messages received from the server. It holds the raw sender, message ID, type tag
 * and ISO creation time as strings. Every such message reports state SENT and a null client UID.
 * Type and time are parsed from the strings on each call and are not cached.
 */
package com.peltevio.pointblank.model.messaging;

import com.peltevio.pointblank.util.Utilities;

public abstract class AbsNetworkMsg extends AbsStatedMsg implements UniversalMessage {
    String created_at;
    String from;
    String message_id;
    String type;

    @Override
    public UniversalMessage.Type getType() {
        return Type.enumOf(type);
    }

    @Override
    public long getTime() {
        return Utilities.parseISODate(created_at);
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getMessage_id() {
        return message_id;
    }

    @Override
    public String getFromUserId() {
        return from;
    }

    @Override
    public String getTimeStampString(boolean mil) {
        return Utilities.getTimeStamp(created_at, mil);
    }

    @Override
    public String getClientUID() {
        return null;
    }

    @Override
    public State getState() {
        return State.SENT;
    }
}
