/*
 * Binds the fourteen views of a VHMediaGallery to its fields after the parent binder has bound the
 * fields VHPostActionsLegacy declares, and clears them in the same layered way on unbind. Every
 * lookup goes through findRequiredView, so a layout missing any of these ids throws at bind time
 * with the field name in the message rather than leaving a null field.
 */
package com.peltevio.pointblank.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.viewholder.VHPostActionsLegacy$$ViewBinder;

public class VHMediaGallery$$ViewBinder<T extends com.peltevio.pointblank.view
        .VHMediaGallery> extends VHPostActionsLegacy$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent first, so the fields declared in VHPostActionsLegacy are set as well as this class's.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    // The field name videoView differs from the id inlineVideoView; the quoted description names
    // the field so an error points at the right member.
    view = finder.findRequiredView(source, R.id.inlineVideoView, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.inlineVideoView, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.question_TextView, "field 'questionText'");
    target.questionText = finder.castView(view, R.id.question_TextView, "field 'questionText'");
    view = finder.findRequiredView(source, R.id.asker_tv, "field 'askerName'");
    target.askerName = finder.castView(view, R.id.asker_tv, "field 'askerName'");
    view = finder.findRequiredView(source, R.id.answer_TextView, "field 'answerText'");
    target.answerText = finder.castView(view, R.id.answer_TextView, "field 'answerText'");
    view = finder.findRequiredView(source, R.id.timeago_tv, "field 'timeAgo'");
    target.timeAgo = finder.castView(view, R.id.timeago_tv, "field 'timeAgo'");
    // postInfoContainer, bottomBarContainer, mediaContainer and postAsker are plain View fields
    // and are stored without castView.
    view = finder.findRequiredView(source, R.id.post_info_container, "field 'postInfoContainer'");
    target.postInfoContainer = view;
    view = finder.findRequiredView(source, R.id.bottom_bar_container, "field 'bottomBarContainer'");
    target.bottomBarContainer = view;
    view = finder.findRequiredView(source, R.id.media_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.media_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.gallery_mask, "field 'galleryMask'");
    target.galleryMask = finder.castView(view, R.id.gallery_mask, "field 'galleryMask'");
    view = finder.findRequiredView(source, R.id.likes_tv, "field 'tvLikes'");
    target.tvLikes = finder.castView(view, R.id.likes_tv, "field 'tvLikes'");
    view = finder.findRequiredView(source, R.id.shares_tv, "field 'tvShares'");
    target.tvShares = finder.castView(view, R.id.shares_tv, "field 'tvShares'");
    view = finder.findRequiredView(source, R.id.media_container, "field 'mediaContainer'");
    target.mediaContainer = view;
    view = finder.findRequiredView(source, R.id.post_asker, "field 'postAsker'");
    target.postAsker = view;
  }

  @Override
  public void unbind(T target) {
    // Parent fields are cleared first, then this class's own.
    super.unbind(target);

    target.imageView = null;
    target.videoView = null;
    target.questionText = null;
    target.askerName = null;
    target.answerText = null;
    target.timeAgo = null;
    target.postInfoContainer = null;
    target.bottomBarContainer = null;
    target.progress = null;
    target.galleryMask = null;
    target.tvLikes = null;
    target.tvShares = null;
    target.mediaContainer = null;
    target.postAsker = null;
  }
}
