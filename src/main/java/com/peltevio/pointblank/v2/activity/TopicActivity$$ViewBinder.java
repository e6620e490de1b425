/*
 * Connects the views of TopicActivity's layout to the activity's fields and routes events from the
 * sort spinner, the follow toggle and the action button to the activity's handler methods. bind
 * looks up each view by resource id inside source, casts it to the field's type and stores it on
 * target. Each listener passes its event straight to the matching activity method. unbind clears
 * the same fields so the activity stops holding the views. bind must run after the layout is in
 * place, because every lookup is a required one.
 */
package com.peltevio.pointblank.v2.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class TopicActivity$$ViewBinder<T extends com.peltevio.pointblank.v2.activity.TopicActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. Each found view is cast and stored before
    // the next lookup replaces it.
    View view;
    // The description string is what the finder reports if this view is missing or has the wrong
    // type, so it names the field that needed it.
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'appBar'");
    target.appBar = finder.castView(view, R.id.appbar, "field 'appBar'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    // This view serves both as a field and as an event source, so its description names both. A
    // failure message then points to either use.
    view = finder.findRequiredView(source, R.id.question_sort_spinner, "field 'questionSortSpinner' and method 'questionSortOnItemSelected'");
    target.questionSortSpinner = finder.castView(view, R.id.question_sort_spinner, "field 'questionSortSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // All four arguments are passed through unchanged. The activity ignores them and
          // restarts the question search for whatever position is now selected.
          target.questionSortOnItemSelected(p0, p1, p2, p3);
        }

        // Left empty, so clearing the selection does not trigger a new search.
        @Override
        public void onNothingSelected(
          AdapterView<?> p0
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.toolbar_content, "field 'toolbarContent'");
    target.toolbarContent = finder.castView(view, R.id.toolbar_content, "field 'toolbarContent'");
    view = finder.findRequiredView(source, R.id.toolbar_progress, "field 'toolbarProgress'");
    target.toolbarProgress = finder.castView(view, R.id.toolbar_progress, "field 'toolbarProgress'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recycle_view, "field 'questionList'");
    target.questionList = finder.castView(view, R.id.recycle_view, "field 'questionList'");
    view = finder.findRequiredView(source, R.id.topic_text, "field 'topicText'");
    target.topicText = finder.castView(view, R.id.topic_text, "field 'topicText'");
    view = finder.findRequiredView(source, R.id.followers_text, "field 'followersText'");
    target.followersText = finder.castView(view, R.id.followers_text, "field 'followersText'");
    // The toggle is both stored and listened to, like the spinner above.
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'followButtonOnCheckedChanged'");
    target.followButton = finder.castView(view, R.id.follow_button, "field 'followButton'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          // This listener also fires when the check state is changed in code, not only by a tap.
          // The activity tells the two apart with isPressed.
          target.followButtonOnCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.question_count_text, "field 'questionCountText'");
    target.questionCountText = finder.castView(view, R.id.question_count_text, "field 'questionCountText'");
    view = finder.findRequiredView(source, R.id.topic_cover_image, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.topic_cover_image, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.topic_cover_overlay, "field 'coverOverlayView'");
    // No cast is needed because the field is declared as a plain View.
    target.coverOverlayView = view;
    // The action button has no field, only a click handler, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.topic_fab, "method 'onFabClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onFabClicked();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is nulled here in the same order. The listeners stay attached to the
    // views themselves.
    target.coordinatorLayout = null;
    target.appBar = null;
    target.toolbar = null;
    target.collapsingToolbar = null;
    target.questionSortSpinner = null;
    target.toolbarContent = null;
    target.toolbarProgress = null;
    target.swipeRefreshLayout = null;
    target.questionList = null;
    target.topicText = null;
    target.followersText = null;
    target.followButton = null;
    target.questionCountText = null;
    target.coverImage = null;
    target.coverOverlayView = null;
  }
}
