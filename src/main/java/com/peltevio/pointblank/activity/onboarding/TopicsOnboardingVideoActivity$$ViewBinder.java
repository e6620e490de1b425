/*
 * Binds the onboarding video activity's views for ButterKnife. bind finds the required video view
 * and casts it into videoView, then puts a debouncing click listener on next_button that calls
 * onNextClicked; unbind clears only the field.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class TopicsOnboardingVideoActivity$$ViewBinder<T extends TopicsOnboardingVideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videoView, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.videoView, "field 'videoView'");
    // findRequiredView throws when the id is missing, so the layout must hold next_button; its
    // listener stays attached after unbind.
    view = finder.findRequiredView(source, R.id.next_button, "method 'onNextClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNextClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.videoView = null;
  }
}
