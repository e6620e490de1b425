/*
 * Finds the experiments list by its id in the inflated layout and stores it in
 * ExperimentsFragment's recyclerView field. unbind sets that field back to null so the fragment
 * drops its reference to the view.
 */
package com.peltevio.pointblank.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class ExperimentsFragment$$ViewBinder<T extends com.peltevio.pointblank.fragment.ExperimentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.experiment_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.experiment_recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
