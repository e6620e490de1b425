/*
 * Connects MainActivity's view fields to the views in its inflated layout and clears them again.
 * bind looks up each required view by resource ID in the source and casts it to the field's type,
 * and unbind sets the same five fields to null.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an ID is absent from the source, and the string names the field in
   * that failure's message.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.main_fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.main_fab, "field 'fab'");
  }

  /**
   * After unbind the fields are null, so the target must not touch them until bind runs again.
   */
  @Override public void unbind(T target) {
    target.coordinatorLayout = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.fab = null;
  }
}
