/*
 * Wires the action-row views of a post item into a VHPostActionsLegacy. bind finds each view by id
 * in the source, casts it into the matching public field and attaches click handlers that call the
 * holder's like-count, like-icon and share-icon methods. unbind clears the same seven fields so
 * the holder no longer points at those views.
 */
package com.peltevio.pointblank.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class VHPostActionsLegacy$$ViewBinder<T extends VHPostActionsLegacy> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookups fail with the given description when the id is absent, so the likes text,
    // shares text, like icon and share icon must exist in every layout used with this holder.
    view = finder.findRequiredView(source, R.id.likes_tv, "field 'likeCount' and method 'likeCountClicked'");
    target.likeCount = finder.castView(view, R.id.likes_tv, "field 'likeCount'");
    // The debouncing listener drops a click that arrives while another is still being handled, so
    // a quick double tap runs likeCountClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.likeCountClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.shares_tv, "field 'shareCount'");
    target.shareCount = finder.castView(view, R.id.shares_tv, "field 'shareCount'");
    // Reply text, reply icon and the overflow button are optional lookups and may be null, which
    // is why setupView checks them before use.
    view = finder.findOptionalView(source, R.id.reply_tv, null);
    target.replyCount = finder.castView(view, R.id.reply_tv, "field 'replyCount'");
    view = finder.findRequiredView(source, R.id.icn_like, "field 'likeIcn' and method 'likeIcnClicked'");
    target.likeIcn = finder.castView(view, R.id.icn_like, "field 'likeIcn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.likeIcnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.icn_share, "field 'shareIcn' and method 'shareIcnClicked'");
    target.shareIcn = finder.castView(view, R.id.icn_share, "field 'shareIcn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareIcnClicked();
      }
    });
    view = finder.findOptionalView(source, R.id.icn_reply, null);
    target.replyIcn = finder.castView(view, R.id.icn_reply, "field 'replyIcn'");
    view = finder.findOptionalView(source, R.id.overflow_iv, null);
    target.overflowBtn = finder.castView(view, R.id.overflow_iv, "field 'overflowBtn'");
  }

  @Override public void unbind(T target) {
    target.likeCount = null;
    target.shareCount = null;
    target.replyCount = null;
    target.likeIcn = null;
    target.shareIcn = null;
    target.replyIcn = null;
    target.overflowBtn = null;
  }
}
