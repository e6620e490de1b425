/*
 * Searches questions by query and lists them in a QuestionSearchAdapter with spacing under the
 * items. getAdapter builds the adapter and links its empty and notEmpty callbacks to the
 * fragment's empty state. fetchData resets the adapter, starts a cached search and feeds it to the
 * adapter's own subscriber on the main thread. It returns the same cached observable, so a caller
 * that subscribes shares the one request. getAdapter must run before fetchData, which uses the
 * adapter field.
 */
package com.peltevio.pointblank.v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.adapter.QuestionSearchAdapter;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public class QuestionSearchFragment extends AutocompleteFragment {

    private QuestionSearchAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        // Adds a BottomSpaceDec built from the spacing_normal dimension in pixels to the list
        // created by the parent's onCreateView.
        recyclerView.addItemDecoration(new BottomSpaceDec(spacing));
        return rootView;
    }

    @Override
    RecyclerView.Adapter getAdapter() {
        adapter = new QuestionSearchAdapter(getActivity());
        adapter.setListener(new PgListAdapter.PgListAdapterListener() {
            @Override
            public void refreshFinished() {

            }

            @Override
            public void empty() {
                // The adapter reports empty or non-empty results here, and this fragment turns
                // that into its empty-state view.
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
        // cache() runs the search once and replays its results to every subscriber: the adapter
        // subscription below and whoever subscribes to the returned observable.
        Observable<PgList<QuestionFeedElt>> obs = ReactiveAPIService.getInstance()
                .searchQuestions(query).cache();
        // The search runs on a new thread and results are delivered on the main thread, where the
        // adapter's subscriber updates the list.
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(adapter.getSubscriber());
        return obs;
    }

}
