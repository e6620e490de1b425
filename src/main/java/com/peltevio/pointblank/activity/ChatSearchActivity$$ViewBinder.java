/*
 * Fills the recyclerView field of a ChatSearchActivity with the required R.id.recyclerView view
 * from source, cast to the field's type. unbind sets that field back to null.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.peltevio.pointblank.R;

public class ChatSearchActivity$$ViewBinder<T extends com.peltevio.pointblank.activity.ChatSearchActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
