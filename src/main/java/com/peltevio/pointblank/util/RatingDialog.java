/*
 * Shows a rating prompt with a star bar, a rate button, an ask-later button and a don't-show link,
 * and reports the choice to the hosting activity through RatingsDialogListener. The star value is
 * kept as a percentage of the bar's star count and survives recreation through the saved-state
 * bundle. It also gates the rate button, which is enabled only once a nonzero rating exists. Rate
 * and ask-later clicks are logged to Flurry as well.
 */
package com.peltevio.pointblank.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.peltevio.pointblank.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class RatingDialog extends DialogFragment {
    /**
     * Set in onAttach from the host activity; the click handlers check it for null before calling
     * it.
     */
    private RatingsDialogListener mListener;
    /**
     * Built in onCreateDialog; the don't-show link dismisses it directly.
     */
    private AlertDialog mAlertDialog;
    /**
     * The positive button exists only after the dialog is shown, so it stays null until the show
     * listener fetches it.
     */
    private Button mRateButton;
    /**
     * Rating as a share of the stars, from 0 to 100; 0 means no rating chosen.
     */
    private double mRatingPercentage;

    // The activity that creates this dialog must implement RatingsDialogListener
    // to send data back (done so we can act on the result of this dialog)
    public interface RatingsDialogListener {
        void onRateClicked(double percentage);
        void onNotNowClicked();
        void onNeverClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify the activity implements our RatingsDialogListener interface
        try {
            // A failed cast is rethrown with a message naming the activity, so a host without the
            // interface fails at attach time rather than on a click.
            mListener = (RatingsDialogListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity didn't implement our listener interface
            throw new ClassCastException(activity.toString() + " must implement RatingsDialogListener");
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

        // Restore the rating from a saved state, if any
        if (savedInstanceState == null) {
            mRatingPercentage = 0;
        }
        else {
            // Reads back the value onSaveInstanceState stored under the same key, so the rate
            // button's initial state matches the earlier rating.
            mRatingPercentage = savedInstanceState.getDouble("ratingPercentage");
        }
        View view = inflater.inflate(R.layout.dialog_rate_app, null);

        RatingBar rating = (RatingBar)view.findViewById(R.id.rating_bar);
        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        // Tints layer index 2 of the bar's layered progress drawable opaque yellow; SRC_ATOP
        // colours only that layer's drawn pixels.
        stars.getDrawable(2).setColorFilter(0xffffff00, PorterDuff.Mode.SRC_ATOP);
        // Whole-star steps keep the rating an integer count of stars.
        rating.setStepSize(1f);
        rating.setOnRatingBarChangeListener(new android.widget.RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(android.widget.RatingBar ratingBar, float rating, boolean fromUser) {
                // Before the dialog is shown mRateButton is null, so the show listener applies the
                // enabled state instead.
                if (rating > 0) {
                    if (null != mRateButton) {
                        mRateButton.setEnabled(true);
                    }
                }
                else {
                    if (null != mRateButton) {
                        mRateButton.setEnabled(false);
                    }
                }

                if (ratingBar.getNumStars() > 0) {
                    // E.g. 3 of 5 stars gives 100 * 3 / 5 = 60.0; the star-count check avoids
                    // dividing by zero.
                    mRatingPercentage = 100f * rating / ratingBar.getNumStars();
                }
                else {
                    mRatingPercentage = 0;
                }
            }
        });

        // This link is not a dialog button, so it does not close the dialog by itself, hence the
        // explicit dismiss; nothing happens when no listener is set.
        view.findViewById(R.id.dontShow_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onNeverClicked();
                    mAlertDialog.dismiss();
                }
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.rate_kiwi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Map<String, String> eventParameterMap = new HashMap<>();
                        eventParameterMap.put("Selection", "Rate");
                        // Converts the percentage back to stars for the event: 60 / 20 = 3.0
                        // rounds to 3, since 20 is one star on a five-star bar.
                        eventParameterMap.put("Rating", String.valueOf(Math.round(mRatingPercentage / 20.0)));
                        FlurryAgent.logEvent("RatingsDialogClicked", eventParameterMap);

                        if (null != mListener) {
                            // Send the positive button event back to the host activity
                            mListener.onRateClicked(mRatingPercentage);
                        }
                    }
                })
                .setNegativeButton(R.string.ask_me_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Map<String, String> eventParameterMap = new HashMap<>();
                        eventParameterMap.put("Selection", "Not Now");
                        // Ask-later carries no score, so the rating is logged as N/A.
                        eventParameterMap.put("Rating", "N/A");
                        FlurryAgent.logEvent("RatingsDialogClicked", eventParameterMap);

                        if (null != mListener) {
                            mListener.onNotNowClicked();
                        }
                    }
                });

        // Create the AlertDialog object and return it
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // The button can only be fetched once the dialog is shown; enabling it from
                // mRatingPercentage keeps a restored rating's state.
                mRateButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                mRateButton.setEnabled(mRatingPercentage > 0);
            }
        });
        return mAlertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key that onCreateDialog reads back on recreation.
        outState.putDouble("ratingPercentage", mRatingPercentage);
    }
}
