/*
 * Binds BasicInfoFragment's view fields and click handlers to views found in a source by resource
 * id, and clears those fields again on unbind. bind looks up each required view through the Finder
 * and casts it to the field's type. For three of the views it also attaches a
 * DebouncingOnClickListener that forwards the click to a fragment method. unbind nulls the six
 * view fields and leaves the listeners on the views.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;

public class BasicInfoFragment$$ViewBinder<T extends com.peltevio.pointblank.fragment.onboarding.BasicInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string lets ButterKnife name the field or method a missing view was meant
    // for when it reports the failure.
    view = finder.findRequiredView(source, R.id.username_editText, "field 'userNameEditText'");
    target.userNameEditText = finder.<EditText>castView(view, R.id.username_editText, "field 'userNameEditText'");
    view = finder.findRequiredView(source, R.id.fullName_editText, "field 'fullNameEditText'");
    target.fullNameEditText = finder.<EditText>castView(view, R.id.fullName_editText, "field 'fullNameEditText'");
    // The language view is both a bound field and a click target, so the same view is cast and
    // then given a listener.
    view = finder.findRequiredView(source, R.id.language_editText, "field 'languageEditText' and method 'onLanguageClick'");
    target.languageEditText = finder.<EditText>castView(view, R.id.language_editText, "field 'languageEditText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onLanguageClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.privacy_terms, "field 'privacyTextView'");
    target.privacyTextView = finder.<TextView>castView(view, R.id.privacy_terms, "field 'privacyTextView'");
    view = finder.findRequiredView(source, R.id.facebook_button, "field 'facebookButton' and method 'onClick'");
    // facebookButton is declared as a plain View, so it is assigned directly without a cast.
    target.facebookButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_imageView, "field 'profilePhotoView'");
    target.profilePhotoView = finder.<ProfilePhotoView>castView(view, R.id.profile_imageView, "field 'profilePhotoView'");
    // The container is looked up only for its click, so no field holds it and unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.profile_image_container, "method 'onImageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onImageClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.userNameEditText = null;
    target.fullNameEditText = null;
    target.languageEditText = null;
    target.privacyTextView = null;
    target.facebookButton = null;
    target.profilePhotoView = null;
  }
}
