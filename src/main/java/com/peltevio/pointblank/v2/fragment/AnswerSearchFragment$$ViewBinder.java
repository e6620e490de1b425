/*
 * Attaches the answer-search screen's header text and icon, filter panel and three filter buttons
 * to an AnswerSearchFragment once the parent binder has attached the shared list and refresh
 * views, and clears them again on unbind.
 */
package com.peltevio.pointblank.v2.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class AnswerSearchFragment$$ViewBinder<T extends AnswerSearchFragment> extends AutocompleteFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent bind runs first so the inherited list and refresh fields are set before this
    // class's own; findRequiredView fails on a missing id instead of leaving a field null.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.selector_header_tv, "field 'selectorHeader'");
    target.selectorHeader = finder.castView(view, R.id.selector_header_tv, "field 'selectorHeader'");
    view = finder.findRequiredView(source, R.id.selector_header_iv, "field 'selectorHeaderIV'");
    target.selectorHeaderIV = finder.castView(view, R.id.selector_header_iv, "field 'selectorHeaderIV'");
    view = finder.findRequiredView(source, R.id.top_container, "field 'topContainer'");
    // Container and button fields are typed View, so they need no cast step.
    target.topContainer = view;
    view = finder.findRequiredView(source, R.id.filter_container, "field 'filterContainer'");
    target.filterContainer = view;
    view = finder.findRequiredView(source, R.id.everything_button, "field 'everythingButton'");
    target.everythingButton = view;
    view = finder.findRequiredView(source, R.id.videos_button, "field 'videosButton'");
    target.videosButton = view;
    view = finder.findRequiredView(source, R.id.photos_button, "field 'photosButton'");
    target.photosButton = view;
  }

  @Override
  public void unbind(T target) {
    // Clearing the inherited fields and then its own drops every view reference this binder set.
    super.unbind(target);

    target.selectorHeader = null;
    target.selectorHeaderIV = null;
    target.topContainer = null;
    target.filterContainer = null;
    target.everythingButton = null;
    target.videosButton = null;
    target.photosButton = null;
  }
}
