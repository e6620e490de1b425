/*
 * Assigns NotificationsFragment's list and its two swipe-refresh layouts from an inflated layout.
 * bind finds each required view by id and casts it into the target's field, and unbind sets all
 * three back to null. No click handlers are attached here.
 */
package com.peltevio.pointblank.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

// Generated code from Butter Knife. Do not modify!
public class NotificationsFragment$$ViewBinder<T extends com.peltevio.pointblank.fragment.NotificationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.emptySwipeRefreshLayout, "field 'mEmptySwipeLayout'");
    target.mEmptySwipeLayout = finder.castView(view, R.id.emptySwipeRefreshLayout, "field 'mEmptySwipeLayout'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
    target.mEmptySwipeLayout = null;
  }
}
