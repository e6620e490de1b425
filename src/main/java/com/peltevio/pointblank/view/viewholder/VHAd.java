/*
 * Holds the views of one ad row in a list: a pager, title, second title, description and image.
 * Callers fill them in and attach the ad themselves, and they call destroy to release the pager's
 * adapter.
 */
package com.peltevio.pointblank.view.viewholder;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.AdPagerAdapter;
import com.flurry.android.ads.FlurryAdNative;

public class VHAd extends RecyclerView.ViewHolder
{

    public View contentView;
    public ViewPager viewPager;
    /**
     * Nothing in this holder assigns this field; whoever binds the row sets it.
     */
    public FlurryAdNative ad;
    public TextView title;
    public TextView title2;
    public TextView description;
    public ImageView image;

    public VHAd(View itemView)
    {
        super(itemView);
        // findViewById returns null when the inflated layout has no such id, so layouts without a
        // pager leave this null.
        viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
        this.contentView = itemView;
        title = (TextView)itemView.findViewById(R.id.ad_title);
        title2 = (TextView)itemView.findViewById(R.id.ad_title2);
        description = (TextView)itemView.findViewById(R.id.ad_description);
        image = (ImageView)itemView.findViewById(R.id.image);
    }

    /**
     * Frees the pager adapter's resources when a pager exists, and expects that adapter to be an
     * AdPagerAdapter.
     */
    public void destroy()
    {
        if (viewPager != null)
        {
            AdPagerAdapter pagerAdapter = (AdPagerAdapter) viewPager.getAdapter();
            pagerAdapter.destroy();
        }
    }
}
