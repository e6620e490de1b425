/*
 * Read-only accessors of a notification, including its seen flag and the IProfile of its user.
 */
package com.peltevio.pointblank.model;

import com.peltevio.pointblank.model.interfaces.IProfile;

public interface INotification {
    String getType();
    String getCellLink();
    String getButton();
    boolean getSeen();
    IProfile getUser();
    String getCreatedAt();
}
