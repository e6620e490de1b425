/*
 * Holds a recommended-users carousel whose view is itself the item view, exposed in a public
 * field.
 */
package com.peltevio.pointblank.view.viewholder;

import android.support.v7.widget.RecyclerView;

import com.peltevio.pointblank.view.RecUsersCarouselView;

public class VHRecUserCarousel extends RecyclerView.ViewHolder
{
    public RecUsersCarouselView carouselView;

    public VHRecUserCarousel(RecUsersCarouselView itemView)
    {
        super(itemView);

        carouselView = itemView;
    }

}
