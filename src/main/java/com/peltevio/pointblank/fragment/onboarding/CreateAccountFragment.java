/*
 * Sign-up screen that collects an email and password, checks them, and passes valid input to a
 * CreateAccountListener taken from a CreateEmailAccountActivity host. The views are bound in
 * onViewCreated, and the listener is fetched in onActivityCreated. Submission comes from either
 * the keyboard's send action on the password field or the done menu item, and both go through
 * createAccount. That method either calls the listener or marks the first invalid field. A
 * clickable privacy/terms sentence opens each policy in a browser, and the Facebook button logs
 * analytics and asks the host activity to open Facebook.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.CreateEmailAccountActivity;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.PBClickableSpan;
import com.peltevio.pointblank.util.Utilities;

/**
 * Host assumption: onResume and facebookButtonOnClick cast getActivity() to
 * CreateEmailAccountActivity without a check, so another host activity fails with
 * ClassCastException there.
 */
public class CreateAccountFragment extends AbstractPointBlankFragment {

    /**
     * The three view fields are null until ButterKnife.bind runs in onViewCreated, and they are
     * cleared again by the binder's unbind.
     */
    @Bind(R.id.email_editText)
    EditText emailEditText;
    @Bind(R.id.password_editText)
    EditText passwordEditText;
    @Bind(R.id.privacy_terms)
    TextView privacyTermsTextView;

    /**
     * Set in onActivityCreated when the host is a CreateEmailAccountActivity, or through
     * setCreateAccountListener; createAccount dereferences it on valid input, so it must be set
     * before the user submits.
     */
    private CreateAccountListener listener;

    public interface CreateAccountListener {
        void onContinue(String username, String password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call the fragment's menu callbacks are not invoked, and the done item used
        // for submission would never appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_onboarding_create_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the listener and span setup below, which use the bound fields.
        ButterKnife.bind(this, view);

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action is consumed; other actions return false so the system's
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    createAccount();
                    handled = true;
                }
                return handled;
            }
        });

        PBClickableSpan privacyCS = new PBClickableSpan() {
            @Override
            public void onClick(View widget) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/privacy")));
            }
        };
        PBClickableSpan termsCS = new PBClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/terms")));
            }
        };
        // The sentence is assembled as intro, newline, then privacy policy, and-symbol and terms.
        // Each of those two link phrases is passed with its own click handler and colour span:
        // primary for privacy, text_light for terms.
        Spannable privacyTosSpan = Utilities.createNameColorClickableSpan(getString(R.string.by_signing_up_you_agree_to_our) + "\n" +
                        getString(R.string.privacy_policy) + " " + getString(R.string.and_symbol) + " " + getString(R.string.terms_of_service),
                getString(R.string.privacy_policy),
                privacyCS,
                new ForegroundColorSpan(getResources().getColor(R.color.primary)),
                getString(R.string.terms_of_service),
                termsCS,
                new ForegroundColorSpan(getResources().getColor(R.color.text_light)));

        privacyTermsTextView.setText(privacyTosSpan);
        // ClickableSpan handlers only receive taps when the TextView uses a LinkMovementMethod.
        privacyTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity act = getActivity();
        // For any other host the listener stays null unless setCreateAccountListener is called
        // from outside.
        if (act instanceof CreateEmailAccountActivity) {
            setCreateAccountListener(((CreateEmailAccountActivity) act).getCreateAccountListener());
        }
    }

    /**
     * Enables the action bar's Up arrow, through a cast that requires the
     * CreateEmailAccountActivity host.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CreateEmailAccountActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.sign_up);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The onboarding menu supplies the done item that onOptionsItemSelected treats as submit.
        inflater.inflate(R.menu.onboarding_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            // Done submits and consumes the event; every other item goes to the superclass.
            case R.id.done:
                createAccount();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void setCreateAccountListener(CreateAccountListener listener) {
        this.listener = listener;
    }

    private void createAccount() {

        Editable username = emailEditText.getText();
        Editable password = passwordEditText.getText();

        // Because the email test is checked first, the email error wins when both fields are
        // invalid.
        if (isEmailValid(username) && isPasswordValid(password)) {
            listener.onContinue(username.toString(), password.toString());
        }
        else if (!isEmailValid(username)) {
            emailEditText.setError(getString(R.string.please_enter_a_valid_email));
            emailEditText.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            passwordEditText.setError(getString(R.string.password_must_be_at_least_6_characters_long));
            passwordEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Accepts 6 to 30 characters inclusive, so "abcdef" passes and 31 characters fail, even though
     * the error text only states the minimum.
     */
    private boolean isPasswordValid(CharSequence password) {
        return password.length() >= 6 && password.length() <= 30;
    }

    /**
     * Patterns.EMAIL_ADDRESS must match the whole text, so empty input or text with trailing words
     * fails.
     */
    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reached through the binder's debounced listener. It records the Facebook-tap analytics under
     * the SIGNUP_EMAIL flow plus an "Attempt FB Auth" GA event, then hands off to the host's
     * openFacebook.
     */
    @OnClick(R.id.facebook_button)
    void facebookButtonOnClick(View v) {
        AnalyticsMap.sendSignupWithFacebookTapped(OnboardingAnalytics.OnboardingFlow.SIGNUP_EMAIL);
        AnalyticsManager.sendGAEvent(AnalyticsManager.Category.ONBOARDING.getValue(), "Attempt FB Auth", "CreateAccountFragment");
        ((CreateEmailAccountActivity) getActivity()).openFacebook();
    }
}
