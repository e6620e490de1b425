package com.peltevio.pointblank.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.EditProfileActivity;
import com.peltevio.pointblank.activity.GalleryActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.activity.SeeAllPhotosActivity;
import com.peltevio.pointblank.adapter.ProfileAdapter;
import com.peltevio.pointblank.event.action.ActionPostDeleted;
import com.peltevio.pointblank.event.action.ActionProfileRefresh;
import com.peltevio.pointblank.event.context.UpdateFabContext;
import com.peltevio.pointblank.model.interfaces.ICoverPhoto;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.user.ProfileWrapper;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsEnum;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.decoration.BottomSpaceSkipFirstDec;
import com.headers.decoration.HeaderDecor;
import com.d.a.HeaderTouchListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The profile tab of MainActivity: the signed-in user's own profile ("me") with its posts,
 * questions and counts. It is ProfileActivity without the collapsing app bar: the adapter's header
 * row shows the cover photo instead, and the activity's toolbar and menu stay MainActivity's.
 */
public class ProfileFragment extends AbstractPointBlankFragment
        implements ProfileAdapter.OnMediaClickedListener, ProfileAdapter.OnSeeAllPhotosClickedListener {

    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_SHOW_COVER_PHOTO = "ARG_SHOW_COVER_PHOTO";
    /**
     * Request codes keep the edit-profile, see-all-photos and gallery results apart, as in
     * ProfileActivity.
     */
    private static final int EDIT_PROFILE_REQ_CODE = 9707;
    private static final int MEDIA_GALLERY_REQ_CODE = 3691;
    /**
     * GalleryActivity finishes with this result code once a media post was deleted in it.
     */
    private static final int RESULT_MEDIA_DELETED = 1001;

    ProfileAdapter mAdapter;
    HeaderDecor mHeaderDecor;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View mLoadingView;
    IProfile mProfile;
    String mUserID;
    boolean mShowCoverPhoto;

    /**
     * The arguments survive the pager restoring the fragment. userId goes to fetchProfile as is,
     * so "me" loads the signed-in user's own profile.
     */
    public static ProfileFragment newInstance(String userId, boolean showCoverPhoto) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putBoolean(ARG_SHOW_COVER_PHOTO, showCoverPhoto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserID = getArguments().getString(ARG_USER_ID);
        mShowCoverPhoto = getArguments().getBoolean(ARG_SHOW_COVER_PHOTO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.profile_rv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mLoadingView = rootView.findViewById(R.id.loading_view);

        mSwipeRefreshLayout.setColorSchemeResources(Utilities.loadingColors);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshProfile();
            }
        });

        mAdapter = new ProfileAdapter(getActivity(), mUserID, mShowCoverPhoto, new ProfileAdapter.Callback() {
            @Override
            public void onEditClicked(IProfile profile) {
                ICoverPhoto c = profile.getCoverPhoto();
                String cURL = null;
                // offset stays 0 and cURL null when there is no cover photo.
                int offset = 0;
                if (c != null) {
                    cURL = c.getDefaultURL();
                    offset = Integer.parseInt(c.getYOffset());
                }
                startActivityForResult(EditProfileActivity.getLaunchIntent(getActivity(),
                        profile.getFullnameWithoutEmoji(), profile.getUsername(), profile.getStatus(),
                        profile.getProfilePhoto().getDefaultURL(), cURL, offset), EDIT_PROFILE_REQ_CODE);
            }

            @Override
            public void onSettingsClicked() {
                ((AbstractPointBlankActivity) getActivity()).launchSettings(null);
            }
        });
        mAdapter.setOnSeeAllPhotosPostListener(this);
        mAdapter.setOnDeleteMediaPostListener(this);

        // The posts/questions selector sticks to the top once the header row scrolls away.
        mHeaderDecor = new HeaderDecor(mAdapter);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mHeaderDecor.invalidateHeaders();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(mHeaderDecor);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        mRecyclerView.addItemDecoration(new BottomSpaceSkipFirstDec(spacing));

        HeaderTouchListener touchListener = new HeaderTouchListener(mRecyclerView, mHeaderDecor);
        touchListener.setOnHeaderClickListener(new HeaderTouchListener.OnHeaderClickListener() {
            @Override
            public boolean onHeaderClick(View view, MotionEvent e) {
                // Left half of the header shows posts, right half shows questions
                if (e.getX() < Utilities.getScreenWidth() / 2) mAdapter.switchType(ProfileAdapter.Type.POSTS);
                else mAdapter.switchType(ProfileAdapter.Type.QUESTIONS);
                mRecyclerView.smoothScrollToPosition(1);
                return true;
            }
        });
        mRecyclerView.addOnItemTouchListener(touchListener);

        refreshProfile();
        return rootView;
    }

    /**
     * Also used by pull-to-refresh and after anything that changes the profile. Paging further
     * posts or questions is left to the adapters, which load the next page as their end is bound.
     */
    public void refreshProfile() {
        ReactiveAPIService.getInstance().fetchProfile(mUserID, true)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<ProfileWrapper>() {
                    @Override
                    public void onCompleted() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list stays, so pull-to-refresh can try again.
                        mLoadingView.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ProfileWrapper profileWrapper) {
                        mLoadingView.setVisibility(View.GONE);
                        // refreshData needs a profile; without one the header keeps its loading
                        // state.
                        if (profileWrapper != null && profileWrapper.getProfile() != null) {
                            mProfile = profileWrapper.getProfile();
                            mAdapter.refreshData(profileWrapper);
                            if (getIsResumedAndVisible()) {
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActionBarTitle());
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A post deleted on another screen is dropped by loading the profile again, which also
        // brings the counts up to date.
        ActionPostDeleted event = EventBus.getDefault().getStickyEvent(ActionPostDeleted.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
            refreshProfile();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted (sticky) after the user posts, answers, asks, follows or unfollows, all of which
     * change what this profile shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ActionProfileRefresh event) {
        EventBus.getDefault().removeStickyEvent(event);
        refreshProfile();
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        // The profile tab has no ask button.
        EventBus.getDefault().post(new UpdateFabContext(UpdateFabContext.FabContext.STATUS));
        PointBlankApplication.getInstance().getTracker(PointBlankApplication.TrackerName.APP_TRACKER)
                .setScreenName(getClass().getSimpleName());
        PointBlankApplication.getInstance().addToScreenStack(AnalyticsEnum.OWN_PROFILE.toString());
    }

    /**
     * Edit profile, see-all-photos and the gallery each report a change to the profile by their
     * result; the profile is then loaded again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == EDIT_PROFILE_REQ_CODE && resultCode == Activity.RESULT_OK)
                || (requestCode == ProfileActivity.SEE_ALL_PHOTOS_REQ_CODE && resultCode == Activity.RESULT_OK)
                || (requestCode == MEDIA_GALLERY_REQ_CODE && resultCode == RESULT_MEDIA_DELETED)) {
            refreshProfile();
        }
    }

    @Override
    public String getActionBarTitle() {
        return mProfile != null ? mProfile.getDisplayName() : "";
    }

    public void toTop() {
        // mRecyclerView is null until onCreateView has run.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onSeeAllPhotosPostListener(Context context, String username) {
        startActivityForResult(SeeAllPhotosActivity.getLaunchIntent(context, username), ProfileActivity.SEE_ALL_PHOTOS_REQ_CODE);
    }

    @Override
    public void onMediaClicked(Context context, int pos, boolean noMorePosts, String scrollId, String username) {
        startActivityForResult(GalleryActivity.getLaunchIntent(
                context, pos, noMorePosts, scrollId, username), MEDIA_GALLERY_REQ_CODE);
    }
}
