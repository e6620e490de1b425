/*
 * Fills an experiment row's holder with its three views, each found by id in the row view and cast
 * to the field's type. These are the checkbox used for boolean values, the text field used for
 * integer values, and the title label. unbind nulls all three so the holder no longer points at
 * the row's views.
 */
package com.peltevio.pointblank.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class ExperimentsFragment$ExperimentsAdapter$ViewHolder$$ViewBinder<T extends com.peltevio.pointblank.fragment.ExperimentsFragment.ExperimentsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.experiment_checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.experiment_checkbox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.experiment_edittext, "field 'editText'");
    target.editText = finder.castView(view, R.id.experiment_edittext, "field 'editText'");
    view = finder.findRequiredView(source, R.id.experiment_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.experiment_title, "field 'titleView'");
  }

  @Override public void unbind(T target) {
    target.checkBox = null;
    target.editText = null;
    target.titleView = null;
  }
}
