/*
 * Binds a topic row's two text views and its follow toggle onto a TopicViewHolder from the row
 * view passed as source, and nulls those fields on unbind. Each castView call casts the found view
 * to the field's type, so the row layout must hold a TextView at topic_tv and followers_tv and a
 * ToggleButton at follow_toggle.
 */
package com.peltevio.pointblank.v2.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class TopicsIFollowActivity$TopicViewHolder$$ViewBinder<T extends com.peltevio.pointblank.v2.activity.TopicsIFollowActivity.TopicViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_tv, "field 'topicText'");
    target.topicText = finder.<TextView>castView(view, R.id.topic_tv, "field 'topicText'");
    view = finder.findRequiredView(source, R.id.followers_tv, "field 'followersText'");
    target.followersText = finder.<TextView>castView(view, R.id.followers_tv, "field 'followersText'");
    view = finder.findRequiredView(source, R.id.follow_toggle, "field 'followButton'");
    target.followButton = finder.<ToggleButton>castView(view, R.id.follow_toggle, "field 'followButton'");
  }

  @Override
  public void unbind(T target) {
    target.topicText = null;
    target.followersText = null;
    target.followButton = null;
  }
}
