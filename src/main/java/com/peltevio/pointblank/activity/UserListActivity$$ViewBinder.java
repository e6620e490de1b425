/*
 * Binds UserListActivity's recyclerView field to the askers_list_rv view found in the given
 * source, and sets the field back to null on unbind.
 */
package com.peltevio.pointblank.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class UserListActivity$$ViewBinder<T extends UserListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field if the layout lacks this id, instead
    // of leaving the field null.
    view = finder.findRequiredView(source, R.id.askers_list_rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.askers_list_rv, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
