/*
 * Binds the topic holder's name text, follower count and follow toggle to their required views,
 * and forwards every checked change of the toggle to the holder's followButtonOnCheckedChanged.
 * Unbind clears the three view fields.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class TopicSearchAdapter$VHTopic$$ViewBinder<T extends TopicSearchAdapter.VHTopic> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_name_tv, "field 'topicName'");
    target.topicName = finder.castView(view, R.id.topic_name_tv, "field 'topicName'");
    view = finder.findRequiredView(source, R.id.followers_count_tv, "field 'followersCount'");
    target.followersCount = finder.castView(view, R.id.followers_count_tv, "field 'followersCount'");
    view = finder.findRequiredView(source, R.id.follow_btn, "field 'followBtn' and method 'followButtonOnCheckedChanged'");
    target.followBtn = finder.castView(view, R.id.follow_btn, "field 'followBtn'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.followButtonOnCheckedChanged(p0, p1);
        }
      });
  }

  @Override public void unbind(T target) {
    target.topicName = null;
    target.followersCount = null;
    target.followBtn = null;
  }
}
