/*
 * A ButterKnife binder for VHCarousel that looks up the carousel container by id and casts it into
 * the holder's field, failing if it is missing; unbind clears the field.
 */
package com.peltevio.pointblank.view.viewholder;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class VHCarousel$$ViewBinder<T extends VHCarousel> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.carousel_container, "field 'container'");
    target.container = finder.castView(view, R.id.carousel_container, "field 'container'");
  }

  @Override public void unbind(T target) {
    target.container = null;
  }
}
