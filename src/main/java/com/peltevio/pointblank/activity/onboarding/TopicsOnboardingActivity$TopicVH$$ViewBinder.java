/*
 * Binds a topic row holder's name text, follower-count text and follow toggle to the views with
 * those ids inside the row's item view. Each lookup must succeed, and each view is cast to its
 * field's type. unbind nulls all three fields.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class TopicsOnboardingActivity$TopicVH$$ViewBinder<T extends com.peltevio.pointblank.activity.onboarding.TopicsOnboardingActivity.TopicVH> implements ButterKnife.ViewBinder<T> {
  /**
   * Here source is the row's item view, so the ids are looked up within that single row and not
   * across the whole activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_tv, "field 'topicTV'");
    target.topicTV = finder.castView(view, R.id.topic_tv, "field 'topicTV'");
    view = finder.findRequiredView(source, R.id.followers_tv, "field 'followersTV'");
    target.followersTV = finder.castView(view, R.id.followers_tv, "field 'followersTV'");
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followingButton'");
    target.followingButton = finder.castView(view, R.id.follow_button, "field 'followingButton'");
  }

  @Override public void unbind(T target) {
    target.topicTV = null;
    target.followersTV = null;
    target.followingButton = null;
  }
}
