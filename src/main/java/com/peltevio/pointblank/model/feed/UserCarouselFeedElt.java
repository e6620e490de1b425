/*
 * Carousel of users: element holds the wrapped data handed to CarouselFeedElt through getElement,
 * and its data class returns the users page, typed as feed entries, as children.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

public class UserCarouselFeedElt extends CarouselFeedElt {
    @Override
    public Class getConcreteClass() {
        return UserCarouselFeedElt.class;
    }

    DataWrapper<UserCarouselFeedEltData> element;

    @Override
    protected DataWrapper<? extends CarouselFeedEltData> getElement() {
        return element;
    }

    protected class UserCarouselFeedEltData extends CarouselFeedEltData {
        @Override
        public PgList<AbsFeedElt> getChildren() {
            return users;
        }
        PgList<AbsFeedElt> users;
    }
}
