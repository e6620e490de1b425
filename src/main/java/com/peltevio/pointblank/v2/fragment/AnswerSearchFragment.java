/*
 * Search screen for answers that lists feed results in a RecyclerView and lets the user narrow
 * them to all media, videos or photos through a drop-down filter panel. The inherited query flow
 * calls fetchData, which picks a backend request from feedType and mediaType, streams its pages
 * into the FeedAdapter built by getAdapter, and returns the same observable so the parent can
 * track loading state. Filter taps set mediaType, collapse the panel and restart the query through
 * applyFilter, while the adapter's empty and notEmpty callbacks switch the parent's empty view.
 */
package com.peltevio.pointblank.v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.FeedAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.decoration.BottomSpaceSkipFirstDec;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public class AnswerSearchFragment extends AutocompleteFragment {

    @Bind(R.id.selector_header_tv)
    TextView selectorHeader;

    @Bind(R.id.selector_header_iv)
    ImageView selectorHeaderIV;

    @Bind(R.id.top_container)
    View topContainer;

    @Bind(R.id.filter_container)
    View filterContainer;

    @Bind(R.id.everything_button)
    View everythingButton;

    @Bind(R.id.videos_button)
    View videosButton;

    @Bind(R.id.photos_button)
    View photosButton;

    /**
     * Null selects the plain query search in fetchData; a non-null value switches to one of the
     * fixed feed requests.
     */
    private FeedType feedType;
    /**
     * NONE stands for the "everything" choice and is handled by the default branches of openFilter
     * and closeFilter.
     */
    private IMedia.Type mediaType = IMedia.Type.NONE;
    /**
     * Assigned in getAdapter, which onCreateView calls, so fetchData and applyFilter rely on the
     * view having been created.
     */
    private FeedAdapter adapter;

    /**
     * When null, fetchData passes a null sort to the search request.
     */
    private Sort sort;
    public enum Sort {
        RECENT("recent"),
        LIKES("likes"),
        BEST("best");

        final String value;

        Sort(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Linear lookup by wire string that returns null when nothing matches, e.g.
         * enumOf("oldest") gives null, and a null argument also gives null because equals is
         * called on each constant's value.
         */
        public static Sort enumOf(String value) {
            for (Sort sort : Sort.values()) {
                if (sort.value.equals(value)) {
                    return sort;
                }
            }
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflates this screen's own layout and binds it here without calling the parent
        // onCreateView, so the parent's list, refresh and empty-view setup is repeated below.
        View v = inflater.inflate(R.layout.fragment_answer_search, container, false);
        ButterKnife.bind(this, v);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll pulls focus into the list and dismisses the soft keyboard.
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

        // Pulling on the empty view retries the query just as the list's pull-to-refresh does.
        this.emptySRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        recyclerView.addItemDecoration(new BottomSpaceSkipFirstDec(spacing));

        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header toggles the panel by its current visibility, so the open or closed
                // state is kept only in the view.
                if (filterContainer.getVisibility() == View.VISIBLE) {
                    closeFilter();
                } else {
                    openFilter();
                }
            }
        });

        // Tapping the panel background closes it without changing mediaType.
        filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFilter();
            }
        });

        everythingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mediaType is set first so closeFilter labels the header with the new choice and
                // applyFilter reloads with it.
                mediaType = IMedia.Type.NONE;
                closeFilter();
                applyFilter();
            }
        });

        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaType = IMedia.Type.VIDEO;
                closeFilter();
                applyFilter();
            }
        });

        photosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaType = IMedia.Type.PHOTO;
                closeFilter();
                applyFilter();
            }
        });

        // The starting label matches the default NONE media type.
        selectorHeader.setText(R.string.all);

        return v;
    }

    /**
     * Shows the panel with only the two choices not in effect; with mediaType VIDEO, for example,
     * photos and everything stay visible and videos is hidden, and the caret flips to point up.
     */
    private void openFilter() {
        // Hide the option that is currently selected
        switch (mediaType) {
            case VIDEO:
                videosButton.setVisibility(View.GONE);
                photosButton.setVisibility(View.VISIBLE);
                everythingButton.setVisibility(View.VISIBLE);
                break;
            case PHOTO:
                photosButton.setVisibility(View.GONE);
                videosButton.setVisibility(View.VISIBLE);
                everythingButton.setVisibility(View.VISIBLE);
                break;
            // NONE lands here, hiding the everything button.
            default:
                everythingButton.setVisibility(View.GONE);
                photosButton.setVisibility(View.VISIBLE);
                videosButton.setVisibility(View.VISIBLE);
                break;
        }
        selectorHeaderIV.setImageDrawable(getResources().getDrawable(R.drawable.icn_caret_up_list));
        filterContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the panel, turns the caret back down and relabels the header from mediaType, so
     * callers must set mediaType beforehand.
     */
    private void closeFilter() {
        selectorHeaderIV.setImageDrawable(getResources().getDrawable(R.drawable.icn_caret_down_list));
        switch (mediaType) {
            case VIDEO:
                selectorHeader.setText(getText(R.string.videos));
                break;
            case PHOTO:
                selectorHeader.setText(getText(R.string.photos));
                break;
            default:
                selectorHeader.setText(getText(R.string.all));
                break;
        }

        filterContainer.setVisibility(View.GONE);
    }

    private void applyFilter() {
        adapter.emptyDataOnRefresh();
        // refreshData starts a request only for a non-empty query when none is already in flight.
        refreshData();
    }

    @Override
    RecyclerView.Adapter getAdapter() {
        // Each call replaces the adapter field, so fetchData feeds whichever adapter was built
        // last.
        adapter = new FeedAdapter(getActivity(), FeedType.SEARCH, null);
        adapter.setListener(new PgListAdapter.PgListAdapterListener() {
            @Override
            public void refreshFinished() {}

            @Override
            public void empty() {
                // The adapter's empty and non-empty signals drive the parent's empty view;
                // showEmpty also shows a toast.
                showEmpty();
            }

            @Override
            public void notEmpty() {
                hideEmpty();
            }
        });
        return adapter;
    }

    @Override
    Observable fetchData(String query) {
        adapter.emptyDataOnRefresh();

        // Sends the sort's wire string, or null when no sort is set.
        String sort = this.sort != null ? this.sort.getValue() : null;
        // The empty observable is the fallback when feedType matches no case below, so it
        // completes without items.
        Observable<PgList<AbsFeedElt>> obs = Observable.empty();

        // With no fixed feed, searches the current query filtered by the selected media type.
        if (feedType == null) {
            obs = ReactiveAPIService.getInstance().search(getCurrentQuery(),
                    mediaType.getValue(), sort);
        } else {
            switch (feedType) {
                case TOP_POSTS:
                    obs = ReactiveAPIService.getInstance().fetchTopPosts(null).cache();
                    break;
                case RECENT_POSTS:
                    obs = ReactiveAPIService.getInstance().fetchDiscoverPosts(null).cache();
                    break;
                case NEARBY:
                    obs = ReactiveAPIService.getInstance().fetchNearby(null).cache();
                    break;
                // Hashtag search passes null in place of the media filter.
                case HASHTAG_SEARCH:
                    obs = ReactiveAPIService.getInstance().search(getCurrentQuery(), null,
                            sort).cache();
                    break;
            }
        }

        // Streams results into the adapter's subscriber on a new thread and delivers them on the
        // main thread; for the fixed feeds, cache() lets this subscription and the caller's share
        // one underlying result.
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter.getSubscriber());

        return obs;
    }
}
