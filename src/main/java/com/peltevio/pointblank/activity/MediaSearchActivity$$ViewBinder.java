/*
 * Connects a MediaSearchActivity to the views in its inflated layout. bind looks up each required
 * view by resource id through the Finder, casts it to the field's declared type and stores it in
 * the activity's package-visible fields. unbind clears those same fields.
 */
package com.peltevio.pointblank.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

// Generated code from Butter Knife. Do not modify!
public class MediaSearchActivity$$ViewBinder<T extends MediaSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.media_search_container, "field 'searchContainter'");
    target.searchContainter = finder.castView(view, R.id.media_search_container, "field 'searchContainter'");
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loadingView, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'searchResultView'");
    target.searchResultView = finder.castView(view, R.id.recyclerView, "field 'searchResultView'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // emptyView is declared as a plain View, so the found view is assigned without a cast.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.empty_state_icon, "field 'emptyViewIcon'");
    target.emptyViewIcon = finder.castView(view, R.id.empty_state_icon, "field 'emptyViewIcon'");
  }

  /**
   * Nulling the fields drops the activity's references to its views, and any later use of them
   * sees null.
   */
  @Override public void unbind(T target) {
    target.searchContainter = null;
    target.loadingView = null;
    target.searchResultView = null;
    target.emptyView = null;
    target.emptyViewIcon = null;
  }
}
