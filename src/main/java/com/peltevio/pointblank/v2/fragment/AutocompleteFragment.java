/*
 * Base fragment for search screens that turns query text into debounced backend requests and
 * manages the loading spinners and empty view around them. Query changes update currentQuery and
 * schedule refreshData after a pause, while submits call it at once. refreshData lets only one
 * request run at a time through autoCompleteInFlight, and autocompleteSuccess restarts the request
 * when the query changed while it ran. Subclasses supply the list adapter and the observable that
 * loads the data.
 */
package com.peltevio.pointblank.v2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.SearchPagerAdapter;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.util.Utilities;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public abstract class AutocompleteFragment extends AbstractPointBlankFragment implements SearchPagerAdapter.SearchListener {

    /**
     * Debounce delay in milliseconds for postDelayed.
     */
    private static final long TIMEOUT = 500;

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @Bind(R.id.autocomplete_rv)
    RecyclerView recyclerView;

    @Bind(R.id.autocomplete_srl)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.empty_srl)
    SwipeRefreshLayout emptySRL;

    /**
     * Created in onCreate on the calling thread's looper, so onQueryChanged must not run before
     * onCreate.
     */
    private Handler handler;
    /**
     * Starts empty, so refreshData shows the empty view until a query arrives.
     */
    private String currentQuery = "";
    /**
     * Query text the running request started with, compared against currentQuery when the request
     * succeeds.
     */
    private String textInFlight;
    private boolean autoCompleteInFlight = false;
    private Subscription autocompleteSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_autocomplete, container, false);
        ButterKnife.bind(this, v);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                recyclerView.requestFocus();
                Utilities.hideKeyboard(getActivity());
            }
        });

        this.swipeRefreshLayout.setColorSchemeResources(Utilities.loadingColors);

        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        this.emptySRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new Handler();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops callbacks from touching this view's widgets, and clearing the flag
        // lets the next view start a request.
        if (autocompleteSubscription != null) autocompleteSubscription.unsubscribe();
        autoCompleteInFlight = false;
    }

    public String getCurrentQuery() {
        return currentQuery;
    }

    public boolean getAutoCompleteInFlight() {
        return autoCompleteInFlight;
    }

    @Override
    public void onQueryChanged(String query) {
        // Repeating the same text does not reschedule the refresh.
        if (!query.equals(currentQuery)) {
            this.currentQuery = query;
            // Debounce: only refresh once typing pauses
            handler.removeCallbacks(queryRunnable);
            handler.postDelayed(queryRunnable, TIMEOUT);
        }
    }

    @Override
    public void onQuerySubmitted(String query) {
        // Submitting bypasses both the debounce and the equality check.
        this.currentQuery = query;
        refreshData();
    }

    protected void refreshData() {
        // An empty query shows the empty view without a request; while a request is running,
        // further calls are dropped and the success handler catches up with the latest text.
        if (getCurrentQuery().isEmpty()) {
            dataEmpty();
        } else if (!autoCompleteInFlight) {
            this.autoCompleteInFlight = true;
            this.textInFlight = getCurrentQuery();
            autocomplete(getCurrentQuery());
        }
    }

    protected void autocomplete(String query) {
        // The null checks allow this to run when the views are not bound.
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
        if (emptySRL != null) emptySRL.setRefreshing(true);
        autocompleteSubscription = fetchData(query)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        autocompleteFailed();
                    }

                    @Override
                    public void onNext(Object o) {
                        autocompleteSuccess();
                    }
                });
    }

    protected void autocompleteSuccess() {
        swipeRefreshLayout.setRefreshing(false);
        emptySRL.setRefreshing(false);
        // Re-run if the query changed while the request was in flight
        if (textInFlight == null || textInFlight.equals(getCurrentQuery()) || getCurrentQuery().isEmpty()) {
            autoCompleteInFlight = false;
        } else {
            this.textInFlight = getCurrentQuery();
            autocomplete(textInFlight);
        }
    }

    /**
     * A failure releases the flag without retrying, even if the query changed meanwhile.
     */
    protected void autocompleteFailed() {
        swipeRefreshLayout.setRefreshing(false);
        emptySRL.setRefreshing(false);
        autoCompleteInFlight = false;
    }

    /**
     * Called while the view is created, to attach the list's adapter.
     */
    abstract RecyclerView.Adapter getAdapter();

    /**
     * The returned observable is subscribed in autocomplete on a new thread; a subclass may also
     * subscribe to it itself.
     */
    abstract Observable fetchData(String query);

    void showEmpty() {
        // isAdded guards the use of getActivity and resources after the fragment detaches.
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.no_search_results, Toast.LENGTH_SHORT).show();
            emptySRL.setVisibility(View.VISIBLE);
        }
    }

    void hideEmpty() {
        if (emptySRL != null) emptySRL.setVisibility(View.GONE);
    }

    void dataEmpty() {
        if (emptySRL != null) emptySRL.setVisibility(View.VISIBLE);
    }

    /**
     * Fires TIMEOUT after the last distinct query change, and the isAdded check skips the refresh
     * once the fragment has left its activity.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                refreshData();
            }
        }
    };
}
