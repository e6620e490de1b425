/*
 * Finds the like_posts_rv view in the source and assigns it to the target's mRecyclerView as a
 * RecyclerView. findRequiredView fails if the view is missing, and unbind clears the field.
 */
package com.peltevio.pointblank.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class LikePostsActivity$$ViewBinder<T extends LikePostsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.like_posts_rv, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.like_posts_rv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
