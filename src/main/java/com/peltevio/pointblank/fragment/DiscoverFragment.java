/*
 * Shows recommended topics in a pull-to-refresh list and keeps each topic's following flag in step
 * with topicManager. A fetch starts from pull-to-refresh, or from onResumeAndVisible when the list
 * is empty or a sticky RefreshDiscoverEvent is waiting. refreshData stores the single live
 * subscription, and every entry point cancels it first, so an older response cannot overwrite a
 * newer one. onResume and onFragmentSelected only restamp follow flags on topics already loaded,
 * with no network call. Errors raised by the adapter are passed to the host's Listener, if one is
 * set.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.MainPagerAdapter;
import com.peltevio.pointblank.event.RefreshDiscoverEvent;
import com.peltevio.pointblank.event.context.UpdateFabContext;
import com.peltevio.pointblank.manager.TopicManager;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.adapter.DiscoverAdapter;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DiscoverFragment extends AbstractPointBlankFragment implements MainPagerAdapter.PagerFragmentListener {

    /**
     * Created in onCreate rather than onCreateView, so loaded topics survive the view being
     * rebuilt.
     */
    protected DiscoverAdapter adapter;

    @Bind(R.id.recyclerView) RecyclerView recyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;

    @Bind(R.id.swipeRefreshLayout) SwipeRefreshLayout srLayout;

    private Listener listener;

    @Inject TopicManager topicManager;

    /**
     * The in-flight recommended-topics request, or null when none is running. Refresh, resume and
     * onDestroyView all unsubscribe it, so its result is not delivered to a view that is gone.
     */
    private Subscription recommendedTopicsSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DiscoverAdapter(getActivity());
        adapter.setListener(new DiscoverAdapter.Listener() {
            @Override
            public void onError(@NonNull String errorMessage) {
                // The host may not have set a listener yet; in that case the error is dropped.
                if (listener != null)
                    listener.onError(errorMessage);
            }
        });
        topicManager = PointBlankApplication.getInstance().getAppComponent().getTopicManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        ButterKnife.bind(this, rootView);

        setRecyclerViewLayoutManager();
        recyclerView.setAdapter(adapter);

        // add listener for SwipeRefreshLayout
        srLayout.setColorSchemeResources(Utilities.loadingColors);
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancel any running fetch before starting a new one, so two responses cannot race
                // to set the adapter data.
                if (recommendedTopicsSubscription != null) {
                    recommendedTopicsSubscription.unsubscribe();
                    recommendedTopicsSubscription = null;
                }
                refreshData();
            }
        });

        topicManager = PointBlankApplication.getInstance().getAppComponent().getTopicManager();

        return rootView;
    }

    /**
     * On the first call there is no layout manager, so a LinearLayoutManager is created and the
     * list starts at position 0. On later calls the existing manager is kept and the list returns
     * to its first fully visible item, e.g. 7 if rows 7 onward fill the screen.
     */
    public void setRecyclerViewLayoutManager() {

        int scrollPosition = 0;

        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.discover);
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        // Clears any spinner left over from a fetch that is cancelled just below before it
        // finished.
        srLayout.setRefreshing(false);
        if (recommendedTopicsSubscription != null) {
            recommendedTopicsSubscription.unsubscribe();
            recommendedTopicsSubscription = null;
        }
        RefreshDiscoverEvent refreshEvent = EventBus.getDefault().getStickyEvent(RefreshDiscoverEvent.class);
        // Fetch only when nothing is loaded yet or another screen left a sticky refresh request;
        // otherwise the cached list is kept.
        if (!adapter.hasData() || refreshEvent != null) {
            refreshData();
        }
        // Asks the host to switch the floating action button to its ask-question mode while this
        // page is visible.
        EventBus.getDefault().post(new UpdateFabContext(UpdateFabContext.FabContext.ASK_QUESTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    @Override
    public void onDestroyView() {
        if (recommendedTopicsSubscription != null) {
            recommendedTopicsSubscription.unsubscribe();
            recommendedTopicsSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onFragmentSelected() {
        updateData();
    }

    /**
     * Restamps every loaded topic's following flag from topicManager, then redraws the whole list.
     * For example, a topic followed on another screen shows as followed when the user comes back.
     * Does nothing when no data is loaded.
     */
    private void updateData() {
        ErrorReporter.report("Update topic data");
        if (adapter != null && adapter.hasData()) {
            for (Topic topic : adapter.getData().getData()) {
                if (topicManager.isFollowingTopic(topic.getID())) {
                    topic.setIsFollowing(true);
                } else {
                    topic.setIsFollowing(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void toTop() {
        recyclerView.scrollToPosition(0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void refreshData() {
        recommendedTopicsSubscription = ReactiveAPIService.getInstance().fetchRecommendedTopics().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<PgList<Topic>>() {

                    @Override
                    public void onNext(PgList<Topic> data) {
                        srLayout.setRefreshing(false);
                        adapter.setData(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The spinner is stopped on both success and failure, so a finished
                        // request never leaves it spinning.
                        srLayout.setRefreshing(false);
                        adapter.setData(null);
                    }
                });

        // Removing the sticky event consumes the refresh request, so the next onResumeAndVisible
        // does not fetch again unless a new event is posted.
        EventBus.getDefault().removeStickyEvent(RefreshDiscoverEvent.class);
    }

    public interface Listener {
        void onError(@NonNull String errorMessage);
    }
}
