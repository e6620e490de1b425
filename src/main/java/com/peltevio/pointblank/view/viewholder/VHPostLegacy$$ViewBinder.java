/*
 * Connects each view field of a VHPostLegacy holder to its view in the inflated layout, and clears
 * those fields again on unbind. The superclass binder always runs first, so the fields inherited
 * from VHPostActionsLegacy are set before this class's own fields. Required views go through
 * findRequiredView and fail the bind if their id is missing. The five optional views go through
 * findOptionalView and leave their field null, which is why VHPostLegacy null-checks them before
 * use.
 */
package com.peltevio.pointblank.view.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class VHPostLegacy$$ViewBinder<T extends VHPostLegacy> extends VHPostActionsLegacy$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Binding the parent's fields first means any shared view lookups are done before the subclass
    // adds its own.
    super.bind(finder, target, source);

    View view;
    // The quoted field description is only used in ButterKnife's error message if this id is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.media_container, "field 'mediaContainer'");
    target.mediaContainer = view;
    view = finder.findRequiredView(source, R.id.question_tv, "field 'question'");
    // castView converts the plain View to the field's declared type, here a TextView. The id and
    // description again only serve the error text if the cast fails.
    target.question = finder.castView(view, R.id.question_tv, "field 'question'");
    view = finder.findRequiredView(source, R.id.answer_TextView, "field 'answer'");
    target.answer = finder.castView(view, R.id.answer_TextView, "field 'answer'");
    view = finder.findRequiredView(source, R.id.timestamp_TextView, "field 'timeStamp'");
    target.timeStamp = finder.castView(view, R.id.timestamp_TextView, "field 'timeStamp'");
    view = finder.findRequiredView(source, R.id.question_asker_TextView, "field 'askerTV'");
    target.askerTV = finder.castView(view, R.id.question_asker_TextView, "field 'askerTV'");
    view = finder.findRequiredView(source, R.id.answerer_textView, "field 'answererTV'");
    target.answererTV = finder.castView(view, R.id.answerer_textView, "field 'answererTV'");
    view = finder.findRequiredView(source, R.id.answerer_profPic_imageView, "field 'answererProfPic'");
    target.answererProfPic = finder.castView(view, R.id.answerer_profPic_imageView, "field 'answererProfPic'");
    view = finder.findRequiredView(source, R.id.asker_divider, "field 'askerDivider'");
    target.askerDivider = view;
    view = finder.findRequiredView(source, R.id.photo_imageView, "field 'photoImageView'");
    target.photoImageView = finder.castView(view, R.id.photo_imageView, "field 'photoImageView'");
    view = finder.findRequiredView(source, R.id.inlineVideoView, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.inlineVideoView, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.sensitive_overlay, "field 'sensitiveOverlay'");
    target.sensitiveOverlay = finder.castView(view, R.id.sensitive_overlay, "field 'sensitiveOverlay'");
    view = finder.findRequiredView(source, R.id.photoMask, "field 'photoMask'");
    target.photoMask = view;
    view = finder.findRequiredView(source, R.id.answerer_container, "field 'answererContainer'");
    target.answererContainer = view;
    view = finder.findRequiredView(source, R.id.question_container, "field 'questionContainer'");
    target.questionContainer = view;
    // Passing null as the description marks the lookup as optional. If the layout lacks
    // shared_container, view is null and the field ends up null instead of the bind failing.
    view = finder.findOptionalView(source, R.id.shared_container, null);
    target.sharedContainer = finder.castView(view, R.id.shared_container, "field 'sharedContainer'");
    view = finder.findOptionalView(source, R.id.replied_container, null);
    target.repliedContainer = finder.castView(view, R.id.replied_container, "field 'repliedContainer'");
    view = finder.findOptionalView(source, R.id.shared_tv, null);
    target.sharedText = finder.castView(view, R.id.shared_tv, "field 'sharedText'");
    view = finder.findOptionalView(source, R.id.reply_tv, null);
    target.repliedText = finder.castView(view, R.id.reply_tv, "field 'repliedText'");
    // Despite being a spacer, this view is required, so every layout used with this holder must
    // contain anonymoous_spacer with that spelling.
    view = finder.findRequiredView(source, R.id.anonymoous_spacer, "field 'anonymousSpacer'");
    target.anonymousSpacer = view;
    view = finder.findOptionalView(source, R.id.question_spacer, null);
    target.questionSpacer = view;
    view = finder.findOptionalView(source, R.id.video_indicator, null);
    target.videoIndicator = view;
  }

  /**
   * Nulling each field after the parent unbinds drops the holder's references to the views. The
   * holder must not be used again until the next bind.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mediaContainer = null;
    target.question = null;
    target.answer = null;
    target.timeStamp = null;
    target.askerTV = null;
    target.answererTV = null;
    target.answererProfPic = null;
    target.askerDivider = null;
    target.photoImageView = null;
    target.videoView = null;
    target.sensitiveOverlay = null;
    target.photoMask = null;
    target.answererContainer = null;
    target.questionContainer = null;
    target.sharedContainer = null;
    target.repliedContainer = null;
    target.sharedText = null;
    target.repliedText = null;
    target.anonymousSpacer = null;
    target.questionSpacer = null;
    target.videoIndicator = null;
  }
}
