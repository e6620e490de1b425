/*
 * Connects the ten view fields of a RecUsersAdapter.ProfileViewHolder to the views in its row.
 * bind looks up each view by id under the given source, requires that it exists and casts it to
 * the field's type. unbind sets every one of those fields back to null. The quoted field
 * descriptions are used only in the error raised when a required view is missing or has the wrong
 * type.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

/**
 * The bound on T lets the binder write the holder's package-private fields directly.
 */
public class RecUsersAdapter$ProfileViewHolder$$ViewBinder<T extends RecUsersAdapter.ProfileViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_imageView, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.profile_imageView, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.fullName_textView, "field 'fullnameText'");
    target.fullnameText = finder.castView(view, R.id.fullName_textView, "field 'fullnameText'");
    view = finder.findRequiredView(source, R.id.header_username_textView, "field 'usernameText'");
    target.usernameText = finder.castView(view, R.id.header_username_textView, "field 'usernameText'");
    view = finder.findRequiredView(source, R.id.followers_tv, "field 'followersText'");
    target.followersText = finder.castView(view, R.id.followers_tv, "field 'followersText'");
    view = finder.findRequiredView(source, R.id.following_tv, "field 'followingText'");
    target.followingText = finder.castView(view, R.id.following_tv, "field 'followingText'");
    view = finder.findRequiredView(source, R.id.posts_count_tv, "field 'postsTV'");
    target.postsTV = finder.castView(view, R.id.posts_count_tv, "field 'postsTV'");
    view = finder.findRequiredView(source, R.id.followers_container, "field 'followersContainer'");
    target.followersContainer = finder.castView(view, R.id.followers_container, "field 'followersContainer'");
    view = finder.findRequiredView(source, R.id.following_container, "field 'followingContainer'");
    target.followingContainer = finder.castView(view, R.id.following_container, "field 'followingContainer'");
    // followsIndicator is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.followsIndicator, "field 'followsIndicator'");
    target.followsIndicator = view;
    view = finder.findRequiredView(source, R.id.checkbox_btn, "field 'checkboxBtn'");
    target.checkboxBtn = finder.castView(view, R.id.checkbox_btn, "field 'checkboxBtn'");
  }

  /**
   * After this every bound field is null, so the holder must be bound again before any of its
   * views are used.
   */
  @Override public void unbind(T target) {
    target.profileImage = null;
    target.fullnameText = null;
    target.usernameText = null;
    target.followersText = null;
    target.followingText = null;
    target.postsTV = null;
    target.followersContainer = null;
    target.followingContainer = null;
    target.followsIndicator = null;
    target.checkboxBtn = null;
  }
}
