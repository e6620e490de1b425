/*
 * Connects one question row's views to the fields of PublicQuestionViewHolder and routes taps on
 * the like, share and answer areas to the holder's handlers. The holder's constructor triggers it
 * through ButterKnife.bind, once for each inflated row, so a recycled row keeps its bindings.
 * Clicks go through a debouncing listener, so a quick repeat tap is dropped. unbind clears the
 * stored fields.
 */
package com.peltevio.pointblank.v2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class TopicActivity$TopicQuestionAdapter$PublicQuestionViewHolder$$ViewBinder<T extends com.peltevio.pointblank.v2.activity.TopicActivity.TopicQuestionAdapter.PublicQuestionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileImage, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.profileImage, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.userText, "field 'userText'");
    target.userText = finder.castView(view, R.id.userText, "field 'userText'");
    view = finder.findRequiredView(source, R.id.timeText, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.timeText, "field 'timeText'");
    // The like area is stored as a field and also gets a click handler. The clicked view is passed
    // on so the holder can flip its selected state.
    view = finder.findRequiredView(source, R.id.feed_like_container, "field 'likeButton' and method 'onLikeClick'");
    target.likeButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // p0 is the same view as likeButton. The holder toggles its selected state before
          // telling the presenter.
          target.onLikeClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.feed_likes_count, "field 'likesText'");
    target.likesText = finder.castView(view, R.id.feed_likes_count, "field 'likesText'");
    view = finder.findRequiredView(source, R.id.questionText, "field 'questionText'");
    target.questionText = finder.castView(view, R.id.questionText, "field 'questionText'");
    view = finder.findRequiredView(source, R.id.questionMedia, "field 'questionMediaView'");
    target.questionMediaView = finder.castView(view, R.id.questionMedia, "field 'questionMediaView'");
    view = finder.findRequiredView(source, R.id.feed_answers_count, "field 'answersText'");
    target.answersText = finder.castView(view, R.id.feed_answers_count, "field 'answersText'");
    // The overflow button is only stored here. The holder attaches its click listener on every
    // bind instead.
    view = finder.findRequiredView(source, R.id.overflow_btn, "field 'overflow'");
    target.overflow = view;
    view = finder.findRequiredView(source, R.id.feed_shares_count, "field 'sharesCount'");
    target.sharesCount = finder.castView(view, R.id.feed_shares_count, "field 'sharesCount'");
    // Like the like area, the share area is a field and a click source. The holder reads its
    // selected state as the current shared flag.
    view = finder.findRequiredView(source, R.id.feed_share_container, "field 'shareButton' and method 'onShareClick'");
    target.shareButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onShareClick(p0);
        }
      });
    // The answer area has no field, only a click handler, so unbind leaves it alone.
    view = finder.findRequiredView(source, R.id.feed_answer_container, "method 'onAnswerClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // The view argument is dropped because the holder's handler takes no parameters.
          target.onAnswerClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Clears each field assigned in bind. The click listeners stay on the row's views.
    target.profileImage = null;
    target.userText = null;
    target.timeText = null;
    target.likeButton = null;
    target.likesText = null;
    target.questionText = null;
    target.questionMediaView = null;
    target.answersText = null;
    target.overflow = null;
    target.sharesCount = null;
    target.shareButton = null;
  }
}
