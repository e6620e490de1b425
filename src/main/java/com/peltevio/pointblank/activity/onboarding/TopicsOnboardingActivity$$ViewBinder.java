/*
 * Binds the onboarding activity's view fields to the views with matching ids in the given source.
 * Each lookup must succeed, or binding fails with the quoted field description. The done and retry
 * views also get click handlers that call back into the activity. bind must run before any of
 * these fields is used, and unbind clears the same fields again.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class TopicsOnboardingActivity$$ViewBinder<T extends com.peltevio.pointblank.activity.onboarding.TopicsOnboardingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs in declaration order. Typed fields go through castView, which converts the found view to
   * the field's declared type. Plain View fields take the found view as it is.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.topic_unchecked_1, "field 'topicUnchecked1'");
    // The slot, container and status fields are declared as plain View, so no cast is needed here.
    target.topicUnchecked1 = view;
    view = finder.findRequiredView(source, R.id.topic_checked_1, "field 'topicChecked1'");
    target.topicChecked1 = view;
    view = finder.findRequiredView(source, R.id.topic_unchecked_2, "field 'topicUnchecked2'");
    target.topicUnchecked2 = view;
    view = finder.findRequiredView(source, R.id.topic_checked_2, "field 'topicChecked2'");
    target.topicChecked2 = view;
    view = finder.findRequiredView(source, R.id.topic_unchecked_3, "field 'topicUnchecked3'");
    target.topicUnchecked3 = view;
    view = finder.findRequiredView(source, R.id.topic_checked_3, "field 'topicChecked3'");
    target.topicChecked3 = view;
    view = finder.findRequiredView(source, R.id.topic_unchecked_4, "field 'topicUnchecked4'");
    target.topicUnchecked4 = view;
    view = finder.findRequiredView(source, R.id.topic_checked_4, "field 'topicChecked4'");
    target.topicChecked4 = view;
    view = finder.findRequiredView(source, R.id.topic_unchecked_5, "field 'topicUnchecked5'");
    target.topicUnchecked5 = view;
    view = finder.findRequiredView(source, R.id.topic_checked_5, "field 'topicChecked5'");
    target.topicChecked5 = view;
    view = finder.findRequiredView(source, R.id.done_button, "field 'doneButton' and method 'onDoneClicked'");
    target.doneButton = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one has been
    // handled. A quick double tap therefore calls onDoneClicked, and so finish, only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDoneClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.circle_container, "field 'circleContainer'");
    target.circleContainer = view;
    view = finder.findRequiredView(source, R.id.retry_view, "field 'retryView' and method 'onRetryClicked'");
    target.retryView = view;
    // Debounced the same way, so a double tap on retry starts a single fetch rather than two
    // overlapping ones.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRetryClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = view;
  }

  /**
   * Nulls every field that bind assigned, so the target no longer holds its views. The click
   * listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.coordinatorLayout = null;
    target.toolbar = null;
    target.recyclerView = null;
    target.topicUnchecked1 = null;
    target.topicChecked1 = null;
    target.topicUnchecked2 = null;
    target.topicChecked2 = null;
    target.topicUnchecked3 = null;
    target.topicChecked3 = null;
    target.topicUnchecked4 = null;
    target.topicChecked4 = null;
    target.topicUnchecked5 = null;
    target.topicChecked5 = null;
    target.doneButton = null;
    target.circleContainer = null;
    target.retryView = null;
    target.loadingView = null;
  }
}
