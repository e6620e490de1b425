package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.FindFriendsPagerAdapter;

/**
 * Find friends by source: one tab per FindFriendsPagerAdapter page (Facebook, and contacts when
 * the phone experiment is on). The strip is hidden while there is only one tab.
 */
public class FindFriendsFragment extends AbstractPointBlankFragment {

    private ViewPager mViewPager;
    private FindFriendsPagerAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_friends, container, false);

        // The tab pages are children of this fragment, so they live and die with it.
        mAdapter = new FindFriendsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.find_friends_pager);
        mViewPager.setAdapter(mAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.find_friends_tabs);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setVisibility(mAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.find_friends);
    }
}
