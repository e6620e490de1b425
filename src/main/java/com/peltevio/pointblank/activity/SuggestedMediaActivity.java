/*
 * Shows a three-column grid of photo and GIF suggestions for a question, loading more pages as the
 * user scrolls and starting over when a new query is submitted. onCreate injects the manager,
 * reads the question from the intent and requests the first page. getSuggestionFor is the one
 * request path, used by the first load, by onQuerySubmit and by onScrolledToEnd. Each response is
 * filtered and turned into SearchData on an IO thread, and its next page id is kept in
 * nextSearchPosition for the next scroll. Results are appended to the shared searchResults list,
 * so a new query must first clear that list and cancel the request in flight.
 */
package com.peltevio.pointblank.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.dagger.DaggerSceneComponent;
import com.peltevio.pointblank.dagger.SceneComponent;
import com.peltevio.pointblank.manager.SuggestedMediaManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.media.SearchData;
import com.peltevio.pointblank.model.media.SuggestedMediaRequest;
import com.peltevio.pointblank.model.v2.CursorV2;
import com.peltevio.pointblank.model.v2.MediaPgList;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SuggestedMediaActivity extends MediaSearchActivity {

    /**
     * Key under which getIntentExtra stores the question and onCreate reads it back as the first
     * query.
     */
    public static final String EXTRA_QUESTION = "STATE_QUESTION";
    public static final int COLUMN_COUNT = 3;
    /**
     * Key for the analytics screen name read by getCurrentScreen, which falls back to ASK_COMPOSE
     * when it is absent.
     */
    public static final String EXTRA_SCREEN = "EXTRA_SCREEN";
    private String currentQuery;
    /**
     * Cursor from the last response; when the server sends none it is null, and nextSearchPosition
     * is then null too.
     */
    private CursorV2 cursor;
    /**
     * Holds the latest request so it can be cancelled on a new query or on destroy; each call to
     * getSuggestionFor replaces it.
     */
    private Subscription suggestionSubscription;

    /**
     * Package-visible so the members injector can assign it; null until sceneComponent.inject runs
     * in onCreate.
     */
    SuggestedMediaManager suggestedMediaManager;

    /**
     * Builds the extras bundle for launching this screen, using the same keys that onCreate and
     * getCurrentScreen read.
     */
    public static Bundle getIntentExtra(String question, String screen) {
        Bundle saveState = new Bundle();
        saveState.putString(EXTRA_QUESTION, question);
        saveState.putString(EXTRA_SCREEN, screen);
        return saveState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before the getSuggestionFor call below, which dereferences
        // suggestedMediaManager.
        SceneComponent sceneComponent = DaggerSceneComponent.builder()
                .appComponent(PointBlankApplication.getInstance().getAppComponent())
                .build();
        sceneComponent.inject(this);

        currentQuery = getIntent().getStringExtra(EXTRA_QUESTION);
        // Three columns, matching the COLUMN_COUNT used to size thumbnails.
        searchLayoutManager.setSpanCount(3);
        emptyViewIcon.setVisibility(View.GONE);
        getSuggestionFor(currentQuery);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the subscriber callbacks from touching views after the activity is
        // gone.
        if (suggestionSubscription != null) {
            suggestionSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Starts from the first page, with scroll id 0.
     */
    private void getSuggestionFor(String query) {
        getSuggestionFor(query, 0);
    }

    private void getSuggestionFor(String query, int scrollID) {
        // loading is cleared again in both the success and the error callback.
        loading = true;
        currentQuery = query;
        SuggestedMediaRequest suggestedMediaRequest = new SuggestedMediaRequest(currentQuery, scrollID);
        suggestionSubscription = suggestedMediaManager.getSuggestedMediaFor(suggestedMediaRequest)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<MediaPgList<MediaV2>, Observable<List<SearchData>>>() {
                    @Override
                    public Observable<List<SearchData>> call(MediaPgList<MediaV2> mediaPgList) {
                        // This runs on the IO thread, so the next page id is stored before the
                        // mapped list reaches the main thread.
                        cursor = mediaPgList.getCursor();
                        nextSearchPosition = cursor != null ? cursor.getNextPageId() : null;

                        List<SearchData> searchDataList = new ArrayList<SearchData>();
                        // index counts only kept items, so placeholder colors cycle over photos
                        // and GIFs without gaps; with four colors, the fifth kept item reuses the
                        // first color.
                        int index = 0;
                        for (MediaV2 media: mediaPgList.getMedia()) {
                            // Media of any other type is dropped from the grid.
                            if (media.getType() == IMedia.Type.PHOTO ||
                                    media.getType() == IMedia.Type.GIF) {
                                SearchData data = new SearchData();
                                data.defaultUri = Uri.parse(media.getDefaultURL());
                                // Thumbnail width is one column of the screen, by integer
                                // division; for example 1080 / 3 = 360 pixels.
                                data.thumbnailUri = Uri.parse(media.getThumbnailUrlByPreferredSize(Utilities.getScreenWidth() / COLUMN_COUNT));
                                data.placeHolderColor = searchColors[index % searchColors.length];
                                data.mediaType = media.getType();
                                searchDataList.add(data);
                                index++;
                            }
                        }
                        return Observable.just(searchDataList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<List<SearchData>>() {
                            @Override
                            public void call(List<SearchData> searchDatas) {
                                loading = false;
                                // Each page is appended to earlier results rather than replacing
                                // them; onQuerySubmit clears the list before a new query.
                                searchResults.addAll(searchDatas);
                                searchAdapter.notifyDataSetChanged();

                                // The empty view is shown only when the whole accumulated list is
                                // empty, so an empty later page leaves earlier results visible.
                                emptyView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.GONE);

                                if (searchResults.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure nothing is added to the list; the error is printed
                                // and sent to ErrorReporter.
                                loading = false;
                                loadingView.setVisibility(View.GONE);
                                throwable.printStackTrace();
                                ErrorReporter.report(throwable);
                            }
                        }
                );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        searchView.setQueryHint(getString(R.string.search));
        // Passing false fills the box without submitting it, so restoring the query does not
        // trigger onQuerySubmit and a second fetch.
        searchView.setQuery(currentQuery, false);
        return result;
    }

    @Override
    protected AskQuestionParcelableModel.MediaSource getCurrentMediaSource() {
        return AskQuestionParcelableModel.MediaSource.MEDIA_SEARCH;
    }

    @Override
    protected void onSearchItemClicked(int index, SearchData searchData) {

    }

    @Override
    protected boolean onQueryChange(String query) {
        return false;
    }

    @Override
    protected boolean onQuerySubmit(String query) {
        AnalyticsMap.sendUserSearchedForMedia(query);

        Utilities.hideKeyboard(this);
        // Clearing the list and cancelling the old request before the new one keeps results for
        // the previous query from being appended to the new list.
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        if (suggestionSubscription != null) {
            suggestionSubscription.unsubscribe();
        }
        getSuggestionFor(query);

        return true;
    }

    @Override
    protected void onScrolledToEnd() {
        // Continues the current query from the page id saved from the last response.
        getSuggestionFor(currentQuery, Integer.parseInt(nextSearchPosition));
    }

    @Override
    public String getCurrentScreen() {
        // Falls back to ASK_COMPOSE when the launching intent supplied no screen.
        return getIntent().getExtras().getString(EXTRA_SCREEN, "ASK_COMPOSE");
    }
}
