/*
 * Connects a CreateAccountFragment to the views in its layout and clears those connections on
 * unbind. bind looks up the email field, the password field, the privacy/terms text view and the
 * Facebook button by id through the finder, and casts each one to its field's type. The quoted
 * description is used in the finder's error if a required view is missing. The button's taps are
 * routed to the fragment's facebookButtonOnClick.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class CreateAccountFragment$$ViewBinder<T extends com.peltevio.pointblank.fragment.onboarding.CreateAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email_editText, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.email_editText, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.password_editText, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password_editText, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.privacy_terms, "field 'privacyTermsTextView'");
    target.privacyTermsTextView = finder.castView(view, R.id.privacy_terms, "field 'privacyTermsTextView'");
    view = finder.findRequiredView(source, R.id.facebook_button, "method 'facebookButtonOnClick'");
    // ButterKnife's DebouncingOnClickListener ignores taps that arrive before the previous one has
    // been handled, so a quick double tap starts the Facebook flow only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.facebookButtonOnClick(p0);
        }
      });
  }

  /**
   * Only the three view fields are nulled here; the click listener set in bind stays on the
   * button.
   */
  @Override public void unbind(T target) {
    target.emailEditText = null;
    target.passwordEditText = null;
    target.privacyTermsTextView = null;
  }
}
