/*
 * Holds a recommended-topic carousel whose view is itself the item view, exposed in a public
 * field.
 */
package com.peltevio.pointblank.view.viewholder;

import android.support.v7.widget.RecyclerView;

import com.peltevio.pointblank.view.RecTopicCarouselView;

public class VHRecTopicCarousel extends RecyclerView.ViewHolder
{
    public RecTopicCarouselView carouselView;


    public VHRecTopicCarousel(RecTopicCarouselView itemView)
    {
        super(itemView);

        carouselView = itemView;
    }
}
