/*
 * Connects the photo activity to its layout. bind finds the required imageView, casts it into the
 * target's field and sends its clicks through a debouncing listener to imageViewOnClick. unbind
 * clears the field but does not remove the listener from the view.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoViewActivity$$ViewBinder<T extends com.peltevio.pointblank.activity.PhotoViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'imageViewOnClick'");
    target.imageView = (SimpleDraweeView) finder.castView(view, R.id.imageView, "field 'imageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.imageViewOnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
