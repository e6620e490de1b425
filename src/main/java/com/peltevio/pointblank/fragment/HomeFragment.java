/*
 * Shows the home feed in a RecyclerView backed by FeedAdapter, fetching pages through
 * ReactiveAPIService and keeping the last fetch that delivered data as a cached observable. On
 * each visit, refreshData does one of three things: it replays that cache, fetches straight into
 * the adapter, or, once the cache is older than REFRESH_INTERVAL, fetches in the background and
 * shows a load-posts button if the newest first item differs. loadNewPosts then feeds that held
 * result to the adapter. The adapter switches between a list SwipeRefreshLayout and an empty-state
 * one through empty/notEmpty, and refreshFinished stops both spinners.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.adapter.FeedAdapter;
import com.peltevio.pointblank.adapter.MainPagerAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.enums.HomeFeedType;
import com.peltevio.pointblank.event.SwitchTabEvent;
import com.peltevio.pointblank.event.context.UpdateFabContext;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.CarouselFeedElt;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;
import com.peltevio.pointblank.view.decoration.TopSpaceFirstDec;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;
import org.greenrobot.eventbus.EventBus;
import rx.android.schedulers.AndroidSchedulers;

public class HomeFragment extends AbstractPointBlankFragment implements MainPagerAdapter.PagerFragmentListener,
        PgListAdapter.PgListAdapterListener {
    protected FeedAdapter adapter;
    
    protected LinearLayoutManager layoutManager;

    protected SwipeRefreshLayout swipeRefreshLayout;
    // used to refresh when there's an empty list
    protected SwipeRefreshLayout emptySwipeLayout;

    @Bind(R.id.feedRecyclerView)
    RecyclerView recyclerView;

    /**
     * Fetch whose page filled the adapter. It is set in subscribeAdapterAndSave only when a
     * non-empty page arrives, and it is replayed into an empty adapter while still fresh.
     */
    private Observable<PgList<AbsFeedElt>> cachedObs;
    /**
     * Fetch result held back while the load-posts button is visible; resetNewPosts clears it.
     */
    private Observable<PgList<AbsFeedElt>> newPostsObs;
    private Subscription newPostsCheckSubscription;
    /**
     * Time in milliseconds of the last fetch result, compared against REFRESH_INTERVAL. It is
     * written whenever cachedObs is, so it is non-null whenever the cache exists.
     */
    private Long lastFetched;
    /**
     * 300000 ms, i.e. five minutes, is how long a cached fetch counts as fresh.
     */
    public final static long REFRESH_INTERVAL = 300000;
    @Bind(R.id.loadPosts_button)
    Button loadPostsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View rootView = inflater.inflate(R.layout.fragment_home, container, false);
    	// Binding must come first, because setRecyclerViewLayoutManager and initView use
    	// recyclerView and loadPostsButton.
    	ButterKnife.bind(this, rootView);
        
        setRecyclerViewLayoutManager();
        
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending new-posts check so its onNext cannot reach loadPostsButton after
        // unbind has set it to null.
        if (newPostsCheckSubscription != null) {
            newPostsCheckSubscription.unsubscribe();
            newPostsCheckSubscription = null;
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onFragmentSelected both refresh recommended topics under the same
        // experiment flag.
        if (ExperimentManager.getInstance().shouldShowRecommendedTopics()) {
            adapter.refreshRecommendedTopics();
        }
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();

        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Feeds tab Viewed", 20);

        // A non-forced refresh lets a fresh cache be reused instead of fetching again.
        refreshData(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActionBarTitle());
        
        PointBlankApplication.getInstance().getTracker(PointBlankApplication.TrackerName.APP_TRACKER)
                .setScreenName(getClass().getSimpleName());

        // Extras are reinitialised when the list has nothing yet or is still loading.
        if (adapter.isEmpty() || adapter.isLoading()) {
            adapter.initExtras();

        }

        EventBus.getDefault().post(new UpdateFabContext(UpdateFabContext.FabContext.ASK_QUESTION));
    }

    @Override
    public void onFragmentSelected() {
        if (ExperimentManager.getInstance().shouldShowRecommendedTopics()) {
            adapter.refreshRecommendedTopics();
        }
    }

    public void initView(View rootView) {
        if (ExperimentManager.getInstance().showMultipleFeeds()) {
            rootView.findViewById(R.id.button_container).setVisibility(View.VISIBLE);
        }

        // callback telling the adapter the next position to load from
        adapter = new FeedAdapter(getActivity(), FeedType.FEED_EVERYTHING, new FeedAdapter.VisiblePositionCallback() {
            @Override
            public int getNextVisiblePosition() {
                // findLastVisibleItemPosition returns -1 (NO_POSITION) when no item is visible, so
                // the adapter is told position 0 in that case.
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                return lastVisibleItem + 1;
            }
        }, true);
        adapter.setListener(this);
        adapter.setFeedType(FeedType.FEED_EVERYTHING);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        recyclerView.addItemDecoration(new BottomSpaceDec(spacing));
        recyclerView.addItemDecoration(new TopSpaceFirstDec(spacing));

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(Utilities.loadingColors);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list gesture clears the adapter before the forced fetch; the empty-state
                // gesture below has nothing to clear.
                adapter.emptyDataOnRefresh();
                refreshData(true);
            }
        });
        emptySwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.emptySwipeRefreshLayout);
        emptySwipeLayout.setColorSchemeResources(Utilities.loadingColors);
        emptySwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
            }
        });

        rootView.findViewById(R.id.explore_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SwitchTabEvent(12));
            }
        });
        
        adapter.initExtras();
    }

    @OnClick(R.id.find_friends_button)
    void onFindFriendsClicked() { ((AbstractPointBlankActivity) getActivity()).launchFindFriends(null); }


    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.feed);
    }

    public void refreshData(boolean forceRefresh) {
        if(forceRefresh){
            // A forced refresh resets the extras and hides any pending load-posts button before
            // fetching.
            adapter.initExtras();
            resetNewPosts();
        }

        // old is true only when a cache exists and its fetch is more than REFRESH_INTERVAL ago.
        // For example, with lastFetched = 1000000, old becomes true once the clock passes 1300000.
        boolean old = ( (cachedObs != null) && ((lastFetched + REFRESH_INTERVAL) < System.currentTimeMillis() ));

        // With a fresh cache and no forced refresh, no network call is made. The cache is replayed
        // only into an empty adapter, so a list that is already shown is not duplicated.
        if(cachedObs != null && !old && !forceRefresh){
            // only subscribe if we don't have data
            if (adapter.getData().isEmpty()) {
                cachedObs
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(adapter.getSubscriber());
            }
        	return;
        }else{
            // cache() makes the request run once and replays its result to every later subscriber.
            // That lets the same obs be kept as newPostsObs or cachedObs and subscribed to again
            // without fetching twice.
            final Observable<PgList<AbsFeedElt>> obs = ReactiveAPIService.getInstance().fetchFeed(HomeFeedType.values())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread()).flatMap(new Func1<PgList<AbsFeedElt>, Observable<PgList<AbsFeedElt>>>() {
                        @Override
                        public Observable<PgList<AbsFeedElt>> call(PgList<AbsFeedElt> absFeedEltPgList) {
                            return Observable.just(absFeedEltPgList);
                        }
                    }).cache();
            // This stale-cache path still fills an empty adapter from the old cache. The new fetch
            // is only compared with the list and never written into it directly.
            if(old && !forceRefresh && cachedObs != null){
                if(adapter.getData() == null || adapter.getData().size() == 0){
                    cachedObs
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(adapter.getSubscriber());
                }

                //verify if we should show new stuff button
                newPostsCheckSubscription = obs
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PgList<AbsFeedElt>>() {
                            @Override
                            public void onCompleted() {

                            }
                            @Override
                            public void onError(Throwable e) {
                                // A failed check just stops the refresh spinners; onCompleted
                                // needs no action.
                                refreshFinished();
                            }
                            @Override
                            public void onNext(PgList<AbsFeedElt> absFeedEltPgList) {
                                // The timestamp updates even when no button is shown, restarting
                                // the five-minute window.
                                lastFetched = System.currentTimeMillis();
                                // The button appears only when both lists are non-empty and their
                                // first elements are not equal. For example, if a newer post now
                                // heads the fetched page, it no longer equals the adapter's first
                                // item.
                                if (absFeedEltPgList != null && !absFeedEltPgList.getData().isEmpty() && (adapter.getData() != null && !adapter.getData().isEmpty())
                                        && !absFeedEltPgList.getData().get(0).equals(adapter.getData().get(0))) {
                                    newPostsObs = obs;
                                    loadPostsButton.setVisibility(View.VISIBLE);
                                    loadPostsButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadNewPosts();
                                            AnalyticsMap.sendTapForNewPostsTapped();
                                        }
                                    });
                                }
                            }
                        });
            }else{
                // This path covers no cache, or a forced refresh: the fetch goes straight into the
                // adapter and may become the new cache.
                subscribeAdapterAndSave(obs);
            }
        }
    }

    private void subscribeAdapterAndSave(final Observable<PgList<AbsFeedElt>> finalObs) {
        if(finalObs != null) {
            // doOnNext runs before the adapter's subscriber receives each page, so the cache and
            // extra position are updated first.
            finalObs.doOnNext(new Action1<PgList<AbsFeedElt>>() {
                @Override
                public void call(PgList<AbsFeedElt> absFeedEltPgList) {
                    if (absFeedEltPgList != null && absFeedEltPgList.getData() != null && !absFeedEltPgList.getData().isEmpty()) {
                        // A null or empty page leaves the previous cache in place, but lastFetched
                        // is still stamped.
                        cachedObs = finalObs;
                        for (int i = 0; i < absFeedEltPgList.getData().size(); i++) {
                            AbsFeedElt elt = absFeedEltPgList.getData().get(i);
                            // Later carousel matches overwrite earlier ones, so the adapter gets
                            // the index of the last carousel in the page.
                            if (elt instanceof CarouselFeedElt) {
                                adapter.setFirstExtraPos(i);
                            }
                        }
                    }
                    lastFetched = System.currentTimeMillis();
                }
            }).subscribe(adapter.getSubscriber());
        }
    }

    private void loadNewPosts() {
        // The held fetch is replayed from cache() without another request. Its reference is passed
        // on before resetNewPosts nulls newPostsObs and hides the button, and then the list
        // scrolls to the top.
        adapter.emptyDataOnRefresh();
        subscribeAdapterAndSave(newPostsObs);
        resetNewPosts();
        toTop();
    }

    private void resetNewPosts() {
        newPostsObs = null;
        loadPostsButton.setVisibility(View.GONE);
    }

    @Override
    public void refreshFinished(){
        // Either layout may be showing a spinner, so both are stopped.
        swipeRefreshLayout.setRefreshing(false);

        emptySwipeLayout.setRefreshing(false);
    }

    @Override
    public void empty() {
        emptySwipeLayout.setVisibility(View.VISIBLE);

        swipeRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void notEmpty() {
        
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        emptySwipeLayout.setVisibility(View.GONE);
    }
    
    public void setRecyclerViewLayoutManager() {
        int scrollPosition = 0; 

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // When a layout manager is already attached, the first fully visible position is kept
            // so the list does not jump back to the top.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        } else {
        	layoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    public void toTop() {
        // recyclerView is null after unbind in onDestroyView, so the scroll is skipped then.
        if(recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
