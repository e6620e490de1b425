/*
 * Response that pairs a uuid string with a list of server messages of any type.
 */
package com.peltevio.pointblank.model.messaging;

import java.util.List;

public class MessageReturn {
    String uuid;
    List<AbsNetworkMsg> messages;

    public String getUuid() {
        return uuid;
    }

    public List<AbsNetworkMsg> getMessages() {
        return messages;
    }
}
