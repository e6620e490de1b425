/*
 * Shows one recommended user as a row. It inflates rec_user_view into itself and binds its widgets
 * with ButterKnife. setProfile fills in the photo, name and follower count and wires the clicks.
 * Tapping the photo or name opens that user's profile. Follow sends a follow request and, when it
 * completes, relabels the button and notifies the callback. Dismiss notifies the callback first
 * and then sends a request rejecting the recommendation.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecUserView extends LinearLayout {

    @Bind(R.id.profile_iv)
    ProfilePhotoView profileImage;

    @Bind(R.id.fullname_tv)
    EmojiconTextView fullnameText;

    @Bind(R.id.followers_count_tv)
    TextView followersText;

    @Bind(R.id.follow_btn)
    TextView followBtn;

    @Bind(R.id.dismiss_btn)
    TextView dismissBtn;

    /**
     * Set on each setProfile call; followUser reads it when the follow request is made.
     */
    private DismissCallback followCallback;

    public interface DismissCallback {
        void onDismiss(View view);
        void onFollowed(View view);
    }

    public RecUserView(Context context) {
        super(context);
        init(context);
    }

    public RecUserView(Context context, IProfile profile, DismissCallback callback) {
        this(context);
        setProfile(profile, callback);
    }

    /**
     * attrs is not used; construction is the same as the one-argument constructor.
     */
    public RecUserView(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children directly, where
        // ButterKnife.bind then finds them.
        LayoutInflater.from(context).inflate(R.layout.rec_user_view, this);
        ButterKnife.bind(this);
    }

    public void setProfile(final IProfile profile, final DismissCallback callback) {
        followCallback = callback;
        // With a null profile only the callback is replaced; the views and listeners from any
        // earlier profile stay as they were.
        if (profile != null) {
            profileImage.setProfile(profile);
            // The photo and the name share one listener, so both open the same profile.
            View.OnClickListener profileOCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.launchProfileActivity(getContext(), profile.getUserID());
                }
            };
            profileImage.setOnClickListener(profileOCL);
            fullnameText.setText(profile.getFullnameWithoutEmoji());
            fullnameText.setOnClickListener(profileOCL);
            followersText.setText(getContext().getString(R.string.NUMBER_followers, profile.getFollowersCount()));

            followBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Recommended_user_followed");
                    followUser(profile);
                }
            });

            dismissBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Recommended_user_dismissed");
                    // The callback runs before the reject request is sent, so the row is removed
                    // whatever the request's outcome.
                    if(callback != null) {
                        callback.onDismiss(RecUserView.this);
                    }
                    ReactiveAPIService.getInstance().rejectRecommendation(profile.getUserID())
                            .subscribe(new DefaultSubscriber<>());
                }
            });
        }
    }

    private void followUser(IProfile profile) {
        // The callback is copied when the follow request is made, so this request reports to the
        // callback in place at that moment.
        final DismissCallback callback = followCallback;
        ReactiveAPIService.getInstance().followUser(profile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted() {
                        // The label changes only on completion; an error leaves the button as it
                        // was.
                        followBtn.setText(R.string.following_title);
                        if(callback != null) {
                            callback.onFollowed(RecUserView.this);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(EmptyClass defaultResponse) {

                    }
                });
    }

    private void unfollowUser(IProfile profile) {
        ReactiveAPIService.getInstance().unfollowUser(profile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(EmptyClass defaultResponse) {

                    }
                });
    }
}
