/*
 * Signs an existing user in with an email or username and password, or through a Facebook session,
 * then fetches the profile. Both paths show a wait dialog and call
 * OnboardingManager.loginAndFetchMyProfile; replies arrive through update(), so the activity
 * subscribes to the managers in onResume and removes itself in onPause. A successful login only
 * sets RESULT_OK. The activity finishes once the profile fetch either succeeds, starting the
 * Intent it carries, or fails, starting OnboardingActivity. A layout listener also watches the
 * content height and stores the on-screen keyboard height as a preference.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Implements UpdateListener so the onboarding and Facebook managers can report login and profile
 * results to update().
 */
public class LoginActivity extends AbstractPointBlankActivity implements AbstractManager.UpdateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_login);
        
        // Called on every layout pass; compares the content view's height with the previous pass
        // to detect the keyboard opening.
        findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mPreviousHeight;
            
            @Override
            public void onGlobalLayout() {
                final int newHeight = findViewById(android.R.id.content).getHeight();
                // Zero means no earlier pass has been measured, so the first layout only records a
                // baseline and never stores a height.
                if (mPreviousHeight != 0) {
                    if (mPreviousHeight > newHeight) {
                        //If the screen got shorter by > 200 pixels, then the keyboard must have popped up
                        if (mPreviousHeight - newHeight > 200) {
                            PrefManager.getInstance().setPref("KEYBOARD_HEIGHT",  mPreviousHeight - newHeight);
                        }
                    }
                }
                // Always updated, so each comparison is against the immediately preceding layout
                // rather than the first one.
                mPreviousHeight = newHeight;
            }
        });
        
        ((EditText) findViewById(R.id.password_editText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Send action starts login; for any other action it returns false so the
                // default editor handling still applies.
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
                String forgotURL = "https://app.example/registration/forgot";
                // ACTION_VIEW with this URI hands the password reset page to whatever app handles
                // web links.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(forgotURL));
                startActivity(i);
            }
        });
        
        findViewById(R.id.facebook_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap and the attempt are logged as separate events before the session opens.
                AnalyticsMap.sendLoginWithFacebookTapped(PointBlankApplication.getInstance()
                                                                    .getOnboardingFlow());
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
                                                                                                                                       .getOnboardingFlow(), 
                                                                                                                                       OnboardingAnalytics.OnboardingScreen.LOGIN.toString()));

                FacebookManager.getInstance().openSession(LoginActivity.this, false, new FacebookManager.LoginCallback() {
                    @Override
                    public void onLogin() {
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
                                                                                                                                               .getOnboardingFlow(), 
                                                                                                                                               OnboardingAnalytics.OnboardingScreen.LOGIN.toString()));
                        // The callback can arrive during onActivityResult, before onResume
                        // subscribes, so OnboardingManager is subscribed here before the request
                        // that reports back to update().
                        showPleaseWaitDialog(true);
                        OnboardingManager.getInstance().subscribe(LoginActivity.this);
                        OnboardingManager.getInstance().loginAndFetchMyProfile(LoginActivity.this, AccessToken.getCurrentAccessToken().getToken());
                    }

                    @Override
                    public void onLoginFailed(Exception exception) {
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
                                                                                                                                                       .getOnboardingFlow(), 
                                                                                                                                                       OnboardingAnalytics.OnboardingScreen.LOGIN.toString()));
                        // No dialog is shown on this path, so a toast is the only feedback.
                        Utilities.showToastAtTop(LoginActivity.this, getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onLoginCanceled() {
                        // A canceled login is only logged; the screen stays as it was.
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
                                                                                                                                               .getOnboardingFlow(), 
                                                                                                                                               OnboardingAnalytics.OnboardingScreen.LOGIN.toString()));
                    }
                });
            }
        });
        
        // When phone signup is disabled, the first field's hint is switched to the email_username
        // string.
        if (!ExperimentManager.getInstance().phoneSignupEnabled()) {
            ((EditText) findViewById(R.id.email_editText)).setHint(getString(R.string.email_username));
        }
    }
    
    /**
     * Clears earlier errors, then checks only for empty fields, email first. The first empty field
     * gets an error and focus, and no request is sent; with both filled it shows the wait dialog
     * and starts the login.
     */
    private void login() {
        ((EditText) findViewById(R.id.email_editText)).setError(null);
        ((EditText) findViewById(R.id.password_editText)).setError(null);
        
        String email = ((EditText) findViewById(R.id.email_editText)).getText().toString();
        String password = ((EditText) findViewById(R.id.password_editText)).getText().toString();

        // Only emptiness is checked; any non-empty password, even one character long, goes on to
        // the request.
        if (email.isEmpty()) {
            ((EditText) findViewById(R.id.email_editText)).setError(getString(R.string.please_enter_an_email_or_username));
            findViewById(R.id.email_editText).requestFocus();
        } else if (password.isEmpty()) {
            ((EditText) findViewById(R.id.password_editText)).setError(getString(R.string.password_must_be_at_least_6_characters_long));
            findViewById(R.id.password_editText).requestFocus();
        } else {
            showPleaseWaitDialog(true);
            OnboardingManager.getInstance().loginAndFetchMyProfile(this, ((EditText) findViewById(R.id.email_editText)).getText().toString(),
                                                                         ((EditText) findViewById(R.id.password_editText)).getText().toString());
        }
    }

    @Override
    public void update(UpdateEvent e, Object data) {
        switch (e) {
            case LOGIN_FAILED:
                // Facebook auth state decides which path failed, so the same event is logged as
                // either an email or a Facebook login failure; data is passed through to the
                // analytics map.
                if (!FacebookManager.getInstance().isAuthed()) {
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "EMAIL_LOG_IN_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication
                                                                                                                                                 .getInstance()
                                                                                                                                                 .getOnboardingFlow(), 
                                                                                                                                                 data));
                } else {
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_LOG_IN_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication
                                                                                                                                               .getInstance()
                                                                                                                                               .getOnboardingFlow(), 
                                                                                                                                               data));
                }
                // Only hides the dialog; the user stays on the form to retry.
                showPleaseWaitDialog(false);
	            break;
            case LOGIN_SUCCEEDED:
                // Does not finish or hide the dialog: the screen waits for the profile fetch
                // events below.
                setResult(RESULT_OK);
                break;
            case FETCH_PROFILE_SUCCEEDED:
                // data is cast to an Intent for the next screen; when it is null the activity just
                // finishes.
                if (data != null) {
                    startActivity((Intent) data);
                }
                finish();
                break;
            case FETCH_PROFILE_FAILED:
                // The fetch failure is logged only when Facebook is authed; email logins fall back
                // without this event.
                if (FacebookManager.getInstance().isAuthed()) {
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FETCH_PROFILE_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance()
                                                                                                                                                .getOnboardingFlow()));
                }
                showPleaseWaitDialog(false);
                // Falls back to the onboarding flow rather than staying on the login screen.
                startActivity(OnboardingActivity.getLaunchActivity(this, false));
                finish();
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before onResume when returning from the Facebook login screen, so the listener is
        // registered before super processes the result.
        FacebookManager.getInstance().subscribe(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        OnboardingManager.getInstance().subscribe(this);
        FacebookManager.getInstance().subscribe(this);
    }
    
    @Override
    public void onPause() {
        // Listeners are removed before super.onPause, so no manager event reaches update() once
        // pausing has begun.
        OnboardingManager.getInstance().remove(this);
        FacebookManager.getInstance().remove(this);
        KiwiAPIManager.getInstance().remove(this);
        
        super.onPause();
    }
    
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.log_in);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      // The inflated menu supplies the done item handled in onOptionsItemSelected.
      inflater.inflate(R.menu.onboarding_menu, menu);
      return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            // The done item mirrors the keyboard's Send action by calling the same login().
            case R.id.done:
                login();
                handled = true;
                break;
            default:
                // Other items, such as the up button enabled in onCreate, go to the base class.
                handled = super.onOptionsItemSelected(item);
                break;
          }
          return handled;
    }
    
    @Override
    public void onBackPressed() {
        // Unlike the sign-up screen, the back-tap event uses the application's current onboarding
        // flow.
        AnalyticsMap.sendLoginBackTapped(PointBlankApplication.getInstance()
                                                              .getOnboardingFlow());
        Utilities.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public String getCurrentScreen() {
        return "LOGIN";
    }
}
