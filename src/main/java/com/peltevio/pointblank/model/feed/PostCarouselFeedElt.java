/*
 * Carousel of posts: element holds the wrapped data handed to CarouselFeedElt through getElement,
 * and its data class returns the posts page as the carousel's children.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

public class PostCarouselFeedElt extends CarouselFeedElt {
    @Override
    public Class getConcreteClass() {
        return PostCarouselFeedElt.class;
    }

    DataWrapper<DefaultCarouselFeedEltData> element;

    @Override
    protected DataWrapper<? extends CarouselFeedEltData> getElement() {
        return element;
    }

    protected class DefaultCarouselFeedEltData extends CarouselFeedEltData {
        @Override
        public PgList<AbsFeedElt> getChildren() {
            return posts;
        }

        PgList<AbsFeedElt> posts;
    }
}
