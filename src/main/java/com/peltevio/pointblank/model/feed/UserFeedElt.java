/*
 * Feed entry for a user profile and its header, both read through a wrapped data object; the inner
 * class named PostFeedEltData holds only those two fields.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

public class UserFeedElt extends AbsFeedElt {
    protected DataWrapper<PostFeedEltData> element;

    public FeedEltHeader getHeader() {
        return element.getData().getHeader();
    }

    public IProfile getUser() {
        return element.getData().getUser();
    }

    @Override
    public Class getConcreteClass() {
        return UserFeedElt.class;
    }

    class PostFeedEltData {
        FeedEltHeader header;
        /**
         * Stored as ProfileV2 and handed out as IProfile by getUser.
         */
        ProfileV2 user;

        public FeedEltHeader getHeader() {
            return header;
        }

        public ProfileV2 getUser() {
            return user;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Entries match by user ID when both hold a user; otherwise only the same instance is
        // equal. hashCode follows the same ID, else the identity hash.
        if(o instanceof UserFeedElt) {
            UserFeedElt userFeedElt = (UserFeedElt) o;
            if(getUser()!=null && userFeedElt.getUser()!=null) {
                return getUser().getUserID().equals((((UserFeedElt) o).getUser()).getUserID());
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getUser() != null && getUser().getUserID() != null ? getUser().getUserID().hashCode() : super.hashCode();
    }
}
