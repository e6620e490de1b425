/*
 * Record of a share: its ID, the sharing user, creation time and short URL, read through getters.
 * The user is stored as ProfileV2 and returned as IProfile.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.user.ProfileV2;

import java.io.Serializable;

public class Share implements Serializable {
    String share_id_str;
    ProfileV2 user;
    String share_created_at;
    String short_url;

    public IProfile getUser() {
        return user;
    }

    public String getShortURL() {
        return short_url;
    }

    public String getShareID() {
        return share_id_str;
    }

    public String getCreated_at() {
        return share_created_at;
    }
}
