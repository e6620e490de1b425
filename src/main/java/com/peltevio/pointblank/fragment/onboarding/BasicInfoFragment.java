/*
 * Drives the basic-info onboarding screen. It binds its views and fills in defaults: a placeholder
 * photo, the saved or device language, and text restored after recreation. The options menu's done
 * item checks the inputs and asks KiwiAPIManager to update the profile. Results come back through
 * update(), which the fragment receives as a listener registered with KiwiAPIManager and
 * FacebookManager in onResume and removed in onPause. A Facebook login prefills the name and
 * photo, and a wait dialog stays up until both the user-data and photo fetches have reported.
 * After a successful update it fetches the profile, and either outcome of that fetch tells the
 * onboarding activity this step is finished.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.onboarding.IOnboardingActivity;
import com.peltevio.pointblank.enums.Language;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.JSONBackedObject;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.model.user.User;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.PBClickableSpan;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * First step of the onboarding process: collects the user's full name, username,
 * language and profile photo, optionally prefilled from Facebook.
 */
public class BasicInfoFragment extends AbstractPointBlankFragment implements AbstractManager.UpdateListener {
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back by restoreState.
	 */
	public static final String STATE_FULL_NAME = "STATE_FULL_NAME";
	public static final String STATE_USER_NAME = "STATE_USER_NAME";
	public static final String STATE_IMAGE_URI = "STATE_IMAGE_URI";
	/**
	 * Argument key under which newInstance stores the User; onCreateView keeps the value only if
	 * it is a User.
	 */
	private static final String EXTRA_USER = "EXTRA_USER";
	
	@Bind(R.id.username_editText)
	EditText userNameEditText;
	
	@Bind(R.id.fullName_editText)
	EditText fullNameEditText;
	
	@Bind(R.id.language_editText)
    EditText languageEditText;

    @Bind(R.id.privacy_terms)
    TextView privacyTextView;
	
	@Bind(R.id.facebook_button)
	View facebookButton;
	
	@Bind(R.id.profile_imageView)
	ProfilePhotoView profilePhotoView;
	
	/**
	 * Language display names shown as dialog items; the index picked in the dialog selects a name,
	 * which is mapped back to a code through Language.fromName.
	 */
	private String[] languages;
	/**
	 * Uri returned when the camera intent is dispatched, handed to getUriFromActivityResult when
	 * the request-5211 result arrives.
	 */
	private Uri imageUri;
	/**
	 * Photo to upload, from either the camera result or a Facebook photo fetch. It is saved across
	 * recreation and sent with updateProfile. While it is set, setupUser does not replace the
	 * photo with the profile's own.
	 */
	private Uri selectedImageUri;
	private User user;
	
	/**
	 * Each flag records that one of the two Facebook fetches has reported, whether it succeeded or
	 * failed; the wait dialog is hidden by whichever report arrives second.
	 */
	private boolean facebookUserFetched = false;
	private boolean facebookPhotoFetched = false;
	
