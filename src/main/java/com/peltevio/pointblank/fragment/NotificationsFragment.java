/*
 * Shows the notification feed in a RecyclerView through a NotificationsAdapter, with a list
 * refresh layout and an empty-state refresh layout that swap visibility. refreshDataIfNecessary
 * decides whether to fetch. refreshData then starts a new cached Rx request or reuses the one in
 * flight, and feeds the adapter's subscriber. mCallInFlight, mCachedNotifications and
 * shouldRefresh carry state between these calls. Push events only set shouldRefresh, so the fetch
 * waits until the view is created or the fragment becomes resumed and visible.
 */
package com.peltevio.pointblank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.adapter.NotificationsAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.event.action.ActionClearAllQuestions;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsEnum;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NotificationsFragment extends AbstractPointBlankFragment implements MainActivity.OnPushEventListener {

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;

    @Bind(R.id.emptySwipeRefreshLayout)
    SwipeRefreshLayout mEmptySwipeLayout;

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * The request code onActivityResult checks; an OK result with it removes one question
     * notification.
     */
    public static final int REQUEST_CODE_NOTIFICATION = 5071;

    /**
     * True from the moment a request is created until it emits a page or fails; while true,
     * refreshData reuses mCachedNotifications instead of starting another request.
     */
    private boolean mCallInFlight = false;
    private Observable<PgList<AbsFeedElt>> mCachedNotifications;
    /**
     * Set by push events and cleared only when a page arrives, so a failed refresh is retried by
     * the next refreshDataIfNecessary.
     */
    private boolean shouldRefresh = false;

    NotificationsAdapter notifAdapter;
    RecyclerView.ItemDecoration mSpacingDecor;
    RecyclerView.ItemDecoration mDividerDecor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        mSpacingDecor = new BottomSpaceDec(spacing);
        // The adapter is built once per fragment instance rather than per view, so its items
        // survive view recreation and can let refreshDataIfNecessary skip a fetch.
        notifAdapter = new NotificationsAdapter(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        ButterKnife.bind(this, rootView);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeResources(Utilities.loadingColors);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        mEmptySwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.emptySwipeRefreshLayout);
        mEmptySwipeLayout.setColorSchemeResources(Utilities.loadingColors);
        mEmptySwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each callback checks isAdded, isResumed and a bound mSwipeLayout, because results can
        // arrive after the view is unbound or the fragment is paused. In those cases the spinners
        // keep running until onResumeAndVisible stops them.
        notifAdapter.setListener(new PgListAdapter.PgListAdapterListener() {
            @Override
            public void refreshFinished() {
                if (isAdded() && isResumed() && mSwipeLayout != null) {
                    notifAdapter.notifyDataSetChanged();
                    mEmptySwipeLayout.setRefreshing(false);
                    mSwipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void empty() {
                if (isAdded() && isResumed() && mSwipeLayout != null) {
                    notifAdapter.notifyDataSetChanged();
                    mEmptySwipeLayout.setRefreshing(false);
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setVisibility(View.GONE);
                    mEmptySwipeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void notEmpty() {
                if (isAdded() && isResumed() && mSwipeLayout != null) {
                    notifAdapter.notifyDataSetChanged();
                    mEmptySwipeLayout.setRefreshing(false);
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setVisibility(View.VISIBLE);
                    mEmptySwipeLayout.setVisibility(View.GONE);
                }
            }
        });
        mRecyclerView.setAdapter(notifAdapter);

        rootView.findViewById(R.id.find_friends_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AbstractPointBlankActivity) getActivity()).launchFindFriends(null);
            }
        });

        refreshDataIfNecessary();
        return rootView;
    }

    @Override
    public void onPushEventBackground() {
        shouldRefresh = true;
    }

    @Override
    public boolean handlePushEventVisible() {
        shouldRefresh = true;
        return false;
    }

    private void refreshDataIfNecessary() {
        // Fetches when the adapter has no items, when Utilities.shouldFetch reports the
        // LAST_NOTIFICATIONS_FETCH key due against 300,000 (5 × 60 × 1000), when the stored
        // new-notification count is positive, or after a push. Example: 10 items held, count 0, no
        // push and shouldFetch false means no fetch.
        if (notifAdapter.getData() == null || notifAdapter.getData().isEmpty() || Utilities.shouldFetch("LAST_NOTIFICATIONS_FETCH", 5 * 60 * 1000L) ||
                PrefManager.getInstance().getPrefInt("NOTIFICATION_NEW_COUNT", 0) > 0 ||
                shouldRefresh) {
            // The spinner is turned on only after 100 ms, and only if the fragment is still added,
            // resumed and bound by then; the fetch itself starts at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (notifAdapter != null && isAdded() && isResumed() && mSwipeLayout != null) {
                        mSwipeLayout.setRefreshing(true);
                    }
                }
            }, 100);
            refreshData();
        }
    }

    private void refreshData() {
        // The loading state is set only when there is nothing to show; a list that already has
        // items goes straight to emptyDataOnRefresh.
        if (notifAdapter.getData() == null || notifAdapter.getData().isEmpty()) {
            notifAdapter.setLoading(true);
        }
        notifAdapter.emptyDataOnRefresh();
        notifAdapter.notifyDataSetChanged();

        // Reuse the pending request while a call is still in flight
        if (mCachedNotifications == null || mCallInFlight == false) {
            // cache() runs the request once and replays its result to every subscriber, so
            // refreshes during one call share a single network result, though each one subscribes
            // the adapter again.
            mCachedNotifications = ReactiveAPIService.getInstance().fetchNotificationsFeed().cache();
            mCallInFlight = true;
        }
        mCachedNotifications
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);
                        // Clearing the flag makes the next refreshData create a new request
                        // instead of replaying this failed one; shouldRefresh stays set.
                        mCallInFlight = false;
                        if (mSwipeLayout != null) {
                            mSwipeLayout.setRefreshing(false);
                            mEmptySwipeLayout.setRefreshing(false);
                        }
                    }
                }).doOnNext(new Action1<PgList<AbsFeedElt>>() {
            @Override
            public void call(PgList<AbsFeedElt> elt) {
                // A page ends the in-flight period and satisfies any pending push refresh.
                mCallInFlight = false;
                shouldRefresh = false;
            }
        }).subscribe(notifAdapter.getSubscriber());
    }

    @Subscribe
    public void onEvent(ActionClearAllQuestions event) {
        // Reached only while registered, which onResumeAndVisible does and onHidden undoes.
        notifAdapter.emptyData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        if (mSwipeLayout != null) {
            // Stops spinners left running by a load whose callback was skipped while the fragment
            // was not resumed, before deciding whether to fetch again.
            mSwipeLayout.setRefreshing(false);
        }

        if (mEmptySwipeLayout != null) {
            mEmptySwipeLayout.setRefreshing(false);
        }

        // Analytics
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Notifications tab Viewed", 20);

        PointBlankApplication.getInstance().getTracker(PointBlankApplication.TrackerName.APP_TRACKER).setScreenName(this.getClass().getSimpleName());
        PointBlankApplication.getInstance().addToScreenStack(AnalyticsEnum.NOTIFICATIONS.toString());

        refreshDataIfNecessary();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onHidden() {

        // Clear-all events sent while the fragment is hidden do not reach it.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NOTIFICATION && resultCode == Activity.RESULT_OK){
            // Stores REFRESH_QUESTIONS_ON_RESUME as true, then drops the notification for the
            // returned EXTRA_QUESTION_ID from the adapter.
            PrefManager.getInstance().setPref("REFRESH_QUESTIONS_ON_RESUME", true);
            notifAdapter.removeQuestionNotification(data.getStringExtra("EXTRA_QUESTION_ID"));
        }
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.activity);
    }
}
