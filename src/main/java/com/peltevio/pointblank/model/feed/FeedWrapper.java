/*
 * Page wrapper whose data is the first of feed, posts or questions that is set, checked in that
 * order; null when none is.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

public class FeedWrapper implements WrappedPageAPIService.WrappedPgList<AbsFeedElt> {
    PgList<AbsFeedElt> feed;
    PgList<AbsFeedElt> posts;
    PgList<AbsFeedElt> questions;

    @Override
    public PgList<AbsFeedElt> getData() {
        return feed != null ? feed : posts != null ? posts : questions;
    }
}
