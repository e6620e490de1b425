/*
 * Collects a ten-character phone number, a country code and a password, and asks OnboardingManager
 * to create a phone-number account. The country code starts from the device's country and can be
 * changed through a list dialog; the Done menu item and the keyboard's Done or Enter on the
 * password field both run done, which validates the input, shows a please-wait dialog and sends
 * the request. update, active between onResume and onPause, closes the dialog and on success opens
 * onboarding with the number and code captured in done.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.Utilities;

public class CreateAccountPhoneNumberActivity extends AbstractPointBlankActivity implements AbstractManager.UpdateListener{
    /**
     * Set from the phone field in done; update passes it on after a successful creation.
     */
    String mPhoneNumber;
    /**
     * Null when the device's country has no match; done then refuses to send until one is picked.
     */
    CountryCode code;

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.lets_get_started);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_create_account_phone_number);

        String country = Utilities.getCountryCode();
        code = CountryCode.enumOf(country);

        // strip a leading "+" and the country code from a prefilled number
        if(mPhoneNumber != null && !mPhoneNumber.isEmpty()) {

            if (mPhoneNumber.substring(0, 1).equals("+")) {
                mPhoneNumber = mPhoneNumber.substring(1, mPhoneNumber.length());
            }
            if (code != null) {
                if (mPhoneNumber.length() > 10 && mPhoneNumber.length() > code.getCode().length()
                        && mPhoneNumber.substring(0, code.getCode().length()).equals(code.getCode())) {
                    mPhoneNumber = mPhoneNumber.substring(code.getCode().length(), mPhoneNumber.length());
                }
            }
        }

        if(code!=null) {
            EditText country_edittext = ((EditText) findViewById(R.id.country_editText));
            country_edittext.setText(code.getDisplayString());
        }

        // The list is built once; the dialog shows these strings and the picked one is mapped back
        // to a CountryCode by its display text.
        final String[] countries = CountryCode.getCountryStrings();

        ((EditText) findViewById(R.id.country_editText)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccountPhoneNumberActivity.this);
                alert.setTitle(R.string.select_country_code);

                alert.setItems(countries, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String country = countries[which];
                        if (country != null) {
                            code = CountryCode.enumFromDisplayString(country);
                            ((EditText) findViewById(R.id.country_editText)).setText(code.getDisplayString());
                        }
                    }
                });

                alert.show();
            }
        });

        if(mPhoneNumber != null && !mPhoneNumber.isEmpty()) {
            ((EditText) findViewById(R.id.phoneNumber_editText)).setText(mPhoneNumber);
        }
        EditText password_edittext = ((EditText) findViewById(R.id.password_editText));

        password_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean eventHandled =true;
                // Handles the keyboard's Done action or an Enter key press; event can be null when
                // the action comes from the IME, hence the check, and returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    done();
                }
                else{
                    eventHandled=false;
                }
                return eventHandled;
            }
        });
    }

    @Override
    public void update(UpdateEvent e, Object data) {
        switch(e) {
            case CREATE_ACCOUNT_SUCCEEDED: {
                showPleaseWaitDialog(false);
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "PHONE_ACCOUNT_CREATION_SUCCESSFUL",
                        OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                // Sends the number and code captured in done, not whatever the fields show now.
                startActivity(OnboardingActivity.getPhoneNumberLaunchIntent(this, mPhoneNumber,code));
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
            case CREATE_ACCOUNT_FAILED: {
                showPleaseWaitDialog(false);
                // Only closes the dialog so the user can correct the input and try again.
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // update runs only for events delivered while this screen is in the foreground.
        OnboardingManager.getInstance().subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        OnboardingManager.getInstance().remove(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onboarding_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.done: {
                done();
                break;
            }
            default: {
                // Other items, such as the action bar's up button, fall through to the base
                // handling.
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public String getCurrentScreen() {
        return "UNKNOWN(CreateAccountPhoneNumberActivity)";
    }

    private void done() {
        mPhoneNumber = ((EditText) findViewById(R.id.phoneNumber_editText)).getText().toString();
        // Length counts characters, not digits: a ten-character entry passes, while nine or eleven
        // characters, or ten digits plus a dash, get the error. The number is checked before the
        // country code, so only one error shows per try.
        if (mPhoneNumber.length() != 10) {
            ((EditText) findViewById(R.id.phoneNumber_editText)).setError(getString(R.string.invalid_phone_number));
        } else if(code == null){
            ((EditText) findViewById(R.id.country_editText)).setError(getString(R.string.please_select_a_country_code));
        }
        else {
            // The dialog stays up until update gets a create-account event.
            showPleaseWaitDialog(true);

            OnboardingManager.getInstance().createAccountPhoneNumber(mPhoneNumber,((EditText) findViewById(R.id.password_editText)).getText().toString(),code);
        }
    }
}
