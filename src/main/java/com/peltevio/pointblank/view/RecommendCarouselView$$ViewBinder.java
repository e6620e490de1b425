/*
 * Finds each of the six views a RecommendCarouselView needs by resource id under the given source
 * and stores them in the target's fields; unbind clears the same fields. findRequiredView throws
 * instead of returning null when an id is absent, so the layout must already be inflated into the
 * source before bind runs, as RecommendCarouselView.init does.
 */
package com.peltevio.pointblank.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class RecommendCarouselView$$ViewBinder<T extends com.peltevio.pointblank
        .view.RecommendCarouselView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_tv, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.header_tv, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.hide_btn, "field 'hideBtn'");
    // hideBtn and seeMoreBtn are declared as plain View, so the found view is stored without
    // castView; the other four fields get the cast to their declared widget types.
    target.hideBtn = view;
    view = finder.findRequiredView(source, R.id.see_more_btn, "field 'seeMoreBtn'");
    target.seeMoreBtn = view;
    view = finder.findRequiredView(source, R.id.users_container, "field 'usersContainer'");
    target.usersContainer = finder.castView(view, R.id.users_container, "field 'usersContainer'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_bar, "field 'progress'");
    view = finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
    target.contentContainer = finder.castView(view, R.id.content_container, "field 'contentContainer'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the target's references to the inflated child views.
    target.headerText = null;
    target.hideBtn = null;
    target.seeMoreBtn = null;
    target.usersContainer = null;
    target.progress = null;
    target.contentContainer = null;
  }
}
