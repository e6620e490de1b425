/*
 * Supplies a page of reply feed elements to WrappedPageAPIService through getData, which returns
 * the stored PgList as is, null if never set.
 */
package com.peltevio.pointblank.model.post;

import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

import java.io.Serializable;

public class RepliesWrapper implements WrappedPageAPIService.WrappedPgList<AbsFeedElt>, Serializable {

    PgList<AbsFeedElt> replies;

    @Override
    public PgList<AbsFeedElt> getData() {
        return replies;
    }
}
