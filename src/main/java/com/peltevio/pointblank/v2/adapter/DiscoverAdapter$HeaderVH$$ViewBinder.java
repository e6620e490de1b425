/*
 * Finds the discover header's four navigation buttons in the source view and stores them as plain
 * Views on a HeaderVH, then nulls them on unbind. No cast is made, so any view type works for
 * these ids, but each id must be present or findRequiredView fails.
 */
package com.peltevio.pointblank.v2.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class DiscoverAdapter$HeaderVH$$ViewBinder<T extends com.peltevio.pointblank.v2.adapter.DiscoverAdapter.HeaderVH> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.trending_button, "field 'trendingButton'");
    target.trendingButton = view;
    view = finder.findRequiredView(source, R.id.new_button, "field 'newButton'");
    target.newButton = view;
    view = finder.findRequiredView(source, R.id.nearby_button, "field 'nearbyButton'");
    target.nearbyButton = view;
    view = finder.findRequiredView(source, R.id.topics_button, "field 'topicsButton'");
    target.topicsButton = view;
  }

  @Override
  public void unbind(T target) {
    target.trendingButton = null;
    target.newButton = null;
    target.nearbyButton = null;
    target.topicsButton = null;
  }
}
