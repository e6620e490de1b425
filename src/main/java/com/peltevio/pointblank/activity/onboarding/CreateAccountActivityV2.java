/*
 * Hosts the email sign-up form fragment and turns its result, or a Facebook login, into an account
 * request on OnboardingManager, then reacts to the outcome events. While resumed it listens to
 * both OnboardingManager and KiwiAPIManager; update receives their events, closes the please-wait
 * dialog shown when a request starts, and on success or profile failure launches the next screen,
 * sets RESULT_OK and finishes. A failed account creation leaves the user on this screen.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.onboarding.CreateAccountFragmentV2;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.AccessToken;

public class CreateAccountActivityV2 extends AbstractPointBlankActivity implements CreateAccountFragmentV2.CreateAccountListener,
        AbstractManager.UpdateListener{

    /**
     * Launches this screen through the given context's startActivity. The context also sets the
     * Intent's component.
     */
    public static void launchActivity(Context context, boolean focusPassword) {
        Intent intent = new Intent(context, CreateAccountActivityV2.class);
        // onCreate reads this flag, defaulting to false, and hands it to the fragment.
        intent.putExtra("EXTRA_FOCUS_PASSWORD", focusPassword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_create_account_v2);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            boolean focusPassword = (getIntent() != null && getIntent().getBooleanExtra("EXTRA_FOCUS_PASSWORD", false));
            CreateAccountFragmentV2 fragment = CreateAccountFragmentV2.newInstance(focusPassword);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening runs from onResume to onPause, so update handles events only while this screen
        // is in the foreground.
        OnboardingManager.getInstance().subscribe(this);
        KiwiAPIManager.getInstance().subscribe(this);
    }

    @Override
    public void onBackPressed() {
        AnalyticsMap.sendSignupWithEmailBackTapped(OnboardingAnalytics.OnboardingFlow.SIGNUP_EMAIL);
        // Hides the keyboard before leaving so it does not linger over the previous screen.
        Utilities.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        OnboardingManager.getInstance().remove(this);
        KiwiAPIManager.getInstance().remove(this);
        super.onPause();
    }

    @Override
    public void onContinue(String emailAddress, String password) {
        // The wait dialog stays up until update gets a create-account or profile event.
        showPleaseWaitDialog(true);
        OnboardingManager.getInstance().createAccount(emailAddress, password);
    }

    public void openFacebook() {
        // The screen name is read once so all three Facebook outcome events report the same
        // screen, even though the login result arrives later.
        final String screen = PointBlankApplication.getInstance().getCurrentActivityName();
        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED",
                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
        FacebookManager.getInstance().openSession(CreateAccountActivityV2.this, false, new FacebookManager.LoginCallback() {
            @Override
            public void onLogin() {
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL",
                        OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
                // Subscribes again before the request, so the resulting events reach update even
                // if this callback runs while the activity is paused.
                KiwiAPIManager.getInstance().subscribe(CreateAccountActivityV2.this);
                OnboardingManager.getInstance().subscribe(CreateAccountActivityV2.this);
                showPleaseWaitDialog(true);
                // Expects a current access token right after a successful login; its token string
                // is sent with the account request.
                OnboardingManager.getInstance().createAccountWithFacebookAndFetchProfile(CreateAccountActivityV2.this, AccessToken.getCurrentAccessToken().getToken());
            }

            @Override
            public void onLoginFailed(Exception exception) {
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL",
                        OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
                // A failed login shows a toast and leaves the user here; a cancel is only logged.
                Utilities.showToastAtTop(CreateAccountActivityV2.this, getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
            }

            @Override
            public void onLoginCanceled() {
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED",
                        OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
            }
        });
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.sign_up);
    }

    @Override
    public String getCurrentScreen() {
        return "EMAIL_SIGNUP";
    }

    @Override
    public void update(UpdateEvent e, Object data) {
        switch(e) {
            case FETCH_PROFILE_SUCCEEDED: {
                showPleaseWaitDialog(false);
                // The event data is expected to be an Intent for the next screen; a null skips the
                // launch but the screen still finishes.
                if (data != null) {
                    startActivity((Intent) data);
                }
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
            case FETCH_PROFILE_FAILED: {
                showPleaseWaitDialog(false);
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FETCH_PROFILE_UNSUCCESSFUL",
                        OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                // Even when fetching the profile fails, this screen logs it, opens onboarding and
                // reports RESULT_OK.
                startActivity(OnboardingActivity.getLaunchActivity(this, false));
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
            case CREATE_ACCOUNT_SUCCEEDED: {
                showPleaseWaitDialog(false);
                startActivity(OnboardingActivity.getLaunchActivity(CreateAccountActivityV2.this, false));
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
            case CREATE_ACCOUNT_FAILED: {
                showPleaseWaitDialog(false);
                // Only closes the dialog; the form stays open for another try.
                break;
            }
            default: {
                // Other events from either manager are ignored.
                break;
            }
        }
    }
}
