/*
 * Lets the user write feedback with an email address and send it to the server. Two text watchers
 * keep isValidFeedback and isValidEmail current and enable the send menu item only when both hold.
 * onCreateOptionsMenu applies the same rule when the menu is built. Sending posts the email and
 * text as one "email:text" string, shows a wait dialog, and leaves the screen through the
 * activity's back action once the request succeeds.
 */
package com.peltevio.pointblank.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Utilities;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackFragment extends AbstractPointBlankFragment {

  private static final String TAG = "FeedbackFragment";
  private EditText feedbackBox;
  private EditText emailBox;
  MenuItem sendMenuItem;
  /**
   * Both flags start false, so the send item stays disabled until valid text is typed in both
   * fields.
   */
  private boolean isValidFeedback = false;
  private boolean isValidEmail = false;

  public static FeedbackFragment newInstance() {
    return new FeedbackFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
    rootView.setTag(TAG);

    feedbackBox = (EditText) rootView.findViewById(R.id.feedback_editText);
    emailBox = (EditText) rootView.findViewById(R.id.email_editText);

    // Add a listener to detect when the text is changed and enable or disable
    // the send menu option.
    feedbackBox.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text, e.g. "   ", counts as empty.
        isValidFeedback = !s.toString().trim().isEmpty();
        // sendMenuItem is assigned in onCreateOptionsMenu, which reapplies validity if the text
        // changes before the options menu exists.
        if (sendMenuItem != null) {
          sendMenuItem.setEnabled(isValidEmail && isValidFeedback);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    emailBox.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        isValidEmail = Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches();
        if (sendMenuItem != null) {
          sendMenuItem.setEnabled(isValidEmail && isValidFeedback);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    // Runs on the main thread 10 ms after this method returns, so the keyboard is requested for
    // the email field only after the returned view has been handed back.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(emailBox, InputMethodManager.SHOW_IMPLICIT);
      }
    }, 10);

    setHasOptionsMenu(true);

    return rootView;
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.send_feedback);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.feedback_menu, menu);
    // Index 0 of feedback_menu is taken to be the send item.
    sendMenuItem = menu.getItem(0);
    sendMenuItem.setEnabled(isValidEmail && isValidFeedback);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.action_send:
        // Feedback of 10 characters or fewer, spaces included, is not sent and the screen simply
        // closes. For example, "Great app" (9 characters) closes without a request.
        if (feedbackBox.getText().length() > 10) {
          showPleaseWaitDialog(true);

          // The request runs on an io thread and its result is handled on the main thread, where
          // the dialog and activity can be touched.
          ReactiveAPIService.getInstance().sendFeedback(emailBox.getText().toString() + ":" + feedbackBox.getText())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                      showPleaseWaitDialog(false);
                      // On failure the user stays on the screen with their text intact and can try
                      // again.
                      Utilities.showToastAtTop(getActivity(), getActivity().getResources().getString(R.string.there_was_a_problem_sending_feedback_please_try_again_later), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onNext(EmptyClass emptyClass) {
                      showPleaseWaitDialog(false);
                      // Success dismisses the dialog and backs out of the screen.
                      getActivity().onBackPressed();
                    }
                  });
        } else {
          getActivity().onBackPressed();
        }
        break;
      default:
        // Other items are left for the activity or other fragments to handle.
        handled = false;
        break;
    }

    return handled;
  }
}
