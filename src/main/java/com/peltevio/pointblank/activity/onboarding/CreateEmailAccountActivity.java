/*
 * Hosts the email sign-up screen. On a fresh start it adds a CreateAccountFragment whose listener
 * sends the entered email and password to OnboardingManager.createAccount behind a wait dialog.
 * openFacebook offers a second path: after a Facebook login, the onboarding manager creates an
 * account from the Facebook token and fetches the profile. Results come back later through
 * update(), which works only while the activity is subscribed to the managers. Subscriptions open
 * in onResume and close in onPause, with extra subscribes after activity results and after
 * Facebook login; every handled event hides the dialog, and all but a create failure move on and
 * finish with RESULT_OK.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.onboarding.CreateAccountFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.AccessToken;

/**
 * Implements UpdateListener so the onboarding, API and Facebook managers can push results into
 * update() while this activity is subscribed.
 */
public class CreateEmailAccountActivity extends AbstractPointBlankActivity implements AbstractManager.UpdateListener {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_create_account);
        
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy. The restored fragment is not
        // given the listener here; getCreateAccountListener exposes the same instance.
        if (savedInstanceState == null) {
            CreateAccountFragment frag = new CreateAccountFragment();
            frag.setCreateAccountListener(createAccountListener);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, frag).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the three removals in onPause, so this activity is registered only between
        // resume and pause.
        OnboardingManager.getInstance().subscribe(this);
        KiwiAPIManager.getInstance().subscribe(this);
        FacebookManager.getInstance().subscribe(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        OnboardingManager.getInstance().remove(this);
        KiwiAPIManager.getInstance().remove(this);
        FacebookManager.getInstance().remove(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume when returning from another activity such as the
        // Facebook login screen. Subscribing first registers this listener before super processes
        // the result.
        FacebookManager.getInstance().subscribe(this);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void update(UpdateEvent e, Object data) {
        // Only these four events are acted on; any other event from the subscribed managers falls
        // through and is ignored.
        switch (e) {
            // A failed create only hides the dialog, leaving the form on screen so the user can
            // edit and retry.
            case CREATE_ACCOUNT_FAILED:
                showPleaseWaitDialog(false);
                break;
            case CREATE_ACCOUNT_SUCCEEDED:
                showPleaseWaitDialog(false);
                // Starts the next onboarding step, then sets RESULT_OK so the caller sees that
                // sign-up completed before this screen closes.
                startActivity(OnboardingActivity.getLaunchActivity(this, false));
                setResult(RESULT_OK);
                finish();
                break;
            case FETCH_PROFILE_SUCCEEDED:
                showPleaseWaitDialog(false);
                // data is cast to an Intent for the next screen; when it is null the activity just
                // finishes without starting anything.
                if (data != null) {
                    startActivity((Intent) data);
                }
                setResult(RESULT_OK);
                finish();
                break;
            case FETCH_PROFILE_FAILED:
                showPleaseWaitDialog(false);
                
                // A profile fetch failure still falls back to OnboardingActivity with RESULT_OK,
                // so the flow continues; the failure is recorded only in analytics.
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FETCH_PROFILE_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
                        .getOnboardingFlow()));
                startActivity(OnboardingActivity.getLaunchActivity(this, false));
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
    
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.sign_up);
    }
    
    @Override
    public void onBackPressed() {
        // The back-tap event is always tagged SIGNUP_EMAIL, whatever flow the application
        // currently reports.
        AnalyticsMap.sendSignupWithEmailBackTapped(OnboardingAnalytics.OnboardingFlow.SIGNUP_EMAIL);
        Utilities.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public String getCurrentScreen() {
        return "EMAIL_SIGNUP";
    }
    
    //********Callbacks******** //
  
    private CreateAccountFragment.CreateAccountListener createAccountListener = new CreateAccountFragment.CreateAccountListener() {
        
        @Override
        public void onContinue(String email, String password) {
            // The dialog stays up until update() receives a create-account event, which hides it.
            showPleaseWaitDialog(true);
            OnboardingManager.getInstance().createAccount(email, password);
        }
    };
    
    public void openFacebook() {

	    // The screen name is captured once, so the attempt event and all three outcome events
	    // below report the same screen.
	    final String screen = PointBlankApplication.getInstance().getCurrentActivityName();
	    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
	                                                                                                                           .getOnboardingFlow(), screen));
	    
	    FacebookManager.getInstance().openSession(this, false, new FacebookManager.LoginCallback() {
	        @Override
	        public void onLogin() {
	            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
	                                                                                                                                       .getOnboardingFlow(), screen));
	            // The login callback can arrive during onActivityResult, before onResume has
	            // subscribed, so both managers are subscribed here to receive the account and
	            // profile events.
	            KiwiAPIManager.getInstance().subscribe(CreateEmailAccountActivity.this);
	            OnboardingManager.getInstance().subscribe(CreateEmailAccountActivity.this);

	            showPleaseWaitDialog(true);
	            // Its outcome comes back through update(), where FETCH_PROFILE_SUCCEEDED or
	            // FETCH_PROFILE_FAILED hides this dialog.
	            OnboardingManager.getInstance().createAccountWithFacebookAndFetchProfile(CreateEmailAccountActivity.this, AccessToken.getCurrentAccessToken().getToken()); 
	        }

	        @Override
	        public void onLoginFailed(Exception exception) {
	            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
	                                                                                                                                   .getOnboardingFlow(), screen));
	            // No wait dialog was shown on this path, so a toast is the only feedback.
	            Utilities.showToastAtTop(CreateEmailAccountActivity.this, getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
	        }

            @Override
            public void onLoginCanceled() {
                // A canceled login is only logged; the screen stays as it was.
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
                                                                                                                                       .getOnboardingFlow(), screen));
            }
	    }); 
	}

    public CreateAccountFragment.CreateAccountListener getCreateAccountListener() {
        return createAccountListener;
    }
}
