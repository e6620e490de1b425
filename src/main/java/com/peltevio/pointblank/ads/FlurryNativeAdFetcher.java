package com.peltevio.pointblank.ads;

import android.content.Context;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.util.Utilities;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flurry twin of FacebookNativeAdFetcher: fetches native ads for one feed slot, one at a time,
 * and hands them out by index as FlurryAds.
 */
public class FlurryNativeAdFetcher extends AbstractNativeAdFetcher {
    private static final String AD_SPACE = "FLURRY_AD_SPACE";
    private static final int PREFETCHED_ADS_SIZE = 1;
    /**
     * Read once, when the class loads; later experiment changes do not affect it.
     */
    private static final int CAROUSEL_MAX_SIZE = ExperimentManager.getInstance().getAdCarouselSize();
    private static final int MAX_FETCH_ATTEMPT = 1;
    /**
     * Backoff after a failure, in milliseconds (30 seconds).
     */
    private static final long FLURRY_FAIL_TIMER = 30000;

    private List<AdNativeListener> mAdNativeListeners = new ArrayList<>();
    private List<FlurryAdNative> mPrefetchedAdList = new ArrayList<>();
    private List<FlurryAdNative> mFetchingAdsList = new ArrayList<>();
    private Map<Integer, FlurryAd> adMapAtIndex = new HashMap<>();

    private int mNoOfFetchedAds;
    /**
     * Starts empty, so fetchAd before prefetchAds finds no context and counts a failure.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);
    private int mFetchFailCount;
    /**
     * A value of -1 means no first-fetch timing is pending.
     */
    private long firstAdFetchStart = -1;

    private final FeedType feedType;

    private State state;

    public FlurryNativeAdFetcher(FeedType ft) {
        feedType = ft;
    }

    @Override
    public synchronized void addListener(AdNativeListener listener) {
        mAdNativeListeners.add(listener);
    }

    @Override
    public synchronized FlurryAd getAdForIndex(int index) {
        FlurryAd adNative = adMapAtIndex.get(index);
        if (adNative == null && mPrefetchedAdList.size() > 0) {
            FlurryAdNative temp = mPrefetchedAdList.remove(0);
            if (temp != null) {
                adNative = new FlurryAd(temp);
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

    private FlurryAdNativeListener mListener = new FlurryAdNativeListener() {

        @Override
        public void onError(FlurryAdNative ad, FlurryAdErrorType type, int errorCode) {
            ErrorReporter.log("FetchOnError:" + type + " " + errorCode);
            Utilities.showDebugToast("FLURRY_ADS onError:" + type + " " + errorCode);
            AnalyticsManager.sendGAEvent("ADS", "onError:" + type + " " + errorCode);

            // Only a failed fetch ends this ad; render and click errors leave it in place.
            if (type == FlurryAdErrorType.FETCH) {
                mFetchingAdsList.remove(ad);
                ad.destroy();
                PrefManager.getInstance().setPref("FLURRY_AD_LAST_FAIL", System.currentTimeMillis());
                mFetchFailCount++;
                ensurePrefetchAmount();
            }
        }

        @Override
        public void onFetched(FlurryAdNative ad) {
            FlurryAdNative nativeAd = null;
            // Matched by identity, so a callback for an ad this fetcher did not start is ignored.
            for (FlurryAdNative tempAd : mFetchingAdsList) {
                if (tempAd == ad) {
                    nativeAd = tempAd;
                    break;
                }
            }
            if (nativeAd != null) {
                mFetchingAdsList.remove(nativeAd);

                Utilities.showDebugToast("onFetched: " + nativeAd.getAdSpace());
                ErrorReporter.logVerbose("onFetched: " + nativeAd.getAdSpace());
                // Only the first success after prefetchAds is timed; the reset to -1 skips the
                // rest.
                if (firstAdFetchStart > 0) {
                    ErrorReporter.log("Time for first ad fetch success" + (System.currentTimeMillis() - firstAdFetchStart));
                    AnalyticsManager.sendGAEvent("ADS", "Time for first ad fetch success", "ms", System.currentTimeMillis() - firstAdFetchStart);
                    firstAdFetchStart = -1;
                }

                mPrefetchedAdList.add(nativeAd);

                mNoOfFetchedAds++;
                notifyObserversOfAdSizeChange();
                ensurePrefetchAmount();
            }
        }

        @Override
        public void onClicked(FlurryAdNative ad) {
            ErrorReporter.log("AD_CLICK");
            AnalyticsManager.sendGAEvent("ADS", "CLICK");
            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ADS,
                "FLURRY_AD_CLICKED");
        }

        @Override
        public void onShowFullscreen(FlurryAdNative ad) {
        }

        @Override
        public void onCloseFullscreen(FlurryAdNative ad) {
        }

        @Override
        public void onAppExit(FlurryAdNative ad) {
        }

        @Override
        public void onImpressionLogged(FlurryAdNative ad) {
        }

        @Override
        public void onExpanded(FlurryAdNative ad) {
        }

        @Override
        public void onCollapsed(FlurryAdNative ad) {
        }
    };

    @Override
    public synchronized void prefetchAds(Context context) {
        // Calling this again restarts the timing and state and starts one more fetch.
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
        // Holds the wall-clock time of the last failure (0 if none). It is stored in prefs, so the
        // backoff covers every fetcher instance.
        long timeSinceLastFail = PrefManager.getInstance().getPrefLong("FLURRY_AD_LAST_FAIL", 0);

        // Skip fetching while the last failure is still recent
        if (timeSinceLastFail + FLURRY_FAIL_TIMER > System.currentTimeMillis()) {
            ErrorReporter.log("FAILED < 30 seconds ago");
            Utilities.showDebugToast("No fetch ad FAILED < 30 seconds ago");
        } else {
            Context context = mContext.get();

            if (context != null) {
                ErrorReporter.logVerbose("Fetching Ad now");
                Utilities.showDebugToast("Fetching Ad now");

                FlurryAdNative nativeAd = new FlurryAdNative(context, AD_SPACE);
                nativeAd.setListener(mListener);
                mFetchingAdsList.add(nativeAd);
                nativeAd.fetchAd();
            } else {
                // A collected context counts as a failed attempt and still notifies listeners.
                notifyObserversOfAdSizeChange();
                mFetchFailCount++;
                ErrorReporter.logVerbose("Context is null, not fetching Ad");
            }
        }
    }

    private synchronized void ensurePrefetchAmount() {
        // With both limits at 1, a single success or a single failure ends the chain and marks the
        // state COMPLETE.
        if (mNoOfFetchedAds < PREFETCHED_ADS_SIZE && mFetchFailCount < MAX_FETCH_ATTEMPT) {
            fetchAd();
        } else {
            if (mNoOfFetchedAds == 0) {
                AnalyticsManager.sendGAEvent("ADS", "Fetcher completed with no ads");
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

    @Override
    public void seen() {
        // The impression event is sent only on the first call.
        if (!seen) {
            ErrorReporter.log("FETCHER_IMPRESSED");
            AnalyticsManager.sendGAEvent("ADS", "FETCHER IMPRESSED");
        }
        super.seen();
    }
}
