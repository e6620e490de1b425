/*
 * Fills the container field of an AskPublicQuestionActivity with the fragment_container view found
 * in source, cast to the field's type, and unbind sets it back to null.
 */
package com.peltevio.pointblank.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.peltevio.pointblank.R;

public class AskPublicQuestionActivity$$ViewBinder<T extends com.peltevio.pointblank.activity.AskPublicQuestionActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // If the id is absent from source, this throws, and the message names 'container'.
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'container'");
    target.container = finder.castView(view, R.id.fragment_container, "field 'container'");
  }

  @Override public void unbind(T target) {
    target.container = null;
  }
}
