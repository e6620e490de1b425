/*
 * Contract for views that show one carousel feed element.
 */
package com.peltevio.pointblank.view;

import com.peltevio.pointblank.model.feed.CarouselFeedElt;

public interface CarouselView {
    void setData(CarouselFeedElt data);
}
