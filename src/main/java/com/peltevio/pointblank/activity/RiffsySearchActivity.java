/*
 * A GIF search screen built on MediaSearchActivity. It shows trending GIFs while the query is
 * empty, and otherwise shows search results together with autocomplete suggestions. Query edits go
 * into a PublishSubject and are debounced by 300 ms before they start a search request and a
 * suggest request. Each request's Subscription is kept in a field so that a newer request, or
 * onDestroy, can cancel it. Trending and search responses are both converted by
 * mediaToSearchTransporter, which also stores the next-page token that onScrolledToEnd sends back
 * for paging. Items are appended to the inherited searchResults, and the adapter is notified when
 * a request completes.
 */
package com.peltevio.pointblank.activity;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.media.SearchData;
import com.peltevio.pointblank.network.riffsy.Media;
import com.peltevio.pointblank.network.riffsy.MediaCollection;
import com.peltevio.pointblank.network.riffsy.Response;
import com.peltevio.pointblank.network.riffsy.Result;
import com.peltevio.pointblank.network.riffsy.RiffsyApiService;
import com.peltevio.pointblank.network.riffsy.SuggestResponse;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class RiffsySearchActivity extends MediaSearchActivity {
    /**
     * Package-visible and non-final so the members injector can assign it. It must be set before
     * showTrending runs in onCreate.
     */
    RiffsyApiService riffsyApiService;

    /**
     * A PublishSubject only delivers to current subscribers, so it is subscribed in onCreate,
     * before any query change can reach it.
     */
    private PublishSubject<String> querySubject = PublishSubject.create();
    /**
     * Stays null until onCreateOptionsMenu runs, and showSuggestResults dereferences it.
     */
    private SearchView.SearchAutoComplete searchAutoComplete;

    private ArrayAdapter<String> suggestSearchAdapter;
    //for preventing autocomplete from populating multiple times.
    private Subscription searchSubscription, suggestSubscription, querySubscription, trendingSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before showTrending, which calls riffsyApiService.
        PointBlankApplication.getInstance().getRiffsyApiComponent().inject(this);

        // A null position asks for the first page of trending.
        showTrending(null);
        subscribeToQuerySubject();
    }

    @Override
    protected void onDestroy() {
        // Cancels every pending request so no callback touches the views after destruction.
        unsubscribe(querySubscription);
        unsubscribe(searchSubscription);
        unsubscribe(suggestSubscription);
        unsubscribe(trendingSubscription);
        super.onDestroy();
    }

    /**
     * Accepts null because each subscription is created only on first use; for example,
     * suggestSubscription is null until a query gets past the debounce.
     */
    private static void unsubscribe(@Nullable Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Looks up the SearchView's internal text field to style it and attach the suggestion
        // adapter. searchView is inherited and must be non-null here.
        searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.WHITE);
        searchAutoComplete.setHint(R.string.search_tenor_for_gifs);
        searchView.setOnSuggestionListener(searchViewOnSuggestionListener);

        // Starts with an empty list that showSuggestResults fills. With notify-on-change set,
        // every clear or addAll redraws the dropdown.
        suggestSearchAdapter = new ArrayAdapter<>(this, R.layout.item_autocomplete_dropdown, new ArrayList<String>());
        suggestSearchAdapter.setNotifyOnChange(true);
        // A threshold of 1 lets the dropdown appear after a single typed character.
        searchAutoComplete.setThreshold(1);
        searchAutoComplete.setAdapter(suggestSearchAdapter);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.clearFocus();
        return true;
    }

    @Override
    protected AskQuestionParcelableModel.MediaSource getCurrentMediaSource() {
        // Uses the same empty-query test as onScrolledToEnd, so the reported source matches the
        // list being shown.
        if (searchView.getQuery().length() == 0) {
            return AskQuestionParcelableModel.MediaSource.GIF_TRENDING;
        } else {
            return AskQuestionParcelableModel.MediaSource.GIF_SEARCH;
        }
    }

    @Override
    protected void onSearchItemClicked(int position, SearchData item) {
        AnalyticsMap.sendGifSelected(String.valueOf(position));
    }

    @Override
    protected boolean onQueryChange(String newText) {
        // Cancels any in-flight search or trending load before the list is cleared, so a late
        // response from the old query cannot append to the new one. The suggest request is not
        // cancelled here.
        unsubscribe(searchSubscription);
        unsubscribe(trendingSubscription);
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        searchResultView.setVisibility(View.VISIBLE);

        // Empty text reloads trending at once, with no debounce.
        if (newText.isEmpty()) {
            showTrending(null);
        } else {
            // Debounced downstream. For example, typing "c", "ca" and "cat" less than 300 ms apart
            // emits only "cat".
            querySubject.onNext(newText);
        }
        return true;
    }

    @Override
    protected boolean onQuerySubmit(String query) {
        return false;
    }

    @Override
    protected void onScrolledToEnd() {
        // searchView is null before the options menu exists, so paging is ignored until then.
        if (searchView != null) {
            // Cleared in onCompleted of the trending or search subscriber, which allows the next
            // page.
            loading = true;
            AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "LIST_PAGINATED");
            if (searchView.getQuery().length() == 0) {
                // nextSearchPosition holds the token from the most recent response.
                showTrending(nextSearchPosition);
            } else {
                showSearchResults(searchView.getQuery().toString(), nextSearchPosition);
            }
        }
    }

    /**
     * Turns a Response into SearchData items. Results with no media collection or no preferred
     * media are skipped. The thumbnail comes from the preferred media, and defaultUri is set only
     * when default media exists. The function runs before observeOn, so it does not run on the
     * main thread, yet it writes nextSearchPosition.
     */
    private Func1<Response, Observable<List<SearchData>>> mediaToSearchTransporter = new Func1<Response, Observable<List<SearchData>>>() {
        @Override
        public Observable<List<SearchData>> call(Response response) {
            List<SearchData> dataList = new ArrayList<>();
            int index = 0;
            for (Result result : response.getResults()) {
                MediaCollection mediaCollection = result.getMediaCollection();
                if (mediaCollection != null) {
                    Media bestMedia = mediaCollection.getPreferredMedia();
                    if (bestMedia != null) {
                        SearchData searchData = new SearchData();
                        searchData.thumbnailUri = bestMedia.getUri();
                        searchData.mediaType = IMedia.Type.GIF;
                        if (mediaCollection.getDefaultMedia() != null) {
                            searchData.defaultUri = mediaCollection.getDefaultMedia().getUri();
                        }
                        dataList.add(searchData);
                        //simply take the colors sequentially.
                        searchData.placeHolderColor = searchColors[index % searchColors.length];
                        index++;
                    }
                }
            }
            // store the position of the next search item
            nextSearchPosition = response.getNext();

            return Observable.just(dataList);
        }
    };

    @Override
    public String getCurrentScreen() {
        return "GIF_SEARCH_VIEW";
    }

    private void subscribeToQuerySubject() {
        // A 300 ms debounce drops intermediate keystrokes. observeOn moves the callbacks to the
        // main thread, where they touch views.
        querySubscription = querySubject
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String query) {
                        // Null position starts a search from the first page.
                        showSearchResults(query, null);
                        showSuggestResults(query);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);
                    }
                });
    }

    /**
     * Selecting or clicking a suggestion puts its text into the query without submitting. The
     * position indexes the adapter's current, filtered items.
     */
    private SearchView.OnSuggestionListener searchViewOnSuggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            searchView.setQuery(suggestSearchAdapter.getItem(position), false);
            return true;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            return onSuggestionSelect(position);
        }
    };

    private void showSuggestResults(@NonNull String query) {
        searchAutoComplete.clearListSelection();
        searchAutoComplete.refreshDrawableState();
        // Cancels the previous suggest request, so only the newest query fills the dropdown.
        if (suggestSubscription != null && !suggestSubscription.isUnsubscribed()) {
            suggestSubscription.unsubscribe();
            suggestSubscription = null;
        }
        suggestSubscription = riffsyApiService.suggest(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuggestResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }

                    @Override
                    public void onNext(SuggestResponse searchResponse) {
                        // Replaces the old suggestions, then filters them against the text now in
                        // the field, which may have changed since the request was sent.
                        suggestSearchAdapter.clear();
                        suggestSearchAdapter.addAll(searchResponse.getResults());
                        suggestSearchAdapter.getFilter().filter(searchAutoComplete.getText());
                    }
                });
    }

    private void showTrending(@Nullable String nextSearchPosition) {
        // The first argument is null and safe search is MODERATE. The previous
        // trendingSubscription is not cancelled here; onQueryChange cancels it before calling
        // this.
        trendingSubscription = riffsyApiService.trending(null, nextSearchPosition, RiffsyApiService.SafeSearch.MODERATE)
                .subscribeOn(Schedulers.io())
                .flatMap(mediaToSearchTransporter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SearchData>>() {
                    @Override
                    public void onCompleted() {
                        // The adapter is notified only on completion, so items added in onNext
                        // appear together once the request finishes.
                        loading = false;
                        searchAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        Timber.e(e);
                    }

                    @Override
                    public void onNext(List<SearchData> searchDataList) {
                        loadingView.setVisibility(View.GONE);
                        // Appends instead of replacing, so each paged result extends the list.
                        searchResults.addAll(searchDataList);
                    }
                });
    }

    //search based on current locale and country code
    private void showSearchResults(@NonNull String query, @Nullable String nextSearchPosition) {
        AnalyticsMap.sendGifSearched(query);
        // If the stored code maps to no CountryCode, null is sent in place of a country.
        final CountryCode countryCode = CountryCode.enumOf(PrefManager.getInstance().getPrefString("TEMP_COUNTRY_CODE"));
        // The language of the application's resource locale, such as "en".
        final String localeCode = PointBlankApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
        searchSubscription = riffsyApiService.search(countryCode != null ? countryCode.name() : null,
                null, localeCode, nextSearchPosition, RiffsyApiService.SafeSearch.MODERATE, query)
                .subscribeOn(Schedulers.io())
                .flatMap(mediaToSearchTransporter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SearchData>>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                        searchAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        Timber.e(e);
                    }

                    @Override
                    public void onNext(List<SearchData> searchDataList) {
                        loadingView.setVisibility(View.GONE);
                        searchResults.addAll(searchDataList);

                        // Tests the whole accumulated list, so an empty later page does not show
                        // the empty view when earlier pages had items.
                        if (searchResults.isEmpty()) {
                            //show an empty view
                            emptyView.setVisibility(View.VISIBLE);
                            searchResultView.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
