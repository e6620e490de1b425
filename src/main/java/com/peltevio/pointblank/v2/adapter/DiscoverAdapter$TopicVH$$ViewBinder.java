/*
 * Fills a discover topic row's name and follower text views and its follow toggle from the row
 * view, and clears them on unbind. These are the same ids the TopicsIFollowActivity row binder
 * looks up, matching both lists inflating row_discover_topic; the follow_toggle id must hold a
 * ToggleButton for the cast.
 */
package com.peltevio.pointblank.v2.adapter;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class DiscoverAdapter$TopicVH$$ViewBinder<T extends com.peltevio.pointblank.v2.adapter.DiscoverAdapter.TopicVH> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_tv, "field 'topicTV'");
    target.topicTV = finder.<TextView>castView(view, R.id.topic_tv, "field 'topicTV'");
    view = finder.findRequiredView(source, R.id.followers_tv, "field 'followersTV'");
    target.followersTV = finder.<TextView>castView(view, R.id.followers_tv, "field 'followersTV'");
    view = finder.findRequiredView(source, R.id.follow_toggle, "field 'followToggle'");
    target.followToggle = finder.<ToggleButton>castView(view, R.id.follow_toggle, "field 'followToggle'");
  }

  @Override
  public void unbind(T target) {
    target.topicTV = null;
    target.followersTV = null;
    target.followToggle = null;
  }
}
