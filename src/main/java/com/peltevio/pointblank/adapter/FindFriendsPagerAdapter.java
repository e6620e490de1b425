/*
 * Supplies the find-friends tabs: Facebook always, plus Contacts when the phone find-friends
 * experiment is on. The experiment is read once in the constructor, so the tab count stays at 1 or
 * 2 for the adapter's life. getItem and getPageTitle both index by the same position.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.fragment.findfriends.FacebookFriendsFragment;
import com.peltevio.pointblank.fragment.findfriends.PhoneFriendsFragment;
import com.peltevio.pointblank.fragment.findfriends.TwitterFriendsFragment;
import com.peltevio.pointblank.manager.ExperimentManager;

public class FindFriendsPagerAdapter extends FragmentStatePagerAdapter {
    Context context;

    private final String[] tabtitles;

    public FindFriendsPagerAdapter(FragmentManager fm) {
        super(fm);

        if(ExperimentManager.getInstance().phoneFindFriendsEnabled()) {
            tabtitles = new String[]{
                    PointBlankApplication.getInstance().getString(R.string.facebook),
                    PointBlankApplication.getInstance().getString(R.string.contacts)
            };
        } else  {
            tabtitles = new String[]{PointBlankApplication.getInstance().getString(R.string.facebook)};
        }
    }


    @Override
    public int getCount() {
        // Tied to tabtitles, so the pager only asks for positions that have a title.
        return tabtitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        AbstractPointBlankFragment fragment;

        switch (position) {
            case 0:
                fragment = new FacebookFriendsFragment();
                break;

            case 1:
                fragment = new PhoneFriendsFragment();
                break;

            // Position 2 is never requested while getCount is at most 2, and any other position
            // yields null.
            case 2:
                fragment = new TwitterFriendsFragment();
                break;

            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position at or past getCount throws ArrayIndexOutOfBoundsException.
        return tabtitles[position];
    }
}
