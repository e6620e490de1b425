/*
 * Wires MessagesFragment to views in an inflated layout. bind looks up each required view by id
 * from the source and casts it into the matching field on the target. It also attaches a
 * debouncing click listener that forwards taps on the invite-friends view to inviteFriendsClicked.
 * unbind clears the three view fields so the fragment stops holding views once its view is torn
 * down.
 */
package com.peltevio.pointblank.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

// Generated code from Butter Knife. Do not modify!
public class MessagesFragment$$ViewBinder<T extends com.peltevio.pointblank.fragment.MessagesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.conversation_rv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.conversation_rv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_swiperefreshlayout, "field 'mEmptySRL'");
    target.mEmptySRL = finder.castView(view, R.id.empty_swiperefreshlayout, "field 'mEmptySRL'");
    view = finder.findRequiredView(source, R.id.activity_conversations_swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.activity_conversations_swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    // The listener lives on the view itself, so unbind leaves it in place; it goes away with the
    // view.
    view = finder.findRequiredView(source, R.id.invite_friends_tv, "method 'inviteFriendsClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.inviteFriendsClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptySRL = null;
    target.mSwipeRefreshLayout = null;
  }
}
