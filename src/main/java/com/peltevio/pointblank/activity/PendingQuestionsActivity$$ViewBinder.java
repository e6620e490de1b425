/*
 * Wires the activity's recycler view. bind looks up the required view with id
 * pending_questions_rv, casts it to RecyclerView and stores it in the target's mRecyclerView.
 * unbind sets that field back to null so the target no longer holds the view.
 */
package com.peltevio.pointblank.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class PendingQuestionsActivity$$ViewBinder<T extends com.peltevio.pointblank.activity.PendingQuestionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.pending_questions_rv, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.pending_questions_rv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
