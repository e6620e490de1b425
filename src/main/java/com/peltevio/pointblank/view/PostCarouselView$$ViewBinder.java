/*
 * Fills PostCarouselView's three bound fields by looking up views by ID in the source, and sets
 * them back to null on unbind.
 */
package com.peltevio.pointblank.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class PostCarouselView$$ViewBinder<T extends PostCarouselView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, citing the given field description, when the ID is absent, so each
    // of these bindings is mandatory.
    view = finder.findRequiredView(source, R.id.horizontalRecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.horizontalRecyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.carouselHeader_tv, "field 'carouselHeaderTV'");
    target.carouselHeaderTV = finder.castView(view, R.id.carouselHeader_tv, "field 'carouselHeaderTV'");
    view = finder.findRequiredView(source, R.id.header_container, "field 'header'");
    target.header = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.carouselHeaderTV = null;
    target.header = null;
  }
}
