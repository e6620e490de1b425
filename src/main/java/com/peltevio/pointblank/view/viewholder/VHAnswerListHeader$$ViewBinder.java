/*
 * A ButterKnife binder for VHAnswerListHeader. It looks up every required view by id and stores it
 * in the holder's fields, and it wires click listeners on the like, share, sort and answer
 * containers to the holder's handler methods. Each lookup fails if the layout lacks that id.
 * Fields that hold a plain View are assigned without a cast, while typed fields go through
 * castView.
 */
package com.peltevio.pointblank.view.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.FeedOptionsBar;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.TopicFlowLayout;

public class VHAnswerListHeader$$ViewBinder<T extends VHAnswerListHeader> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_tv, "field 'asker'");
    target.asker = finder.castView(view, R.id.header_tv, "field 'asker'");
    view = finder.findRequiredView(source, R.id.header_profile_photo, "field 'askerPhoto'");
    target.askerPhoto = finder.castView(view, R.id.header_profile_photo, "field 'askerPhoto'");
    view = finder.findRequiredView(source, R.id.timestamp_tv, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.timestamp_tv, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.question_tv, "field 'questionText'");
    target.questionText = finder.castView(view, R.id.question_tv, "field 'questionText'");
    view = finder.findRequiredView(source, R.id.topics_flowLayout, "field 'topics'");
    target.topics = finder.castView(view, R.id.topics_flowLayout, "field 'topics'");
    view = finder.findRequiredView(source, R.id.media_container, "field 'mediaContainer'");
    target.mediaContainer = finder.castView(view, R.id.media_container, "field 'mediaContainer'");
    view = finder.findRequiredView(source, R.id.feed_likes_count, "field 'likeCountTV'");
    target.likeCountTV = finder.castView(view, R.id.feed_likes_count, "field 'likeCountTV'");
    view = finder.findRequiredView(source, R.id.feed_shares_count, "field 'shareCountTV'");
    target.shareCountTV = finder.castView(view, R.id.feed_shares_count, "field 'shareCountTV'");
    view = finder.findRequiredView(source, R.id.feed_answers_count, "field 'responseCountTv'");
    target.responseCountTv = finder.castView(view, R.id.feed_answers_count, "field 'responseCountTv'");
    // This id is both a field and a click target, so the view is stored first and then given the
    // like handler.
    view = finder.findRequiredView(source, R.id.feed_like_container, "field 'likeIcn' and method 'toggleLikeQuestion'");
    target.likeIcn = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps toggles the like only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleLikeQuestion();
      }
    });
    // The share container feeds both shareIcn and the share handler, which opens the share
    // confirmation dialog.
    view = finder.findRequiredView(source, R.id.feed_share_container, "field 'shareIcn' and method 'toggleShareAnswer'");
    target.shareIcn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleShareAnswer();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
    target.progressContainer = finder.castView(view, R.id.progress_container, "field 'progressContainer'");
    view = finder.findRequiredView(source, R.id.asker_container, "field 'askerContainer'");
    target.askerContainer = view;
    view = finder.findRequiredView(source, R.id.feed_options_bar, "field 'feedOptionsBar'");
    target.feedOptionsBar = finder.castView(view, R.id.feed_options_bar, "field 'feedOptionsBar'");
    view = finder.findRequiredView(source, R.id.feed_action_divider, "field 'feedActionDivider'");
    target.feedActionDivider = view;
    view = finder.findRequiredView(source, R.id.answer_sort_header, "field 'sortHeader'");
    target.sortHeader = view;
    view = finder.findRequiredView(source, R.id.answer_count_tv, "field 'headerAnswersCount'");
    target.headerAnswersCount = finder.castView(view, R.id.answer_count_tv, "field 'headerAnswersCount'");
    // The clicked view is passed on to onSortClick so the presenter can anchor its sort UI to it.
    view = finder.findRequiredView(source, R.id.sort_tv, "field 'sortView' and method 'onSortClick'");
    target.sortView = finder.castView(view, R.id.sort_tv, "field 'sortView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSortClick(p0);
      }
    });
    // This id has no matching field; it is looked up only to attach the answer-click handler.
    view = finder.findRequiredView(source, R.id.feed_answer_container, "method 'onAnswerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAnswerClick();
      }
    });
  }

  /**
   * Only field references are cleared. The click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.asker = null;
    target.askerPhoto = null;
    target.timestamp = null;
    target.questionText = null;
    target.topics = null;
    target.mediaContainer = null;
    target.likeCountTV = null;
    target.shareCountTV = null;
    target.responseCountTv = null;
    target.likeIcn = null;
    target.shareIcn = null;
    target.progressContainer = null;
    target.askerContainer = null;
    target.feedOptionsBar = null;
    target.feedActionDivider = null;
    target.sortHeader = null;
    target.headerAnswersCount = null;
    target.sortView = null;
  }
}
