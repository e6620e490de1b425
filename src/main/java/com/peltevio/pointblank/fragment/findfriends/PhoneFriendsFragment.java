/*
 * Finds which of the user's phone contacts have profiles and lists them. Once a phone number is
 * stored, becoming resumed and visible either sends the saved contact numbers to
 * KiwiAPIManager.findFriends or, with none saved, asks ContactsManager to fetch them first, after
 * which CONTACTS_FETCHED triggers the lookup. Results arrive through update, which closes the
 * please-wait dialog and fills the adapter. Both managers are subscribed in onResume and removed
 * in onPause.
 */
package com.peltevio.pointblank.fragment.findfriends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.adapter.UserListAdapter;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.ContactsManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.JSONBackedArray;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.util.VerifyPhoneDialog;

import java.util.ArrayList;
import java.util.List;

public class PhoneFriendsFragment extends AbstractPointBlankFragment implements AbstractManager.UpdateListener{
    List<Profile> mProfiles;
    private UserListAdapter mAdapter;
    private AbsListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_friends, container, false);
        // Sets up the adapter.
        mProfiles = new ArrayList<>();
        mAdapter = new UserListAdapter(getActivity(), mProfiles, new UserListAdapter.UserListCallback() {
            @Override
            public void fetchPage() {
            }
        }, "ContactsFriendsFragment");
        // No paging is done here: the adapter is marked as having no more posts, and the whole
        // list arrives from a single lookup.
        mAdapter.noMorePosts();

        mListView = (AbsListView) rootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Profile userToLoad = mAdapter.getItem(position);
                if (userToLoad != null) {
                    ProfileActivity.launchProfileActivity(getActivity(), userToLoad.getUsername());
                }
            }
        });

        mListView.setAdapter(mAdapter);

        // Without a stored PHONE_NUMBER the unlinked layout shows; this choice is made only here,
        // at view creation.
        if (
            PrefManager.getInstance().getPrefString("PHONE_NUMBER", null) == null ) {
            rootView.findViewById(R.id.not_authed_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.authed_layout).setVisibility(View.GONE);
        }
        else {
            rootView.findViewById(R.id.not_authed_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.authed_layout).setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.linkPhone_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verification runs in a dialog on the child fragment manager under the tag
                // "dialog".
                VerifyPhoneDialog phoneDialog = new VerifyPhoneDialog();
                phoneDialog.show(getChildFragmentManager(), "dialog");

            }
        });

        return rootView;
    }

    private void refreshView(){
    }

    @Override
    public void update(UpdateEvent e, Object data) {
        switch (e) {
            case FIND_FRIENDS_PHONE_SUCCEEDED:
                showPleaseWaitDialog(false);
                initializeProfilesList(data);
                refreshView();
                break;
            case FIND_FRIENDS_PHONE_FAILED:
                showPleaseWaitDialog(false);
                break;
            case CONTACTS_FETCHED:
                // Reads the numbers back from the FRIENDS_NUMBERS preference rather than from
                // data, then requests the matching profiles.
                KiwiAPIManager.getInstance().findFriends(PrefManager.getInstance().getPrefStringList("FRIENDS_NUMBERS"));
                break;
        }
    }

    private void initializeProfilesList(Object data) {
        if (data != null) {
            // Null data keeps the previous list; otherwise data must be a JSONBackedArray of
            // profiles whose list replaces mProfiles, and an empty result shows the empty state
            // without changing the adapter.
            mProfiles = ((JSONBackedArray<Profile>) data).getAsList();
        }
        if (mProfiles != null && !mProfiles.isEmpty()) {
            getView().findViewById(R.id.emptyState_linearLayout).setVisibility(View.GONE);
            mAdapter.updateUserList(mProfiles);
        } else {
            getView().findViewById(R.id.emptyState_linearLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.find_friends);
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        // Nothing happens without a stored phone number. With one, the wait dialog opens and stays
        // up until update sees FIND_FRIENDS_PHONE_SUCCEEDED or FIND_FRIENDS_PHONE_FAILED; for
        // example, an empty saved list goes through ContactsManager first, while a list of 12
        // numbers is sent directly.
        if ( PrefManager.getInstance().getPrefString("PHONE_NUMBER", null) != null) {
            showPleaseWaitDialog(true);
            List<String> contacts = PrefManager.getInstance().getPrefStringList("FRIENDS_NUMBERS");
            if ( contacts == null || contacts.size() == 0 ) {
                // Subscribes before fetching so that CONTACTS_FETCHED reaches update.
                ContactsManager.getInstance().subscribe( this );
                ContactsManager.getInstance().fetchContacts();
            }
            else {
                KiwiAPIManager.getInstance().findFriends(contacts);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KiwiAPIManager.getInstance().subscribe(this);
        ContactsManager.getInstance().subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KiwiAPIManager.getInstance().remove(this);
        ContactsManager.getInstance().remove( this );
    }
}
