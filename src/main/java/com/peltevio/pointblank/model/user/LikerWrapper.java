/*
 * Exposes a page of profiles as the WrappedPgList data, returning the likes field as is, or null
 * when it is unset.
 */
package com.peltevio.pointblank.model.user;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

public class LikerWrapper implements WrappedPageAPIService.WrappedPgList<ProfileV2> {

    PgList<ProfileV2> likes;
    public LikerWrapper() {

    }

    @Override
    public PgList<ProfileV2> getData() {
        return likes;
    }

}
