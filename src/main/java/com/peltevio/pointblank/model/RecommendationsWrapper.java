/*
 * Carries one paged list of ProfileV2 recommendations and exposes that same list through the
 * WrappedPgList interface, so paged API code can read it via getData.
 */
package com.peltevio.pointblank.model;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.network.WrappedPageAPIService;

public class RecommendationsWrapper implements WrappedPageAPIService.WrappedPgList<ProfileV2> {
    PgList<ProfileV2> recommendations;

    public PgList<ProfileV2> getRecommendations() {
        return recommendations;
    }

    @Override
    public PgList<ProfileV2> getData() {
        return recommendations;
    }
}
