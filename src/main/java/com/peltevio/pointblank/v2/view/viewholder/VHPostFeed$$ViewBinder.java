/*
 * Connects a VHPostFeed holder to the views of its item layout, and later detaches them. bind
 * looks up each view by resource id in the source view and stores it in the matching holder field,
 * casting it where the field has a narrower type. It also attaches click listeners that forward to
 * the holder's handler methods. unbind clears the stored view fields. Most lookups are required,
 * so a layout lacking one of those ids makes the whole bind fail. The shared container and shared
 * text are optional and stay null when absent.
 */
package com.peltevio.pointblank.v2.view.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

/**
 * The binder reads and writes VHPostFeed's package-private fields and calls its package-private
 * handlers, which works only because both classes sit in the same package.
 */
public class VHPostFeed$$ViewBinder<T extends com.peltevio.pointblank.v2.view.viewholder.VHPostFeed> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup, so each listener is attached to the view
    // found just before it, and the order of the steps matters.
    View view;
    // The description string only names the field and method in the error raised when the id is
    // missing from the layout. The question container is stored as a plain View and also made
    // clickable.
    view = finder.findRequiredView(source, R.id.question_container, "field 'questionContainer' and method 'questionClicked'");
    target.questionContainer = view;
    // ButterKnife's debouncing listener filters taps that arrive in quick succession, so a double
    // tap runs the holder's handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.questionClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.question_tv, "field 'questionTV'");
    target.questionTV = finder.castView(view, R.id.question_tv, "field 'questionTV'");
    view = finder.findRequiredView(source, R.id.answer_count_tv, "field 'answersCountTV'");
    target.answersCountTV = finder.castView(view, R.id.answer_count_tv, "field 'answersCountTV'");
    view = finder.findRequiredView(source, R.id.questionMedia, "field 'questionMedia'");
    target.questionMedia = finder.castView(view, R.id.questionMedia, "field 'questionMedia'");
    view = finder.findRequiredView(source, R.id.question_thumbnail_container, "field 'questionMediaContainer'");
    target.questionMediaContainer = view;
    view = finder.findRequiredView(source, R.id.timestamp_tv, "field 'tsTV'");
    target.tsTV = finder.castView(view, R.id.timestamp_tv, "field 'tsTV'");
    view = finder.findRequiredView(source, R.id.answer_tv, "field 'answerTV'");
    target.answerTV = finder.castView(view, R.id.answer_tv, "field 'answerTV'");
    view = finder.findRequiredView(source, R.id.media_container, "field 'answerMedia'");
    target.answerMedia = finder.castView(view, R.id.media_container, "field 'answerMedia'");
    view = finder.findRequiredView(source, R.id.topics_flowLayout, "field 'topicsFlow'");
    target.topicsFlow = finder.castView(view, R.id.topics_flowLayout, "field 'topicsFlow'");
    // The reply count view is both a stored field and a click target. The listener goes on the
    // uncast view, which is the same object as the field.
    view = finder.findRequiredView(source, R.id.feed_answers_count, "field 'responseCountTV' and method 'commentClicked'");
    target.responseCountTV = finder.castView(view, R.id.feed_answers_count, "field 'responseCountTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commentClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_likes_count, "field 'likeCountTV' and method 'onLikesCountClick'");
    target.likeCountTV = finder.castView(view, R.id.feed_likes_count, "field 'likeCountTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikesCountClick();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_shares_count, "field 'shareCountTV' and method 'onSharesCountClick'");
    target.shareCountTV = finder.castView(view, R.id.feed_shares_count, "field 'shareCountTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSharesCountClick();
      }
    });
    view = finder.findRequiredView(source, R.id.overflow_iv, "field 'overFlow' and method 'overflowClicked'");
    target.overFlow = finder.castView(view, R.id.overflow_iv, "field 'overFlow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overflowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_answer_button, "field 'answerButton'");
    target.answerButton = finder.castView(view, R.id.feed_answer_button, "field 'answerButton'");
    view = finder.findRequiredView(source, R.id.answer_container, "field 'answerContainer' and method 'answerClicked'");
    target.answerContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answerClicked();
      }
    });
    // Optional lookups pass no description and yield null when the layout lacks the id.
    // setupSharedHeader checks for that null and returns early.
    view = finder.findOptionalView(source, R.id.shared_container, null);
    target.sharedContainer = finder.castView(view, R.id.shared_container, "field 'sharedContainer'");
    view = finder.findOptionalView(source, R.id.shared_tv, null);
    target.sharedText = finder.castView(view, R.id.shared_tv, "field 'sharedText'");
    view = finder.findRequiredView(source, R.id.header_tv, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.header_tv, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.header_profile_photo, "field 'headerPhoto'");
    target.headerPhoto = finder.castView(view, R.id.header_profile_photo, "field 'headerPhoto'");
    view = finder.findRequiredView(source, R.id.feed_like_container, "field 'likeIcn' and method 'toggleLikeAnswer'");
    target.likeIcn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleLikeAnswer();
      }
    });
    view = finder.findRequiredView(source, R.id.feed_share_container, "field 'shareIcn' and method 'toggleShareAnswer'");
    target.shareIcn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This is the only handler here that receives the clicked view, matching the parameter of
        // toggleShareAnswer.
        target.toggleShareAnswer(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.feed_space, "field 'feedSpace'");
    target.feedSpace = view;
    // This view only gets a click listener and no field holds it, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.feed_answer_container, "method 'onAnswerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAnswerClick();
      }
    });
  }

  /**
   * Clears each view field set by bind so the holder stops referencing the item views. The click
   * listeners stay attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.questionContainer = null;
    target.questionTV = null;
    target.answersCountTV = null;
    target.questionMedia = null;
    target.questionMediaContainer = null;
    target.tsTV = null;
    target.answerTV = null;
    target.answerMedia = null;
    target.topicsFlow = null;
    target.responseCountTV = null;
    target.likeCountTV = null;
    target.shareCountTV = null;
    target.overFlow = null;
    target.answerButton = null;
    target.answerContainer = null;
    target.sharedContainer = null;
    target.sharedText = null;
    target.headerText = null;
    target.headerPhoto = null;
    target.likeIcn = null;
    target.shareIcn = null;
    target.feedSpace = null;
  }
}
