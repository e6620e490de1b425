/*
 * Lists the user's Facebook friends who have profiles and lets the user link Facebook or invite
 * friends. Linking opens a Facebook session; on login the current access token goes to
 * KiwiAPIManager.findFriends, and the result comes back through update, which fills the adapter
 * and refreshes which layouts show. The fragment subscribes to KiwiAPIManager in onResume and
 * removes itself in onPause. A stored FACEBOOK_TOKEN preference chooses between the linked and
 * unlinked layouts and starts an automatic lookup when the view is first shown.
 */
package com.peltevio.pointblank.fragment.findfriends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.adapter.UserListAdapter;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.JSONBackedArray;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

public class FacebookFriendsFragment extends AbstractPointBlankFragment implements AbstractManager.UpdateListener {

    //Set fetch time to 5 minutes. Aka 5 * 60 * 1000 milliseconds
    public static long FETCH_TIMER = 5 * 60 * 1000;

    /**
     * Survives view re-creation: a non-null list at onCreateView marks the view as rebuilt, and
     * each non-null lookup result replaces it.
     */
    List<Profile> mProfiles;
    private UserListAdapter mAdapter;
    private AbsListView mListView;
    private boolean visible = false;
    private boolean resumed = false;
    /**
     * True when onCreateView found profiles from an earlier view, which stops onResumeAndVisible
     * from starting another Facebook lookup.
     */
    private boolean fromResume = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_facebook_friends, container, false);
        if ( mProfiles == null ) {
            fromResume = false;
            mProfiles = new ArrayList<>();
        }
        else {
            fromResume = true;
        }

        // Sets up the adapter.
        mAdapter = new UserListAdapter(getActivity(), mProfiles, new UserListAdapter.UserListCallback() {
            @Override
            public void fetchPage() {
            }
        }, "FacebookFriendsFragment");
        // The adapter is told that no more pages exist, which matches the empty fetchPage
        // callback; the whole list comes from one findFriends result.
        mAdapter.noMorePosts();

        mListView = (AbsListView) rootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions whose item is null are ignored; otherwise the profile's username opens
                // ProfileActivity.
                final Profile userToLoad = mAdapter.getItem(position);
                if (userToLoad != null) {
                    ProfileActivity.launchProfileActivity(getActivity(), userToLoad.getUsername());
                }
            }
        });

        mListView.setAdapter(mAdapter);

        rootView.findViewById(R.id.linkFacebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.sendGAEvent("Social", "Attempt FB Auth", "FacebookFriendsFragment");
                openSession();
            }
        });

        rootView.findViewById(R.id.inviteFriends_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the invite-all experiment on, a Facebook session is opened and, once logged
                // in, requests go to all friends; otherwise the activity's own invite flow is
                // launched.
                if (ExperimentManager.getInstance().isFacebookInviteAllEnabled()) {
                    FacebookManager.getInstance().openSession((AbstractPointBlankActivity) getActivity(), true, new FacebookManager.LoginCallback() {
                        @Override
                        public void onLogin() {
                            AnalyticsManager.sendEvent(AnalyticsManager.Category.SOCIAL, "Inviting all friends from Facebook friends fragment");
                            FacebookManager.getInstance().sendRequestToAll((AbstractPointBlankActivity) getActivity());
                        }

                        @Override
                        public void onLoginFailed(Exception exception) {
                            Utilities.showToastAtTop(getActivity(), getString(R.string.facebook_failed_to_open_please_try_again), 0);
                        }

                        @Override
                        public void onLoginCanceled() {

                        }
                    });
                    // The button is hidden and the thanks text is shown as soon as the session
                    // request starts, before its login outcome is known.
                    rootView.findViewById(R.id.inviteFriends_button).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.inviteFriends_textView)).setText(R.string.thanks_for_inviting_friends);
                } else {
                    ((AbstractPointBlankActivity) getActivity()).launchInviteFacebookFriends();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing here pairs with remove in onPause, so FIND_FRIENDS events reach update only
        // while the fragment is resumed.
        KiwiAPIManager.getInstance().subscribe(this);
        refreshView();
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        // A lookup starts automatically only on a first view creation with a stored token; a
        // rebuilt view keeps its earlier list.
        if ( !fromResume && PrefManager.getInstance().getPrefString("FACEBOOK_TOKEN", null) != null ) {
            openSession();
        }
    }

    @Override
    public void onPause() {
        KiwiAPIManager.getInstance().remove(this);
        super.onPause();
    }

    private void openSession() {
        FacebookManager.getInstance().openSession((AbstractPointBlankActivity) getActivity(), true, new FacebookManager.LoginCallback() {
            @Override
            public void onLogin() {
                // Subscribes again before the request so that update receives the FIND_FRIENDS
                // result.
                KiwiAPIManager.getInstance().subscribe(FacebookFriendsFragment.this);
                KiwiAPIManager.getInstance().findFriends(AccessToken.getCurrentAccessToken().getToken());
                // The please-wait dialog stays up until update sees FIND_FRIENDS_SUCCEEDED or
                // FIND_FRIENDS_FAILED.
                showPleaseWaitDialog(true);
            }

            @Override
            public void onLoginFailed(Exception exception) {
                Utilities.showToastAtTop(getActivity(), getString(R.string.facebook_failed_to_open_please_try_again), 0);
            }

            @Override
            public void onLoginCanceled() {

            }
        });
    }

    private void refreshView() {
        // A stored token shows the linked layout, and the invite row hides once the saved invited
        // count is above zero; for example, a count of 3 gives GONE and 0 gives VISIBLE.
        if (PrefManager.getInstance().getPrefString("FACEBOOK_TOKEN", null) != null) {
            getView().findViewById(R.id.notAuthed_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.authed_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.inviteFriends_layout).setVisibility(
                    (PrefManager.getInstance().getPrefLong("FACEBOOK_FRIENDS_INVITED_COUNT", 0L) > 0) ? View.GONE : View.VISIBLE);
        } else {
            getView().findViewById(R.id.notAuthed_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.authed_layout).setVisibility(View.GONE);
        }

        // The experiment check runs last, so when invites are off the row stays hidden even for a
        // linked account that has invited nobody.
        if (!ExperimentManager.getInstance().inviteFacebookFriendsOn()) {
            getView().findViewById(R.id.inviteFriends_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void update(UpdateEvent e, Object data) {
        switch (e) {
            // On success the dialog closes, the list is rebuilt from data and the layouts are
            // refreshed; on failure only the dialog closes, and any other event is ignored.
            case FIND_FRIENDS_SUCCEEDED:
                showPleaseWaitDialog(false);
                initializeProfilesList(data);
                refreshView();
                break;
            case FIND_FRIENDS_FAILED:
                showPleaseWaitDialog(false);
                break;

        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.find_friends);
    }

    private void initializeProfilesList(Object data) {
        // Null data keeps the previous list; otherwise data must be a JSONBackedArray of profiles,
        // and its list replaces mProfiles.
        if (data != null) {
            mProfiles = ((JSONBackedArray<Profile>) data).getAsList();
        }
        // An empty or missing list shows the empty state and leaves the adapter's current contents
        // untouched.
        if (mProfiles != null && !mProfiles.isEmpty()) {
            getView().findViewById(R.id.emptyState_linearLayout).setVisibility(View.GONE);
            mAdapter.updateUserList(mProfiles);
        } else {
            getView().findViewById(R.id.emptyState_linearLayout).setVisibility(View.VISIBLE);
        }
    }
}
