/*
 * Binder that ButterKnife uses for DiscoverVoteView: bind looks up the two vote toggles and the
 * count text by id and stores them in the view's package-private fields; unbind clears the same
 * three fields.
 */
package com.peltevio.pointblank.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class DiscoverVoteView$$ViewBinder<T extends com.peltevio.pointblank.view.DiscoverVoteView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.upvote_btn, "field 'upvoteBtn'");
    target.upvoteBtn = finder.castView(view, R.id.upvote_btn, "field 'upvoteBtn'");
    view = finder.findRequiredView(source, R.id.downvote_btn, "field 'downvoteBtn'");
    target.downvoteBtn = finder.castView(view, R.id.downvote_btn, "field 'downvoteBtn'");
    view = finder.findRequiredView(source, R.id.vote_count_tv, "field 'voteCount'");
    target.voteCount = finder.castView(view, R.id.vote_count_tv, "field 'voteCount'");
  }

  /**
   * Drops the view references so a target can be unbound without keeping them.
   */
  @Override public void unbind(T target) {
    target.upvoteBtn = null;
    target.downvoteBtn = null;
    target.voteCount = null;
  }
}
