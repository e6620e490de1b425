/*
 * Shows a paged list of user profiles with a follow button on each, plus one extra row at the end
 * that shows a loading view and asks the callback for the next page. callInFlight limits that to
 * one request until updateUserList brings the new list, and noMorePosts removes the extra row for
 * good. The follow button is hidden on the signed-in user's own row. When a user is not yet
 * followed, a tap follows them at once and sends the request; when they are followed, a tap opens
 * their profile.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.view.ProfilePhotoView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UserListAdapter extends ArrayAdapter<Profile> {

    private final Activity context;

    /**
     * getView, getCount and getItem read this list; updateUserList replaces only this reference,
     * not the list handed to the ArrayAdapter constructor.
     */
    private List<Profile> profilesList;

    private UserListCallback callback;
    private boolean noMorePosts = false;
    /**
     * True from the moment the loading row asks for a page until updateUserList is called.
     */
    private boolean callInFlight = false;
    private String TAG = "";

    public UserListAdapter(Activity context, List<Profile> profiles, UserListCallback callback, String tag) {
        super(context, R.layout.user_item_element, profiles);
        this.context = context;

        this.profilesList = profiles;
        this.callback = callback;
        this.TAG = tag;
    }

    /**
     * Clearing callInFlight lets the loading row ask for another page the next time it is shown.
     */
    public void updateUserList(List<Profile> users) {
        this.profilesList = users;
        callInFlight = false;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_item_element, parent, false);
        }

        ProfilePhotoView recycledPhoto = (ProfilePhotoView)convertView.findViewById(R.id.person_list_prof_pic_imageView);
        // Every row, including the loading row, recycles the photo view first, since convertView
        // may be a row that last showed another profile.
        recycledPhoto.recycle();

        // The extra row past the end of the list is the loading row
        Profile user = profilesList.size() == position ? null : profilesList.get(position);

        // For example, with 3 profiles and more pages expected, getCount is 4 and position 3 gives
        // null here.
        if (user == null) {
            convertView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ask_search_list_row_RelativeLayout).setVisibility(View.GONE);

            // getView runs again for the same row on scroll or redraw, so without this flag each
            // pass would call fetchPage.
            if (callback != null && !callInFlight) {
                callInFlight = true;
                callback.fetchPage();
            }

        } else {

            convertView.findViewById(R.id.loading_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.ask_search_list_row_RelativeLayout).setVisibility(View.VISIBLE);

            TextView fullName = (TextView) convertView.findViewById(R.id.person_list_fullname_TextView);
            TextView username = (TextView) convertView.findViewById(R.id.person_list_username_TextView);

            final ToggleButton followButton = (ToggleButton) convertView.findViewById(R.id.person_list_follow_button);

            if (user != null) {
                ProfilePhotoView profPic = (ProfilePhotoView) convertView.findViewById(R.id.person_list_prof_pic_imageView);
                profPic.setProfile(user);
            }

            // The button is hidden when the row is the signed-in user, matched by user id or by
            // the stored USERNAME preference, ignoring case.
            if (user.getUserId().equals(PrefManager.getInstance().getMyUserID()) ||
                    PrefManager.getInstance().getPrefString("USERNAME", "")
                            .equalsIgnoreCase(user.getUsername())) {

                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }

            followButton.setPressed(false);


            fullName.setText(user.getFullNameWithoutEmoji());
            username.setText(user.getUsername());

            //Doing this stuff to take care of scroll recycle calls
            if (user.getIsFollowing()) {
                followButton.setChecked(true);
                followButton.setClickable(false);
                followButton.setText(context.getString(R.string.following_state).toLowerCase());
                // The tag carries the following state for the touch listener, which reads it when
                // the finger lifts.
                followButton.setTag(true);
            } else {
                followButton.setChecked(false);
                followButton.setClickable(true);
                followButton.setText(context.getString(R.string.follow).toLowerCase());
                followButton.setTag(false);
            }

            final Profile profile = user;
            // Only ACTION_UP is handled and consumed; returning true there keeps the
            // ToggleButton's own click from toggling it, so its state changes only through the
            // code below.
            followButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consumedEvent = false;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        consumedEvent = true;

                        if ((Boolean) followButton.getTag()) {
                            ProfileActivity.launchProfileActivity(context, profile.getUsername());
                        } else {
                            // The row switches to following at once. If the request fails, the
                            // profile is marked as not followed again and the rows are rebound.
                            ReactiveAPIService.getInstance().followUser(profile).subscribeOn(Schedulers.newThread()).observeOn
                                    (AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyClass>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    profile.setIsFollowing(false);
                                    // Rebinding redraws the row from the profile, which now shows
                                    // follow again.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onNext(EmptyClass e) {
                                }
                            });

                            // Results are delivered on the main thread, which is busy running this
                            // handler, so onError cannot run before these lines set the following
                            // state it undoes.
                            profile.setIsFollowing(true);
                            followButton.setChecked(true);
                            followButton.setClickable(false);
                            followButton.setText(context.getString(R.string.following_state).toLowerCase());
                            followButton.setTag(true);
                        }
                    }

                    return consumedEvent;
                }
            });

        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no rows, so it shows no loading row and never calls
        // fetchPage. Otherwise one extra row is added until noMorePosts is called; for example, 5
        // profiles give 6 rows.
        return profilesList == null || profilesList.isEmpty() ? 0 :
                noMorePosts ? profilesList.size() : profilesList.size() + 1;
    }

    @Override
    public Profile getItem(int position) {
        // Returns null for the extra loading row's position.
        return position == profilesList.size() ? null : profilesList.get(position);
    }

    public void noMorePosts() {
        noMorePosts = true;
        notifyDataSetChanged();
    }

    public interface UserListCallback {
        void fetchPage();
    }

}
