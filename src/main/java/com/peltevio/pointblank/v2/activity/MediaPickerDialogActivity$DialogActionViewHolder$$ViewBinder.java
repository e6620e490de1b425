/*
 * Binds the required label TextView in a picker row to the view holder's labelTextView field, and
 * nulls it again on unbind.
 */
package com.peltevio.pointblank.v2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class MediaPickerDialogActivity$DialogActionViewHolder$$ViewBinder<T extends MediaPickerDialogActivity.DialogActionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label, "field 'labelTextView'");
    // castView checks that the found view is a TextView and names the field in its error if it is
    // not.
    target.labelTextView = (TextView) finder.castView(view, R.id.label, "field 'labelTextView'");
  }

  @Override public void unbind(T target) {
    target.labelTextView = null;
  }
}
