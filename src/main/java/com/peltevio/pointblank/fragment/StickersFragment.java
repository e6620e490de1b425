/*
 * Shows stickers in a three-column grid. onCreateView inflates the layout, binds mRecyclerView
 * through ButterKnife, builds a fresh StickersAdapter and hands it any listener already stored;
 * onDestroyView releases the bindings.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ChatActivity;
import com.peltevio.pointblank.adapter.StickersAdapter;

public class StickersFragment extends AbstractPointBlankFragment {

    @Bind(R.id.rvStickers)
    RecyclerView mRecyclerView;

    StickersAdapter mAdapter;
    StickersAdapter.OnStickerClickListener mListener;

    public static StickersFragment getInstance() {

        return new StickersFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);

        // Setup butterknife.
        ButterKnife.bind(this, view);

        mAdapter = new StickersAdapter( getContext() );

        // The listener is only passed to the adapter here, so setOnStickerClickListener must be
        // called before the view is created for clicks to reach it; a null listener leaves the
        // adapter without one.
        if ( mListener != null ) {
            mAdapter.setOnStickerClickListener( mListener );
        }

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager( new GridLayoutManager( getContext(), 3 ) );

        return view;
    }

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind( this );
    }

    /**
     * Stores the activity as the click listener; ChatActivity has to be an OnStickerClickListener
     * for this assignment to compile.
     */
    public void setOnStickerClickListener( ChatActivity listener ){
        mListener = listener;
    }

}
