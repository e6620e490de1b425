/*
 * Shows natively fetched ads in a ViewPager, one page per ad held by the fetcher. The constructor
 * registers the adapter as a listener on the fetcher, and each count change triggers
 * notifyDataSetChanged, so the page count follows getFetchedAdsCount. Each page is inflated from a
 * layout picked by fetcher type, filled from the ad at its index and handed to that ad as its
 * tracking view. destroy() unregisters and drops the fetcher, after which the count is zero and
 * existing pages are discarded.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.ads.AbstractNativeAdFetcher;
import com.peltevio.pointblank.ads.FacebookAd;
import com.peltevio.pointblank.ads.FacebookNativeAdFetcher;
import com.peltevio.pointblank.ads.INativeAd;
import com.facebook.drawee.view.SimpleDraweeView;

public class AdPagerAdapter extends PagerAdapter implements AbstractNativeAdFetcher.AdNativeListener {
    
    /**
     * Set to null by destroy(); getCount, instantiateItem and getItemPosition read null as having
     * no ads.
     */
    AbstractNativeAdFetcher adManager;
    
    public AdPagerAdapter(AbstractNativeAdFetcher fetchedAdNative) {
        this.adManager = fetchedAdNative;
        // Once registered, each ad count change on the fetcher reaches onAdCountChanged and
        // refreshes the pager.
        adManager.addListener(AdPagerAdapter.this);
    }
    
    @Override
    public int getCount() {
        return adManager == null ? 0 : adManager.getFetchedAdsCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adLayout;
        
        // A FacebookNativeAdFetcher gets its own layout; every other fetcher uses the flurry
        // layout.
        if (adManager != null && adManager instanceof FacebookNativeAdFetcher) {
            adLayout = inflater.inflate(R.layout.native_facebook_ad_view, null);
        } else {
            adLayout = inflater.inflate(R.layout.native_flurry_ad_view, null);
        }
        if (adManager != null) {
            INativeAd ad = adManager.getAdForIndex(position);
            
            // Facebook ads fill the CTA button and star rating; other ads fill only the long
            // description.
            if (ad instanceof FacebookAd) {
                FacebookAd facebookAd = (FacebookAd) ad;
                if (facebookAd.getCTA() != null && !facebookAd.getCTA().isEmpty()) {
                    adLayout.findViewById(R.id.cta_button).setVisibility(View.VISIBLE);
                    ((Button) adLayout.findViewById(R.id.cta_button)).setText(facebookAd.getCTA());
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the rest of the page
                    // does not shift.
                    adLayout.findViewById(R.id.cta_button).setVisibility(View.INVISIBLE);
                }
                
                if (facebookAd.getStarRating() > 0) {
                    adLayout.findViewById(R.id.rating_container).setVisibility(View.VISIBLE);
                    ((RatingBar) adLayout.findViewById(R.id.rating_bar)).setRating((float)facebookAd.getStarRating());
                    ((TextView) adLayout.findViewById(R.id.ad_title2)).setText(ad.getTitle());
                    LayerDrawable stars = (LayerDrawable) ((RatingBar) adLayout.findViewById(R.id.rating_bar)).getProgressDrawable();
                    // Tints only the layer at index 2 of the rating bar's progress drawable
                    // yellow, leaving the other layers as styled.
                    stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                    
                } else {
                    adLayout.findViewById(R.id.rating_container).setVisibility(View.INVISIBLE);
                }
                
            } else {
                ((TextView) adLayout.findViewById(R.id.ad_description)).setText(ad.getLongDescription());
            }
            
            // Set ad data
            ((TextView) adLayout.findViewById(R.id.ad_title)).setText(ad.getTitle());
            
            // A null or empty short description leaves the headline with whatever text the layout
            // gives it.
            if (ad.getShortDescription() != null && !ad.getShortDescription().isEmpty()) {
                ((TextView) adLayout.findViewById(R.id.ad_headline)).setText(ad.getShortDescription());
            }
            
            ((SimpleDraweeView) adLayout.findViewById(R.id.ad_logo)).setImageURI(Uri.parse(ad.getIconUrl()));
            ((SimpleDraweeView) adLayout.findViewById(R.id.image)).setImageURI(Uri.parse(ad.getPrimaryImageUrl()));
            
            // The ad gets the whole inflated page as its tracking view.
            ad.setTrackingView(adLayout);
            
            ((ViewPager) container).addView(adLayout, 0);
        }
        
        // With no fetcher the inflated layout is returned without being added to the container.
        return adLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, because instantiateItem returns the page itself.
        return view == ((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FrameLayout) object);
    }

    /**
     * While a fetcher is attached, the superclass answer keeps pages where they are.
     */
    @Override
    public int getItemPosition(Object object) {
        // After destroy() every existing page is dropped so no cleared ad stays on screen.
        return adManager == null ? POSITION_NONE : super.getItemPosition(object);
    }
    
    /**
     * Unregistering first stops further count callbacks; nulling then notifying makes getCount
     * return 0 and getItemPosition drop every page. Calling it again does nothing.
     */
    public void destroy() {
        if (adManager != null) {
            adManager.removeListener(this);
            adManager = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAdCountChanged(AbstractNativeAdFetcher.State state) {
        // The state is ignored; the pager simply re-reads getCount.
        notifyDataSetChanged();
    }
}
