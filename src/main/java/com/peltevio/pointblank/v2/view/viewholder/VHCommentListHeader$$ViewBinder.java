/*
 * Connects a VHCommentListHeader to its layout for ButterKnife. bind looks up each view by
 * resource id in the source, stores it in the matching package-private field of the holder, and
 * attaches debounced click listeners that forward to the holder's handler methods. Fields with a
 * concrete widget type go through castView, while plain View fields are assigned directly. unbind
 * undoes only the field assignments. The holder's constructor triggers bind through
 * ButterKnife.bind, so every field is filled before setupView or any click handler can run.
 */
package com.peltevio.pointblank.v2.view.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.FeedOptionsBar;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.TopicFlowLayout;

public class VHCommentListHeader$$ViewBinder<T extends com.peltevio.pointblank.v2.view.viewholder.VHCommentListHeader> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which throws if the id is absent; the description string
   * only names the field and method in that error, so a layout missing any of these ids fails when
   * the holder is built rather than later with a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.question_container, "field 'questionContainer' and method 'questionClicked'");
    target.questionContainer = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still being
    // dispatched, so a double tap on the question row opens at most one screen; here the clicked
    // view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.questionClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.question_tv, "field 'questionTV'");
    // castView checks the found view against the field's declared type, so a layout that uses a
    // different widget class for this id fails here with the same descriptive message.
    target.questionTV = finder.castView(view, R.id.question_tv, "field 'questionTV'");
    view = (View) finder.findRequiredView(source, R.id.answer_count_tv, "field 'answersCountTV'");
    target.answersCountTV = finder.castView(view, R.id.answer_count_tv, "field 'answersCountTV'");
    view = (View) finder.findRequiredView(source, R.id.questionMedia, "field 'questionMedia'");
    target.questionMedia = finder.castView(view, R.id.questionMedia, "field 'questionMedia'");
    view = (View) finder.findRequiredView(source, R.id.question_thumbnail_container, "field 'questionMediaContainer'");
    target.questionMediaContainer = view;
    view = (View) finder.findRequiredView(source, R.id.timestamp_tv, "field 'tsTV'");
    target.tsTV = finder.castView(view, R.id.timestamp_tv, "field 'tsTV'");
    view = (View) finder.findRequiredView(source, R.id.answer_tv, "field 'answerTV'");
    target.answerTV = finder.castView(view, R.id.answer_tv, "field 'answerTV'");
    view = (View) finder.findRequiredView(source, R.id.media_container, "field 'answerMedia'");
    target.answerMedia = finder.castView(view, R.id.media_container, "field 'answerMedia'");
    view = (View) finder.findRequiredView(source, R.id.topics_flowLayout, "field 'topicsFlow'");
    target.topicsFlow = finder.castView(view, R.id.topics_flowLayout, "field 'topicsFlow'");
    view = (View) finder.findRequiredView(source, R.id.comment_divider, "field 'commentDivider'");
    target.commentDivider = view;
    view = (View) finder.findRequiredView(source, R.id.header_comment_count_tv, "field 'commentCount'");
    target.commentCount = finder.castView(view, R.id.header_comment_count_tv, "field 'commentCount'");
    // The like container is both the likeIcn field, whose selected state shows the like, and the
    // button that toggles it.
    view = (View) finder.findRequiredView(source, R.id.feed_like_container, "field 'likeIcn' and method 'toggleLikeAnswer'");
    target.likeIcn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.toggleLikeAnswer();
      }
    });
    // Unlike the icon handlers, the two count handlers receive the clicked view as their argument.
    view = (View) finder.findRequiredView(source, R.id.feed_likes_count, "field 'likeCountTV' and method 'onLikesClick'");
    target.likeCountTV = finder.castView(view, R.id.feed_likes_count, "field 'likeCountTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLikesClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.feed_share_container, "field 'shareIcn' and method 'toggleShareAnswer'");
    target.shareIcn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.toggleShareAnswer();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.feed_shares_count, "field 'shareCountTV' and method 'onShareClick'");
    target.shareCountTV = finder.castView(view, R.id.feed_shares_count, "field 'shareCountTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShareClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.feed_answers_count, "field 'responseCountTV'");
    target.responseCountTV = finder.castView(view, R.id.feed_answers_count, "field 'responseCountTV'");
    view = (View) finder.findRequiredView(source, R.id.feed_options_bar, "field 'feedOptionsBar'");
    target.feedOptionsBar = finder.castView(view, R.id.feed_options_bar, "field 'feedOptionsBar'");
    view = (View) finder.findRequiredView(source, R.id.header_tv, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.header_tv, "field 'headerText'");
    view = (View) finder.findRequiredView(source, R.id.header_profile_photo, "field 'headerPhoto'");
    target.headerPhoto = finder.castView(view, R.id.header_profile_photo, "field 'headerPhoto'");
    // This container has no field on the holder, so it is looked up only to receive its click,
    // which reaches the presenter through onCommentClick.
    view = (View) finder.findRequiredView(source, R.id.feed_answer_container, "method 'onCommentClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCommentClick();
      }
    });
  }

  /**
   * Clears each of the nineteen field references set in bind; the click listeners stay attached to
   * the views themselves, and feed_answer_container has no field to clear.
   */
  @Override public void unbind(T target) {
    target.questionContainer = null;
    target.questionTV = null;
    target.answersCountTV = null;
    target.questionMedia = null;
    target.questionMediaContainer = null;
    target.tsTV = null;
    target.answerTV = null;
    target.answerMedia = null;
    target.topicsFlow = null;
    target.commentDivider = null;
    target.commentCount = null;
    target.likeIcn = null;
    target.likeCountTV = null;
    target.shareIcn = null;
    target.shareCountTV = null;
    target.responseCountTV = null;
    target.feedOptionsBar = null;
    target.headerText = null;
    target.headerPhoto = null;
  }
}
