/*
 * Copies views from the inflated sign-in layout into a SignInFragment's fields and clears them
 * again. bind looks up each required view by resource id and casts it to the field's widget type,
 * and the text passed with each lookup names the field so a missing or wrongly typed view can be
 * reported. unbind nulls the same five fields so the fragment holds no views after its view is
 * gone.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class SignInFragment$$ViewBinder<T extends SignInFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.login_button, "field 'mLogIn'");
    // mLogIn is declared as a plain View, so unlike the other four fields it is assigned without a
    // castView step.
    target.mLogIn = view;
    view = (View) finder.findRequiredView(source, R.id.username_email_et, "field 'mUsernameEmail'");
    target.mUsernameEmail = (EditText) finder.castView(view, R.id.username_email_et, "field 'mUsernameEmail'");
    view = (View) finder.findRequiredView(source, R.id.password_editText, "field 'mPasswordText'");
    target.mPasswordText = (EditText) finder.castView(view, R.id.password_editText, "field 'mPasswordText'");
    view = (View) finder.findRequiredView(source, R.id.facebook_button, "field 'mFacebookButton'");
    target.mFacebookButton = (Button) finder.castView(view, R.id.facebook_button, "field 'mFacebookButton'");
    view = (View) finder.findRequiredView(source, R.id.have_an_account, "field 'haveAnAccount'");
    target.haveAnAccount = (TextView) finder.castView(view, R.id.have_an_account, "field 'haveAnAccount'");
  }

  @Override
  public void unbind(T target) {
    target.mLogIn = null;
    target.mUsernameEmail = null;
    target.mPasswordText = null;
    target.mFacebookButton = null;
    target.haveAnAccount = null;
  }
}
