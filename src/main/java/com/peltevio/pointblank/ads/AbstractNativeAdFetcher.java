/*
 * Base for native ad fetchers: subclasses must implement prefetchAds and removeListener, while the
 * other methods default to no listeners and no ads. The shared seen flag records that the
 * fetcher's ads were shown and, here, only ever turns true.
 */
package com.peltevio.pointblank.ads;

import android.content.Context;

public abstract class AbstractNativeAdFetcher {
    protected boolean seen = false;

    public void addListener(AdNativeListener listener) {}
    public INativeAd getAdForIndex(int index) {return null;}
    public int getFetchedAdsCount() {return 0;}
    public abstract void prefetchAds(Context context);
    public void destroyAllAds() {}
    public abstract void removeListener(AdNativeListener listener);

    public boolean isSeen() {
        return seen;
    }
    public void seen() {
        seen = true;
    }

    public enum State {
        FETCHING,
        COMPLETE,
        DESTROYED
    }

    public interface AdNativeListener {
        public void onAdCountChanged(State state);
    }
}
