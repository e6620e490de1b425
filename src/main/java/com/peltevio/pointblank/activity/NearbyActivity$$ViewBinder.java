/*
 * Binds NearbyActivity's list and swipe-refresh views from its layout and connects clicks on the
 * ask button to onFabClicked.
 */
package com.peltevio.pointblank.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

// Generated code from Butter Knife. Do not modify!
public class NearbyActivity$$ViewBinder<T extends NearbyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'sRLayout'");
    target.sRLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'sRLayout'");
    // The ask button is looked up only to attach the click listener and is stored in no field, so
    // unbind has nothing of its own to clear and leaves that listener on the view.
    view = finder.findRequiredView(source, R.id.ask_fab, "method 'onFabClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFabClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.sRLayout = null;
  }
}
