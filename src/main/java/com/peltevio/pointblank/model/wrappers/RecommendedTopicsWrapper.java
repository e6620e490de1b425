/*
 * Holds the recommended topics page and serves it both under its own name and as the WrappedPgList
 * data.
 */
package com.peltevio.pointblank.model.wrappers;

import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

public class RecommendedTopicsWrapper implements WrappedPageAPIService.WrappedPgList<Topic> {

    PgList<Topic> recommendations;

    public PgList<Topic> getRecommendations(){
        return recommendations;
    }

    @Override
    public PgList<Topic> getData() {
        return recommendations;
    }
}
