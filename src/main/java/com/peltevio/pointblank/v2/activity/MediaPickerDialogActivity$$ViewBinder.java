/*
 * Binds the required RecyclerView with id media_actions to the activity's mediaActionList field,
 * and clears the field again on unbind.
 */
package com.peltevio.pointblank.v2.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class MediaPickerDialogActivity$$ViewBinder<T extends MediaPickerDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.media_actions, "field 'mediaActionList'");
    target.mediaActionList = (RecyclerView) finder.castView(view, R.id.media_actions, "field 'mediaActionList'");
  }

  @Override public void unbind(T target) {
    target.mediaActionList = null;
  }
}
