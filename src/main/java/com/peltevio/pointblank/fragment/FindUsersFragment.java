/*
 * Shows a list of recommended users with a header decoration. onCreateView builds the list, a
 * fresh adapter and the decoration, and links them so any full data change rebuilds the headers.
 * onResume loads recommendations only while the adapter is empty, feeding them straight into the
 * adapter's own subscriber. onDestroyView releases the bound view.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.FindFriendsAdapter;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.headers.decoration.HeaderDecor;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment listing recommended users
 */
public class FindUsersFragment extends AbstractPointBlankFragment {

    @Bind(R.id.recommended_rv) RecyclerView mRecyclerView;
    FindFriendsAdapter mAdapter;
    HeaderDecor mHeaderDecor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // Sent every time the view is created, so coming back to this screen from the back stack
        // counts again.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.FOLLOWERS, "Recommended users seen");
        View view = inflater.inflate(R.layout.fragment_find_users, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FindFriendsAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mHeaderDecor = new HeaderDecor(mAdapter);
        mRecyclerView.addItemDecoration(mHeaderDecor);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only full onChanged notifications refresh the cached headers; item-range
                // notifications do not reach this observer.
                mHeaderDecor.invalidateHeaders();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An adapter that already holds data is not refetched, so resuming after a successful load
        // makes no request.
        if (mAdapter.getData() == null || mAdapter.getData().isEmpty()) {
            ReactiveAPIService.getInstance().getUserRecommendations()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mAdapter.getSubscriber());
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.find_friends);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mRecyclerView. onCreateView builds a new, empty adapter, so the users are fetched
        // again on the next resume.
        ButterKnife.unbind(this);
    }
}
