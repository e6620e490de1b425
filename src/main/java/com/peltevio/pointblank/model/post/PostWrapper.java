/*
 * Wraps a page of posts for WrappedPageAPIService. getPosts and getData return the same PgList.
 */
package com.peltevio.pointblank.model.post;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

import java.io.Serializable;

public class PostWrapper implements WrappedPageAPIService.WrappedPgList<Post>, Serializable {

	PgList<Post> posts;

    public PgList<Post> getPosts() {
        return posts;
    }

    @Override
    public PgList<Post> getData() {
        return posts;
    }
}
