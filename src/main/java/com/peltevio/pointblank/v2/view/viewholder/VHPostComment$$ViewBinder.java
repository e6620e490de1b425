/*
 * Connects a VHPostComment to the views of its row layout. bind looks up each required view by id
 * in the source and stores it in the holder's matching field. For the clickable ids it also
 * attaches a listener that calls the holder's handler method. unbind clears those same fields.
 * Holder code reads these fields only after bind has filled them, so bind has to run first; the
 * holder's constructor starts it through ButterKnife.bind.
 */
package com.peltevio.pointblank.v2.view.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

/**
 * The type bound keeps target typed as the holder or a subclass, so field writes and handler calls
 * need no casts.
 */
public class VHPostComment$$ViewBinder<T extends com.peltevio.pointblank.v2.view.viewholder.VHPostComment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the source, and castView fails when the view is
    // not of the field's type. The quoted text names the field in that error, so a renamed layout
    // id shows up at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.timeText, "field 'tsTV'");
    target.tsTV = finder.castView(view, R.id.timeText, "field 'tsTV'");
    view = finder.findRequiredView(source, R.id.answer_tv, "field 'answerTV'");
    target.answerTV = finder.castView(view, R.id.answer_tv, "field 'answerTV'");
    view = finder.findRequiredView(source, R.id.media_container, "field 'answerMedia'");
    target.answerMedia = finder.castView(view, R.id.media_container, "field 'answerMedia'");
    view = finder.findRequiredView(source, R.id.feed_answers_count, "field 'responseCountTV' and method 'commentClicked'");
    target.responseCountTV = finder.castView(view, R.id.feed_answers_count, "field 'responseCountTV'");
    // The debouncing listener lets one click through and ignores further clicks until the main
    // thread has run its reset, so a fast double tap calls commentClicked once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.commentClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_likes_count, "field 'likeCountTV' and method 'onLikesCountClick'");
    target.likeCountTV = finder.castView(view, R.id.feed_likes_count, "field 'likeCountTV'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onLikesCountClick();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_shares_count, "field 'shareCountTV' and method 'onSharesCountClick'");
    target.shareCountTV = finder.castView(view, R.id.feed_shares_count, "field 'shareCountTV'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSharesCountClick();
      }
    });
    view = finder.findRequiredView(source, R.id.overflow_btn, "field 'overFlow' and method 'overflowClicked'");
    target.overFlow = finder.castView(view, R.id.overflow_btn, "field 'overFlow'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.overflowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_share_container, "field 'shareIcn' and method 'toggleShare'");
    // shareIcn is a plain View field, so the found view is stored without castView.
    target.shareIcn = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.toggleShare();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_answer_container, "field 'answerIcn' and method 'onCommentClick'");
    target.answerIcn = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onCommentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.userText, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.userText, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.profileImage, "field 'headerPhoto'");
    target.headerPhoto = finder.castView(view, R.id.profileImage, "field 'headerPhoto'");
    view = finder.findRequiredView(source, R.id.feed_like_container, "field 'likeIcn' and method 'toggleLikeAnswer'");
    target.likeIcn = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.toggleLikeAnswer();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_options_bar, "field 'feedOptionsBar'");
    target.feedOptionsBar = finder.castView(view, R.id.feed_options_bar, "field 'feedOptionsBar'");
    // answer_container has a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.answer_container, "method 'answerClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.answerClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listeners stay on the views and still hold
    // target.
    target.tsTV = null;
    target.answerTV = null;
    target.answerMedia = null;
    target.responseCountTV = null;
    target.likeCountTV = null;
    target.shareCountTV = null;
    target.overFlow = null;
    target.shareIcn = null;
    target.answerIcn = null;
    target.headerText = null;
    target.headerPhoto = null;
    target.likeIcn = null;
    target.feedOptionsBar = null;
  }
}
