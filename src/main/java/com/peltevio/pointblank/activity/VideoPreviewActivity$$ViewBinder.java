/*
 * Connects VideoPreviewActivity's layout to its fields and click handlers. bind requires
 * videoView, playButton and close_btn, and stores the first two in the target. cancel_btn,
 * select_btn and edit_btn are looked up as optional, so a layout may omit any of them and the
 * matching handler is then never wired. Each listener forwards its click to the target's method.
 * unbind nulls only the two stored fields; the views keep their listeners.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class VideoPreviewActivity$$ViewBinder<T extends VideoPreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videoView, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.videoView, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.playButton, "field 'playButton' and method 'onPlayClick'");
    // playButton is kept as a plain View, so no cast is needed.
    target.playButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onPlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.close_btn, "method 'onCloseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onCloseClick();
      }
    });
    // A null here means the layout has no such button, and no listener is attached for it.
    view = finder.findOptionalView(source, R.id.cancel_btn, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCancelClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.select_btn, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSelectClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.edit_btn, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEditClick();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    target.videoView = null;
    target.playButton = null;
  }
}
