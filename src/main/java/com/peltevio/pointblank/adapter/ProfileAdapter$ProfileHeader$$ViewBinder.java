/*
 * Wires a ProfileHeader holder to the views of its row. bind looks up each required id in source,
 * casts the view to the field's declared type where that type is narrower than View, and stores it
 * on the target. unbind sets every one of those fields back to null. The ask_btn view is the one
 * lookup that also gets a click handler, and that handler forwards to the holder's onAskClicked.
 * bind has to run before the holder reads any field, and after unbind the fields read null until
 * bind runs again.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class ProfileAdapter$ProfileHeader$$ViewBinder<T extends com.peltevio.pointblank.adapter.ProfileAdapter.ProfileHeader> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the view the ids are searched in, and target is the holder whose fields are filled.
   * A missing id aborts the bind part-way, so fields assigned before it stay set and later ones
   * are left untouched.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each step pairs findRequiredView, which fails with the quoted description in its message
    // when the id is absent from source, with castView, which fails the same way when the view
    // found is not of the field's type. The single view local is reused for every lookup.
    view = finder.findRequiredView(source, R.id.coverPhoto, "field 'mCoverPhoto'");
    target.mCoverPhoto = finder.castView(view, R.id.coverPhoto, "field 'mCoverPhoto'");
    view = finder.findRequiredView(source, R.id.coverPhotoExplicitMask, "field 'mCoverPhotoExplicitMask'");
    target.mCoverPhotoExplicitMask = finder.castView(view, R.id.coverPhotoExplicitMask, "field 'mCoverPhotoExplicitMask'");
    view = finder.findRequiredView(source, R.id.media_container, "field 'mMediaContainer'");
    target.mMediaContainer = finder.castView(view, R.id.media_container, "field 'mMediaContainer'");
    view = finder.findRequiredView(source, R.id.numMedia_textView, "field 'mNumMediaTextView'");
    target.mNumMediaTextView = finder.castView(view, R.id.numMedia_textView, "field 'mNumMediaTextView'");
    view = finder.findRequiredView(source, R.id.seeAllPhotos_textView, "field 'mSeeAllPhotosTextView'");
    target.mSeeAllPhotosTextView = finder.castView(view, R.id.seeAllPhotos_textView, "field 'mSeeAllPhotosTextView'");
    view = finder.findRequiredView(source, R.id.media_posts_container, "field 'mMediaPostsContainer'");
    target.mMediaPostsContainer = finder.castView(view, R.id.media_posts_container, "field 'mMediaPostsContainer'");
    view = finder.findRequiredView(source, R.id.profile_imageView, "field 'mProfileImage'");
    target.mProfileImage = finder.castView(view, R.id.profile_imageView, "field 'mProfileImage'");
    view = finder.findRequiredView(source, R.id.fullName_textView, "field 'mFullnameText'");
    target.mFullnameText = finder.castView(view, R.id.fullName_textView, "field 'mFullnameText'");
    view = finder.findRequiredView(source, R.id.header_username_textView, "field 'mUsernameText'");
    target.mUsernameText = finder.castView(view, R.id.header_username_textView, "field 'mUsernameText'");
    view = finder.findRequiredView(source, R.id.followers_tv, "field 'mFollowersText'");
    target.mFollowersText = finder.castView(view, R.id.followers_tv, "field 'mFollowersText'");
    view = finder.findRequiredView(source, R.id.following_tv, "field 'mFollowingText'");
    target.mFollowingText = finder.castView(view, R.id.following_tv, "field 'mFollowingText'");
    view = finder.findRequiredView(source, R.id.like_tv, "field 'mLikesText'");
    target.mLikesText = finder.castView(view, R.id.like_tv, "field 'mLikesText'");
    view = finder.findRequiredView(source, R.id.bio_tv, "field 'mBioText'");
    target.mBioText = finder.castView(view, R.id.bio_tv, "field 'mBioText'");
    view = finder.findRequiredView(source, R.id.followers_container, "field 'mFollowersContainer'");
    // Fields declared as plain View skip castView, since any found view already fits. The same
    // holds for the other container, indicator and icon fields below.
    target.mFollowersContainer = view;
    view = finder.findRequiredView(source, R.id.following_container, "field 'mFollowingContainer'");
    target.mFollowingContainer = view;
    view = finder.findRequiredView(source, R.id.likes_container, "field 'mLikesContainer'");
    target.mLikesContainer = view;
    view = finder.findRequiredView(source, R.id.cover_photo_space, "field 'mCoverPhotoSpace'");
    target.mCoverPhotoSpace = view;
    view = finder.findRequiredView(source, R.id.edit_btn, "field 'mEditBtn'");
    target.mEditBtn = finder.castView(view, R.id.edit_btn, "field 'mEditBtn'");
    view = finder.findRequiredView(source, R.id.follow_btn, "field 'mFollowBtn'");
    target.mFollowBtn = finder.castView(view, R.id.follow_btn, "field 'mFollowBtn'");
    view = finder.findRequiredView(source, R.id.unfollow_btn, "field 'mUnfollowBtn'");
    target.mUnfollowBtn = finder.castView(view, R.id.unfollow_btn, "field 'mUnfollowBtn'");
    view = finder.findRequiredView(source, R.id.posts_count_tv, "field 'mPostsTV'");
    target.mPostsTV = finder.castView(view, R.id.posts_count_tv, "field 'mPostsTV'");
    view = finder.findRequiredView(source, R.id.posts_btn, "field 'mPostsBtn'");
    target.mPostsBtn = finder.castView(view, R.id.posts_btn, "field 'mPostsBtn'");
    view = finder.findRequiredView(source, R.id.followsIndicator, "field 'followsIndicator'");
    target.followsIndicator = view;
    view = finder.findRequiredView(source, R.id.see_more_btn, "field 'mSeeMoreBtn'");
    target.mSeeMoreBtn = finder.castView(view, R.id.see_more_btn, "field 'mSeeMoreBtn'");
    view = finder.findRequiredView(source, R.id.settings_icon, "field 'settingsIcon'");
    target.settingsIcon = view;
    // The description names both the field and the click method because this one view serves both
    // uses, so a missing ask_btn reports both.
    view = finder.findRequiredView(source, R.id.ask_btn, "field 'statusUpdateText' and method 'onAskClicked'");
    target.statusUpdateText = finder.castView(view, R.id.ask_btn, "field 'statusUpdateText'");
    // DebouncingOnClickListener drops taps that arrive while an earlier tap is still being
    // handled. doClick then ignores its view argument and calls the holder's method.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // target is final so the anonymous listener can capture it. Whatever onAskClicked checks
          // is read at tap time, not at bind time.
          target.onAskClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.share_icn, "field 'shareIcon'");
    target.shareIcon = view;
    view = finder.findRequiredView(source, R.id.extras_container, "field 'extrasContainer'");
    target.extrasContainer = view;
    view = finder.findRequiredView(source, R.id.pending_questions_btn_container, "field 'mPendingQuestionsContainer'");
    target.mPendingQuestionsContainer = view;
    view = finder.findRequiredView(source, R.id.pending_questions_btn, "field 'mPendingQuestionsBtn'");
    target.mPendingQuestionsBtn = view;
    view = finder.findRequiredView(source, R.id.pending_questions_tv, "field 'mPendingQuestionsText'");
    target.mPendingQuestionsText = finder.castView(view, R.id.pending_questions_tv, "field 'mPendingQuestionsText'");
    view = finder.findRequiredView(source, R.id.profile_divider, "field 'mProfileDiv'");
    target.mProfileDiv = view;
  }

  @Override
  public void unbind(T target) {
    target.mCoverPhoto = null;
    target.mCoverPhotoExplicitMask = null;
    target.mMediaContainer = null;
    target.mNumMediaTextView = null;
    target.mSeeAllPhotosTextView = null;
    target.mMediaPostsContainer = null;
    target.mProfileImage = null;
    target.mFullnameText = null;
    target.mUsernameText = null;
    target.mFollowersText = null;
    target.mFollowingText = null;
    target.mLikesText = null;
    target.mBioText = null;
    target.mFollowersContainer = null;
    target.mFollowingContainer = null;
    target.mLikesContainer = null;
    target.mCoverPhotoSpace = null;
    target.mEditBtn = null;
    target.mFollowBtn = null;
    target.mUnfollowBtn = null;
    target.mPostsTV = null;
    target.mPostsBtn = null;
    target.followsIndicator = null;
    target.mSeeMoreBtn = null;
    target.settingsIcon = null;
    target.statusUpdateText = null;
    target.shareIcon = null;
    target.extrasContainer = null;
    target.mPendingQuestionsContainer = null;
    target.mPendingQuestionsBtn = null;
    target.mPendingQuestionsText = null;
    target.mProfileDiv = null;
  }
}
