/*
 * Attaches the coordinator layout, results list and both swipe-refresh layouts to an
 * AutocompleteFragment by id, casting each to its field type, and clears them on unbind; the
 * AnswerSearchFragment binder calls this bind and unbind before handling its own fields.
 */
package com.peltevio.pointblank.v2.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class AutocompleteFragment$$ViewBinder<T extends AutocompleteFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView fails on a missing id, so the bound layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.autocomplete_rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.autocomplete_rv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.autocomplete_srl, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.autocomplete_srl, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.empty_srl, "field 'emptySRL'");
    target.emptySRL = finder.castView(view, R.id.empty_srl, "field 'emptySRL'");
  }

  @Override
  public void unbind(T target) {
    target.coordinatorLayout = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.emptySRL = null;
  }
}
