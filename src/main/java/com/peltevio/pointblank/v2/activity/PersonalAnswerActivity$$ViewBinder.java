/*
 * Connects the view fields of PersonalAnswerActivity to the views in its layout, and routes taps,
 * check changes and text edits to the activity's handler methods. bind looks up each id in source
 * through the finder, casts the view to the field's type and stores it on target, then attaches
 * listeners that call back into target. The views must already be present in source, because every
 * lookup is required. unbind sets every stored field back to null, so target stops holding those
 * views.
 */
package com.peltevio.pointblank.v2.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class PersonalAnswerActivity$$ViewBinder<T extends PersonalAnswerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One View variable is reused for every lookup, so each listener is attached to the view that
    // was found just before it.
    View view;
    // findRequiredView fails when the id is missing from source, and the description string names
    // the field or method in that error message.
    view = finder.findRequiredView(source, R.id.mainCoordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.mainCoordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.asker_photo, "field 'askerPhoto' and method 'onAskerClicked'");
    target.askerPhoto = finder.castView(view, R.id.asker_photo, "field 'askerPhoto'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so a quick double tap on the photo calls onAskerClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAskerClicked();
      }
    });
    // The asker's name uses the same handler as the photo, so tapping either one opens the asker's
    // profile.
    view = finder.findRequiredView(source, R.id.asker_name_tv, "field 'askerName' and method 'onAskerClicked'");
    target.askerName = finder.castView(view, R.id.asker_name_tv, "field 'askerName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAskerClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.timestamp_tv, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.timestamp_tv, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.question_tv, "field 'questionText'");
    target.questionText = finder.castView(view, R.id.question_tv, "field 'questionText'");
    view = finder.findRequiredView(source, R.id.media_container, "field 'questionMedia'");
    target.questionMedia = finder.castView(view, R.id.media_container, "field 'questionMedia'");
    view = finder.findRequiredView(source, R.id.asker_container, "field 'askerContainer'");
    target.askerContainer = finder.castView(view, R.id.asker_container, "field 'askerContainer'");
    view = finder.findRequiredView(source, R.id.question_progress_container, "field 'questionProgressContainer'");
    // The field's type is plain View, so the found view is stored without a cast.
    target.questionProgressContainer = view;
    view = finder.findRequiredView(source, R.id.send_button, "field 'postBtn' and method 'onPostClick'");
    target.postBtn = finder.castView(view, R.id.send_button, "field 'postBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostClick();
      }
    });
    view = finder.findRequiredView(source, R.id.twitter_toggle, "field 'twitterToggle' and method 'onTwitterToggled'");
    // The view is cast to CompoundButton so it can take a checked listener; the button itself is
    // passed on so the handler can call isPressed on it.
    target.twitterToggle = finder.castView(view, R.id.twitter_toggle, "field 'twitterToggle'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onTwitterToggled(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.gif_button, "field 'gifButton' and method 'gifButtonOnClick'");
    target.gifButton = finder.castView(view, R.id.gif_button, "field 'gifButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gifButtonOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.media_button, "field 'mediaBtn' and method 'onMediaButtonClick'");
    target.mediaBtn = finder.castView(view, R.id.media_button, "field 'mediaBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMediaButtonClick(p0);
      }
    });
    // No listener is attached here; the activity's setupEmoji call decides what this toggle does.
    view = finder.findRequiredView(source, R.id.emoji_toggle, "field 'emojiToggle'");
    target.emojiToggle = finder.castView(view, R.id.emoji_toggle, "field 'emojiToggle'");
    view = finder.findRequiredView(source, R.id.emoji_container, "field 'emojiContainer' and method 'onEmojiClick'");
    // The container gets a click listener that forwards taps to onEmojiClick.
    target.emojiContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmojiClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.media_thumbnail_container, "field 'thumbnailContainer'");
    target.thumbnailContainer = view;
    view = finder.findRequiredView(source, R.id.media_thumbnail, "field 'thumbnailView' and method 'clearMedia'");
    // Both the thumbnail and the separate dismiss view call clearMedia, so tapping either one
    // removes the attachment.
    target.thumbnailView = finder.castView(view, R.id.media_thumbnail, "field 'thumbnailView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearMedia();
      }
    });
    view = finder.findRequiredView(source, R.id.post_attachment_container, "field 'postAttachmentContainer'");
    target.postAttachmentContainer = view;
    view = finder.findRequiredView(source, R.id.post_edit_text, "field 'postEditText' and method 'onPostTextChanged'");
    target.postEditText = finder.castView(view, R.id.post_edit_text, "field 'postEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPostTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.post_profile, "field 'profilePhotoView'");
    target.profilePhotoView = finder.castView(view, R.id.post_profile, "field 'profilePhotoView'");
    // The dismiss view gets a listener but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.media_thumbnail_dismiss, "method 'clearMedia'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearMedia();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.coordinatorLayout = null;
    target.askerPhoto = null;
    target.askerName = null;
    target.timestamp = null;
    target.questionText = null;
    target.questionMedia = null;
    target.askerContainer = null;
    target.questionProgressContainer = null;
    target.postBtn = null;
    target.twitterToggle = null;
    target.gifButton = null;
    target.mediaBtn = null;
    target.emojiToggle = null;
    target.emojiContainer = null;
    target.thumbnailContainer = null;
    target.thumbnailView = null;
    target.postAttachmentContainer = null;
    target.postEditText = null;
    target.profilePhotoView = null;
  }
}
