/*
 * Base for feed entries holding a header, an ID and a paged list of child entries. Each subclass
 * supplies its wrapped data through getElement, and that data's class supplies the children; every
 * getter here reads through that wrapper.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

public abstract class CarouselFeedElt extends AbsFeedElt {

    protected abstract DataWrapper<? extends CarouselFeedEltData> getElement();

    public FeedEltHeader getHeader() {
        return getElement().getData().getHeader();
    }

    public String getID() {
        return getElement().getData().getID();
    }

    public PgList<AbsFeedElt> getData() {
        return getElement().getData().getChildren();
    }

    public boolean isEmpty() {
        // Empty when the page is missing, its item list is missing, or that list has no items.
        return getData()==null || getData().getData()==null || getData().getData().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // Carousels match by ID alone, whatever their subclass; any other object falls back to
        // identity.
        if(o instanceof CarouselFeedElt) {
            CarouselFeedElt carouselFeedElt = (CarouselFeedElt) o;
            return getID().equals((carouselFeedElt).getID());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        String id = getID();
        // A null ID hashes to 0, in step with ID-based equality.
        return id == null ? 0 : id.hashCode();
    }

    abstract class CarouselFeedEltData {
        FeedEltHeader header;
        String id;

        public FeedEltHeader getHeader() {
            return header;
        }

        public String getID() {
            return id;
        }
        public abstract PgList<AbsFeedElt> getChildren();
    }
}
