/*
 * Holds the views of one user row in a RecyclerView list and fills them from a ProfileV2. The
 * constructor binds the child views, and the static setupView then hides the loading placeholder,
 * shows the photo, full name and username, and wires the follow toggle and the row click. Pressing
 * the toggle while not following marks the user as followed at once and sends a follow request in
 * the background, undoing the mark if the request fails. Pressing it while already following keeps
 * it checked and opens the profile, as does tapping the row.
 */
package com.peltevio.pointblank.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.view.ProfilePhotoView;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class VHUserList extends RecyclerView.ViewHolder {

    @Bind(R.id.loading_view) View loadingView;
    @Bind(R.id.ask_search_list_row_RelativeLayout) View userListView;
    @Bind(R.id.person_list_fullname_TextView) TextView fullName;
    @Bind(R.id.person_list_username_TextView) TextView username;
    @Bind(R.id.person_list_follow_button) ToggleButton followButton;
    @Bind(R.id.person_list_prof_pic_imageView) ProfilePhotoView profPic;
    private View itemView;

    public VHUserList(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // Binding runs in the constructor so the view fields are set before setupView dereferences
        // them.
        setupViewHolder();
    }

    private void setupViewHolder() {
        ButterKnife.bind(this, itemView);
    }

    /**
     * Called on each bind of a recycled holder, so each call replaces the previous toggle and
     * click listeners with ones that capture this user.
     */
    public static void setupView(final Context context,
                                 final VHUserList userListVH,
                                 final ProfileV2 user) {
        userListVH.loadingView.setVisibility(View.GONE);
        userListVH.userListView.setVisibility(View.VISIBLE);

        if (user != null) {
            userListVH.profPic.setProfile(user);
        }

        // The toggle is hidden for the signed-in user, matched by stored id or by stored username
        // ignoring case (stored "Alice" matches "alice"), and for the id "0".
        if ((user.getUserID() != null &&
                user.getUserID().equals(PrefManager.getInstance().getMyUserID())) ||
                PrefManager.getInstance().getPrefString("USERNAME", "").equalsIgnoreCase(user.getUsername())
                || "0".equals(user.getUserID())) {
            userListVH.followButton.setVisibility(View.GONE);
        } else {
            userListVH.followButton.setVisibility(View.VISIBLE);
        }
        // Clearing the pressed state first means the setChecked below, which can still reach the
        // previous binding's listener, fails that listener's isPressed test and sends no request.
        userListVH.followButton.setPressed(false);
        userListVH.fullName.setText(user.getFullnameWithoutEmoji());
        userListVH.username.setText(user.getUsername());
        userListVH.followButton.setChecked(user.getIsFollowing());
        userListVH.followButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only follow if this was an explicit user-triggered click
                if (buttonView.isPressed() && !user.getIsFollowing()) {
                    // The user is marked as followed before the request, so a later press on the
                    // same row takes the already-following branch instead of sending a second
                    // follow.
                    user.setIsFollowing(true);
                    userListVH.followButton.setChecked(true);
                    // The request runs on a new thread and its callbacks are delivered on the main
                    // thread, so onError may touch the toggle.
                    ReactiveAPIService.getInstance().followUser(user)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<EmptyClass>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Reverts both the model flag and the toggle when the follow
                                    // request fails.
                                    user.setIsFollowing(false);
                                    userListVH.followButton.setChecked(false);
                                }

                                @Override
                                public void onNext(EmptyClass emptyClass) {
                                }
                            });
                } else if (buttonView.isPressed()) {
                    user.setIsFollowing(true);
                    userListVH.followButton.setChecked(true);
                    if (user != null && !"0".equals(user.getUserID())) {
                        ProfileActivity.launchProfileActivity(context, user.getUsername());
                    }
                }

            }
        });

        // Tapping anywhere on the row opens the user's profile, except for the id "0".
        userListVH.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && !"0".equals(user.getUserID())) {
                    ProfileActivity.launchProfileActivity(context, user.getUsername());
                }
            }
        });
    }
}
