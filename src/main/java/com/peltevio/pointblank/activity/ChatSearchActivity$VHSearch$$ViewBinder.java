/*
 * Fills the five row fields of a ChatSearchActivity.VHSearch holder from its item view, finding
 * each as a required view and casting it to the field's type. unbind clears all five.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.peltevio.pointblank.R;

public class ChatSearchActivity$VHSearch$$ViewBinder<T extends com.peltevio.pointblank.activity.ChatSearchActivity.VHSearch> implements ViewBinder<T> {
  /**
   * Each lookup throws if its id is missing from source, naming the field, so a row layout needs
   * all five ids. Fields bound before the failing lookup stay set.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_imageView, "field 'profile'");
    target.profile = finder.castView(view, R.id.profile_imageView, "field 'profile'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.follow_button, "field 'followButton'");
  }

  @Override public void unbind(T target) {
    target.profile = null;
    target.icon = null;
    target.text = null;
    target.text2 = null;
    target.followButton = null;
  }
}
