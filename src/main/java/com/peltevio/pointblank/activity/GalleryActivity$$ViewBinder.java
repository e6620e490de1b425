/*
 * Finds the gallery_viewpager view in the source and assigns it to the target's mPager.
 * findRequiredView fails if the view is missing, and unbind clears the field.
 */
package com.peltevio.pointblank.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.gallery_viewpager, "field 'mPager'");
    target.mPager = (ViewPager) finder.castView(view, R.id.gallery_viewpager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.mPager = null;
  }
}
