/*
 * Chooses which ad source serves each kind of feed, taking the choice from ExperimentManager for
 * the feeds it knows.
 */
package com.peltevio.pointblank.manager;

import com.peltevio.pointblank.ads.AbstractNativeAdFetcher;
import com.peltevio.pointblank.ads.AdSource;
import com.peltevio.pointblank.enums.FeedType;

import java.util.Map;

public class AdManager extends AbstractManager {
	public static final String FACEBOOK_KEY = "facebook";
    public static final String FLURRY_KEY = "flurry";

    private Map<FeedType, AbstractNativeAdFetcher> adMap;

    /**
     * A null feed type yields NONE; FEED, RECENT_POSTS and NEARBY each take their source from
     * ExperimentManager, and any other feed type falls out of the switch to FACEBOOK.
     */
    public static AdSource getAdSourceFromFeedType(FeedType feedType) {
        if (feedType == null) {
            return AdSource.NONE;
        } else {
            switch (feedType) {
                case FEED:
                    return ExperimentManager.getInstance().getFeedAdSource();
                case RECENT_POSTS:
                    return ExperimentManager.getInstance().getDiscoverAdSource();
                case NEARBY:
                    return ExperimentManager.getInstance().getNearbyAdSource();
            }
        }

        return AdSource.FACEBOOK;
    }
}
