/*
 * Binder that ButterKnife uses for FeedOptionsBar: bind looks up the answer button, the like,
 * share and comment icons, and the like and share containers in the bar's inflated layout, casts
 * each one to its field type and assigns it. unbind nulls the same six fields. FeedOptionsBar.init
 * calls ButterKnife.bind right after inflating, so every id must exist in that layout.
 */
package com.peltevio.pointblank.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class FeedOptionsBar$$ViewBinder<T extends com.peltevio.pointblank.view.FeedOptionsBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the id is absent.
    view = finder.findRequiredView(source, R.id.feed_answer_button, "field 'answerButton'");
    target.answerButton = finder.castView(view, R.id.feed_answer_button, "field 'answerButton'");
    view = finder.findRequiredView(source, R.id.feed_icon_like, "field 'likeIcon'");
    target.likeIcon = finder.castView(view, R.id.feed_icon_like, "field 'likeIcon'");
    view = finder.findRequiredView(source, R.id.feed_icon_share, "field 'shareIcon'");
    target.shareIcon = finder.castView(view, R.id.feed_icon_share, "field 'shareIcon'");
    view = finder.findRequiredView(source, R.id.feed_icon_comment, "field 'commentIcon'");
    target.commentIcon = finder.castView(view, R.id.feed_icon_comment, "field 'commentIcon'");
    view = finder.findRequiredView(source, R.id.feed_like_container, "field 'likeContainer'");
    target.likeContainer = finder.castView(view, R.id.feed_like_container, "field 'likeContainer'");
    view = finder.findRequiredView(source, R.id.feed_share_container, "field 'shareContainer'");
    target.shareContainer = finder.castView(view, R.id.feed_share_container, "field 'shareContainer'");
  }

  /**
   * Clears every field set by bind, in the same order.
   */
  @Override public void unbind(T target) {
    target.answerButton = null;
    target.likeIcon = null;
    target.shareIcon = null;
    target.commentIcon = null;
    target.likeContainer = null;
    target.shareContainer = null;
  }
}
