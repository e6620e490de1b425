/*
 * Fills a VHStatusLegacy's view fields from a layout and clears them again, extending the parent
 * binder so that parent fields are handled first in both directions. bind looks up each view by
 * resource ID in source through the ButterKnife Finder, and casts it to the field's type unless
 * the field is a plain View. unbind sets every field it bound back to null. Required views must
 * exist in the layout, while the five optional ones may be absent and then leave their field null.
 */
package com.peltevio.pointblank.view.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.InlineVideoView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.view.SimpleDraweeView;

public class VHStatusLegacy$$ViewBinder<T extends VHStatusLegacy> extends VHPostActionsLegacy$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent's fields are bound before this class's own, so the subclass fields are filled on
    // a holder whose inherited views are already set.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the quoted field when the ID is missing from
    // source, so a layout lacking any of these ten views cannot be bound.
    view = finder.findRequiredView(source, R.id.media_container, "field 'mediaContainer'");
    target.mediaContainer = view;
    view = finder.findRequiredView(source, R.id.answer_TextView, "field 'answer'");
    target.answer = (TextView) finder.castView(view, R.id.answer_TextView, "field 'answer'");
    view = finder.findRequiredView(source, R.id.timestamp_TextView, "field 'timeStamp'");
    target.timeStamp = (TextView) finder.castView(view, R.id.timestamp_TextView, "field 'timeStamp'");
    view = finder.findRequiredView(source, R.id.answerer_textView, "field 'answererTV'");
    target.answererTV = (TextView) finder.castView(view, R.id.answerer_textView, "field 'answererTV'");
    view = finder.findRequiredView(source, R.id.answerer_profPic_imageView, "field 'answererProfPic'");
    target.answererProfPic = (ProfilePhotoView) finder.castView(view, R.id.answerer_profPic_imageView, "field 'answererProfPic'");
    view = finder.findRequiredView(source, R.id.photo_imageView, "field 'photoImageView'");
    target.photoImageView = (SimpleDraweeView) finder.castView(view, R.id.photo_imageView, "field 'photoImageView'");
    view = finder.findRequiredView(source, R.id.inlineVideoView, "field 'videoView'");
    target.videoView = (InlineVideoView) finder.castView(view, R.id.inlineVideoView, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.sensitive_overlay, "field 'sensitiveOverlay'");
    target.sensitiveOverlay = (FrameLayout) finder.castView(view, R.id.sensitive_overlay, "field 'sensitiveOverlay'");
    view = finder.findRequiredView(source, R.id.photoMask, "field 'photoMask'");
    target.photoMask = view;
    view = finder.findRequiredView(source, R.id.answerer_container, "field 'answererContainer'");
    target.answererContainer = view;
    // Optional lookups pass no description and return null when the layout lacks the view, and the
    // cast then stores null; this is why the view holder checks these five fields before using
    // them.
    view = finder.findOptionalView(source, R.id.replied_container, null);
    target.repliedContainer = (FrameLayout) finder.castView(view, R.id.replied_container, "field 'repliedContainer'");
    view = finder.findOptionalView(source, R.id.shared_container, null);
    target.sharedContainer = (RelativeLayout) finder.castView(view, R.id.shared_container, "field 'sharedContainer'");
    view = finder.findOptionalView(source, R.id.reply_tv, null);
    target.repliedText = (TextView) finder.castView(view, R.id.reply_tv, "field 'repliedText'");
    view = finder.findOptionalView(source, R.id.shared_tv, null);
    target.sharedText = (TextView) finder.castView(view, R.id.shared_tv, "field 'sharedText'");
    view = finder.findOptionalView(source, R.id.video_indicator, null);
    target.videoIndicator = view;
  }

  @Override public void unbind(T target) {
    // Clearing each bound field after the parent's drops the holder's references to the row's
    // views once it is unbound.
    super.unbind(target);

    target.mediaContainer = null;
    target.answer = null;
    target.timeStamp = null;
    target.answererTV = null;
    target.answererProfPic = null;
    target.photoImageView = null;
    target.videoView = null;
    target.sensitiveOverlay = null;
    target.photoMask = null;
    target.answererContainer = null;
    target.repliedContainer = null;
    target.sharedContainer = null;
    target.repliedText = null;
    target.sharedText = null;
    target.videoIndicator = null;
  }
}
