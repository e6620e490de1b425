package com.peltevio.pointblank.model.messaging;

import java.util.UUID;

/**
 * Base of the local and network messages: the send state and the client UID. A local message gets
 * a UID of its own when it is made; it goes out with the send request (the "uuid" part), so the
 * message can be matched again once the server answers. Both fields are transient, so Gson neither
 * reads nor writes them.
 */
public abstract class AbsStatedMsg implements UniversalMessage {

    public enum State {
        SENDING,
        SENT,
        ERROR
    }

    private transient State state;
    private transient String clientUID = UUID.randomUUID().toString();

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public String getClientUID() {
        return clientUID;
    }
}
