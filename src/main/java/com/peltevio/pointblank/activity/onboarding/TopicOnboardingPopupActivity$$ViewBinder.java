/*
 * Connects TopicOnboardingPopupActivity to its layout. bind stores the topic name and follower
 * text views, both follow toggles and the question container in the target's fields. It sends
 * clicks on both the main background view and the close button to onBackoutViewClicked through
 * debounced listeners, which ignore rapid repeat taps. unbind clears the five fields and leaves
 * the click listeners attached.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class TopicOnboardingPopupActivity$$ViewBinder<T extends TopicOnboardingPopupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_tv, "field 'topicTV'");
    target.topicTV = finder.castView(view, R.id.topic_tv, "field 'topicTV'");
    view = finder.findRequiredView(source, R.id.followers_tv, "field 'followersTV'");
    target.followersTV = finder.castView(view, R.id.followers_tv, "field 'followersTV'");
    view = finder.findRequiredView(source, R.id.follow_button, "field 'headerFollowButton'");
    target.headerFollowButton = finder.castView(view, R.id.follow_button, "field 'headerFollowButton'");
    view = finder.findRequiredView(source, R.id.question_container, "field 'questionContainer'");
    target.questionContainer = finder.castView(view, R.id.question_container, "field 'questionContainer'");
    view = finder.findRequiredView(source, R.id.bottom_follow_button, "field 'bottomFollowButton'");
    target.bottomFollowButton = finder.castView(view, R.id.bottom_follow_button, "field 'bottomFollowButton'");
    // Two separate views share one handler, so tapping either the backdrop or the close button
    // dismisses the popup the same way.
    view = finder.findRequiredView(source, R.id.main_view, "method 'onBackoutViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackoutViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.close_button, "method 'onBackoutViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackoutViewClicked();
      }
    });
  }

  /**
   * Only field references are cleared here; views found just for listeners are not held by the
   * target.
   */
  @Override public void unbind(T target) {
    target.topicTV = null;
    target.followersTV = null;
    target.headerFollowButton = null;
    target.questionContainer = null;
    target.bottomFollowButton = null;
  }
}
