/*
 * Searches topics for a query and loads the results into a TopicSearchAdapter, showing the empty
 * state when none come back. Each fetchData call numbers its request, and a response is applied
 * only if it belongs to the newest request, so a slow answer to an older query can't overwrite
 * newer results. The search is cached, so the subscription here and any subscription to the
 * returned observable share one network call.
 */
package com.peltevio.pointblank.v2.fragment;

import android.support.v7.widget.RecyclerView;

import com.peltevio.pointblank.adapter.TopicSearchAdapter;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.v2.model.SearchTopicWrapper;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class TopicSearchFragment extends AutocompleteFragment {

    private TopicSearchAdapter adapter;

    /**
     * Number of the newest request; it is increased in fetchData and compared in onNext.
     */
    private int latestRequest;

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter is created once and reused, so later calls return the same instance and its
        // list survives.
        if (adapter == null) {
            adapter = new TopicSearchAdapter(getActivity(), coordinatorLayout);
        }
        return adapter;
    }

    @Override
    Observable fetchData(String query) {
        // Example: typing "a" starts request 1 and then "ab" starts request 2; if the reply for
        // "a" comes in after that, 1 != 2 and it is dropped.
        final int request = ++latestRequest;
        Observable<SearchTopicWrapper> obs = ReactiveAPIService.getInstance()
                .topicAutocomplete(query, null)
                .cache();
        // The network call runs on the io scheduler, and callbacks come back on the main thread,
        // where the adapter and empty state are changed.
        obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchTopicWrapper>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the current list stays and is only redrawn.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(SearchTopicWrapper topics) {
                        if (request != latestRequest) {
                            return;
                        }
                        // A response with no data clears the list and shows the empty state.
                        if (topics.getData() == null) {
                            adapter.setTopics(null);
                            showEmpty();
                            return;
                        }
                        adapter.setTopics(topics.getData().getData());
                        // An empty result list, for example zero topics for "zzz", still goes to
                        // the adapter and then shows the empty state.
                        if (topics.getData() == null || topics.getData().getData().isEmpty()) {
                            showEmpty();
                        } else {
                            hideEmpty();
                        }
                    }
                });
        return obs;
    }

}
