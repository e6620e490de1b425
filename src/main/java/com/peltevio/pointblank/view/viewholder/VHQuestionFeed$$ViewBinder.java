/*
 * Connects a VHQuestionFeed's fields and click handlers to the views of its item layout. bind
 * looks up each id under source through the Finder, casts the view into the matching field, and
 * for ids that carry a handler attaches a DebouncingOnClickListener that forwards the tap to the
 * holder's method. Most lookups are required, but shared_container and shared_tv are optional, so
 * layouts without a shared header still bind. unbind releases the field references afterwards,
 * while the click listeners stay attached to the views.
 */
package com.peltevio.pointblank.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.TopicFlowLayout;

// Generated code from Butter Knife. Do not modify!
public class VHQuestionFeed$$ViewBinder<T extends VHQuestionFeed> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string names the field or method being bound and is the text Butter Knife
   * reports when a required view is absent or a cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; the listeners capture the final target, not this
    // variable, so reassigning it does not change earlier listeners.
    View view;
    view = finder.findRequiredView(source, R.id.header_tv, "field 'asker'");
    target.asker = finder.castView(view, R.id.header_tv, "field 'asker'");
    view = finder.findRequiredView(source, R.id.header_profile_photo, "field 'askerPhoto'");
    target.askerPhoto = finder.castView(view, R.id.header_profile_photo, "field 'askerPhoto'");
    view = finder.findRequiredView(source, R.id.timestamp_tv, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.timestamp_tv, "field 'timestamp'");
    // question_tv both fills questionText and forwards taps, together with the clicked view, to
    // onQuestionTextClick.
    view = finder.findRequiredView(source, R.id.question_tv, "field 'questionText' and method 'onQuestionTextClick'");
    target.questionText = finder.castView(view, R.id.question_tv, "field 'questionText'");
    // The debouncing base class filters rapid repeat taps before calling doClick, so one quick
    // double tap does not run a handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onQuestionTextClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.topics_flowLayout, "field 'topics'");
    target.topics = finder.castView(view, R.id.topics_flowLayout, "field 'topics'");
    // Unlike the question text, the overflow handler takes no view argument, so doClick drops p0.
    view = finder.findRequiredView(source, R.id.overflow_iv, "field 'overflow' and method 'overflowClicked'");
    target.overflow = finder.castView(view, R.id.overflow_iv, "field 'overflow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.overflowClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.media_container, "field 'mediaContainer'");
    target.mediaContainer = finder.castView(view, R.id.media_container, "field 'mediaContainer'");
    view = finder.findRequiredView(source, R.id.feed_answers_count, "field 'responseCountTV' and method 'onAnswersCountClick'");
    target.responseCountTV = finder.castView(view, R.id.feed_answers_count, "field 'responseCountTV'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAnswersCountClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.feed_likes_count, "field 'likeCountTV'");
    target.likeCountTV = finder.castView(view, R.id.feed_likes_count, "field 'likeCountTV'");
    view = finder.findRequiredView(source, R.id.feed_shares_count, "field 'shareCountTV'");
    target.shareCountTV = finder.castView(view, R.id.feed_shares_count, "field 'shareCountTV'");
    // likeIcn and shareIcn are plain View fields, so no cast is needed; the whole container
    // receives the click.
    view = finder.findRequiredView(source, R.id.feed_like_container, "field 'likeIcn' and method 'toggleLikeQuestion'");
    target.likeIcn = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleLikeQuestion();
        }
      });
    view = finder.findRequiredView(source, R.id.feed_share_container, "field 'shareIcn' and method 'toggleShareAnswer'");
    target.shareIcn = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleShareAnswer();
        }
      });
    // An optional lookup passes no description, and the field may end up null; setupSharedHeader
    // checks both shared fields before using them.
    view = finder.findOptionalView(source, R.id.shared_container, null);
    target.sharedContainer = finder.castView(view, R.id.shared_container, "field 'sharedContainer'");
    view = finder.findOptionalView(source, R.id.shared_tv, null);
    target.sharedText = finder.castView(view, R.id.shared_tv, "field 'sharedText'");
    view = finder.findRequiredView(source, R.id.feed_space, "field 'feedSpace'");
    target.feedSpace = view;
    // question_container and feed_answer_container have no field, only a listener, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.question_container, "method 'answerQuestion'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.answerQuestion();
        }
      });
    view = finder.findRequiredView(source, R.id.feed_answer_container, "method 'onAnswerClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAnswerClick();
        }
      });
  }

  /**
   * Clears every field bound above, optional ones included; the listeners set in bind are not
   * removed.
   */
  @Override public void unbind(T target) {
    target.asker = null;
    target.askerPhoto = null;
    target.timestamp = null;
    target.questionText = null;
    target.topics = null;
    target.overflow = null;
    target.mediaContainer = null;
    target.responseCountTV = null;
    target.likeCountTV = null;
    target.shareCountTV = null;
    target.likeIcn = null;
    target.shareIcn = null;
    target.sharedContainer = null;
    target.sharedText = null;
    target.feedSpace = null;
  }
}