	/**
	 * The user travels in the arguments Bundle, so it is still available after the fragment is
	 * recreated.
	 */
	public static BasicInfoFragment newInstance(User user) {
		BasicInfoFragment frag = new BasicInfoFragment();
		Bundle b = new Bundle();
		b.putParcelable(EXTRA_USER, user);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "BASIC_INFO_DISPLAYED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));

		if (FacebookManager.getInstance().isAuthed())
			AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Basic Info Seen - has Facebook");
		else
			AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Basic Info Seen");
		
		// A non-null value that is a JSONBackedObject but not a User is reported and leaves user
		// null, so onResume falls through to its preference-checked branch.
		if (getArguments() != null && getArguments().getParcelable(EXTRA_USER) != null) {
			if (getArguments().getParcelable(EXTRA_USER) instanceof User) {
				user = getArguments().getParcelable(EXTRA_USER);
			} else if (getArguments().getParcelable(EXTRA_USER) instanceof JSONBackedObject) {
				ErrorReporter.report(new Throwable("user in arguments cannot be cast: "+ getArguments().getParcelable(EXTRA_USER).toString()));
			}
		}
		
		// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_onboarding_basic_info, container, false);
        // Must run before any use of the @Bind fields below, because it fills them through the
        // ViewBinder.
        ButterKnife.bind(this, view);
        
        // set filter for the user name edit text
        userNameEditText.setFilters(new InputFilter[] { usernameFilter });
        
        profilePhotoView.emptyProfile();
        profilePhotoView.setImageURI(Utilities.resIdToUri(R.drawable.default_image_240px));
        
        // A stored Facebook token hides the Facebook button; with no token the button is shown.
        if (PrefManager.getInstance().getPrefString("FACEBOOK_TOKEN", null) != null) {
        	facebookButton.setVisibility(View.GONE);
        } else {
        	facebookButton.setVisibility(View.VISIBLE);
        }

        setUpPrivacyText();

        // The language falls back from the saved setting to the device's code. A code Language
        // does not recognise leaves the field empty, and signup then rejects the form.
        String language = PrefManager.getInstance().getPrefString("LANGUAGE_SETTING", null);

        if (language == null) {
            language = Utilities.getLanguageCode();
        }
        Language lang = Language.fromCode(language);
        languageEditText.setText(lang != null ? lang.getName() : "");

        languages = Language.getLanguageStrings();

        // With the username hidden, signup skips the empty-username check and sends a null
        // username.
        if (ExperimentManager.getInstance().onboardingUserNameHidden()) {
            userNameEditText.setVisibility(View.GONE);
        }

        // Runs after binding because it writes into the bound text fields; with a null Bundle, as
        // on first creation, it changes nothing.
        restoreState(savedInstanceState);
        return view;
	};

