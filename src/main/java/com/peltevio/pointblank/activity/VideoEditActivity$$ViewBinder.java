/*
 * Wires VideoEditActivity's close and done views: bind looks up each required view by id, stores
 * it in the target's field and attaches a click listener that calls closeEditor or finishEditing
 * on the target. unbind clears both fields, so bind must run before the fields are read, and the
 * fields are null again after unbind.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class VideoEditActivity$$ViewBinder<T extends VideoEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field and method in the error raised when the id is missing from
    // the layout.
    view = finder.findRequiredView(source, R.id.close_button, "field 'mCloseBtn' and method 'closeEditor'");
    target.mCloseBtn = finder.castView(view, R.id.close_button, "field 'mCloseBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.closeEditor();
      }
    });
    view = finder.findRequiredView(source, R.id.done_btn, "field 'mDoneBtn' and method 'finishEditing'");
    target.mDoneBtn = finder.castView(view, R.id.done_btn, "field 'mDoneBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.finishEditing();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mCloseBtn = null;
    target.mDoneBtn = null;
  }
}
