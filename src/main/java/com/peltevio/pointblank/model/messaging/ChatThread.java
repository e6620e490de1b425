/*
 * A conversation with its participant profiles and its paged list of messages. getParticipants
 * returns the data of the participants page.
 */
package com.peltevio.pointblank.model.messaging;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.user.Profile;

import java.util.List;

public class ChatThread {
    PgList<Profile> participants;
    NetworkMessagePgList messages;

    public List<Profile> getParticipants() {
        return participants.getData();
    }

    public NetworkMessagePgList getMessages() {
        return messages;
    }
}
