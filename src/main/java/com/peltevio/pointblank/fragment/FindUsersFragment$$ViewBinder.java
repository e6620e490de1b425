/*
 * Binds the recommended-users list by id into FindUsersFragment's mRecyclerView. The field is
 * cleared on unbind, which FindUsersFragment triggers from onDestroyView through
 * ButterKnife.unbind.
 */
package com.peltevio.pointblank.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class FindUsersFragment$$ViewBinder<T extends com.peltevio.pointblank.fragment.FindUsersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommended_rv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recommended_rv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
