/*
 * Looks up the four views that TopicsIFollowActivity's @Bind fields name in the given source and
 * stores them on the target activity, and clears them again on unbind. findRequiredView fails when
 * an id is missing, so every id listed here must exist in the inflated layout before bind runs.
 */
package com.peltevio.pointblank.v2.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class TopicsIFollowActivity$$ViewBinder<T extends com.peltevio.pointblank.v2.activity.TopicsIFollowActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.<CoordinatorLayout>castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.<SwipeRefreshLayout>castView(view, R.id.swipeContainer, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.<RecyclerView>castView(view, R.id.recyclerView, "field 'recyclerView'");
    // emptyView is kept as a plain View, so no castView step is needed for it.
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override
  public void unbind(T target) {
    target.coordinatorLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
