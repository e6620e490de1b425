/*
 * Second sign-up screen that validates an email and password and passes valid input straight to
 * its host activity, which must implement this class's CreateAccountListener. newInstance can ask
 * for the password field to take focus when the view is created. Submission comes from the
 * keyboard's send action or the done menu item, both through createAccount. That method first
 * records SIGNUP_EMAIL as the application's onboarding flow. The Facebook button records SIGNUP_FB
 * instead, and onActivityCreated throws early if the host does not implement the listener.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.CreateAccountActivityV2;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.PBClickableSpan;
import com.peltevio.pointblank.util.Utilities;

public class CreateAccountFragmentV2 extends AbstractPointBlankFragment {

    /**
     * Bundle key written by newInstance and read in onViewCreated.
     */
    private static final String EXTRA_FOCUS_PASSWORD = "EXTRA_FOCUS_PASSWORD";

    /**
     * Bound from username_email_et, although the field keeps the name emailEditText and is checked
     * as an email.
     */
    @Bind(R.id.username_email_et)
    EditText emailEditText;
    @Bind(R.id.password_editText)
    EditText passwordEditText;
    @Bind(R.id.privacy_terms)
    TextView privacyTermsTextView;

    /**
     * Separate from CreateAccountFragment's interface of the same name; the host activity must
     * implement this one, because createAccount casts getActivity() to it.
     */
    public interface CreateAccountListener {
        void onContinue(String username, String password);
    }

    /**
     * The flag only makes onViewCreated request focus on the password field; nothing in this class
     * opens the keyboard for it.
     */
    public static CreateAccountFragmentV2 newInstance(boolean show_keyboard) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_FOCUS_PASSWORD, show_keyboard);

        CreateAccountFragmentV2 fragment = new CreateAccountFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so the done item from onboarding_menu is shown and routed to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_onboarding_create_account_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // getArguments() is null when the fragment is built without newInstance, and a missing key
        // defaults to false, so in both cases focus is left alone.
        if (getArguments() != null && getArguments().getBoolean(EXTRA_FOCUS_PASSWORD, false)) {
            passwordEditText.requestFocus();
        }

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's send action submits; false lets other actions keep their
                // default behaviour.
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
        // Same sentence layout as the first version, but both link phrases use the primary colour,
        // read through ContextCompat with the fragment's context.
        Spannable privacyTosSpan = Utilities.createNameColorClickableSpan(getString(R.string.by_signing_up_you_agree_to_our) + "\n" +
                        getString(R.string.privacy_policy) + " " + getString(R.string.and_symbol) + " " + getString(R.string.terms_of_service),
                getString(R.string.privacy_policy),
                privacyCS,
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary)),
                getString(R.string.terms_of_service),
                termsCS,
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary)));

        privacyTermsTextView.setText(privacyTosSpan);
        // Without LinkMovementMethod the ClickableSpan handlers would never receive taps.
        privacyTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Turns on the Up arrow, through a cast that requires a CreateAccountActivityV2 host.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CreateAccountActivityV2) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        inflater.inflate(R.menu.onboarding_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            // Done submits and consumes the event; all other items are left to the superclass.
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Checks the host type once, before any user input, so the cast in createAccount cannot
        // fail for a wrongly typed host.
        if (!(getActivity() instanceof CreateAccountListener)) {
            throw new RuntimeException("Activity should implement CreateAccountListener");
        }
    }

    private void createAccount() {
        // The flow is recorded on every submit attempt, valid or not; a later Facebook tap
        // overwrites it with SIGNUP_FB, so the last path tried is what the application holds.
        PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.SIGNUP_EMAIL);
        // The host activity is the listener itself, so valid input goes to onContinue only while
        // the fragment is attached.
        if (isEmailValid(emailEditText.getText()) && isPasswordValid(passwordEditText.getText())
                && getActivity() != null) {
            ((CreateAccountListener) getActivity()).onContinue(emailEditText.getText().toString(), passwordEditText.getText().toString());
        }
        else if (!isEmailValid(emailEditText.getText())) {
            emailEditText.setError(getString(R.string.please_enter_a_valid_email));
            emailEditText.requestFocus();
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
     * Inclusive range of 6 to 30 characters; 5 or 31 characters fail, although the message only
     * mentions the minimum.
     */
    private boolean isPasswordValid(CharSequence password) {
        return password.length() >= 6 && password.length() <= 30;
    }

    /**
     * The whole text must match Patterns.EMAIL_ADDRESS; empty input fails.
     */
    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Records SIGNUP_FB both as the application's onboarding flow and in the Facebook-tap
     * analytics, logs an "Attempt FB Auth" GA event, then calls openFacebook on the
     * CreateAccountActivityV2 host.
     */
    @OnClick(R.id.facebook_button)
    void facebookButtonOnClick(View v) {
        PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.SIGNUP_FB);
        AnalyticsMap.sendSignupWithFacebookTapped(OnboardingAnalytics.OnboardingFlow.SIGNUP_FB);
        AnalyticsManager.sendGAEvent(AnalyticsManager.Category.ONBOARDING.getValue(), "Attempt FB Auth", "CreateAccountFragment");
        ((CreateAccountActivityV2) getActivity()).openFacebook();
    }
}
