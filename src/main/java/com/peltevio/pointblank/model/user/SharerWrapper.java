/*
 * Exposes the decoded shares page of profiles as the paged data of WrappedPageAPIService.
 */
package com.peltevio.pointblank.model.user;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

public class SharerWrapper implements WrappedPageAPIService.WrappedPgList<ProfileV2> {


    PgList<ProfileV2> shares;

    @Override
    public PgList<ProfileV2> getData() {
        return shares;
    }
}
