/*
 * Searches people by query and shows each result as a row with photo, name, username line and a
 * follow toggle. fetchData asks the API for autocomplete profiles, switches to the main thread and
 * pushes the list into the adapter that getAdapter created, toggling the empty state as it goes.
 * VHPerson binds one Profile per row: tapping the row opens that user's profile for a result, and
 * tapping the button sends a follow request. The adapter field is set only in getAdapter, so
 * getAdapter must run before fetchData emits.
 */
package com.peltevio.pointblank.v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.model.JSONBackedArray;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.view.ProfilePhotoView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class PeopleSearchFragment extends AutocompleteFragment {

    /**
     * Request code passed to startActivityForResult when a row opens a profile screen.
     */
    public static int REQUEST_CODE = 5347;

    private PeopleSearchAdapter adapter;

    /**
     * Shows the empty state for a null or empty result and clears the adapter's previous list.
     * Otherwise it swaps in the new list and redraws.
     */
    @Override
    Observable fetchData(String query) {
        // observeOn puts the adapter and empty-state updates below on the UI thread; this method
        // does not subscribe, so nothing is fetched until the caller subscribes to the returned
        // observable.
        return ReactiveAPIService.getInstance()
                .searchAutoComplete(query, false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<JSONBackedArray<Profile>>() {
                    @Override
                    public void call(JSONBackedArray<Profile> profiles) {
                        if (profiles == null || profiles.isEmpty()) {
                            showEmpty();
                            adapter.setProfiles(null);
                            adapter.notifyDataSetChanged();
                        } else {
                            hideEmpty();
                            adapter.setProfiles(profiles.getAsList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the current list is kept as it is and only redrawn.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    RecyclerView.Adapter getAdapter() {
        // Each call makes a fresh adapter with no list and replaces the field, so getItemCount
        // reports 0 until fetchData supplies profiles.
        adapter = new PeopleSearchAdapter(getActivity(), null);
        return adapter;
    }

    private class PeopleSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A null list means no results; getItemCount treats it as size 0.
         */
        private List<Profile> profiles;

        public PeopleSearchAdapter(Context context, List<Profile> userList) {
            this.profiles = userList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent applies the row's layout params, and attachToRoot false leaves
            // attaching the row to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_person, parent, false);
            return new VHPerson(view);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof VHPerson) {
                VHPerson vh = (VHPerson) holder;
                // Calls recycle() on the photo view when its holder leaves the screen, before the
                // holder is bound to another profile.
                vh.profPic.recycle();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VHPerson) {
                VHPerson vh = (VHPerson) holder;
                // RecyclerView only asks for positions 0 to getItemCount() - 1, so the list is
                // non-null whenever this runs.
                vh.bind(profiles.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return profiles != null ? profiles.size() : 0;
        }

        public void setProfiles (List<Profile> profiles) {
            this.profiles = profiles;
        }

    }

    public class VHPerson extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_iv) ProfilePhotoView profPic;
        @Bind(R.id.fullname_tv) TextView fullnameText;

        @Bind(R.id.followers_count_tv) TextView followersCount;
        @Bind(R.id.follow_btn) ToggleButton followButton;

        private Profile profile;

        public VHPerson(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * A null profile hides the whole row with GONE instead of showing empty fields; the
         * profile is stored for followButtonOnClick.
         */
        public void bind(@Nullable final Profile profile) {
            this.profile = profile;
            if (profile == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                // A followed user gets a checked toggle that can't be clicked, so this row can't
                // unfollow; a user who isn't followed gets an unchecked toggle that can be
                // clicked.
                boolean isFollowing = profile.getIsFollowing();
                followButton.setClickable(!isFollowing);
                followButton.setChecked(isFollowing);

                profPic.setVisibility(View.VISIBLE);
                profPic.setProfile(profile);
                fullnameText.setText(profile.getFullnameWithoutEmoji());
                // The username line is hidden at the start of every bind because holders are
                // reused; it is shown only when a username exists, and the username fills the
                // string's argument.
                followersCount.setVisibility(View.GONE);
                if (profile.getUsername() != null) {
                    followersCount.setVisibility(View.VISIBLE);
                    followersCount.setText(getString(R.string.at_symbol_followed_by_USERNAME, profile.getUsername()));
                }
                // The listener is replaced on each bind so a tap opens the profile currently in
                // this row, not one from an earlier binding.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = ProfileActivity.getLaunchIntent(getActivity(), profile.getUsername());
                        startActivityForResult(it, REQUEST_CODE);
                    }
                });
            }
        }

        /**
         * Does nothing without a bound profile or when the user is already followed. Otherwise it
         * sends the follow on a new thread, delivers the result on the main thread to a
         * DefaultSubscriber, and makes the toggle unclickable at once so more taps can't send
         * further requests.
         */
        @OnClick(R.id.follow_btn)
        void followButtonOnClick(ToggleButton view) {
            if (profile != null && !profile.getIsFollowing()) {
                ReactiveAPIService.getInstance()
                        .followUser(profile)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DefaultSubscriber());
                view.setClickable(false);
            }
        }
    }
}
