package com.peltevio.pointblank.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.manager.KiwiAPIManager;

/**
 * Collects a phone number and a country code. Only a valid pair is passed to KiwiAPIManager.
 */
public class VerifyPhoneDialog extends DialogFragment {
    private VerifyPhoneDialogListener mListener;
    private AlertDialog mAlertDialog;

    private String mPhoneNumber;

    CountryCode code;

    // The activity that creates this dialog must implement VerifyPhoneDialogListener
    // to send data back (done so we can act on the result of this dialog)
    public interface VerifyPhoneDialogListener {
        void onVerifyClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify the activity implements our VerifyPhoneDialogListener interface
        try {
            mListener = (VerifyPhoneDialogListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity didn't implement our listener interface
            throw new ClassCastException(activity.toString() + " must implement VerifyPhoneDialogListener");
        }
    }

    // Creates instance of this dialog
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use Builder class for alert dialog building
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass in the layout to be used for the dialog
        final View view = inflater.inflate(R.layout.dialog_verify, null);

        String countryS = Utilities.getCountryCode();
        // code may be null. Every later use checks for it, except after a pick from the list.
        code = CountryCode.enumOf(countryS);
        // Drops a leading "+" so the country-code prefix check below can match digits only.
        if ((mPhoneNumber != null) && !mPhoneNumber.isEmpty() &&
                mPhoneNumber.substring(0,1).equals("+")) {
            mPhoneNumber = mPhoneNumber.substring(1, mPhoneNumber.length());
        }

        // Strips the country code only when digits remain after it. Example: with code "44",
        // "441234567890" becomes "1234567890".
        if (null != code && mPhoneNumber != null && !mPhoneNumber.isEmpty() &&
                mPhoneNumber.length() > code.getCode().length() &&
                mPhoneNumber.substring(0,code.getCode().length()).equals(code.getCode())) {
            mPhoneNumber = mPhoneNumber.substring(code.getCode().length(), mPhoneNumber.length());
        }

        if (code != null) {
            ((EditText) view.findViewById(R.id.country_editText)).setText(code.getDisplayString());
        }

        // Picking an entry replaces code with the matching enum and shows its display string.
        final String[] countries = CountryCode.getCountryStrings();
        ((EditText) view.findViewById(R.id.country_editText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                AlertDialog.Builder cbuilder = new AlertDialog.Builder(getActivity());
                cbuilder.setTitle(R.string.select_country_code)
                        .setItems(countries, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                String language = countries[which];
                                if (null != language) {
                                    code = CountryCode.enumFromDisplayString(language);
                                    ((EditText) view.findViewById(R.id.country_editText)).setText(code.getDisplayString());
                                }
                            }
                        }).show();
            }
        });

        if ((mPhoneNumber != null) && !mPhoneNumber.isEmpty()) {
            ((EditText) view.findViewById(R.id.phoneNumber_editText)).setText(mPhoneNumber);
        }

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.verify_me_caps, null);

        // Create the AlertDialog object and return it
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The button can only be fetched after show, which is why the listener is attached
                // here.
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPhoneNumber = ((EditText) view.findViewById(R.id.phoneNumber_editText)).getText().toString();
                        // Exactly ten characters are accepted. A shorter or longer number gets a
                        // field error and the dialog stays open.
                        if (mPhoneNumber.length() != 10) {
                            ((EditText) view.findViewById(R.id.phoneNumber_editText)).setError(getString(R.string.invalid_phone_number));
                        } else if (null == code) {
                            ((EditText) view.findViewById(R.id.country_editText)).setError(getString(R.string.please_select_a_country_code));
                        } else {
                            // set the phone number here
                            KiwiAPIManager.getInstance().setPhoneNumber(mPhoneNumber, code);
                            // Dismisses only after a number and country code have both been
                            // accepted.
                            mAlertDialog.dismiss();
                        }
                    }
                });
            }
        });
        return mAlertDialog;
    }
}
