/*
 * Attaches the views of the post-composing layout to the matching fields of CreatePostActivity and
 * connects four click targets to its handler methods. bind runs once against an inflated layout,
 * and unbind clears the same fields afterwards.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class CreatePostActivity$$ViewBinder<T extends CreatePostActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted description if the id is missing from the
   * layout. castView then converts the view to the field's declared type, so a layout widget of
   * the wrong class also fails here, before the activity can use the field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.fullname_tv, "field 'fullnameText'");
    target.fullnameText = finder.castView(view, R.id.fullname_tv, "field 'fullnameText'");
    view = finder.findRequiredView(source, R.id.profile_photo, "field 'profilePhoto'");
    target.profilePhoto = finder.castView(view, R.id.profile_photo, "field 'profilePhoto'");
    view = finder.findRequiredView(source, R.id.answer_et, "field 'answerText'");
    target.answerText = finder.castView(view, R.id.answer_et, "field 'answerText'");
    // The post button is both stored in a field and given a click listener that forwards to
    // postAnswer.
    view = finder.findRequiredView(source, R.id.post_btn, "field 'postBtn' and method 'postAnswer'");
    target.postBtn = finder.castView(view, R.id.post_btn, "field 'postBtn'");
    // The listener only forwards the click. The click-handling logic is in the activity method it
    // calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.postAnswer();
      }
    });
    view = finder.findRequiredView(source, R.id.twitter_toggle, "field 'twitterToggle'");
    target.twitterToggle = finder.castView(view, R.id.twitter_toggle, "field 'twitterToggle'");
    view = finder.findRequiredView(source, R.id.gifButton, "field 'gifButton' and method 'gifButtonOnClick'");
    target.gifButton = finder.castView(view, R.id.gifButton, "field 'gifButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Only this handler receives the clicked view, because gifButtonOnClick is the one handler
        // that declares a View parameter.
        target.gifButtonOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.media_btn, "field 'mediaBtn'");
    target.mediaBtn = finder.castView(view, R.id.media_btn, "field 'mediaBtn'");
    view = finder.findRequiredView(source, R.id.emoji_toggle, "field 'emojiToggle'");
    target.emojiToggle = finder.castView(view, R.id.emoji_toggle, "field 'emojiToggle'");
    view = finder.findRequiredView(source, R.id.emoji_container, "field 'emojiContainer'");
    // No cast is needed here because the emojiContainer field is declared as a plain View.
    target.emojiContainer = view;
    view = finder.findRequiredView(source, R.id.media_preview_container, "field 'mediaPreviewContainer'");
    target.mediaPreviewContainer = finder.castView(view, R.id.media_preview_container, "field 'mediaPreviewContainer'");
    view = finder.findRequiredView(source, R.id.photo_preview, "field 'photoPreview'");
    target.photoPreview = finder.castView(view, R.id.photo_preview, "field 'photoPreview'");
    view = finder.findRequiredView(source, R.id.video_preview, "field 'videoPreview'");
    target.videoPreview = finder.castView(view, R.id.video_preview, "field 'videoPreview'");
    view = finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'");
    target.profileContainer = finder.castView(view, R.id.profile_container, "field 'profileContainer'");
    // The close button and the answer container get listeners only. No field holds either of them,
    // which is why unbind does not mention them.
    view = finder.findRequiredView(source, R.id.close_btn, "method 'clearMedia'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearMedia();
      }
    });
    view = finder.findRequiredView(source, R.id.answer_container, "method 'answerContainerOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.answerContainerOnClick();
      }
    });
  }

  /**
   * Only the fields are nulled. The click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.coordinatorLayout = null;
    target.fullnameText = null;
    target.profilePhoto = null;
    target.answerText = null;
    target.postBtn = null;
    target.twitterToggle = null;
    target.gifButton = null;
    target.mediaBtn = null;
    target.emojiToggle = null;
    target.emojiContainer = null;
    target.mediaPreviewContainer = null;
    target.photoPreview = null;
    target.videoPreview = null;
    target.profileContainer = null;
  }
}
