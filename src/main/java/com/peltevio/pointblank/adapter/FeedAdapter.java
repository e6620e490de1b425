/*
 * Builds a RecyclerView feed that mixes list elements with native ad rows and an optional
 * recommendation carousel at row 0. Ad rows are keyed by adapter row in adMap. getItemPosition
 * subtracts the ad and carousel rows above a row to find its list index, and
 * getVisibleContentItemCount adds those rows back. initExtras must run to set up the carousel slot
 * and start ad fetching. Each fetcher that reports ads takes a row from getNextAvailablePosition
 * and is inserted there, and the first bind of each ad starts the next fetch, so ads arrive one at
 * a time as rows are shown.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.ads.AbstractNativeAdFetcher;
import com.peltevio.pointblank.ads.AdSource;
import com.peltevio.pointblank.ads.FacebookNativeAdFetcher;
import com.peltevio.pointblank.ads.FlurryNativeAdFetcher;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.manager.AdManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.AnnouncementFeedElt;
import com.peltevio.pointblank.model.feed.CarouselFeedElt;
import com.peltevio.pointblank.model.feed.FeedWrapper;
import com.peltevio.pointblank.model.feed.PostCarouselFeedElt;
import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.feed.UserCarouselFeedElt;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.view.viewholder.VHPostFeed;
import com.peltevio.pointblank.view.CarouselView;
import com.peltevio.pointblank.view.PostCarouselView;
import com.peltevio.pointblank.view.RecTopicCarouselView;
import com.peltevio.pointblank.view.RecUsersCarouselView;
import com.peltevio.pointblank.view.RecommendCarouselView;
import com.peltevio.pointblank.view.viewholder.VHAd;
import com.peltevio.pointblank.view.viewholder.VHAnnouncementFeed;
import com.peltevio.pointblank.view.viewholder.VHCarousel;
import com.peltevio.pointblank.view.viewholder.VHQuestionFeed;
import com.peltevio.pointblank.view.viewholder.VHRecTopicCarousel;
import com.peltevio.pointblank.view.viewholder.VHRecUserCarousel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedAdapter extends HideableEltAdapter<AbsFeedElt> {
    /**
     * Minimum row gap between ad slots, read once when the class loads, so later experiment
     * changes don't affect it for the life of the process.
     */
    private final static int MIN_AD_POSITION_DIFF = ExperimentManager.getInstance().getMinAdDifference();
    /**
     * View type ids are arbitrary distinct values returned by getContentItemViewType and switched
     * on in onCreateContentViewHolder, so a new type needs a case in both.
     */
    public static final int VIEW_TYPE_POST = 2302;
    public static final int VIEW_TYPE_EMPTY = 3391;
    public static final int VIEW_TYPE_AD = 3023;
    public static final int VIEW_TYPE_USER_CAROUSEL = 5625;
    public static final int VIEW_TYPE_TOPIC_CAROUSEL = 5626;
    public static final int VIEW_TYPE_QUESTION = 6335;
    public static final int VIEW_TYPE_ANNOUNCEMENT = 4550;
    public static final int VIEW_TYPE_POST_CAROUSEL = 3833;
    /**
     * Keys are adapter row positions, not list indexes, because getItemPosition counts the keys
     * below a row to translate it. Insertion order is kept.
     */
    private final LinkedHashMap<Integer, AbstractNativeAdFetcher> adMap;
    /**
     * Chosen once from the constructor's feed type, so setFeedType changes the type handed to new
     * fetchers but not which source is used.
     */
    private final AdSource mAdSource;
    /**
     * Fetchers that are prefetching but not yet placed. A fetcher's listener places it only while
     * it is in this list, and initAdMap clears the list, so fetchers pending before a reset are
     * never placed.
     */
    private List<AbstractNativeAdFetcher> adFetchingList;
    /**
     * Row of the most recently placed ad, or -1 before any ad has been placed since the last
     * reset.
     */
    private int lastExtraPos = -1;
    private int widthDP;
    /**
     * Row of the recommendation carousel: 0 when present and -1 once hidden or turned off. It
     * starts at 0.
     */
    private int recUsersPos = 0;
    private PgList<ProfileV2> recUsers;
    private PgList<Topic> recTopic;
    private FeedType type;
    private final boolean showRecommendations;
    private final boolean showAds;
    private VisiblePositionCallback visiblePosCallback;
    Context mContext;

    public FeedAdapter(Activity app, FeedType type, VisiblePositionCallback visiblePosCallback, boolean showRecommendations) {
        super(app, FeedWrapper.class);
        this.showRecommendations = showRecommendations;
        // Ads are enabled only when a visible-position callback is given, because
        // getNextAvailablePosition needs it to choose a row.
        this.showAds = visiblePosCallback != null;
        mContext = app;
        this.widthDP = Utilities.getDPWidth(app);

        adMap = new LinkedHashMap<>();
        adFetchingList = new ArrayList<>();

        this.type = type;
        this.visiblePosCallback = visiblePosCallback;
        this.mAdSource = AdManager.getAdSourceFromFeedType(this.type);

        setDirection(Direction.REVERSE);
    }

    public FeedAdapter(Activity app, FeedType type, VisiblePositionCallback visiblePosCallback) {
        this(app, type, visiblePosCallback, false);
    }

    public FeedAdapter(Activity app, FeedType type) {
        this(app, type, null);
    }

    public void setFeedType(FeedType type) {
        this.type = type;
    }

    /**
     * Returns true only when the experiment doesn't hide recommendations, the constructor flag is
     * set, the hide interval has elapsed and the saved following count isn't above the threshold.
     * The method shares its name with the field it reads.
     */
    private boolean showRecommendations() {
        boolean show = false;
        if (!ExperimentManager.getInstance().hideRecUsersFeed() && showRecommendations) {
            long timeHidden = PrefManager.getInstance().getPrefLong("REC_USERS_LAST_HIDDEN", 0);
            // With no saved hide time the default 0 is used, so the check passes. If the carousel
            // was hidden at time T with interval I, it can show again once the current time
            // exceeds T + I.
            boolean timeCheck = ((timeHidden + ExperimentManager.getInstance().recPeopleInterval()) < System.currentTimeMillis());
            String countString = PrefManager.getInstance().getPrefString("MY_FOLLOWING_COUNT", "");
            boolean hasEnoughFollowing;
            // An empty or "0" count means too few follows. An unparsable count becomes -1, which
            // exceeds the threshold only if the threshold is below -1.
            if (countString.isEmpty() || "0".equals(countString)) {
                hasEnoughFollowing = false;
            } else {
                Long count;
                try {
                    count = Long.parseLong(countString);
                } catch (NumberFormatException e) {
                    count = -1L;
                }
                hasEnoughFollowing = count > ExperimentManager.getInstance().recPeopleFollowingThreshold();
            }
            show = timeCheck && !hasEnoughFollowing;
        }
        return show;
    }

    @Override
    public void updateData(PgList<AbsFeedElt> list) {
        super.updateData(list);
    }

    @Override
    public int getContentItemViewType(int position) {
        int viewType = VIEW_TYPE_USER_CAROUSEL;
        int pos = getItemPosition(position);

        // Compared against the raw row and not pos, because recUsersPos is a row position.
        if (position == recUsersPos) {
            if (ExperimentManager.getInstance().shouldShowRecommendedTopics()) {
                viewType = VIEW_TYPE_TOPIC_CAROUSEL;
            }
        } else if (adMap.size() > 0 && adMap.containsKey(position)) {
            viewType = VIEW_TYPE_AD;
        } else {
            AbsFeedElt element = getItemAtPosition(pos);
            if (element instanceof PostFeedElt) {
                viewType = VIEW_TYPE_POST;
            } else if (element instanceof PostCarouselFeedElt) {
                viewType = VIEW_TYPE_POST_CAROUSEL;
            } else if (element instanceof UserCarouselFeedElt) {
                viewType = VIEW_TYPE_USER_CAROUSEL;
            } else if (element instanceof QuestionFeedElt) {
                viewType = VIEW_TYPE_QUESTION;
            } else if (element instanceof AnnouncementFeedElt) {
                viewType = VIEW_TYPE_ANNOUNCEMENT;
            } else {
                viewType = VIEW_TYPE_EMPTY;
            }
        }

        return viewType;
    }

    @Override
    public int getVisibleContentItemCount(int content) {
        if (lastExtraPos != -1) {
            content += adMap.size();
        }
        if (lastExtraPos >= content) {
            --content;
        }
        if (recUsersPos != -1 && content > 0) {
            ++content;
        }

        return content;
    }

    //translate position in recyclerView to position in our list
    protected int getItemPosition(int position) {
        // Each ad key and carousel row strictly above the row shifts the index down by one.
        // Example: carousel at 0 and ads at 5 and 12 map row 13 to 13 - 2 - 1 = 10. An ad's own
        // row isn't counted for itself, but ad rows are never looked up in the list.
        int returnPosition = position;
        for (Integer integer : adMap.keySet()) {
            if (position > integer) {
                returnPosition--;
            }
        }
        if (recUsersPos != -1) {
            if (position > recUsersPos) {
                returnPosition--;
            }
        }

        return returnPosition;
    }

    /**
     * With no ads yet, only records the value so the first ad lands at least MIN_AD_POSITION_DIFF
     * after it. Otherwise each ad above firstExtraPos + MIN is moved to the next free slot from
     * there, stepping by MIN, and lastExtraPos follows the last ad moved.
     */
    public void setFirstExtraPos(int firstExtraPos) {
        if (adMap.isEmpty()) {
            lastExtraPos = firstExtraPos;
        } else {//if the first position changes, then move the ad
            int newPos = firstExtraPos + MIN_AD_POSITION_DIFF;
            // Iterates over a copy of the keys because the loop removes and adds map entries.
            // Example with MIN 5 and firstExtraPos 10: ads at 8 and 20 give newPos 15, so 8 moves
            // to 15 and newPos becomes 20. Since 20 < 20 is false, that ad stays, leaving 15 and
            // 20.
            for (Integer position : new ArrayList<>(adMap.keySet())) {
                if (position < newPos) {
                    AbstractNativeAdFetcher fetcher = adMap.remove(position);
                    while (adMap.containsKey(newPos)) newPos += MIN_AD_POSITION_DIFF;
                    lastExtraPos = newPos;
                    adMap.put(newPos, fetcher);
                    newPos += MIN_AD_POSITION_DIFF;
                }
            }
        }
    }

    /**
     * Bumps the feed-seen counter, decides the carousel slot, then resets ads. Resetting ads
     * discards any ad rows already placed.
     */
    public void initExtras() {
        updateFeedSeen();
        initRecUsers();
        initAdMap();
    }

    /**
     * Rebinds row 0 only when the carousel sits there. Binding redraws from the recTopic already
     * held, without fetching it again.
     */
    public void refreshRecommendedTopics() {
        if (recUsersPos == 0) {
            notifyItemChanged(0);
        }
    }

    private void updateFeedSeen() {
        int feedSeen = PrefManager.getInstance().getPrefInt("FEED_SEEN", 0);
        ++feedSeen;
        PrefManager.getInstance().setPref("FEED_SEEN", feedSeen);
    }

    /**
     * Uses only cached recommendations. When they are shown but the cache is null or empty,
     * recUsersPos keeps its current value.
     */
    private void initRecUsers() {
        if (!showRecommendations()) {
            recUsersPos = -1;
        } else if (ExperimentManager.getInstance().shouldShowRecommendedTopics()) {
            recTopic = ReactiveAPIService.getInstance().getCachedTopicRecommendations();
            if (recTopic != null && !recTopic.empty()) {
                recUsersPos = 0;
            }
        } else {
            recUsers = ReactiveAPIService.getInstance().getCachedUserRecommendations();
            if (recUsers != null && !recUsers.empty()) {
                recUsersPos = 0;
            }
        }
    }

    /**
     * When the ads experiment is off, existing ads are left untouched. Otherwise placed fetchers
     * have their ads destroyed, and pending ones are only dropped from the list so their later
     * callbacks are ignored.
     */
    private void initAdMap() {
        if (ExperimentManager.getInstance().adsEnabled()) {

            //clear data
            for (Integer position : adMap.keySet()) {
                AbstractNativeAdFetcher adFetcher = adMap.get(position);
                adFetcher.destroyAllAds();
            }
            adMap.clear();
            adFetchingList.clear();
            // Resetting to -1 makes the next ad use the experiment's first-ad position instead of
            // spacing from an old slot.
            lastExtraPos = -1;

            //refresh ads
            fetchAd();
        }
    }

    //picks the next ad slot, keeping ads at least MIN_AD_POSITION_DIFF apart
    private synchronized int getNextAvailablePosition() {
        // Starts from the callback's next visible row and pushes it past the spacing rule.
        // Example: with MIN 5, last ad at 12 and next visible 14, the ad goes to 17. For a first
        // ad with firstAdPosition 3 and next visible 1, it goes to 3. This needs
        // visiblePosCallback, which is set whenever fetchAd runs because showAds requires it.
        int nextPos = visiblePosCallback.getNextVisiblePosition();
        if (lastExtraPos != -1 && nextPos < lastExtraPos + MIN_AD_POSITION_DIFF) {
            nextPos = lastExtraPos + MIN_AD_POSITION_DIFF;
        } //if there hasn't been an ad give it ad position Experiment for first ad
        else if (lastExtraPos == -1 && nextPos < ExperimentManager.getInstance().firstAdPosition()) {
            nextPos = ExperimentManager.getInstance().firstAdPosition();

        }
        // Recorded here before the caller puts the fetcher in adMap, so the next call spaces from
        // this row.
        lastExtraPos = nextPos;

        return nextPos;
    }

    private void fetchAd() {
        // Ad sources other than the two handled start no fetch, so no ad row ever appears for
        // them.
        if (showAds) {
            AbstractNativeAdFetcher fetcher;
            if (mAdSource == AdSource.FACEBOOK) {
                fetcher = new FacebookNativeAdFetcher(type);
            } else if (mAdSource == AdSource.FLURRY) {
                fetcher = new FlurryNativeAdFetcher(type);
            } else {
                return;
            }

            final AbstractNativeAdFetcher finalFetcher = fetcher;
            fetcher.addListener(new AbstractNativeAdFetcher.AdNativeListener() {
                @Override
                public void onAdCountChanged(AbstractNativeAdFetcher.State state) {
                    // Places the fetcher only on its first report with ads. It is then removed
                    // from the pending list, so later count changes don't place it again.
                    if (finalFetcher.getFetchedAdsCount() > 0 && adFetchingList.contains(finalFetcher)) {
                        final int position = getNextAvailablePosition();
                        adMap.put(position, finalFetcher);
                        // Only the first ad placed since a reset reports its row to analytics,
                        // tagged by source.
                        if (adMap.size() == 1) {
                            if (mAdSource == AdSource.FACEBOOK) {
                                AnalyticsManager.sendGAEvent("FACEBOOK_ADS", "first ad position", "position", (long) position);
                            } else {
                                AnalyticsManager.sendGAEvent("ADS", "first ad position", "position", (long) position);
                            }
                        }

                        adFetchingList.remove(finalFetcher);
                        // Inserting at the ad's row shifts the rows below by one, matching the
                        // extra key that getItemPosition now counts.
                        notifyItemInserted(position);
                    }
                }
            });
            fetcher.prefetchAds(mContext);
            adFetchingList.add(fetcher);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_POST:
                View view = getInflater().inflate(R.layout.view_post_feed, parent, false);
                holder = new VHPostFeed(view);
                break;
            case VIEW_TYPE_AD:
                View pagerLayout = getInflater().inflate(R.layout.row_ad_pager, parent, false);
                holder = new VHAd(pagerLayout);
                break;
            case VIEW_TYPE_EMPTY:
                holder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                    @Override
                    public String toString() {
                        return "";
                    }
                };
                break;
            case VIEW_TYPE_POST_CAROUSEL:
                View pcw = getInflater().inflate(R.layout.row_carousel_wrapper, parent, false);
                CarouselView pCar = new PostCarouselView(mContext);
                holder = new VHCarousel(pcw, pCar);
                break;
            case VIEW_TYPE_ANNOUNCEMENT:
                View van = getInflater().inflate(R.layout.view_announcement_feed, parent, false);
                holder = new VHAnnouncementFeed(van);
                break;
            case VIEW_TYPE_USER_CAROUSEL:
                RecUsersCarouselView uCar = new RecUsersCarouselView(mContext);
                holder = new VHRecUserCarousel(uCar);
                break;
            case VIEW_TYPE_TOPIC_CAROUSEL:
                RecTopicCarouselView carouselView = new RecTopicCarouselView(mContext);
                holder = new VHRecTopicCarousel(carouselView);
                break;
            case VIEW_TYPE_QUESTION:
                View vq = getInflater().inflate(R.layout.view_question_feed, parent, false);
                holder = new VHQuestionFeed(vq);
                break;
            default:
                ErrorReporter.report(new Throwable("View type not found"));
                break;
        }
        return holder;
    }

    @Override
    public void onBindContentViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        // List index for content rows. Ad rows instead look up adMap by the raw row, since its
        // keys are rows.
        final int actualPos = getItemPosition(pos);

        if (holder instanceof VHAd) {
            VHAd postVH = (VHAd) holder;

            AbstractNativeAdFetcher fetcher = adMap.get(pos);
            // Only the first bind of an ad marks it seen and starts the next fetch, so rebinding
            // on scroll-back fetches nothing more.
            if (!fetcher.isSeen()) {
                fetcher.seen();
                fetchAd();
            }
            postVH.viewPager.setOffscreenPageLimit(1);
            postVH.viewPager.setAdapter(new AdPagerAdapter(fetcher));
            postVH.viewPager.setClipToPadding(false);
            // Side padding of one tenth of widthDP, with clipping to padding off, lets
            // neighbouring ad pages show at the edges.
            postVH.viewPager.setPadding(widthDP / 10, 0, widthDP / 10, 0);
        } else if (holder instanceof VHPostFeed) {
            final PostFeedElt element = (PostFeedElt) getItemAtPosition(actualPos);
            final VHPostFeed postVH = (VHPostFeed) holder;
            postVH.bind(mContext, element.getPost(), element.getHeader(), element.getContext(), new VHPostFeed.DeleteCallback() {
                @Override
                public void onPostDeleted(IPost post) {
                    // The bound element itself is removed, so rows added or removed since the bind
                    // don't matter.
                    FeedAdapter.this.removeItem(element);
                }
            });
            AnalyticsMap.sendPostSeen(element.getPost(), null, null);
        } else if (holder instanceof VHCarousel) {
            VHCarousel vhCarousel = (VHCarousel) holder;
            CarouselFeedElt elt = (CarouselFeedElt) getItemAtPosition(actualPos);
            // Marks the carousel seen on the server on every bind, and DefaultSubscriber receives
            // the result.
            ReactiveAPIService.getInstance().markCarouselSeen(elt.getID()).subscribe(new DefaultSubscriber());
            vhCarousel.getCarouselView().setData(elt);
        } else if (holder instanceof VHRecUserCarousel) {
            VHRecUserCarousel recHolder = (VHRecUserCarousel) holder;
            final RecUsersCarouselView view = recHolder.carouselView;

            // Recommendations are re-checked at bind time. When they no longer qualify, only the
            // content is hidden and the row stays in place.
            if (recUsers != null && !recUsers.empty() && showRecommendations()) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "recommended_user_feed_seen");
                PrefManager.getInstance().getPrefInt("FEED_SEEN", 0);
                view.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
                view.updateData(recUsers);
            } else {
                view.findViewById(R.id.content_container).setVisibility(View.GONE);
            }

            view.setHideCallback(new RecommendCarouselView.HideCallback() {
                @Override
                public void onHide() {
                    // Setting -1 removes the carousel row from the counts and index shifts, so
                    // every row moves by one. A full refresh follows, skipped while the base
                    // adapter reports loading.
                    recUsersPos = -1;
                    if (!isLoading()) {
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (holder instanceof VHRecTopicCarousel) {
            VHRecTopicCarousel recHolder = (VHRecTopicCarousel) holder;
            updateTopicCarousel(recHolder);
        } else if (holder instanceof VHQuestionFeed) {
            VHQuestionFeed vhQuestion = (VHQuestionFeed) holder;
            final QuestionFeedElt elt = (QuestionFeedElt) getItemAtPosition(actualPos);
            vhQuestion.bind(mContext, elt, new VHQuestionFeed.DeleteCallback() {
                @Override
                public void onDeleted(IQuestion question) {
                    FeedAdapter.this.removeItem(elt);
                }
            });

            AnalyticsMap analyticsMap = AnalyticsMap.forQuestionSeen(elt.getQuestion());
            AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "QUESTION_SEEN", analyticsMap.getMap());
        } else if (holder instanceof VHAnnouncementFeed) {
            VHAnnouncementFeed vhAnnouncement = (VHAnnouncementFeed) holder;
            AnnouncementFeedElt elt = (AnnouncementFeedElt) getItemAtPosition(actualPos);
            // Marks the announcement seen on the server on every bind, then draws it and logs the
            // view.
            ReactiveAPIService.getInstance().markAnnouncementSeen(elt.getAnnouncement().getAnnouncementId()).subscribe(new DefaultSubscriber());
            vhAnnouncement.bindView(mContext, elt.getAnnouncement());
            AnalyticsMap.sendAnnouncementSeen(elt.getAnnouncement().getAnnouncementId());
        }
    }

    /**
     * Mirrors the user-carousel path for topics: content is shown only with cached topics and a
     * passing recommendation check, and hiding drops the carousel row the same way.
     */
    private void updateTopicCarousel(VHRecTopicCarousel holder) {
        final RecTopicCarouselView view = holder.carouselView;

        if (recTopic != null && !recTopic.empty() && showRecommendations()) {
            AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "recommended_user_feed_seen");
            PrefManager.getInstance().getPrefInt("FEED_SEEN", 0);
            view.contentContainer.setVisibility(View.VISIBLE);
            view.updateData(recTopic);
        } else {
            view.contentContainer.setVisibility(View.GONE);
        }

        view.setHideCallback(new RecommendCarouselView.HideCallback() {
            @Override
            public void onHide() {
                recUsersPos = -1;
                if (!isLoading()) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Supplies the earliest row from which the next ad may be placed. Passing one to the
     * constructor is what enables ads.
     */
    public interface VisiblePositionCallback {
        int getNextVisiblePosition();
    }
}
