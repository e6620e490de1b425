/*
 * Connects the login screen's three views to its fields. bind looks up each required view by id
 * inside source and casts it into the matching field on target. unbind sets the same three fields
 * back to null so the target stops holding the views.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class LoginActivityV2$$ViewBinder<T extends com.peltevio.pointblank.activity.onboarding.LoginActivityV2> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each id names the field in the error ButterKnife raises
   * when that view is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username_email_et, "field 'mUsernameEmail'");
    target.mUsernameEmail = finder.castView(view, R.id.username_email_et, "field 'mUsernameEmail'");
    view = finder.findRequiredView(source, R.id.password_editText, "field 'mPasswordText'");
    target.mPasswordText = finder.castView(view, R.id.password_editText, "field 'mPasswordText'");
    view = finder.findRequiredView(source, R.id.facebook_button, "field 'mFacebookButton'");
    target.mFacebookButton = finder.castView(view, R.id.facebook_button, "field 'mFacebookButton'");
  }

  @Override public void unbind(T target) {
    target.mUsernameEmail = null;
    target.mPasswordText = null;
    target.mFacebookButton = null;
  }
}
