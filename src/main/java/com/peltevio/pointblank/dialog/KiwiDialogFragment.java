package com.peltevio.pointblank.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a message with a positive and a negative button and hands each click to the host activity.
 * The host must implement KiwiDialogListener, or attaching throws.
 */
public class KiwiDialogFragment extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface KiwiDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
    
    // Use this instance of the interface to deliver action events
    KiwiDialogListener mListener;

    /**
     * Create instances only through this method: onCreateDialog reads all three strings from the
     * arguments Bundle and fails if no arguments were set. The Bundle is kept when the framework
     * re-creates the fragment.
     */
    public static KiwiDialogFragment newInstance(String title, String posAction, String negAction) {
        KiwiDialogFragment frag = new KiwiDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("posAction", posAction);
        args.putString("negAction", negAction);
        frag.setArguments(args);
        return frag;
    }
    
    /**
     * Runs before onCreateDialog, so mListener is set before either button can be clicked.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the KiwiDialogListener so we can send events to it
            mListener = (KiwiDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getArguments().getString("title");
        String posAction = getArguments().getString("posAction");
        String negAction = getArguments().getString("negAction");
        builder.setMessage(title)
        .setPositiveButton(posAction, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Send the positive button event back to the host activity
                mListener.onDialogPositiveClick(KiwiDialogFragment.this);
            }
        })
        .setNegativeButton(negAction, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Send the negative button event back to the host activity
                mListener.onDialogNegativeClick(KiwiDialogFragment.this);
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
