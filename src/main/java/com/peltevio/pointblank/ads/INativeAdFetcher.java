/*
 * Fetcher contract bound to Flurry, returning raw FlurryAdNative objects by list index rather than
 * INativeAd wrappers.
 */
package com.peltevio.pointblank.ads;

import android.content.Context;

import com.flurry.android.ads.FlurryAdNative;

public interface INativeAdFetcher {
    public FlurryAdNative getAdForIndex(int index);
    public int getFetchedAdsCount();
    public void prefetchAds(Context context);
}
