/*
 * Builds a profile screen as a single RecyclerView list. Row 0 is a profile header, and the rows
 * after it come from whichever of two inner paged adapters, posts or public questions, is current,
 * shifted down by one. refreshData loads a ProfileWrapper into the profile fields and pushes its
 * post and question lists into the inner adapters. The inner adapters' listener calls
 * notifyDataSetChanged, so the row count and the empty spacer are recomputed from the current
 * inner count. The ProfileHeader holder reads this adapter's profile, media list and listeners
 * when it is bound, and a selector row built through the header-adapter methods shows both counts
 * and flips the current adapter through switchType.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.CreatePostActivity;
import com.peltevio.pointblank.activity.LikePostsActivity;
import com.peltevio.pointblank.activity.PendingQuestionsActivity;
import com.peltevio.pointblank.activity.SingleAskActivity;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.user.ProfileWrapper;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.SquareFrameLayoutWidth;
import com.d.a.HeaderAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PostsAdapter.PostDeletedListener, PublicQuestionsAskedAdapter.QuestionDeletedListener, HeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * getItemCount adds this for the header row. onBindViewHolder and getItemViewType shift by a
     * literal 1 for that same row, so the two values must stay equal.
     */
    static final int NUM_EXTRA_VIEWS = 1;
    /**
     * Both row types are matched in onCreateViewHolder before delegating. The inner adapters' view
     * types must therefore avoid 9999 and 9998, or their rows would be built as a header or a
     * spacer.
     */
    private static final int TYPE_PROFILE_HEADER = 9999;
    private static final int TYPE_EMPTY_SPACER = 9998;

    /**
     * Both inner adapters live as long as this adapter. mCurrentAdapter points at one of them and
     * is set from the constructor onward, and mMediaList holds the media posts last handed over by
     * refreshData, which the header reads.
     */
    PublicQuestionsAskedAdapter mQuestionsAdapter;
    PostsAdapter mPostsAdapter;
    DefaultPgListAdapter mCurrentAdapter;
    PgList<Post> mMediaList;

    private OnMediaClickedListener mMediaListener;
    private OnStatusUpdateClickedListener statusUpdateClickedListener;
    private OnSeeAllPhotosClickedListener mSeeAllPhotosListener;

    private Activity mContext;
    /**
     * Null until refreshData runs. setupProfile, setupCounts, getHeaderId and onAskClicked check
     * for null before reading it.
     */
    private IProfile mProfile;
    private ProfileWrapper mProfileWrapper;
    private String mUserID;
    private boolean mLoading;
    private Type mType;
    private Callback callback;

    private boolean mShowCoverPhoto;

    /**
     * Each inner-adapter event redraws the whole list, because both getItemCount and the spacer
     * row depend on the current inner count. For example, going from zero items to three changes
     * the row count from 2 to 4.
     */
    PgListAdapter.PgListAdapterListener mListener = new PgListAdapter.PgListAdapterListener() {
        @Override
        public void refreshFinished() {
            notifyDataSetChanged();
        }

        @Override
        public void empty() {
            notifyDataSetChanged();
        }

        @Override
        public void notEmpty() {
            notifyDataSetChanged();
        }
    };

    /**
     * onBindHeaderViewHolder gives both selector buttons this listener, so a tap on either one
     * flips to the other type rather than selecting the button that was tapped.
     */
    private View.OnClickListener mToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mType) {
                case QUESTIONS:
                    switchType(Type.POSTS);
                    break;
                case POSTS:
                    switchType(Type.QUESTIONS);
                    break;
            }
        }
    };

    public interface OnSeeAllPhotosClickedListener {
        void onSeeAllPhotosPostListener(Context context, String username);
    }

    /**
     * loadMediaContainer passes the tapped slot index, whether fewer than five media were
     * collected, the scroll id and the first post's answerer username.
     */
    public interface OnMediaClickedListener {
        void onMediaClicked(Context context, int position, boolean mTopMediaFinished, String scrollId, String name);
    }

    public interface OnStatusUpdateClickedListener {
        void onStatusUpdateClicked();
    }

    public interface DeleteListener {
        void deleteItem();
    }

    /**
     * Both inner adapters are built here from the given activity, with the posts adapter also
     * taking userID, and each one reports deletions back to this adapter. Ending with
     * switchType(POSTS) leaves mCurrentAdapter set and the posts list showing before any data
     * arrives. callback may be null, in which case the header's settings and edit taps do nothing.
     */
    public ProfileAdapter(Activity context, String userID, boolean showCoverPhoto, @Nullable Callback callback) {
        mContext = context;
        mShowCoverPhoto = showCoverPhoto;
        mQuestionsAdapter = new PublicQuestionsAskedAdapter(mContext, FeedType.QUESTIONS_ASKED);
        mQuestionsAdapter.setQuestionDeletedListener(this);

        mPostsAdapter = new PostsAdapter(mContext, userID);
        mPostsAdapter.setPostDeletedListener(this);

        mLoading = true;
        this.callback = callback;
        switchType(Type.POSTS);
    }

    @Override
    public void onPostDeleted(IPost post, int pos) {
        removePost(post, pos);
    }

    /**
     * pos goes straight to the posts adapter, so it uses that adapter's positions, not this
     * list's, which are one higher. Counts change only once a profile is loaded. A post with media
     * is also removed from mMediaList by equals and lowers the media count. The closing
     * notifyDataSetChanged redraws the header counts and the rows.
     */
    public void removePost(IPost post, int pos) {
        mPostsAdapter.removeItemAtPosition(pos);

        if (mProfile != null) {
            mProfile.decrementPostCount();

            if (post.getPostMedia() != null) {
                mMediaList.getData().remove(post);
                mProfile.decrementMediaCount();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only Post instances are handled, and any other IPost is ignored. This overload removes by
     * item instead of by position, and it does not call notifyDataSetChanged the way the
     * positional one does.
     */
    public void removePost(IPost post) {
        if (post instanceof Post) {
            mPostsAdapter.removeItem((Post) post);

            if (mProfile != null) {
                mProfile.decrementPostCount();

                if (post.getPostMedia() != null) {
                    mMediaList.getData().remove(post);
                    mProfile.decrementMediaCount();
                }
            }
        }
    }

    public void removeQuestion(IQuestion question) {

    }

    /**
     * Lowers the profile's public question count; the question rows are not touched here.
     */
    @Override
    public void onQuestionDeleted() {
        mProfile.decrementPublicQuestionCount();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSettingsClicked();
        void onEditClicked(IProfile profile);
    }

    /**
     * Stores the listener called when a media thumbnail in the header is tapped.
     */
    public void setOnDeleteMediaPostListener(OnMediaClickedListener listener) {
        mMediaListener = listener;
    }

    /**
     * The header's media count text and see-all text both call this listener without a null check,
     * so it must be set before either can be tapped.
     */
    public void setOnSeeAllPhotosPostListener(OnSeeAllPhotosClickedListener listener) {
        mSeeAllPhotosListener = listener;
    }

    public void setOnStatusUpdateClickedListener(OnStatusUpdateClickedListener listener) {
        statusUpdateClickedListener = listener;
    }

    /**
     * Questions are loaded only while the showProfilePublicQuestions experiment is on, but posts
     * are always loaded. Observable.just with no scheduler hands each list to the inner adapter's
     * subscriber synchronously inside subscribe and then completes. mMediaList is replaced last
     * and is read the next time the header binds, and this method calls no notify method itself.
     */
    public void refreshData(ProfileWrapper profileWrapper) {
        mLoading = false;

        mProfile = profileWrapper.getProfile();
        mUserID = profileWrapper.getProfile().getUserID();
        mProfileWrapper = profileWrapper;

        if (ExperimentManager.getInstance().showProfilePublicQuestions()) {
            mQuestionsAdapter.emptyDataOnRefresh();
            Observable.just(profileWrapper.getPublicQuestions()).subscribe(mQuestionsAdapter.getSubscriber());
        }
        mPostsAdapter.emptyDataOnRefresh();
        Observable.just(profileWrapper.getPosts()).subscribe(mPostsAdapter.getSubscriber());
        mMediaList = profileWrapper.getMedia();
    }

    /**
     * Attaching mListener to the newly chosen adapter makes its refresh and empty events redraw
     * this list. The final notifyDataSetChanged rebuilds every row, since view types and positions
     * now come from a different adapter.
     */
    public void switchType(Type newType) {
        mType = newType;

        switch (mType) {
            case QUESTIONS:
                mCurrentAdapter = mQuestionsAdapter;
                mCurrentAdapter.setListener(mListener);
                break;
            case POSTS:
                mCurrentAdapter = mPostsAdapter;
                mCurrentAdapter.setListener(mListener);
                break;
        }
        notifyDataSetChanged();
    }

    public Type getType() {
        return mType;
    }

    public enum Type {
        POSTS, QUESTIONS
    }

    /**
     * The header and spacer types are built here. Every other type is built by the current inner
     * adapter, which is the adapter that produced that type in getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_PROFILE_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_profile_header, viewGroup, false);
            holder = new ProfileHeader(v);
        } else if (viewType == TYPE_EMPTY_SPACER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_empty_spacer, viewGroup, false);
            holder = new EmptyViewHolder(v);
        } else {
            holder = mCurrentAdapter.onCreateViewHolder(viewGroup, viewType);
        }

        return holder;
    }

    /**
     * position is shifted down by one for the inner adapter, so list row 3 binds inner item 2. The
     * header is set up again from mProfile on each bind, and the spacer binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ProfileHeader) {
            ProfileHeader ph = (ProfileHeader) viewHolder;
            ph.setupProfile(mContext, mProfile, mShowCoverPhoto, callback);
        } else if (!(viewHolder instanceof EmptyViewHolder)) {
            mCurrentAdapter.onBindViewHolder(viewHolder, position - 1);
        }
    }

    /**
     * With N inner items the list has N + 1 rows, and with none, or with no adapter set, it still
     * has 2: the header and the empty spacer. For example, 4 posts give 5 rows and 0 posts give 2.
     */
    @Override
    public int getItemCount() {
        return mCurrentAdapter != null && mCurrentAdapter.getItemCount() > 0 ?
                mCurrentAdapter.getItemCount() + NUM_EXTRA_VIEWS : NUM_EXTRA_VIEWS + 1;
    }

    /**
     * Row 0 is the header. Row 1 is the spacer only when the current adapter is empty, and any
     * other row asks the inner adapter for the type at position minus one.
     */
    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_PROFILE_HEADER
                : isEmptySpacer(position) ? TYPE_EMPTY_SPACER : mCurrentAdapter.getItemViewType(position - 1);
    }

    private boolean isEmptySpacer(int position) {
        return position == 1 && (mCurrentAdapter == null || mCurrentAdapter.getItemCount() == 0);
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class ProfileHeader extends RecyclerView.ViewHolder {
        @Bind(R.id.coverPhoto) SimpleDraweeView mCoverPhoto;
        @Bind(R.id.coverPhotoExplicitMask) FrameLayout mCoverPhotoExplicitMask;

        @Bind(R.id.media_posts_container) LinearLayout mMediaPostsContainer;
        @Bind(R.id.media_container) LinearLayout mMediaContainer;
        @Bind(R.id.numMedia_textView) TextView mNumMediaTextView;
        @Bind(R.id.seeAllPhotos_textView) TextView mSeeAllPhotosTextView;
        @Bind(R.id.profile_imageView) ProfilePhotoView mProfileImage;
        @Bind(R.id.fullName_textView) EmojiconTextView mFullnameText;
        @Bind(R.id.header_username_textView) TextView mUsernameText;
        @Bind(R.id.followers_tv) TextView mFollowersText;
        @Bind(R.id.following_tv) TextView mFollowingText;
        @Bind(R.id.like_tv) TextView mLikesText;
        @Bind(R.id.bio_tv) TextView mBioText;
        @Bind(R.id.followers_container) View mFollowersContainer;
        @Bind(R.id.following_container) View mFollowingContainer;
        @Bind(R.id.likes_container) View mLikesContainer;
        @Bind(R.id.cover_photo_space) View mCoverPhotoSpace;
        @Bind(R.id.edit_btn) Button mEditBtn;
        @Bind(R.id.follow_btn) FrameLayout mFollowBtn;
        @Bind(R.id.unfollow_btn) FrameLayout mUnfollowBtn;
        @Bind(R.id.posts_count_tv) TextView mPostsTV;
        @Bind(R.id.posts_btn) FrameLayout mPostsBtn;
        @Bind(R.id.followsIndicator) View followsIndicator;
        @Bind(R.id.see_more_btn) FrameLayout mSeeMoreBtn;
        @Bind(R.id.settings_icon) View settingsIcon;
        @Bind(R.id.ask_btn) Button statusUpdateText;
        @Bind(R.id.share_icn) View shareIcon;
        @Bind(R.id.extras_container) View extrasContainer;
        @Bind(R.id.pending_questions_btn_container) View mPendingQuestionsContainer;
        @Bind(R.id.pending_questions_btn) View mPendingQuestionsBtn;
        @Bind(R.id.pending_questions_tv) TextView mPendingQuestionsText;
        @Bind(R.id.profile_divider) View mProfileDiv;
        /**
         * Lives on the holder, so the bio's expanded state carries over when the same holder is
         * bound again.
         */
        boolean mExpanded = false;

        public ProfileHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * With a null profile only the settings tap is wired, and every other view keeps what it
         * showed before. Most tap handlers set below capture the profile and context arguments, so
         * they act on the profile bound here.
         */
        void setupProfile(final Context context, final IProfile profile, boolean showCoverPhoto, final Callback callback) {
             settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onSettingsClicked();
                }
            });

            if (profile != null) {
                mProfileImage.setProfile(profile);


                if (Utilities.isMe(profile)) {
                    statusUpdateText.setText(context.getString(R.string.status_update));
                } else {
                    statusUpdateText.setText(R.string.ask);

                }


                // With the experiment off, the posts count sits in the header as a disabled
                // button. With it on, the button is hidden, matching getHeaderId, which only then
                // gives list rows a header id of 1.
                if(!ExperimentManager.getInstance().showProfilePublicQuestions()) {
                    mPostsBtn.setVisibility(View.VISIBLE);
                    mPostsTV.setText(profile.getPostsCount());
                    mPostsBtn.setEnabled(false);
                    mPostsTV.setEnabled(false);
                    mPostsBtn.requestLayout();
                } else {
                    mPostsBtn.setVisibility(View.GONE);
                }

                // Counts arrive as strings, so the zero test is a string compare with "0". For
                // example, "3" shows the container with personal_questions_NUMBER formatted from
                // "3". The click opens the pending list using this adapter's mUserID and mProfile,
                // not the profile argument.
                if (profile.getIsPublicProfile() && !profile.getQuestionsCount().equals("0")) {
                    mProfileDiv.setVisibility(View.VISIBLE);
                    mPendingQuestionsContainer.setVisibility(View.VISIBLE);
                    mPendingQuestionsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(PendingQuestionsActivity.getLaunchIntent(context, mUserID, mProfile));
                        }
                    });
                    mPendingQuestionsText.setText(context.getString(R.string.personal_questions_NUMBER, profile.getQuestionsCount()));
                } else {
                    mPendingQuestionsContainer.setVisibility(View.GONE);
                }

                if (showCoverPhoto) {
                    mCoverPhoto.setVisibility(View.VISIBLE);
                    mCoverPhotoSpace.setVisibility(View.VISIBLE);
                    // The mask is made visible only for explicit profiles. Tapping it opens the
                    // same full-screen cover that a tap on the photo opens.
                    if (profile.getIsExplicit()) {
                        mCoverPhotoExplicitMask.setVisibility(View.VISIBLE);
                        mCoverPhotoExplicitMask.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (profile.getCoverPhoto() != null && profile.getCoverPhoto().getDefaultURL() != null)
                                Utilities.showFullScreenPhoto(context, profile.getCoverPhoto().getDefaultURL());
                            }
                        });
                    }
                    if (profile.getCoverPhoto() != null && profile.getCoverPhoto().getDefaultURL() != null) {
                            // getYOffset is a string parsed with Integer.parseInt, so any value
                            // that is not a decimal integer throws NumberFormatException during
                            // binding.
                            Utilities.setImageUrlWithOffset(context, mCoverPhoto, profile.getCoverPhoto().getDefaultURL(), Integer.parseInt(profile.getCoverPhoto().getYOffset()), null);

                            mCoverPhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utilities.showFullScreenPhoto(context, profile.getCoverPhoto().getDefaultURL());
                                }
                            });
                        } else {
                            mCoverPhoto.setImageDrawable(null);
                        }
                } else {
                    mCoverPhotoExplicitMask.setVisibility(View.GONE);
                    mCoverPhoto.setVisibility(View.GONE);
                    mCoverPhotoSpace.setVisibility(View.GONE);
                }

                mProfileImage.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Utilities.showFullScreenPhoto(context, profile.getProfilePhoto().getHighResThumbnail());
                   }
                });
                mUsernameText.setText("@" + profile.getUsername());
                mFullnameText.setText(profile.getFullnameWithoutEmoji());

                Utilities.setupHashTagsAndMentions(context, mBioText, profile.getStatus(), profile.getStatusLinks(), null);

                // getLayout is null until the TextView has been laid out, so on a first bind the
                // line check is skipped and the see-more button keeps its current visibility. This
                // check can only make the button visible.
                final Layout layout = mBioText.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (!mExpanded && lines > context.getResources().getInteger(R.integer.bio_max_lines)) {
                        mSeeMoreBtn.setVisibility(View.VISIBLE);
                        // Each tap flips mExpanded. Expanding removes the line limit and turns the
                        // arrow to 180 degrees, and collapsing returns to 3 lines and 0 degrees.
                        mSeeMoreBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mExpanded = !mExpanded;
                                mBioText.setMaxLines(mExpanded ? Integer.MAX_VALUE : 3);
                                mSeeMoreBtn.setRotation(mExpanded ? 180 : 0);
                            }
                        });
                    }
                }

                // On one's own profile the edit button and the share extras show and the follow
                // controls hide. On any other profile the follows indicator reflects
                // getIsFollower, and the follow or unfollow button is chosen from getIsFollowing
                // further down.
                if (Utilities.isMe(profile)) {
                    mEditBtn.setVisibility(View.VISIBLE);
                    mFollowBtn.setVisibility(View.GONE);
                    mUnfollowBtn.setVisibility(View.GONE);
                    mEditBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) callback.onEditClicked(profile);
                        }
                    });

                    extrasContainer.setVisibility(View.VISIBLE);
                    shareIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareProfile(context);
                        }
                    });

                } else {
                    extrasContainer.setVisibility(View.GONE);
                    followsIndicator.setVisibility(profile.getIsFollower() ? View.VISIBLE : View.GONE);

                    mEditBtn.setVisibility(View.GONE);

                    mUnfollowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unfollow first asks for confirmation with a message naming the
                            // profile's display name, while follow below acts at once.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(context.getString(R.string.unfollow_NAME, profile.getDisplayName()))
                                .setPositiveButton(context.getString(R.string.unfollow), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Runs only after the dialog is confirmed. The buttons and
                                        // the profile flag flip immediately without waiting for
                                        // the request, and flip back if the request fails.
                                        ReactiveAPIService.getInstance().unfollowUser(profile).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyClass>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                mFollowBtn.setVisibility(View.GONE);
                                                mUnfollowBtn.setVisibility(View.VISIBLE);
                                                profile.setIsFollowing(true);
                                            }

                                            @Override
                                            public void onNext(EmptyClass emptyClass) {

                                            }
                                        });
                                        // observeOn posts onError to the main thread, which is
                                        // busy running this handler. onError therefore cannot run
                                        // before these lines, and a failure undoes the state they
                                        // set.
                                        mFollowBtn.setVisibility(View.VISIBLE);
                                        mUnfollowBtn.setVisibility(View.GONE);
                                        profile.setIsFollowing(false);
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        }
                    });

                    mFollowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        // Same pattern as unfollow: the UI and the flag change right away,
                        // and flip back if the request fails.
                        ReactiveAPIService.getInstance().followUser(profile).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyClass>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mFollowBtn.setVisibility(View.VISIBLE);
                                mUnfollowBtn.setVisibility(View.GONE);
                                profile.setIsFollowing(false);
                            }

                            @Override
                            public void onNext(EmptyClass emptyClass) {

                            }
                        });
                        // Same ordering as unfollow: onError waits for this handler to return, so
                        // it reverts these three changes.
                        mFollowBtn.setVisibility(View.GONE);
                        mUnfollowBtn.setVisibility(View.VISIBLE);
                        profile.setIsFollowing(true);
                        }
                    });

                    // Sets the starting button pair from the stored flag, and the two click
                    // handlers then keep the pair and the flag in step.
                    if (profile.getIsFollowing()) {
                        mFollowBtn.setVisibility(View.GONE);
                        mUnfollowBtn.setVisibility(View.VISIBLE);
                    } else {
                        mFollowBtn.setVisibility(View.VISIBLE);
                        mUnfollowBtn.setVisibility(View.GONE);
                    }
                }
                // Counts are shown as the strings the profile holds.
                mFollowersText.setText(profile.getFollowersCount());
                mFollowersContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the list on one's own profile, matched by user ID or by the stored
                        // USERNAME preference ignoring case, or when the count is not "0". context
                        // must be an AbstractPointBlankActivity or the cast throws
                        // ClassCastException. The followers list passes 4 and the following list
                        // passes 5.
                        if (profile.getUserID().equals(PrefManager.getInstance().getMyUserID()) || PrefManager.getInstance().getPrefString("USERNAME", "").equalsIgnoreCase(profile.getUsername()) || !profile.getFollowersCount().equals("0"))
                            ((AbstractPointBlankActivity) context).launchUserList(4, profile.getUsername());
                    }
                });
                mFollowingText.setText(profile.getFollowingCount());
                mFollowingContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (profile.getUserID().equals(PrefManager.getInstance().getMyUserID()) || PrefManager.getInstance().getPrefString("USERNAME", "").equalsIgnoreCase(profile.getUsername()) || !profile.getFollowingCount().equals("0"))
                            ((AbstractPointBlankActivity) context).launchUserList(5, profile.getUsername());
                    }
                });
                mLikesText.setText(profile.getLikesCount());
                mLikesContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "0".equals avoids a throw on a null count, and a null count is treated
                        // as not zero, so it still opens the liked posts.
                        if (!"0".equals(profile.getLikesCount())) {
                            LikePostsActivity.launchLikePostsActivity(context, profile.getUserID());
                        }
                    }
                });
                // The media data must be an ArrayList for this cast to succeed. The cursor's
                // previous link becomes the paging URL handed on when a thumbnail is tapped, and
                // no scroll id is passed.
                if (mMediaList != null) {
                    ArrayList<Post> posts = (ArrayList<Post>) mMediaList.getData();
                    String url = null;
                    if (mMediaList.getCursor() != null) {
                        url = mMediaList.getCursor().getPrevious();
                    }
                    loadMediaContainer(context, posts, url, null);
                }
                // Runs after loadMediaContainer, so this count replaces the null text that method
                // sets when there are no media posts.
                mNumMediaTextView.setText(String.valueOf(profile.getMediaCount()));
                mNumMediaTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSeeAllPhotosListener.onSeeAllPhotosPostListener(v.getContext(), profile.getUsername());
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "See All Photos clicked");
                    }
                });
            }
        }

        /**
         * Reads the username from this adapter's mProfile, which is the same profile
         * onBindViewHolder passes in, and shares the text through ACTION_SEND as text/plain.
         */
        private void shareProfile(Context context) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.check_out_this_profile_on_kiwi)+ " " + context.getResources().getString(R.string.kiwi_url) + mProfile.getUsername());
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        }

        /**
         * resetAllImages runs first so a reused holder drops old thumbnails and tap handlers. An
         * empty posts list hides the whole media container.
         */
        void loadMediaContainer(Context context, final ArrayList<Post> posts, final String url, final String scrollId) {
            resetAllImages(mMediaPostsContainer);

            List<MediaV2> medias = new ArrayList<>();

            if(posts.size() > 0) {
                mProfileDiv.setVisibility(View.VISIBLE);
                mMediaContainer.setVisibility(View.VISIBLE);
                // The username used by the see-all and thumbnail taps comes from the first post's
                // answerer.
                final String username = posts.get(0).getAnswerer().getUsername();

                // Collects the media of the first posts, at most five; the pre-increment stops the
                // loop right after the fifth add.
                int i = 0;
                for(final Post post : posts) {
                    medias.add(post.getPostMedia());

                    if (++i == 5)
                        break;
                }

                // True when fewer than five media were collected. For example, 3 posts give 3
                // media and true, and 12 posts give 5 media and false.
                boolean mTopMediaFinished = medias.size() < 5;

                // Each child of mMediaPostsContainer must be a SquareFrameLayoutWidth holding the
                // SimpleDraweeView at index 0 and the explicit mask at index 1. Slots at or past
                // posts.size() are hidden.
                for (i = 0; i < mMediaPostsContainer.getChildCount(); i++) {
                    final MediaV2 media;
                    final int pos = i;
                    final SimpleDraweeView view = (SimpleDraweeView)
                            ((SquareFrameLayoutWidth) mMediaPostsContainer.getChildAt(i))
                                    .getChildAt(0);
                    final View explicitView = ((SquareFrameLayoutWidth) mMediaPostsContainer.getChildAt(i)).getChildAt(1);

                    if(i >= posts.size()) {
                        explicitView.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                    } else {
                        media = medias.get(i);
                        if (explicitView != null && posts.get(i) != null) {
                            // The mask shows for an explicit post unless the FILTER_EXPLICIT_MEDIA
                            // preference, which defaults to true, is switched off.
                            boolean showExplicitMask = posts.get(i).isPostExplicit() && PrefManager.getInstance().getPrefBoolean("FILTER_EXPLICIT_MEDIA", true);
                            explicitView.setVisibility(showExplicitMask ? View.VISIBLE : View.GONE);
                        }

                        String thumbnailURL = media.getThumbnailURL();
                        view.setVisibility(View.VISIBLE);
                        view.setImageURI(Uri.parse(thumbnailURL));

                        // A final copy for the anonymous listener, alongside the final media and
                        // pos locals.
                        final boolean finalMTopMediaFinished = mTopMediaFinished;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (media.getType() == IMedia.Type.PHOTO) {
                                    AnalyticsMap.sendPhotoTapped();
                                }
                                // The full posts list and the paging URL go into the shared
                                // ReactiveAPIService instance before the listener is called, so
                                // they are already set when it runs.
                                ReactiveAPIService.getInstance().setStoredPosts(posts);
                                ReactiveAPIService.getInstance().setPagingMediaPostsUrl(url);
                                mMediaListener.onMediaClicked(v.getContext(), pos, finalMTopMediaFinished, scrollId, username);
                                AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "Media item clicked");
                            }
                        });
                    }
                }

                mSeeAllPhotosTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSeeAllPhotosListener.onSeeAllPhotosPostListener(v.getContext(), username);
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "See All Photos clicked");
                    }
                });
            } else {
                mMediaContainer.setVisibility(View.GONE);
                mNumMediaTextView.setText(null);
            }
        }

        /**
         * Clears the image and tap handler of every slot, relying on the same child layout
         * loadMediaContainer expects. The parameter shadows the field of the same name.
         */
        private void resetAllImages(LinearLayout mMediaPostsContainer) {
            for (int i = 0; i < mMediaPostsContainer.getChildCount(); i++) {
                SimpleDraweeView view = (SimpleDraweeView) ((SquareFrameLayoutWidth) mMediaPostsContainer.getChildAt(i)).getChildAt(0);
                view.setImageURI((Uri) null);
                view.setOnClickListener(null);
            }
        }

        /**
         * Reached through the debounced ask_btn listener, and does nothing before a profile is
         * loaded. On one's own profile it opens CreatePostActivity in its status update mode. On
         * anyone else's it opens SingleAskActivity with the profile stored under ProfileV2's
         * canonical class name as the extra key.
         */
        @OnClick(R.id.ask_btn)
        void onAskClicked() {
            if(mProfile == null)
                return;

            if (Utilities.isMe(mProfile)) {
                Intent intent = CreatePostActivity.getLaunchIntent(mContext, null, null, null, CreatePostActivity.Screen.STATUS_UPDATE_MODAL, null);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, SingleAskActivity.class);
                intent.putExtra(ProfileV2.class.getCanonicalName(), mProfile);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * With a null profile both texts keep whatever they showed before.
     */
    void setupCounts(VHSelector vh, IProfile profile) {
        if (profile != null) {
            vh.mPostsCount.setText(mContext.getString(R.string.answers_NUMBER, profile.getPostsCount()));
            vh.mQuestionsCount.setText(mContext.getString(R.string.questions_NUMBER, profile.getPublicQuestionsCount()));
        }
    }

    /**
     * Holder for the selector row, built in onCreateHeaderViewHolder; ButterKnife.bind fills its
     * four fields through ProfileAdapter$VHSelector$$ViewBinder.
     */
    public class VHSelector extends RecyclerView.ViewHolder {
        @Bind(R.id.posts_count_tv) TextView mPostsCount;
        @Bind(R.id.questions_count_tv) TextView mQuestionsCount;
        @Bind(R.id.posts_btn) FrameLayout mPostsBtn;
        @Bind(R.id.questions_btn) FrameLayout mQuestionsBtn;


        public VHSelector(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds the row_empty_spacer view shown at row 1 while the current inner list is empty; no
     * data is bound to it.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_profile_selector, viewGroup, false);

        return new VHSelector(v);
    }

    /**
     * The cast assumes the holder came from onCreateHeaderViewHolder. The active type's count is
     * bold and enabled along with its button, while the other type's count is normal and disabled.
     * The toggle listener is set again on each bind.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VHSelector vh = (VHSelector) viewHolder;
        setupCounts(vh, mProfile);
        switch (mType) {
            case QUESTIONS:
                vh.mPostsCount.setEnabled(false);
                vh.mPostsBtn.setEnabled(false);
                vh.mQuestionsBtn.setEnabled(true);
                vh.mQuestionsCount.setEnabled(true);
                vh.mQuestionsCount.setTypeface(null, Typeface.BOLD);
                vh.mPostsCount.setTypeface(null, Typeface.NORMAL);
                break;
            case POSTS:
                vh.mPostsCount.setEnabled(true);
                vh.mPostsBtn.setEnabled(true);
                vh.mQuestionsBtn.setEnabled(false);
                vh.mQuestionsCount.setEnabled(false);
                vh.mQuestionsCount.setTypeface(null, Typeface.NORMAL);
                vh.mPostsCount.setTypeface(null, Typeface.BOLD);
                break;
        }

        vh.mPostsBtn.setOnClickListener(mToggleListener);
        vh.mQuestionsBtn.setOnClickListener(mToggleListener);
    }

    /**
     * Returns 1 for each row after the header once a profile is loaded and the
     * showProfilePublicQuestions experiment is on. It returns -1 otherwise, including for row 0.
     */
    @Override
    public long getHeaderId(int position) {
        return mProfile != null && ExperimentManager.getInstance().showProfilePublicQuestions() &&  position >= 1 ? 1 : -1;
    }

}
