/*
 * Lists recommended user profiles with a toggle on each row and keeps the checked profiles in one
 * shared set, mSelected. Two modes share the code. In onboarding mode, checking only records the
 * choice and tells the owner the new count, and followSelected later sends one follow request per
 * chosen profile. In find-friends mode, each toggle follows or unfollows at once, and tapping a
 * row opens that profile. Binding resets the toggle from mSelected before attaching its listener,
 * so recycled rows show the set's state without sending requests. selectAll and deselectAll change
 * the whole set and rebind every row.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.RecommendationsWrapper;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.ProfilePhotoView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.Set;
import java.util.TreeSet;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RecUsersAdapter extends DefaultPgListAdapter<ProfileV2>{


    public interface SelectedCountListener {
        public void onSelected(int count);
    }

    /**
     * Optional; only the second constructor sets it, and every count update checks it for null.
     */
    SelectedCountListener mListener;
    Context mContext;
    boolean mFindFriendsMode = false;
    /**
     * Set by selectAll, or when checking rows makes the set as large as the loaded data; cleared
     * by deselectAll, or by unchecking any row while it is set.
     */
    boolean mAllSelected;

    /**
     * A TreeSet uses the elements' compareTo both for ordering and for membership, so the profiles
     * stored here must be Comparable, and two profiles that compare equal count as one selection.
     */
    Set<IProfile> mSelected;

    public RecUsersAdapter(Context context, boolean findFriendsMode) {
        super(context, RecommendationsWrapper.class);
        mContext = context;
        this.mFindFriendsMode = findFriendsMode;
        mSelected = new TreeSet<>();
        setDirection(Direction.REVERSE);
    }

    public RecUsersAdapter(Context context, boolean findFriendsMode, SelectedCountListener listener) {
        super(context, RecommendationsWrapper.class);
        mContext = context;
        this.mFindFriendsMode = findFriendsMode;
        mListener = listener;
        mSelected = new TreeSet<>();
        setDirection(Direction.REVERSE);
    }

    /**
     * Adds every loaded profile, including those whose rows are hidden because they are already
     * followed; with 12 profiles loaded, the listener is told 12.
     */
    public void selectAll() {
        mAllSelected = true;
        for (ProfileV2 profile : getData()) {
            mSelected.add(profile);
        }

        if (mListener != null) {
            mListener.onSelected(mSelected.size());
        }

        // Rebinding makes each visible row reset its toggle from the updated set.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        mAllSelected = false;
        mSelected.clear();

        if (mListener != null) {
            mListener.onSelected(mSelected.size());
        }

        notifyDataSetChanged();
    }

    /**
     * The analytics event carries the count before any request is made; each follow is then a
     * separate subscription on its own new thread, so one failure does not stop the others.
     */
    public void followSelected() {
        AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Following recommended users", "value", mSelected.size());
        for (IProfile userID : mSelected) {
            followUser(userID);
        }
    }

    public boolean getAllSelected() {
        return mAllSelected;
    }

    public int getSelectedCount() {
        return mSelected.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View v = getInflater().inflate(R.layout.row_rec_user, parent, false);

        return new ProfileViewHolder(v);
    }

    @Override
    public void onBindContentViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProfileViewHolder) {
            ProfileViewHolder ph = (ProfileViewHolder)holder;
            ProfileV2 profile = getItemAtPosition(position);
            ph.setupProfile(mContext, profile, position);
        }
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.profile_imageView) ProfilePhotoView profileImage;
        @Bind(R.id.fullName_textView) EmojiconTextView fullnameText;
        @Bind(R.id.header_username_textView) TextView usernameText;
        @Bind(R.id.followers_tv) TextView followersText;
        @Bind(R.id.following_tv) TextView followingText;
        @Bind(R.id.posts_count_tv) TextView postsTV;
        @Bind(R.id.followers_container) RelativeLayout followersContainer;
        @Bind(R.id.following_container) RelativeLayout followingContainer;
        @Bind(R.id.followsIndicator) View followsIndicator;
        @Bind(R.id.checkbox_btn) ToggleButton checkboxBtn;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rows for profiles already followed are hidden with GONE and get no data, listeners or
         * toggle state; a null profile leaves the row as it was.
         */
        void setupProfile(final Context context, final ProfileV2 profile, int position) {
            if (profile != null) {

                if (profile.getIsFollowing()) {
                    itemView.setVisibility(View.GONE);
                }
                else {
                    itemView.setVisibility(View.VISIBLE);
                    profileImage.setProfile(profile);
                    usernameText.setText("@" + profile.getUsername());
                    fullnameText.setText(profile.getFullnameWithoutEmoji());
                    followsIndicator.setVisibility(profile.getIsFollower() ? View.VISIBLE : View.GONE);
                    followersText.setText(profile.getFollowersCount());
                    followingText.setText(profile.getFollowingCount());
                    postsTV.setText(profile.getPostsCount());

                    // 44dp is converted to pixels for the current screen density before it is set
                    // as the toggle's width.
                    if (mFindFriendsMode) {
                        checkboxBtn.setBackgroundResource(R.drawable.selector_recommended_follow);
                        ViewGroup.LayoutParams params = checkboxBtn.getLayoutParams();
                        params.width = (int)Utilities.convertDpToPixel(44, mContext);
                        checkboxBtn.setLayoutParams(params);
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In onboarding mode a tap anywhere on the row flips the toggle, which
                            // fires the checked listener attached below and so updates the
                            // selection.
                            if (mFindFriendsMode) {
                                AnalyticsManager.sendEvent(AnalyticsManager.Category.FOLLOWERS, "User Profile Viewed");
                                context.startActivity(ProfileActivity.getLaunchIntent(mContext, profile.getUserID()));

                            }
                            else {
                                checkboxBtn.setChecked(!checkboxBtn.isChecked());
                            }
                        }
                    });

                    //Set the checkbox based on the current state of the list
                    if (mSelected.contains(profile)) {
                        // The old listener is removed first because setChecked fires it when the
                        // state changes; on a recycled row, that would otherwise select, follow or
                        // unfollow a profile just because the list scrolled.
                        checkboxBtn.setOnCheckedChangeListener(null);
                        checkboxBtn.setChecked(true);
                    }
                    else {
                        checkboxBtn.setOnCheckedChangeListener(null);
                        checkboxBtn.setChecked(false);
                    }

                    // Attached only after the toggle matches the set, so it fires only for later
                    // changes, whether from the user or from the row click.
                    checkboxBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (mFindFriendsMode) {
                                checkedChangedFindFriends(isChecked, profile);
                            }
                            else {
                                checkedChangedOnboarding(isChecked, profile);
                            }
                        }
                    });
                }
            }
        }
    }

    private void followUser(final IProfile user) {
        // The request is subscribed on a new thread and its result observed on the main thread; an
        // analytics event is sent only when it completes.
        ReactiveAPIService.getInstance().followUser(user).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted() {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.FOLLOWERS, "Recommended user followed");
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(EmptyClass emptyClass) {


                    }
                });
    }

    private void unfollowUser(final IProfile user) {
        // Uses the same threading as followUser, and nothing about the result is passed back to
        // the list or the set.
        ReactiveAPIService.getInstance().unfollowUser(user).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(EmptyClass emptyClass) {

                    }
                });
    }

    private void checkedChangedOnboarding(boolean isChecked, ProfileV2 profile) {
        if (isChecked) {
            mSelected.add(profile);
            // Only the sizes are compared: with 5 profiles loaded, checking the fifth one sets
            // mAllSelected.
            if (mSelected.size() == getData().size()) {
                mAllSelected = true;
            }

            if (mListener != null) {
                mListener.onSelected(mSelected.size());
            }
        }
        else {
            mSelected.remove(profile);
            // The full rebind happens only when leaving the all-selected state; any other uncheck
            // updates the set and the count without redrawing rows.
            if (mAllSelected) {
                mAllSelected = false;
                notifyDataSetChanged();
            }

            if (mListener != null) {
                mListener.onSelected(mSelected.size());
            }
        }
    }

    /**
     * Find-friends only. Each toggle sends a request at once, and mSelected tracks the checked state.
     */
    private void checkedChangedFindFriends(boolean isChecked, ProfileV2 profile) {
        // The set changes before the request is sent, so whatever the request's outcome, a rebound
        // row shows the toggle as the user left it.
        if (isChecked) {
            mSelected.add(profile);
            followUser(profile);
        }
        else {
            mSelected.remove(profile);
            unfollowUser(profile);
        }
    }
}
