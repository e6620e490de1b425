/*
 * Connects HomeFragment's view fields and its find-friends click handler to the views under a
 * given root. For each id, findRequiredView fails with the quoted field or method description if
 * the view is absent, and castView assigns it to the target field. unbind nulls only the two
 * fields; the click listener stays attached to its view.
 */
package com.peltevio.pointblank.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loadPosts_button, "field 'loadPostsButton'");
    target.loadPostsButton = finder.castView(view, R.id.loadPosts_button, "field 'loadPostsButton'");
    view = finder.findRequiredView(source, R.id.feedRecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.feedRecyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.find_friends_button, "method 'onFindFriendsClicked'");
    // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession and
    // passes an accepted click to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindFriendsClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.loadPostsButton = null;
    target.recyclerView = null;
  }
}
