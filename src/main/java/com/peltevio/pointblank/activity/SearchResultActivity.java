/*
 * A list screen that either searches posts for a query and media type, or shows a feed chosen by
 * FeedType (nearby, recent, top or hashtag search). The static launchers put the query, media type
 * or feed type into Intent extras. onCreate reads these, builds the RecyclerView with a
 * FeedAdapter and calls refreshData. refreshData picks the request and feeds its results to the
 * adapter's subscriber. Pull-to-refresh and the sort menu both empty the adapter and then call
 * refreshData again.
 */
package com.peltevio.pointblank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.FeedAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchResultActivity extends AbstractPointBlankActivity {

    public static final String EXTRA_FEEDTYPE = "EXTRA_FEEDTYPE";
    public static final String EXTRA_MEDIA = "EXTRA_MEDIA";
    public static final String EXTRA_QUERY = "EXTRA_QUERY";
    /**
     * When no feed type extra is given, a media type must be, because refreshData then calls
     * mMediaType.getValue().
     */
    private IMedia.Type mMediaType;
    private FeedType mFeedType;
    private String mSearchString;

    private RecyclerView mRecyclerView;
    private FeedAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Null until a sort is picked from the menu; null sends no sort parameter.
     */
    private Sort mSort;

    /**
     * Leaves EXTRA_FEEDTYPE unset, so mFeedType is null and refreshData takes the media-search
     * path.
     */
    public static void launchActivity(Activity activity, String query, IMedia.Type mediaType) {
        Intent i = new Intent(activity, SearchResultActivity.class);
        i.putExtra(EXTRA_QUERY, query);
        i.putExtra(EXTRA_MEDIA, mediaType);
        activity.startActivity(i);
    }

    public static void launchActivity(Activity activity, String query, FeedType feedType) {
        Intent i = new Intent(activity, SearchResultActivity.class);
        i.putExtra(EXTRA_QUERY, query);
        i.putExtra(EXTRA_FEEDTYPE, feedType);
        activity.startActivity(i);
    }

    public static void launchActivity(Activity activity, FeedType feedType) {
        Intent i = new Intent(activity, SearchResultActivity.class);
        i.putExtra(EXTRA_FEEDTYPE, feedType);
        activity.startActivity(i);
    }

    public static Intent getLaunchIntent(Context context, String query, FeedType feedType) {
        Intent i = new Intent(context, SearchResultActivity.class);
        i.putExtra(EXTRA_QUERY, query);
        i.putExtra(EXTRA_FEEDTYPE, feedType);
        return i;
    }

    public static Intent getLaunchIntent(Context context, String query, IMedia.Type mediaType) {
        Intent i = new Intent(context, SearchResultActivity.class);
        i.putExtra(EXTRA_QUERY, query);
        i.putExtra(EXTRA_MEDIA, mediaType);
        return i;
    }

    public static Intent getLaunchIntent(Context context, FeedType feedType) {
        Intent i = new Intent(context, SearchResultActivity.class);
        i.putExtra(EXTRA_FEEDTYPE, feedType);
        return i;
    }

    /**
     * A feed type takes priority. HASHTAG_SEARCH shows the query, and feed types not listed fall
     * through to the default title. Without a feed type, a non-empty query wins. For example,
     * "cats" with PHOTO gives "cats", while an empty query with PHOTO gives the photos string.
     */
    @Override
    protected String getActionBarTitle() {
        if (mFeedType != null) {
            switch (mFeedType) {
                case NEARBY:
                    return getString(R.string.nearby_posts);
                case RECENT_POSTS:
                    return getString(R.string.recent_posts);
                case TOP_POSTS:
                    return getString(R.string.top_posts);
                case HASHTAG_SEARCH:
                    return mSearchString;
            }
        } else {
            if (mSearchString != null && !mSearchString.isEmpty()) {
                return mSearchString;
            } else if (mMediaType == IMedia.Type.PHOTO) {
                return getString(R.string.photos);
            } else if (mMediaType == IMedia.Type.VIDEO) {
                return getString(R.string.videos);
            }
        }
        return super.getActionBarTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so any override it calls, such as
        // getActionBarTitle, already sees them.
        mSearchString = getIntent().getStringExtra(EXTRA_QUERY);
        mMediaType = (IMedia.Type) getIntent().getSerializableExtra(EXTRA_MEDIA);
        mFeedType = (FeedType) getIntent().getSerializableExtra(EXTRA_FEEDTYPE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeResources(Utilities.loadingColors);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the adapter before fetching again, so the refreshed results replace the
                // old ones.
                mAdapter.emptyDataOnRefresh();
                refreshData();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(SearchResultActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new BottomSpaceDec(getResources().getDimensionPixelSize(R.dimen.spacing_normal)));
        // The adapter always gets FeedType.SEARCH, whatever mFeedType holds.
        mAdapter = new FeedAdapter(SearchResultActivity.this, FeedType.SEARCH, null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new PgListAdapter.PgListAdapterListener() {
            @Override
            public void refreshFinished() {
                // Stops the spinner started by the swipe gesture or by sortChanged.
                mSwipeLayout.setRefreshing(false);
            }


            @Override
            public void empty() {
                findViewById(R.id.empty).setVisibility(View.VISIBLE);
            }

            @Override
            public void notEmpty() {
                findViewById(R.id.empty).setVisibility(View.GONE);
            }
        });

        refreshData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The sort menu is shown only for hashtag search, or for media search with a real media
        // type. Returning false keeps the menu hidden otherwise.
        if (mFeedType == FeedType.HASHTAG_SEARCH || (mMediaType != null && !mMediaType.equals(IMedia.Type.NONE))) {
            getMenuInflater().inflate(R.menu.menu_search_result, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_best:
                // Each sort choice empties the list and reloads it; the item is then passed on to
                // the base class.
                sortChanged(Sort.BEST);
                break;
            case R.id.menu_sort_top:
                sortChanged(Sort.LIKES);
                break;
            case R.id.menu_sort_recent:
                sortChanged(Sort.RECENT);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getCurrentScreen() {
        return "SEARCH";
    }

    private void sortChanged(Sort newSort) {
        mSort = newSort;
        // Shows the spinner by hand, because this reload does not come from a swipe.
        mSwipeLayout.setRefreshing(true);
        mAdapter.emptyDataOnRefresh();
        refreshData();
    }

    private void refreshData() {
        String sort = null;

        if (mSort != null) {
            sort = mSort.getValue();
        }

        // A null feed type means media search with the current sort.
        if (mFeedType == null) {
            // media search query
            ReactiveAPIService.getInstance().search(mSearchString, mMediaType.getValue(), sort)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mAdapter.getSubscriber());
        } else {
            switch (mFeedType) {
                case NEARBY:
                    // The feed requests ignore mSort. The order of observeOn and subscribeOn does
                    // not change which thread each step runs on.
                    ReactiveAPIService.getInstance().fetchNearby(null)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(mAdapter.getSubscriber());

                    break;
                case RECENT_POSTS:
                    ReactiveAPIService.getInstance().fetchDiscoverPosts(null)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(mAdapter.getSubscriber());
                    break;
                case TOP_POSTS:
                    ReactiveAPIService.getInstance().fetchTopPosts(null)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(mAdapter.getSubscriber());
                    break;
                case HASHTAG_SEARCH:
                    // Hashtag search passes no media type but does use the sort.
                    ReactiveAPIService.getInstance().search(mSearchString, null, sort)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(mAdapter.getSubscriber());
                    break;
            }
        }
    }

    /**
     * Sort names mapped to the string sent as the sort parameter.
     */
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
         * Reverse lookup by exact, case-sensitive match. "likes" gives LIKES, while "Likes" or
         * null gives null.
         */
        public static Sort enumOf(String value) {
            for (Sort dt : values()) {
                if (dt.value.equals(value)) {
                    return dt;
                }
            }
            return null;
        }
    }
}
