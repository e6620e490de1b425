/*
 * Finds the fragment_container view in the source and assigns it to the target's
 * mFragmentContainer as an OnSizeChangeFrameLayout. findRequiredView fails if the view is missing,
 * and unbind clears the field.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.OnSizeChangeFrameLayout;

public class GallerySingleActivity$$ViewBinder<T extends GallerySingleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.fragment_container, "field 'mFragmentContainer'");
    target.mFragmentContainer = (OnSizeChangeFrameLayout) finder.castView(view, R.id.fragment_container, "field 'mFragmentContainer'");
  }

  @Override public void unbind(T target) {
    target.mFragmentContainer = null;
  }
}
