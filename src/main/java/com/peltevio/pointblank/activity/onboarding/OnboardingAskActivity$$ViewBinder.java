/*
 * Connects OnboardingAskActivity to its layout. bind finds the profile photo and the post edit
 * text by id and stores them in the target's fields. It also gives the done button a debounced
 * click listener that forwards the tapped view to doneButtonOnClick. unbind nulls only the two
 * fields, so the done button keeps its listener.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class OnboardingAskActivity$$ViewBinder<T extends OnboardingAskActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // and castView does the same when the view has the wrong type.
    view = finder.findRequiredView(source, R.id.profile_photo, "field 'profilePhotoView'");
    target.profilePhotoView = finder.castView(view, R.id.profile_photo, "field 'profilePhotoView'");
    view = finder.findRequiredView(source, R.id.post_edit_text, "field 'postEditText'");
    target.postEditText = finder.castView(view, R.id.post_edit_text, "field 'postEditText'");
    view = finder.findRequiredView(source, R.id.done_button, "method 'doneButtonOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doneButtonOnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.profilePhotoView = null;
    target.postEditText = null;
  }
}
