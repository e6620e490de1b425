/*
 * Adapts a search response for the paged-API layer: the feed field holds the page list, and
 * getData returns that same reference unchanged.
 */
package com.peltevio.pointblank.v2.model;

import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

public class SearchQuestionWrapper implements WrappedPageAPIService.WrappedPgList<QuestionFeedElt>{
    PgList<QuestionFeedElt> feed;

    @Override
    public PgList<QuestionFeedElt> getData() {
        return feed;
    }
}
