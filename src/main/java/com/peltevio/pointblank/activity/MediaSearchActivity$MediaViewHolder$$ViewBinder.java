/*
 * Binds the holder's image view from its item layout and routes clicks on that view to the
 * holder's draweeViewOnClick method.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.facebook.drawee.view.SimpleDraweeView;

// Generated code from Butter Knife. Do not modify!
public class MediaSearchActivity$MediaViewHolder$$ViewBinder<T extends MediaSearchActivity.MediaViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.draweeView, "field 'draweeView' and method 'draweeViewOnClick'");
    target.draweeView = finder.castView(view, R.id.draweeView, "field 'draweeView'");
    // doClick forwards the clicked view to the holder. unbind clears only the field and leaves
    // this listener set on the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.draweeViewOnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.draweeView = null;
  }
}
