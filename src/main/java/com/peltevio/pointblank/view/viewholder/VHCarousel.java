/*
 * Holds a feed row that hosts a CarouselView supplied by the caller. The constructor binds the
 * container and inserts the carousel into it, and getCarouselView gives it back to the adapter.
 */
package com.peltevio.pointblank.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.CarouselView;

/**
 * Single carousel feed item.
 */
public class VHCarousel extends RecyclerView.ViewHolder {
    /**
     * The carousel is created outside this holder and handed in once, at construction.
     */
    CarouselView carouselView;

    @Bind(R.id.carousel_container)
    FrameLayout container;

    public VHCarousel(View itemView, CarouselView carouselView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The carousel must be a View with no parent, because addView throws IllegalStateException
        // for a child that already has one.
        container.addView((View) carouselView);
        this.carouselView = carouselView;
    }

    public CarouselView getCarouselView() {
       return carouselView;
    }
}
