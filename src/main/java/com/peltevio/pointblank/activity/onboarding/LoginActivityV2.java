/*
 * Login screen that takes a username or email and password, or a Facebook sign-in, and hands the
 * credentials to OnboardingManager. OnboardingManager reports back through update(). In onResume
 * the activity subscribes to three managers, and onPause removes it from them, so events arrive
 * only while the screen is in the foreground. A profile fetch that succeeds starts the Intent it
 * delivers, and one that fails sends the user to onboarding; either way the screen then finishes.
 * A layout listener also records how tall the soft keyboard is.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.AccessToken;

public class LoginActivityV2 extends AbstractPointBlankActivity implements AbstractManager.UpdateListener {

    @Bind(R.id.username_email_et)
    EditText mUsernameEmail;

    @Bind(R.id.password_editText)
    EditText mPasswordText;

    @Bind(R.id.facebook_button)
    Button mFacebookButton;

    /**
     * The boolean is stored under the same extra key that onCreate reads, so passing true opens
     * the screen with the password field focused.
     */
    public static void launchActivity(Context context, boolean shouldFocusOnPassword) {

        Intent intent = new Intent(context, LoginActivityV2.class);
        intent.putExtra("EXTRA_FOCUS_PASSWORD", shouldFocusOnPassword);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_login_v2);
        // Binding must follow setContentView, because the views only exist once the layout is
        // inflated; the fields stay null before this line and are used just below.
        ButterKnife.bind(this);

        // Focus on the password field if requested
        if(getIntent() != null && getIntent().getBooleanExtra("EXTRA_FOCUS_PASSWORD", false)) {
            mPasswordText.requestFocus();
        }

        // The listener compares the root height across layout passes to estimate the keyboard
        // height. For example, 1800 px followed by 1100 px gives 700 px, which is stored. A shrink
        // of 200 px or less, a growth, or the first pass (previous height still 0) stores nothing.
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mPreviousHeight;

            @Override
            public void onGlobalLayout() {
                int newHeight = activityRootView.getHeight();

                if (mPreviousHeight != 0 && (mPreviousHeight > newHeight)) {
                    // Height has decreased, keyboard is showing

                    int keyboardHeight = (mPreviousHeight - newHeight);
                    if (keyboardHeight > 200) {
                        PrefManager.getInstance().setPref("KEYBOARD_HEIGHT", keyboardHeight);
                    }
                }

                // Each pass keeps the latest height, so the next comparison measures only the
                // change since the previous layout.
                mPreviousHeight = newHeight;
            }
        });

        mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the Send action logs in; any other action returns false so the keyboard's
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    login();
                    handled = true;
                }

                return handled;
            }
        });

        findViewById(R.id.forgotPassword_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens in whatever app handles ACTION_VIEW for this address, outside
                // this activity.
                String url = "https://service.example/registration/forgot";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        //Set onClickListener for Facebook Login button
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsMap.sendLoginWithFacebookTapped(PointBlankApplication
                        .getInstance().getOnboardingFlow());

                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED",  OnboardingAnalytics.createOnboardingDataMap(
                        PointBlankApplication.getInstance().getOnboardingFlow(),
                        OnboardingAnalytics.OnboardingScreen.LOGIN.toString()));

                FacebookManager.getInstance().openSession(LoginActivityV2.this, false, new FacebookManager.LoginCallback() {

                    @Override
                    public void onLogin() {

                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL",  OnboardingAnalytics.createOnboardingDataMap(
                                PointBlankApplication.getInstance().getOnboardingFlow(),
                                OnboardingAnalytics.OnboardingScreen.LOGIN.toString()));

                        // The dialog stays up until update() reports a login failure, a
                        // profile-fetch failure, or the activity finishes.
                        showPleaseWaitDialog(true);

                        // Subscribing right before the request ensures update() is registered to
                        // receive its result; the access token is read inside onLogin, after the
                        // SDK reports a successful sign-in.
                        OnboardingManager.getInstance().subscribe(LoginActivityV2.this);
                        OnboardingManager.getInstance().loginAndFetchMyProfile(LoginActivityV2.this,
                                AccessToken.getCurrentAccessToken().getToken());

                    }

                    @Override
                    public void onLoginFailed(Exception e) {

                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL",  OnboardingAnalytics.createOnboardingDataMap(
                                PointBlankApplication.getInstance().getOnboardingFlow(),
                                OnboardingAnalytics.OnboardingScreen.LOGIN.toString()));

                        Utilities.showToastAtTop(LoginActivityV2.this,
                                getString(R.string.facebook_failed_to_open_please_try_again), 0);

                    }

                    @Override
                    public void onLoginCanceled() {

                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED",  OnboardingAnalytics.createOnboardingDataMap(
                                PointBlankApplication.getInstance().getOnboardingFlow(),
                                OnboardingAnalytics.OnboardingScreen.LOGIN.toString()));
                    }
                });


            }
        });

        // When phone signup is off, the username field's hint is replaced; otherwise the layout's
        // own hint stays.
        if(!ExperimentManager.getInstance().phoneSignupEnabled()) {
            mUsernameEmail.setHint(getString(R.string.email_username));
        }
    }

    @Override
    public void onBackPressed() {

        AnalyticsMap.sendLoginBackTapped(PointBlankApplication.getInstance().getOnboardingFlow());

        Utilities.hideKeyboard(LoginActivityV2.this);

        super.onBackPressed();
    }

    /**
     * Errors from the previous attempt are cleared first. The fields are then checked in order, so
     * only the first empty one gets an error and focus. The request is sent only when both fields
     * are non-empty; no other format or length check happens here.
     */
    private void login() {

        mUsernameEmail.setError(null);
        mPasswordText.setError(null);

        String userName = mUsernameEmail.getText().toString();
        String password = mPasswordText.getText().toString();

        if(userName.isEmpty()) {
            mUsernameEmail.setError(getString(R.string.please_enter_an_email_or_username));
            mUsernameEmail.requestFocus();
        } else if(password.isEmpty()) {
            mPasswordText.setError(getString(R.string.password_must_be_at_least_6_characters_long));
            mPasswordText.requestFocus();
        } else {

            showPleaseWaitDialog(true);

            // The text is read from the fields again rather than reusing the local copies; both
            // hold the same values at this point.
            OnboardingManager.getInstance().loginAndFetchMyProfile(LoginActivityV2.this,
                    mUsernameEmail.getText().toString(), mPasswordText.getText().toString());
        }
    }

    /**
     * The events arrive from the subscribed managers. A login failure hides the dialog so the user
     * can retry. The success and fetch events decide which screen comes next.
     */
    @Override
    public void update(UpdateEvent e, Object data) {
        switch (e) {

            case LOGIN_FAILED:

                // The event name depends on whether a Facebook session is active at the time of
                // the failure, which separates Facebook failures from email failures.
                if(!FacebookManager.getInstance().isAuthed()) {
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "EMAIL_LOG_IN_UNSUCCESSFUL",  OnboardingAnalytics.createOnboardingDataMap(
                            PointBlankApplication.getInstance().getOnboardingFlow(),
                            data));
                } else {
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_LOG_IN_UNSUCCESSFUL",  OnboardingAnalytics.createOnboardingDataMap(
                            PointBlankApplication.getInstance().getOnboardingFlow(),
                            data));
                }

                showPleaseWaitDialog(false);
                break;
            case LOGIN_SUCCEEDED:
                // Only the result code is recorded here; the screen stays open until one of the
                // profile-fetch events arrives.
                setResult(RESULT_OK);
                break;
            case FETCH_PROFILE_SUCCEEDED:
                // The data is cast to the Intent for the next screen. With null data the activity
                // simply finishes.
                if(data != null) {
                    startActivity((Intent) data);
                }
                finish();
                break;
            case FETCH_PROFILE_FAILED:
                if(FacebookManager.getInstance().isAuthed()) {
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FETCH_PROFILE_UNSUCCESSFUL",
                            OnboardingAnalytics.createOnboardingDataMap(
                            PointBlankApplication.getInstance().getOnboardingFlow()));
                }

                //If we don't have a profile, need to send user to Onboarding
                showPleaseWaitDialog(false);

                // After a failed profile fetch, onboarding is always started, whichever sign-in
                // path was used.
                startActivity(OnboardingActivity.getLaunchActivity(this, false));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, after onPause has already removed this listener.
        // Subscribing to FacebookManager first means the result handled by super can reach
        // update().
        FacebookManager.getInstance().subscribe(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the removals in onPause, so the singletons never hold
        // this activity while it is paused.
        OnboardingManager.getInstance().subscribe(LoginActivityV2.this);
        FacebookManager.getInstance().subscribe(LoginActivityV2.this);
        KiwiAPIManager.getInstance().subscribe(this);
    }

    @Override
    public void onPause() {
        OnboardingManager.getInstance().remove(LoginActivityV2.this);
        FacebookManager.getInstance().remove(LoginActivityV2.this);
        KiwiAPIManager.getInstance().remove(this);
        super.onPause();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.log_in);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onboarding_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            // The Done menu item runs the same validated login as the keyboard's Send action.
            case R.id.done:
                login();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public String getCurrentScreen() {
        // The screen is identified as LOGIN, the same label the Facebook handlers attach to their
        // analytics.
        return "LOGIN";
    }
}
