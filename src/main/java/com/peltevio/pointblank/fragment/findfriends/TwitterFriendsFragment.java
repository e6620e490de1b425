/*
 * Chooses which of two layouts to show from TwitterManager's login state: refreshView makes
 * exactly one of them visible, and it runs on every resume and after a successful login started
 * from the button.
 */
package com.peltevio.pointblank.fragment.findfriends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.manager.TwitterManager;
import com.peltevio.pointblank.util.Utilities;

/**
 * Twitter tab of find friends: asks the user to connect Twitter, or shows that it is connected.
 */
public class TwitterFriendsFragment extends AbstractPointBlankFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_twitter_friends, container, false);

        rootView.findViewById(R.id.linkTwitter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new login with its own callback, and a success refreshes the
                // layouts in place without waiting for the next resume.
                TwitterManager.getInstance().login(getActivity(), new TwitterManager.Callback() {
                    @Override
                    public void onLogin() {
                        refreshView();
                    }

                    // A cancelled login changes no state, so the prompt stays as it is.
                    @Override
                    public void onLoginCancelled() {

                    }

                    @Override
                    public void onLoginFailed() {
                        // The callback may come after the user has left this tab.
                        if (isAdded()) {
                            Utilities.showToastAtTop(getActivity(), getString(R.string.twitter_failed_to_open_please_try_again), 0);
                        }
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a login state that changed while the fragment was not resumed.
        refreshView();
    }

    private void refreshView() {
        // getView is null before onCreateView and after the view is destroyed, which a late
        // onLogin callback can hit, and returning early avoids a NullPointerException.
        if (getView() == null) {
            return;
        }
        boolean authed = TwitterManager.getInstance().isLoggedIn();
        getView().findViewById(R.id.notAuthed_layout).setVisibility(authed ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.authed_layout).setVisibility(authed ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.find_friends);
    }
}
