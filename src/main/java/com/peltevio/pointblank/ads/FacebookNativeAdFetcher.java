/*
 * Prefetches Facebook native ads and hands them out by list position. prefetchAds stores the
 * context and start time, then fetchAd builds a NativeAd for the next placement in a static
 * rotation and loads it. The shared AdListener moves each loaded ad from the fetching list into
 * the prefetched queue, counts it, notifies listeners and calls ensurePrefetchAmount, which either
 * fetches again or sets the state to COMPLETE. getAdForIndex pins a queued ad to an index on first
 * request, and a failure time kept in preferences pauses fetching for 30 seconds.
 */
package com.peltevio.pointblank.ads;

import android.content.Context;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookNativeAdFetcher extends AbstractNativeAdFetcher {
    private static final String PLACEMENT_ID = "FACEBOOK_PLACEMENT_ID_1";
    private static final String[] PLACEMENT_ID_ARRAY = {PLACEMENT_ID, "FACEBOOK_PLACEMENT_ID_2", "FACEBOOK_PLACEMENT_ID_3", "FACEBOOK_PLACEMENT_ID_4", "FACEBOOK_PLACEMENT_ID_5"};
    /**
     * Static, so every fetcher instance advances the same rotation: successive fetches cycle
     * through the five placements and wrap back to the first.
     */
    private static int arrayPos = 0;
    private static final int PREFETCHED_ADS_SIZE = 1;
    /**
     * Read once when the class loads; getAdForIndex keeps requesting more ads only while the
     * fetched count is below this value.
     */
    private static final int CAROUSEL_MAX_SIZE = ExperimentManager.getInstance().getAdCarouselSize();
    private static final int MAX_FETCH_ATTEMPT = 1;
    private static final long FACEBOOK_FAIL_TIMER = 30000;

    private List<AdNativeListener> mAdNativeListeners = new ArrayList<>();
    private List<NativeAd> mPrefetchedAdList = new ArrayList<>();
    private List<NativeAd> mFetchingAdsList = new ArrayList<>();
    /**
     * Pins an ad to a list index so rebinding the same position shows the same ad instead of
     * taking a new one from the queue.
     */
    private Map<Integer, FacebookAd> adMapAtIndex = new HashMap<>();

    private int mNoOfFetchedAds;
    /**
     * Starts with an empty referent, so fetchAd before prefetchAds takes the missing-context
     * branch.
     */
    private WeakReference<Context> mContext =  new WeakReference<>(null);
    private int mFetchFailCount;
    /**
     * -1 means no first-fetch timing is pending; set in prefetchAds and reset after the first load
     * is reported.
     */
    private long firstAdFetchStart = -1;

    private final FeedType feedType;
    private final String adSpace;

    private State state;

    public FacebookNativeAdFetcher(FeedType ft) {
        feedType = ft;
        adSpace = getAdSpace(ft);
    }

    @Override
    public synchronized void addListener(AdNativeListener listener) {
        mAdNativeListeners.add(listener);
    }

    @Override
    public synchronized FacebookAd getAdForIndex(int index) {
        FacebookAd adNative = adMapAtIndex.get(index);
        // Example: the first call for index 3 with one queued ad removes it, maps 3 to it and may
        // start another fetch; a later call for 3 returns the mapped ad. With an empty queue and
        // no mapping the result is null.
        if (adNative == null && mPrefetchedAdList.size() > 0) {
            NativeAd temp = mPrefetchedAdList.remove(0);
            if (temp != null) {
                adNative = new FacebookAd(temp);
                adMapAtIndex.put(index, adNative);
                //trigger prefetch next
                if (mNoOfFetchedAds < CAROUSEL_MAX_SIZE) {
                    fetchAd();
                }
            }
        }
        return adNative;
    }

    @Override
    public synchronized int getFetchedAdsCount() {
        return mNoOfFetchedAds;
    }

    private AdListener mListener = new AdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            ErrorReporter.log("FetchOnError:" + adError.getErrorCode());
            Utilities.showDebugToast("FACEBOOK_ADS onError:" + adError.getErrorCode());
            AnalyticsManager.sendGAEvent("FACEBOOK_ADS", "onError:" + adError.getErrorCode());

            // Stores the failure time that fetchAd checks to pause further requests.
            PrefManager.getInstance().setPref("FACEBOOK_AD_LAST_FAIL", System.currentTimeMillis());
            mFetchFailCount++;
            ensurePrefetchAmount();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            NativeAd nativeAd = null;
            // Matches by identity to find which pending request finished; a callback for an ad not
            // in the fetching list is ignored.
            for (NativeAd tempAd : mFetchingAdsList) {
                if (tempAd == ad) {
                    nativeAd = tempAd;
                    break;
                }
            }
            if (nativeAd != null) {
                mFetchingAdsList.remove(nativeAd);

                Utilities.showDebugToast("onFetched: " + nativeAd.getAdTitle());
                ErrorReporter.logVerbose("onFetched: " + nativeAd.getAdTitle());
                if (firstAdFetchStart > 0) {
                    ErrorReporter.log("Time for first ad fetch success" + (System.currentTimeMillis() - firstAdFetchStart));
                    AnalyticsManager.sendGAEvent("FACEBOOK_ADS", "Time for first ad fetch success", "ms", System.currentTimeMillis() - firstAdFetchStart);
                    firstAdFetchStart = -1;
                }

                mPrefetchedAdList.add(nativeAd);

                mNoOfFetchedAds++;
                notifyObserversOfAdSizeChange();
                ensurePrefetchAmount();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            ErrorReporter.log("AD_CLICK");
            AnalyticsManager.sendGAEvent("FACEBOOK_ADS", "CLICK");
            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ADS,
                "FACEBOOK_AD_CLICKED");
        }
    };

    @Override
    public synchronized void prefetchAds(Context context) {
        firstAdFetchStart = System.currentTimeMillis();
        state = State.FETCHING;
        mContext = new WeakReference<Context>(context);
        fetchAd();
    }

    private void notifyObserversOfAdSizeChange() {
        for (AdNativeListener listener: mAdNativeListeners) {
            listener.onAdCountChanged(state);
        }
    }

    private synchronized void fetchAd() {
        // Holds the timestamp of the last failure, not an interval; the default 0 means no
        // recorded failure, so fetching proceeds.
        long timeSinceLastFail = PrefManager.getInstance().getPrefLong("FACEBOOK_AD_LAST_FAIL", 0);

        // Skip fetching while the last failure is still recent
        if (timeSinceLastFail + FACEBOOK_FAIL_TIMER > System.currentTimeMillis()) {
            ErrorReporter.log("FAILED < 30 seconds ago");
            Utilities.showDebugToast("No fetch ad FAILED < 30 seconds ago");
        } else {
            // The context is weakly held, so once it is gone the attempt counts as a failure and
            // listeners get the current state instead of a load.
            Context context = mContext.get();

            if (context != null) {
                ErrorReporter.logVerbose("Fetching Ad now");
                Utilities.showDebugToast("Fetching Ad now");

                NativeAd nativeAd = new NativeAd(context, PLACEMENT_ID_ARRAY[arrayPos]);
                arrayPos++;
                if (arrayPos >= PLACEMENT_ID_ARRAY.length) {
                    arrayPos = 0;
                }
                nativeAd.setAdListener(mListener);
                // Kept in the fetching list so onAdLoaded can recognise the ad and so the request
                // stays referenced until it completes.
                mFetchingAdsList.add(nativeAd);
                nativeAd.loadAd();
            } else {
                notifyObserversOfAdSizeChange();
                mFetchFailCount++;
                ErrorReporter.logVerbose("Context is null, not fetching Ad");
            }
        }
    }

    private synchronized void ensurePrefetchAmount() {
        // With both limits at 1, another fetch happens only while no ad has loaded and no failure
        // has been counted; otherwise fetching stops.
        if (mNoOfFetchedAds < PREFETCHED_ADS_SIZE && mFetchFailCount < MAX_FETCH_ATTEMPT) {
            fetchAd();
        } else {
            if (mNoOfFetchedAds == 0) {
                AnalyticsManager.sendGAEvent("FACEBOOK_ADS", "Fetcher completed with no ads");
            }

            state = State.COMPLETE;
            ErrorReporter.log("Ads ready:" + feedType.toString());
        }
    }

    public void removeListener(AdNativeListener listener) {
        ErrorReporter.log("fetcher listener removed");
        mAdNativeListeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public static String getAdSpace(FeedType ft) {
        // Returns the first placement whatever the feed type.
        return PLACEMENT_ID;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        ErrorReporter.log("fetcher finalize");
    }

    @Override
    public void seen() {
        // Reports the impression only on the first call; later calls just keep the flag set.
        if (!seen) {
            ErrorReporter.log("FETCHER_IMPRESSED");
            AnalyticsManager.sendGAEvent("FACEBOOK_ADS", "FETCHER IMPRESSED");
        }
        super.seen();
    }
}