	/**
	 * Builds the consent text. The privacy-policy phrase and the terms phrase each get a clickable
	 * span that opens a web page through ACTION_VIEW, plus a foreground span in the primary
	 * colour.
	 */
	private void setUpPrivacyText() {
        PBClickableSpan privacyCS = new PBClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/privacy")));
            }
        };
        PBClickableSpan termsCS = new PBClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/terms")));
            }
        };
        Spannable privacyTosSpan = Utilities.createNameColorClickableSpan(getString(R.string.by_signing_up_you_agree_to_our)
                + "\n" + getString(R.string.privacy_policy) + " " + getString(R.string.and_symbol) + " " + getString(R.string.terms_of_service),
                getString(R.string.privacy_policy), privacyCS, new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary)),
                getString(R.string.terms_of_service), termsCS, new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary)));
        privacyTextView.setText(privacyTosSpan);
        // Without LinkMovementMethod the clickable spans would not respond to taps.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

	@OnClick(R.id.profile_image_container)
    public void onImageClick(android.view.View v) {
		// Permissions can only be requested through an AbstractPointBlankActivity; under any other
		// activity the tap does nothing.
		if (getActivity() instanceof AbstractPointBlankActivity) {
			((AbstractPointBlankActivity) getActivity()).asyncPermissions(
					new ArrayList<String>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)), 
					new AbstractPointBlankActivity.PermissionsCallback() {
				
				@Override
				public void onDenied() {
					
				}
				
				@Override
				public void onAllowed() {
					// 5211 is the request code that onActivityResult checks for. imageUri keeps
					// the dispatched Uri until the result arrives.
					imageUri = Utilities.dispatchTakePictureIntent(BasicInfoFragment.this, 5211);
				}
			}, null);
		}
	}
	
    @OnClick(R.id.language_editText)
    public void onLanguageClick(android.view.View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.language)
                .setItems(languages, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String language = languages[which];
                        // The picked name is mapped back to its code. Only a non-null code
                        // triggers the server change and the field update.
                        String langCode = Language.fromName(language).getCode();
                        if (langCode != null) {
                            // The call runs on an IO thread and is observed on the main thread;
                            // errors are reported, and the other callbacks do nothing.
                            ReactiveAPIService.getInstance().changeLanguage(langCode)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<EmptyClass>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ErrorReporter.report(e);
                                        }

                                        @Override
                                        public void onNext(EmptyClass emptyClass) {
                                        }
                                    });
                            // The field is set immediately, without waiting for the server call to
                            // finish.
                            languageEditText.setText(language);
                        }
                    }
                });
        builder.show();
    }
	
	@OnClick(R.id.facebook_button)
	public void onClick(android.view.View v) {
		AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "BASIC_INFO_USE_FB_INFO_TAPPED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
		AnalyticsManager.sendGAEvent(AnalyticsManager.Category.ONBOARDING.getValue(), "Attempt FB Auth", BasicInfoFragment.class.getSimpleName());
		AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), OnboardingAnalytics.OnboardingScreen.BASIC_INFO.toString()));
		// The cast requires the host activity to be an AbstractPointBlankActivity.
		FacebookManager.getInstance().openSession((AbstractPointBlankActivity) getActivity(), true, new FacebookManager.LoginCallback() {
			
			@Override
			public void onLoginFailed(Exception exception) {
				AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), OnboardingAnalytics.OnboardingScreen.BASIC_INFO.toString()));
				Utilities.showToastAtTop(getActivity(), getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onLoginCanceled() {
				AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), OnboardingAnalytics.OnboardingScreen.BASIC_INFO.toString()));
			}
			
			@Override
			public void onLogin() {
				// The dialog shown here is dismissed in update() once both the user-data fetch and
				// the photo fetch have reported.
				showPleaseWaitDialog(true);
				AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), OnboardingAnalytics.OnboardingScreen.BASIC_INFO.toString()));
				facebookButton.setVisibility(View.GONE);
				// Subscribing before the fetches start lets their result events reach update().
				FacebookManager.getInstance().subscribe(BasicInfoFragment.this);
				KiwiAPIManager.getInstance().subscribe(BasicInfoFragment.this);
				FacebookManager.getInstance().fetchInvitableFriends();
				FacebookManager.getInstance().fetchUserData();
				FacebookManager.getInstance().fetchUserPhoto();
			}
		});
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The null checks cover a save made when the views are not bound. The image Uri is stored
		// even when it is null.
		if (fullNameEditText != null) {
			outState.putString(STATE_FULL_NAME, fullNameEditText.getText().toString());
		}
		if (userNameEditText != null) {
			outState.putString(STATE_USER_NAME, userNameEditText.getText().toString());
		}
		outState.putParcelable(STATE_IMAGE_URI, selectedImageUri);
		super.onSaveInstanceState(outState);
	}
	
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String fullName = savedInstanceState.getString(STATE_FULL_NAME);
			fullNameEditText.setText(fullName);
			
			selectedImageUri = savedInstanceState.getParcelable(STATE_IMAGE_URI);
			String userName = savedInstanceState.getString(STATE_USER_NAME);
			userNameEditText.setText(userName);
		}
	}
	
	/**
	 * Requires user and its profile to be set, which onResume checks before the direct call. The
	 * username is filled only when the full name is present and an earlier update has set
	 * ONBOARDING_BASIC_INFO_USERNAME_SET. The profile photo is used only when no photo has been
	 * picked, so a camera or Facebook photo is not overwritten.
	 */
	private void setupUser() {
		Profile profile = user.getProfile();
		
		if (profile.getFullNameWithoutEmoji() != null) {
			fullNameEditText.setText(profile.getFullNameWithoutEmoji());
			if (PrefManager.getInstance().getPrefBoolean("ONBOARDING_BASIC_INFO_USERNAME_SET", false)) {
				userNameEditText.setText(profile.getUsername());
			}
		}
		
		if (profile.getPhotoURL() != null && selectedImageUri == null) {
			profilePhotoView.setProfile(profile);
			profilePhotoView.setVisibility(View.VISIBLE);
		}
	}
	
	private void signup() {
		// Example: a visible username with 0 characters fails, any username over 16 characters
		// fails, and a hidden empty one passes. The checks run in order, so only the first failing
		// field shows an error.
		if ((userNameEditText.getVisibility() == View.VISIBLE && userNameEditText.getText().length() < 1) || userNameEditText.getText().length() > 16) {
			userNameEditText.setError(getString(R.string.username_character_requirements));
			userNameEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(userNameEditText, InputMethodManager.SHOW_IMPLICIT);
		} else if (fullNameEditText.getText().length() < 1) {
			fullNameEditText.setError(getString(R.string.name_cant_be_empty));
			fullNameEditText.requestFocus();
		} else if (languageEditText.getText().length() < 1) {
            // The error text for the language field reuses the language title string.
            languageEditText.setError(getString(R.string.language));
        } else {
			// Subscribing here lets update() receive UPDATE_PROFILE_SUCCEEDED or
			// UPDATE_PROFILE_FAILED for this request.
			KiwiAPIManager.getInstance().subscribe(this);
            String username = null;
            if (userNameEditText.getVisibility() == android.view.View.VISIBLE) {

                username = userNameEditText.getText().toString();
            }
			// username stays null when the field is hidden, and selectedImageUri is null when no
			// photo was picked.
			KiwiAPIManager.getInstance().updateProfile(username,
					fullNameEditText.getText().toString(), null, selectedImageUri, null, -1);
	        ((AbstractPointBlankActivity) getActivity()).showPleaseWaitDialog(true);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera request started in onImageClick is handled; other request codes go no
		// further than the superclass.
		if (requestCode == 5211) {
			selectedImageUri = Utilities.getUriFromActivityResult(getActivity(), requestCode, resultCode, data, imageUri);
			
			if (selectedImageUri != null) {
				// The picked photo is resized to 150 by 150 for display; the full Uri is what gets
				// uploaded.
				Utilities.resizeAndDisplayPhoto(selectedImageUri, profilePhotoView.getImageView(), 150, 150);
			}
		}
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.sign_up);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// These registrations are undone in onPause.
		KiwiAPIManager.getInstance().subscribe(this);
		FacebookManager.getInstance().subscribe(this);
		
		// A user passed in the arguments is used first. Otherwise, if basic info was already
		// submitted once, the profile is fetched from the server to prefill the form.
		if (user != null && user.getProfile() != null) {
			setupUser();
		} else if (PrefManager.getInstance().getPrefBoolean("ONBOARDING_BASIC_INFO_SET", false)) {
			showPleaseWaitDialog(true);
			
			KiwiAPIManager.getInstance().getApiClient().getProfile("me")
        	.subscribeOn(Schedulers.computation())
        	.observeOn(AndroidSchedulers.mainThread())
        	.subscribe(new Subscriber<JsonElement>() {
				
				@Override
				public void onNext(JsonElement jsonElement) {
					try {
						user = new User(new JSONObject(jsonElement.toString()));
						setupUser();
						showPleaseWaitDialog(false);
					} catch (JSONException e) {
						// A parse failure takes the same path as a network error: it is reported
						// and the dialog is hidden.
						onError(e);
					}
				}
				
				@Override
				public void onCompleted() {
					
				}
				
				@Override
				public void onError(Throwable e) {
					ErrorReporter.report(e);
					showPleaseWaitDialog(false);
				}
			});
		}
	}
	
	@Override
	public void onPause() {
		FacebookManager.getInstance().remove(this);
		KiwiAPIManager.getInstance().remove(this);
		super.onPause();
	}
	
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
		inflater.inflate(R.menu.onboarding_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The done item submits the form; every other item is passed to the superclass.
		switch (item.getItemId()) {
		case R.id.done:
			signup();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void update(UpdateEvent e, Object data) {
		switch (e) {
		case FACEBOOK_USER_FETCHED_FAILED:
			// Each Facebook case sets its own flag and hides the dialog only if the other fetch
			// has already reported. Example: if the photo arrives first, its flag is set and the
			// dialog stays; when the user data arrives next, it sees the photo flag and hides the
			// dialog.
			facebookUserFetched = true;
			
			if (facebookPhotoFetched) {
				showPleaseWaitDialog(false);				
			}
			
			Utilities.showToastAtTop(getActivity(), getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
			break;
		case FACEBOOK_USER_PHOTO_FETCHED_FAILED:
		// A cover-photo failure is handled exactly like a profile-photo failure.
		case FACEBOOK_USER_COVER_PHOTO_FETCHED_FAILED:
			facebookPhotoFetched = true;
			
			if (facebookUserFetched) {
				showPleaseWaitDialog(false);				
			}
			
			Utilities.showToastAtTop(getActivity(), getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
			break;
		case FACEBOOK_USER_FETCHED:
			facebookUserFetched = true;
			
			if (facebookPhotoFetched) {
				showPleaseWaitDialog(false);				
			}
				
			if (data != null) {
				JSONObject user = (JSONObject) data;
				
				String name = "";
				// optString with a null fallback returns null when there is no name, so name stays
				// empty and the field is left unchanged.
				if (user.optString("name", null) != null) {
					name = user.optString("name", null);
				}
				if (!name.isEmpty()) {
					fullNameEditText.setText(name);
				}
			}
			break;
		case FACEBOOK_USER_PHOTO_FETCHED:
			facebookPhotoFetched = true;
			
			if (facebookUserFetched) {
				showPleaseWaitDialog(false);				
			}
			
			if (data != null) {
				Uri uri = (Uri) data;
				// The Facebook photo becomes the upload photo, just like a camera pick.
				selectedImageUri = uri;
				Picasso.with(getActivity()).load(selectedImageUri).fit().centerCrop().into(profilePhotoView.getImageView());
				profilePhotoView.setVisibility(View.VISIBLE);
			}
			break;
			
		case UPDATE_PROFILE_SUCCEEDED:
			// These flags let a later visit refetch the profile in onResume and let setupUser fill
			// in the username.
			PrefManager.getInstance().setPref("ONBOARDING_BASIC_INFO_SET", true);
			PrefManager.getInstance().setPref("ONBOARDING_BASIC_INFO_USERNAME_SET", true);
			KiwiAPIManager.getInstance().subscribe(this);
			// The result of this fetch arrives as FETCH_PROFILE_SUCCEEDED or FETCH_PROFILE_FAILED.
			KiwiAPIManager.getInstance().fetchMyProfile();
			break;
		case FETCH_PROFILE_SUCCEEDED:
			showPleaseWaitDialog(false);
			
			if (getActivity() != null) {
				((IOnboardingActivity) getActivity()).onBoardingBasicInfoFinished();
			}
			break;
		// A failed fetch still finishes the step, because the profile update itself already
		// succeeded.
		case FETCH_PROFILE_FAILED:
			showPleaseWaitDialog(false);
			
			if (getActivity() != null) {
				((IOnboardingActivity) getActivity()).onBoardingBasicInfoFinished();
			}
			break;
		case UPDATE_PROFILE_FAILED:
			// Only this failure keeps the user on the screen, with the dialog hidden, so the form
			// can be submitted again.
			AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "BASIC_INFO_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
			showPleaseWaitDialog(false);
			break;
		}
	}
	
	/**
	 * Keeps only letters, digits and underscores; for example, typing "a_b-c!" yields "a_bc".
	 */
	InputFilter usernameFilter = new InputFilter() {
		
		@Override
		public CharSequence filter(
				CharSequence source, 
				int start, 
				int end, 
				Spanned dest,
				int dstart, 
				int dend) 
		{
			// A SpannableStringBuilder source is edited in place. Deleting from the end backwards
			// keeps the lower indices valid after each deletion.
			if (source instanceof SpannableStringBuilder) {
				SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
				for (int i = end - 1; i >= start; i--) { 
					char currentChar = source.charAt(i);
					if (!(Character.isLetterOrDigit(currentChar) || currentChar == '_')) {
						sourceAsSpannableBuilder.delete(i, i+1);
					}
				}
				return source;
			} else {
				// Any other source is replaced by a filtered copy of its start-to-end range.
				StringBuilder filteredStringBuilder = new StringBuilder();
				for (int i = start; i < end; i++) { 
					char currentChar = source.charAt(i);
					if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
						filteredStringBuilder.append(currentChar);
					}
				}
				return filteredStringBuilder.toString();
			}
		}
	};
}
