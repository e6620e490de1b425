/*
 * Connects a SingleAskActivity to its inflated layout. bind looks up nine views by id and stores
 * them in the activity's fields, then attaches one checked-change listener and three click
 * listeners that forward events to the activity's handler methods. Every lookup is required, so
 * bind can only succeed after the activity has set a content view containing all thirteen ids.
 * unbind clears the nine view fields again.
 */
package com.peltevio.pointblank.activity;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class SingleAskActivity$$ViewBinder<T extends SingleAskActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if the id is absent from source, and the quoted text names
   * the field or method in that error message. castView then casts the found view to the field's
   * declared type, so a layout widget of the wrong class also fails here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.askBox_editText, "field 'askBox'");
    target.askBox = finder.castView(view, R.id.askBox_editText, "field 'askBox'");
    view = finder.findRequiredView(source, R.id.emoji_toggle, "field 'emojiToggle'");
    target.emojiToggle = finder.castView(view, R.id.emoji_toggle, "field 'emojiToggle'");
    view = finder.findRequiredView(source, R.id.profPic_imageView, "field 'profilePhotoView'");
    target.profilePhotoView = finder.castView(view, R.id.profPic_imageView, "field 'profilePhotoView'");
    view = finder.findRequiredView(source, R.id.fullName_textView, "field 'fullNameTextView'");
    target.fullNameTextView = finder.castView(view, R.id.fullName_textView, "field 'fullNameTextView'");
    view = finder.findRequiredView(source, R.id.username_textView, "field 'usernameTextView'");
    target.usernameTextView = finder.castView(view, R.id.username_textView, "field 'usernameTextView'");
    view = finder.findRequiredView(source, R.id.mediaPreviewContainer, "field 'mediaPreviewContainer'");
    target.mediaPreviewContainer = finder.castView(view, R.id.mediaPreviewContainer, "field 'mediaPreviewContainer'");
    view = finder.findRequiredView(source, R.id.photoPreview, "field 'photoPreview'");
    target.photoPreview = finder.castView(view, R.id.photoPreview, "field 'photoPreview'");
    view = finder.findRequiredView(source, R.id.videoPreview, "field 'videoPreview'");
    target.videoPreview = finder.castView(view, R.id.videoPreview, "field 'videoPreview'");
    // The anonymous checkbox has no field in the activity; only its listener is attached, which is
    // why unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.askBox_checkBox, "method 'anonymousOnCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.anonymousOnCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.ask_button, "method 'askButtonOnClick'");
    // DebouncingOnClickListener drops clicks that follow one another before the main thread gets
    // back to its queue, so one fast double tap on the ask button yields a single askButtonOnClick
    // call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.askButtonOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.questionContainer, "method 'questionContainerOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.questionContainerOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.close_btn, "method 'mediaCancelButtonOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.mediaCancelButtonOnClick(p0);
        }
      });
  }

  /**
   * Only the nine view fields are set to null; the listeners attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.coordinatorLayout = null;
    target.askBox = null;
    target.emojiToggle = null;
    target.profilePhotoView = null;
    target.fullNameTextView = null;
    target.usernameTextView = null;
    target.mediaPreviewContainer = null;
    target.photoPreview = null;
    target.videoPreview = null;
  }
}
