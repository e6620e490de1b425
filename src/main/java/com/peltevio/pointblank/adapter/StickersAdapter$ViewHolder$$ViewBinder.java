/*
 * Binds the sticker holder's imageView to the required view with id sticker_row, failing with a
 * message that names the field if it is absent, and clears the field on unbind.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class StickersAdapter$ViewHolder$$ViewBinder<T extends StickersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sticker_row, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.sticker_row, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
