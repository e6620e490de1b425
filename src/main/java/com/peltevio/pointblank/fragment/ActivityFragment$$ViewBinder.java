package com.peltevio.pointblank.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

/**
 * Binds each field to its view by id. findRequiredView fails if an id is missing from the source
 * view, so every id listed here must exist in the inflated layout.
 */
public class ActivityFragment$$ViewBinder<T extends ActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_button, "field 'notificationButton'");
    target.notificationButton = view;
    view = finder.findRequiredView(source, R.id.notification_tv, "field 'notificationsText'");
    target.notificationsText = view;
    view = finder.findRequiredView(source, R.id.question_button, "field 'questionButton'");
    target.questionButton = view;
    view = finder.findRequiredView(source, R.id.questions_tv, "field 'questionText'");
    target.questionText = view;
    view = finder.findRequiredView(source, R.id.messages_button, "field 'messagesButton'");
    target.messagesButton = view;
    view = finder.findRequiredView(source, R.id.messages_tv, "field 'messagesText'");
    target.messagesText = view;
    view = finder.findRequiredView(source, R.id.notifications_badge, "field 'notificationBadge'");
    target.notificationBadge = view;
    view = finder.findRequiredView(source, R.id.question_badge, "field 'questionBadge'");
    target.questionBadge = view;
    view = finder.findRequiredView(source, R.id.message_badge, "field 'messageBadge'");
    target.messageBadge = view;
    view = finder.findRequiredView(source, R.id.button_container, "field 'footer'");
    target.footer = view;
  }

  /**
   * Clears every bound field so the fragment holds no views after its view is destroyed. The
   * fields stay null until the next bind.
   */
  @Override public void unbind(T target) {
    target.notificationButton = null;
    target.notificationsText = null;
    target.questionButton = null;
    target.questionText = null;
    target.messagesButton = null;
    target.messagesText = null;
    target.notificationBadge = null;
    target.questionBadge = null;
    target.messageBadge = null;
    target.footer = null;
  }
}
