/*
 * Wires the two views DiscoverFragment needs from its inflated layout. bind looks up the recycler
 * view and the swipe-refresh layout by id and casts each into the matching field. unbind clears
 * both fields so the fragment holds no view references once its view goes away.
 */
package com.peltevio.pointblank.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class DiscoverFragment$$ViewBinder<T extends com.peltevio.pointblank.fragment.DiscoverFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'srLayout'");
    target.srLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'srLayout'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.srLayout = null;
  }
}
