/*
 * Copies the views of a notification row into a VHNotification holder and releases them again.
 * bind looks up each of six view ids in the source through the finder, casts the found view to the
 * field's type and stores it on the target; the quoted field name only describes a missing or
 * mistyped view. unbind sets the same six fields back to null, so the holder stops referencing the
 * row's views.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.view.SimpleDraweeView;

public class NotificationsAdapter$VHNotification$$ViewBinder<T extends NotificationsAdapter.VHNotification> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports an error instead of returning null, so every one of these ids must
    // exist in the row layout.
    view = finder.findRequiredView(source, R.id.notification_list_line1_TextView, "field 'notifline1'");
    target.notifline1 = finder.castView(view, R.id.notification_list_line1_TextView, "field 'notifline1'");
    view = finder.findRequiredView(source, R.id.notification_list_line2_TextView, "field 'notifline2'");
    target.notifline2 = finder.castView(view, R.id.notification_list_line2_TextView, "field 'notifline2'");
    view = finder.findRequiredView(source, R.id.notification_list_line3_TextView, "field 'notifline3'");
    target.notifline3 = finder.castView(view, R.id.notification_list_line3_TextView, "field 'notifline3'");
    view = finder.findRequiredView(source, R.id.notification_list_prof_pic_imageView, "field 'profPic'");
    target.profPic = finder.castView(view, R.id.notification_list_prof_pic_imageView, "field 'profPic'");
    view = finder.findRequiredView(source, R.id.follow_toggle, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.follow_toggle, "field 'followButton'");
    view = finder.findRequiredView(source, R.id.notification_media, "field 'notificationMedia'");
    target.notificationMedia = finder.castView(view, R.id.notification_media, "field 'notificationMedia'");
  }

  @Override public void unbind(T target) {
    target.notifline1 = null;
    target.notifline2 = null;
    target.notifline3 = null;
    target.profPic = null;
    target.followButton = null;
    target.notificationMedia = null;
  }
}
