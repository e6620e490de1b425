/*
 * Wraps one page of asker profiles and returns it unchanged as the page data for WrappedPgList
 * consumers. getData yields null when askers is unset.
 */
package com.peltevio.pointblank.model.user;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

/**
 * Exposes the askers list as the page data.
 */

public class AskerWrapper implements WrappedPageAPIService.WrappedPgList<ProfileV2> {

    PgList<ProfileV2> askers;

    public AskerWrapper() {

    }

    @Override
    public PgList<ProfileV2> getData() {
        return askers;
    }

}
