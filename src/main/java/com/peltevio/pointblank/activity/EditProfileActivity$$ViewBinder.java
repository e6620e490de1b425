/*
 * Wires the views of an EditProfileActivity to its annotated fields and clears them again. bind
 * looks up each view in source by resource id; findRequiredView fails with the quoted field
 * description when the id is absent, and castView converts the view to the field's declared type.
 * ButterKnife.bind(this) in EditProfileActivity.onCreate triggers bind, so every field here is set
 * before that method goes on to use them.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import com.peltevio.pointblank.R;

public class EditProfileActivity$$ViewBinder<T extends EditProfileActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.fullName_editText, "field 'fullNameEditText'");
    target.fullNameEditText = finder.castView(view, R.id.fullName_editText, "field 'fullNameEditText'");
    view = finder.findRequiredView(source, R.id.username_editText, "field 'usernameEditText'");
    target.usernameEditText = finder.castView(view, R.id.username_editText, "field 'usernameEditText'");
    view = finder.findRequiredView(source, R.id.edit_profile_status_editText, "field 'statusEditText'");
    target.statusEditText = finder.castView(view, R.id.edit_profile_status_editText, "field 'statusEditText'");
    view = finder.findRequiredView(source, R.id.profile_image_icon, "field 'profileImageIcon'");
    // profileImageIcon is declared as a plain View, so the found view is assigned without a cast.
    target.profileImageIcon = view;
    view = finder.findRequiredView(source, R.id.profile_imageView, "field 'profPicImage'");
    target.profPicImage = finder.castView(view, R.id.profile_imageView, "field 'profPicImage'");
    view = finder.findRequiredView(source, R.id.coverPhoto, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.coverPhoto, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.coverPhotoStatic, "field 'coverImageStatic'");
    target.coverImageStatic = finder.castView(view, R.id.coverPhotoStatic, "field 'coverImageStatic'");
    view = finder.findRequiredView(source, R.id.emoji_toggle, "field 'mEmojiToggle'");
    target.mEmojiToggle = finder.castView(view, R.id.emoji_toggle, "field 'mEmojiToggle'");
  }

  @Override public void unbind(final T target) {
    // Nulls the same nine fields bind assigned, so the activity no longer holds references to the
    // released views.
    target.coordinatorLayout = null;
    target.fullNameEditText = null;
    target.usernameEditText = null;
    target.statusEditText = null;
    target.profileImageIcon = null;
    target.profPicImage = null;
    target.coverImage = null;
    target.coverImageStatic = null;
    target.mEmojiToggle = null;
  }
}
