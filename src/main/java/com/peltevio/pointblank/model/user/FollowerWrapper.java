/*
 * Wraps one page of profiles that may arrive under either users or posts. getData prefers users
 * and uses posts only when users is null, and returns null if both are null.
 */
package com.peltevio.pointblank.model.user;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

public class FollowerWrapper implements WrappedPageAPIService.WrappedPgList<ProfileV2> {

    PgList<ProfileV2> posts, users;
    public FollowerWrapper() {

    }

    @Override
    public PgList<ProfileV2> getData() {
        if (users == null && posts != null)
            return posts;
        return users;
    }

}
