/*
 * Lists questions from either the top feed or the recent feed, chosen by a FeedType intent extra.
 * onCreate reads the type, wires pull-to-refresh and an empty-state view to a paging adapter, and
 * loads the first page through refreshData. Later pages are fetched by the adapter's fetchPage.
 * Both paths pass each page through AbsToQuestionFeedFunc, which drops every item that is not a
 * QuestionFeedElt. Tapping a question opens its answers list.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.FeedWrapper;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.network.WrappedPageAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.TopicActivity;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;

import java.util.ArrayList;

import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class SingleFeedActivity extends AbstractPointBlankActivity{
    /**
     * Key for the FeedType extra, written by getLaunchIntent and read in onCreate.
     */
    public static final String EXTRA_FEEDTYPE = "EXTRA_FEEDTYPE";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.LayoutManager layoutManager;
    private SingleFeedAdapter adapter;
    /**
     * Decides the title, the analytics name and which API call refreshData makes. For any type
     * other than the two question feeds, refreshData fetches nothing and the title comes from the
     * superclass.
     */
    private FeedType feedType;

    public static Intent getLaunchIntent(Context context, FeedType feedType) {
        Intent intent = new Intent(context, SingleFeedActivity.class);
        intent.putExtra(EXTRA_FEEDTYPE, feedType);

        return intent;
    }

    @Override
    protected String getActionBarTitle() {
        final String title;
        switch (feedType) {
            case TOP_QUESTIONS:
                title = getString(R.string.trending);
                break;
            case RECENT_QUESTIONS:
                title = getString(R.string.recent);
                break;
            default:
                title = super.getActionBarTitle();
        }
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so feedType is already set if the superclass asks for the
        // title or screen name during its own setup.
        feedType = (FeedType) getIntent().getSerializableExtra(EXTRA_FEEDTYPE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(Utilities.loadingColors);
        // The adapter is told a refresh is starting before a new first-page fetch begins.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.emptyDataOnRefresh();
                refreshData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        final int spacePx = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        recyclerView.addItemDecoration(new BottomSpaceDec(spacePx));

        adapter = new SingleFeedAdapter(this);
        adapter.setOnItemClickedListener(itemClickedListener);

        recyclerView.setAdapter(adapter);

        // Adapter callbacks: the end of a refresh stops the spinner, and empty or notEmpty show or
        // hide the empty-state view.
        adapter.setListener(new PgListAdapter.PgListAdapterListener() {
            @Override
            public void refreshFinished() {
                swipeRefreshLayout.setRefreshing(false);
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

    /**
     * Records the tap for analytics, then opens the answers list for the tapped question.
     */
    private TopicActivity.TopicQuestionAdapter.OnItemClickedListener itemClickedListener = new TopicActivity.TopicQuestionAdapter.OnItemClickedListener(){
        @Override
        public void onItemClicked(QuestionFeedElt question) {
            AnalyticsMap.sendQuestionTapped(question.getQuestion());
            startActivity(AnswersListActivity.getLaunchIntent(SingleFeedActivity.this, question.getQuestion(), false, false));
        }
    };

    @Override
    public String getCurrentScreen() {
        final String feedEventName;
        // Recent questions report as NEW. Any other type reports UNKNOWN with the enum constant's
        // name appended inside the parentheses.
        switch (feedType) {
            case TOP_QUESTIONS:
                feedEventName = "TOP_QUESTIONS";
                break;
            case RECENT_QUESTIONS:
                feedEventName = "NEW";
                break;
            default:
                feedEventName = "UNKNOWN(SingleFeedActivity#feedType#" + feedType.name() + ")";
        }

        return feedEventName;
    }

    private void refreshData(){
        // subscribeOn puts the request on a new thread, while observeOn moves the flatMap and the
        // adapter's subscriber to the main thread. Here the question filtering therefore runs on
        // the main thread, unlike in fetchPage, where it runs before observeOn.
        switch (feedType){
            case TOP_QUESTIONS:
                ReactiveAPIService.getInstance()
                        .fetchTop(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .flatMap(new AbsToQuestionFeedFunc())
                        .subscribe(adapter.getSubscriber());
                break;
            case RECENT_QUESTIONS:
                ReactiveAPIService.getInstance()
                        .fetchDiscover(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .flatMap(new AbsToQuestionFeedFunc())
                        .subscribe(adapter.getSubscriber());
                break;
        }
    }

    /**
     * Reuses the topic question adapter with FeedWrapper as its page type, overriding only how a
     * follow-up page is loaded.
     */
    static class SingleFeedAdapter extends TopicActivity.TopicQuestionAdapter{

        public SingleFeedAdapter(Context context) {
            super(context, FeedWrapper.class);
        }

        /**
         * Builds a page manager from pageUrl and the adapter's mPgWrapper, filters the page down
         * to questions, and then switches to the main thread. The page reaches the same subscriber
         * that received the first page.
         */
        @Override
        protected void fetchPage(String pageUrl) {
            WrappedPageAPIService.WrappedPageApiManager<AbsFeedElt> apiManager =
                    WrappedPageAPIService.getInstance().createWrappedPageApiManager(pageUrl, mPgWrapper);

            apiManager.getPage()
                    .flatMap(new AbsToQuestionFeedFunc())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getSubscriber());
        }
    }

    private Func1<PgList<AbsFeedElt>, Observable<PgList<QuestionFeedElt>>> AbsToQuestionFeedMap;

    // Keeps only the question items of a feed page, carrying over its cursor.
    static class AbsToQuestionFeedFunc implements
            Func1<PgList<AbsFeedElt>, Observable<PgList<QuestionFeedElt>>>{

        @Override
        public Observable<PgList<QuestionFeedElt>> call(PgList<AbsFeedElt> absPgList) {
            // The cursor is carried over, so paging continues from where the unfiltered page ended
            // even when few or no questions remain. Example: a page of three answers and two
            // questions yields a PgList holding those two questions and the original cursor.
            PgList<QuestionFeedElt> qPgList = new PgList<>();
            if(absPgList != null){
                qPgList.cursor = absPgList.getCursor();

            }
            // A fresh list is used, so the result never shares the input page's list.
            qPgList.setData(new ArrayList<QuestionFeedElt>());

            for(AbsFeedElt absFeedElt : absPgList.getData()){
                if(absFeedElt instanceof QuestionFeedElt){
                    qPgList.getData().add((QuestionFeedElt)absFeedElt);
                }
            }

            return Observable.just(qPgList);
        }
    }

    /**
     * Sort orders paired with lowercase string forms; enumOf is the reverse lookup.
     */
    public enum Sort {
        RECENT("recent"),
        LIKES("likes"),
        BEST("best");

        final String value;

        Sort(final String value){
            this.value = value;
        }

        public String getValue(){
            return value;
        }

        /**
         * Linear, case-sensitive search over the three constants. Any other string returns null,
         * for example "Recent", and so does null, because equals(null) is false for each value.
         */
        public static Sort enumOf(final String value){
            for(Sort enm: values()){
                if(enm.value.equals(value)){
                    return enm;
                }
            }

            return null;
        }
    }
}
