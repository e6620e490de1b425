/*
 * Shows the phone number being verified and collects the code the user was sent, then asks
 * KiwiAPIManager to check it. The number and country code come in through the argument bundle
 * built by newInstance and are read back in onCreateView. The keyboard's done action and the
 * menu's done item both lead to done(), which shows a wait dialog and calls verifyPhone. The
 * result arrives later through update(), which closes the dialog. The fragment is subscribed to
 * the manager only between onResume and onPause, so results published while it is paused do not
 * reach it.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.IOnboardingActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.util.Utilities;

public class VerifyAccountFragment extends AbstractPointBlankFragment
								   implements AbstractManager.UpdateListener {

	private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
	
	String phoneNumber;
	CountryCode code;
	
	/**
	 * Stores the number under EXTRA_PHONE_NUMBER and the country code under CountryCode's
	 * canonical class name; onCreateView reads them back under the same keys, so both places must
	 * change together.
	 */
	public static VerifyAccountFragment newInstance(String phoneNumber, CountryCode code) {
		
		VerifyAccountFragment fragment = new VerifyAccountFragment();
		Bundle b = new Bundle();
		b.putString(EXTRA_PHONE_NUMBER, phoneNumber);
		b.putSerializable(CountryCode.class.getCanonicalName(), code);
		fragment.setArguments(b);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_onboarding_verify, container, false);
		setHasOptionsMenu(true);
		
		phoneNumber = getArguments().getString(EXTRA_PHONE_NUMBER);
		code = (CountryCode) getArguments().getSerializable(CountryCode.class.getCanonicalName());
		
		TextView phoneNumberText = (TextView)view.findViewById(R.id.phoneNumber);
		phoneNumberText.setText(Utilities.getFormattedPhoneNumber(code, phoneNumber));
		
		view.findViewById(R.id.resend_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KiwiAPIManager.getInstance().resendVerify(phoneNumber, code.getCountry());
				// The clicked view is the resend button itself, so findViewById on it returns the
				// button and hides it; it stays hidden until the view is created again.
				view.findViewById(R.id.resend_button).setVisibility(View.GONE);
			}
		});
		
		view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Restart onboarding at the phone number step
				if (getActivity() instanceof IOnboardingActivity) {
					NewUserActivity.startActivityAndLaunchPhoneNumber(getActivity());
					getActivity().finish();
				} else {
					getActivity().onBackPressed();
				}
			}
		});
		
		((EditText)view.findViewById(R.id.code_editText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Accepts either the IME done action or a raw Enter key-down; the event is null
				// when the callback comes from an action id alone, hence the check. Returning true
				// consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (keyEvent != null
							&& keyEvent.getAction() == KeyEvent.ACTION_DOWN
							&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					done();
					return true;
				}
				return false;
			}
		});
		
		return view;
	}
	
	private void done() {
		this.showPleaseWaitDialog(true);
		// Reads the code straight from the edit text, so getView() must be non-null here; the
		// answer comes back asynchronously through update().
		KiwiAPIManager.getInstance().verifyPhone(phoneNumber, code.getCountry(), ((EditText)getView().findViewById(R.id.code_editText)).getText().toString());
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with remove() in onPause; subscribe ignores duplicates, so repeated resumes
		// register the fragment only once.
		KiwiAPIManager.getInstance().subscribe(this);
		
		// Waits 100 ms before asking for the keyboard so the request comes after the view is on
		// screen; SHOW_IMPLICIT makes it an implicit request, not a forced one.
		getView().findViewById(R.id.code_editText).postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(getView().findViewById(R.id.code_editText), InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		KiwiAPIManager.getInstance().remove(this);
	}

	@Override
	public void update(UpdateEvent event, Object data) {
		switch(event){
		case VERIFY_SUCCESS:
			this.showPleaseWaitDialog(false);
			// Inside OnboardingActivity the activity decides the next step; elsewhere the screen
			// is closed with a back press.
			if (getActivity() instanceof OnboardingActivity) {
				((OnboardingActivity) getActivity()).onVerifyFinished();
			} else {
				getActivity().onBackPressed();
			}
			break;
		case VERIFY_FAILED:
			// On failure only the dialog is closed, leaving the user on this screen to enter the
			// code again.
			this.showPleaseWaitDialog(false);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.onboarding_menu, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	       case R.id.done:
	    	   done();
	           return true;
	       default:
	           return super.onOptionsItemSelected(item);
	   }
	}
}
