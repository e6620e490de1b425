/*
 * Drives the sign-in page of onboarding: it binds its views, wires the log-in, email sign-up and
 * Facebook sign-up actions, and opens the next screen with shared-element transitions on Lollipop
 * and later. Log-in and email sign-up both go through startRelevantActivity, which signs out of
 * Facebook, clears prefs and starts an activity for result; a RESULT_OK reply finishes the host
 * activity. Facebook sign-up opens a session, then subscribes this fragment to OnboardingManager,
 * whose events arrive in update and either finish the host, relaunch onboarding or dismiss the
 * wait dialog. When the email sign-up experiment is off, the email and password fields are hidden
 * and no fling handler is installed.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.onboarding.CreateAccountActivityV2;
import com.peltevio.pointblank.activity.onboarding.LoginActivityV2;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.fragment.ExperimentsFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.backend.Branch;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.peltevio.pointblank.network.BackendAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Implements UpdateListener so OnboardingManager can report results back here; the fragment
 * subscribes only after a Facebook session has opened.
 */
public class SignInFragment extends AbstractPointBlankFragment implements AbstractManager.UpdateListener {

    /**
     * Intent extra key set to true when the sign-up screen should open with the password field
     * focused; it is added only when passwordFocus is true and is absent otherwise.
     */
    public static final String EXTRA_FOCUS_PASSWORD = "EXTRA_FOCUS_PASSWORD";

    /**
     * These fields are filled by the generated ViewBinder through ButterKnife.bind in onCreateView
     * and nulled in onDestroyView, so they hold views only between those calls; they are
     * package-private so the binder can assign them.
     */
    @Bind(R.id.login_button)
    View mLogIn;
    @Bind(R.id.username_email_et)
    EditText mUsernameEmail;
    @Bind(R.id.password_editText)
    EditText mPasswordText;

    @Bind(R.id.facebook_button)
    Button mFacebookButton;

    @Bind(R.id.have_an_account)
    TextView haveAnAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params and the fragment
        // manager attaches the returned view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_signin, container, false);
        // Binding must come before every field access below, including setupFields, or the fields
        // are still null.
        ButterKnife.bind(this, rootView);
        mLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flow is stored application-wide, so later onboarding analytics that read
                // getOnboardingFlow report this session as LOGIN.
                PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.LOGIN);
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "LOGIN_TAPPED");
                Intent intent = new Intent(getActivity(), LoginActivityV2.class);
                // false: the log-in screen never receives the focus-password extra.
                startRelevantActivity(intent, false);
            }
        });

        // Needs the bound fields, so it runs after ButterKnife.bind.
        setupFields();

        // The pager is looked up in the host activity's layout, not in this fragment's view, so
        // the host must contain R.id.pager.
        final View pager = getActivity().findViewById(R.id.pager);
        // Hooks the pager's next draw pass so the host's postponed enter transition is released
        // only once, at the moment the pager is ready to draw.
        pager.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove only onPreDrawListener
                        pager.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Start the transition once all views have been
                        // measured and laid out
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null)
                            getActivity().startPostponedEnterTransition();
                        // Returning true lets this frame draw; because the listener removed itself
                        // first, it never runs again.
                        return true;
                    }
                });

        // The experiment flag picks between the full page with email fields plus a swipe-up
        // gesture, and a page with only the log-in and Facebook buttons.
        if (ExperimentManager.getInstance().emailSignupEnabled()) {
            final GestureDetector gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(final MotionEvent e) {
                    // Claiming the down event makes onTouch return true for it, which the view
                    // needs in order to keep receiving the rest of the gesture; without it onFling
                    // would never fire.
                    return true;
                }

                @Override
                public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                    // Despite its name this is a speed threshold in pixels per second on
                    // velocityY; e.g. a fling from rawY 900 to 400 at velocityY -1200 passes
                    // because 900 > 400 and 1200 > 300, while any downward fling fails the first
                    // test.
                    final float deltaY = 300;
                    // Any exception while reading the two events is swallowed and control falls
                    // through to the default fling result.
                    try {
                        // Upward means the start point has a larger raw Y than the end point,
                        // since screen Y grows downward.
                        if (e1.getRawY() > e2.getRawY() && Math.abs(velocityY) > deltaY) {
                            // false: a swipe opens sign-up with the default field focus, not the
                            // password field.
                            startSignUpActivity(false);
                            return true;
                        }
                    } catch (final Exception e) {
                        // nothing
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });

            // The root view's touch result is the detector's, so touches on the page background
            // feed the fling detection.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return gesture.onTouchEvent(event);
                }
            });
        } else {
            // With the fields gone only the log-in and Facebook buttons remain;
            // getTransitionOptions checks the same flag and leaves these views out of the shared
            // elements.
            mUsernameEmail.setVisibility(View.GONE);
            mPasswordText.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Shown through the child fragment manager, so the dialog is tied to this fragment's
     * lifecycle.
     */
    private void showExperimentsDialog() {
        ExperimentsFragment frag = new ExperimentsFragment();
        frag.show(getChildFragmentManager(), "experiment");
    }

    private void showURLDialog(String currentURL, List<Branch> branches) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        branches.add(new Branch("https://server-one.example"));
        branches.add(new Branch("https://server-two.example"));
        branches.add(new Branch("http://server-three.example:80"));
        branches.add(new Branch("http://server-four.example"));
        branches.add(new Branch("http://server-five.example"));
        branches.add(new Branch("http://server-six.example"));
        branches.add(new Branch("CUSTOM"));

        final ArrayAdapter<Branch> branchAdapter = new ArrayAdapter<Branch>(getActivity(), android.R.layout.simple_list_item_1, branches);
        // -1 means no item starts out checked.
        final int checked = -1;
        adb.setSingleChoiceItems(branchAdapter, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int n) {
                // The CUSTOM entry is recognised only by comparing its base URL with that literal
                // string.
                if (branchAdapter.getItem(n).getBaseURL().equals("CUSTOM")) {
                    final EditText input = new EditText(getActivity());
                    input.setHint("URL");
                    input.setText("https://");
                    AlertDialog urlDialog = new AlertDialog.Builder(getActivity())
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateURL(input.getText().toString());
                                }
                            })
                            .create();
                    // The input view is set on the built dialog before show, so it appears as the
                    // dialog's content.
                    urlDialog.setView(input);
                    urlDialog.show();
                } else {
                    makeSureServerUp(branchAdapter.getItem(n));
                }
            }

        });

        // A null listener makes Cancel simply dismiss the dialog.
        adb.setNegativeButton("Cancel", null);
        adb.setTitle("Current: " + currentURL);
        adb.show();
    }

    /**
     * A branch that has actions and is not running is started first, and its URL is applied only
     * when the start call emits a result; any other branch has its URL applied at once. A start
     * error only shows a toast and leaves the URL unchanged.
     */
    private void makeSureServerUp(final Branch branch) {
        if (branch.getActions() != null && !branch.isRunning()) {
            (Toast.makeText(getActivity(), "STARTING SERVER...", Toast.LENGTH_SHORT)).show();
            BackendAPIService.BackendApiManager backendApiManager = BackendAPIService.getInstance().createBackendApiManager(branch.getBaseURL());
            // The start request runs on the io scheduler while its callbacks are delivered on the
            // main thread, where the toast and URL update can touch the UI.
            backendApiManager.takeAction(branch.getActions().getStart())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DataWrapper<String>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            (Toast.makeText(getActivity(), "ERROR STARTING SERVER", Toast.LENGTH_SHORT)).show();
                        }

                        @Override
                        public void onNext(DataWrapper<String> returnString) {
                            updateURL(branch.getBaseURL());
                        }
                    });
        } else {
            updateURL(branch.getBaseURL());
        }
    }

    private void updateURL(CharSequence url) {
    }

    /**
     * Makes the Facebook button start Facebook sign-up and makes both text fields act as buttons
     * that open the email sign-up screen, the password field asking for password focus.
     */
    private void setupFields() {

        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.SIGNUP_FB);
                AnalyticsMap.sendSignupWithFacebookTapped(OnboardingAnalytics.OnboardingFlow.SIGNUP_FB);
                signUpWithFacebook();
            }
        });

        mUsernameEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignUpActivity(false);
            }
        });

        // The focus listener is attached only when the field lacks focus at setup; it opens
        // sign-up only when the view is both focused and pressed, which covers the first tap on a
        // text field, a tap that gives focus rather than producing a click.
        if (!mUsernameEmail.isFocused()) {
            mUsernameEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (view.isFocused() && view.isPressed()) {
                        startSignUpActivity(false);
                    }
                }
            });
        }


        mPasswordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSignUpActivity(true);
            }

        });

        // Same focus handling as the email field, but sign-up opens with password focus.
        if (!mPasswordText.isFocused()) {
            mPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (view.isFocused() && view.isPressed()) {
                        startSignUpActivity(true);
                    }
                }
            });
        }
    }

    /**
     * Opens a Facebook session and, on success, subscribes this fragment to OnboardingManager
     * before asking it to log in with the current access token and fetch the profile; the outcome
     * then arrives through update. Each callback branch logs an onboarding event tagged with the
     * screen name captured before the session opened.
     */
    private void logInWithFacebook() {

        AnalyticsManager.sendGAEvent(AnalyticsManager.Category.ONBOARDING.getValue(), "Attempt FB Auth", "NewUserActivity");

        // Captured once before the session opens, so every callback event reports the screen where
        // the attempt started even if the current activity changes meanwhile.
        final String screen = PointBlankApplication.getInstance().getCurrentActivityName();
        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED",
                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED", "NEW_USER_ACTIVITY(LOGIN)");

        FacebookManager.getInstance().openSession((AbstractPointBlankActivity) getActivity(),
                false,
                new FacebookManager.LoginCallback() {
                    @Override
                    public void onLogin() {
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL",
                                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
                        showPleaseWaitDialog(true);
                        // Subscribing before the request starts means no update event from it can
                        // be missed.
                        OnboardingManager.getInstance().subscribe(SignInFragment.this);
                        // Uses the access token the Facebook SDK holds after the successful login.
                        OnboardingManager.getInstance().loginAndFetchMyProfile(getContext(), AccessToken.getCurrentAccessToken().getToken());
                    }

                    @Override
                    public void onLoginFailed(Exception exception) {
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL",
                                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
                        Utilities.showToastAtTop(getActivity(), getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onLoginCanceled() {
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED",
                                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
                    }
                });
    }

    /**
     * Follows the same callback pattern as logInWithFacebook, but first clears stored prefs and
     * signs out of Facebook, and on success asks OnboardingManager to create an account with the
     * token and then fetch the profile.
     */
    private void signUpWithFacebook() {
        // Reset shared prefs and log out first.
        PrefManager.getInstance().clearPrefs();
        LoginManager.getInstance().logOut();
        final String screen = PointBlankApplication.getInstance().getCurrentActivityName();
        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED",
                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
        // Sends the Facebook attempt to the general event channel as well as the internal event
        // above.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Attempt FB Auth", "NewUserActivity", null);

        FacebookManager.getInstance().openSession((AbstractPointBlankActivity) getActivity(),
                false,
                new FacebookManager.LoginCallback() {
                    @Override
                    public void onLogin() {
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL",
                                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
                        showPleaseWaitDialog(true);
                        OnboardingManager.getInstance().subscribe(SignInFragment.this);
                        OnboardingManager.getInstance().createAccountWithFacebookAndFetchProfile(getContext(), AccessToken.getCurrentAccessToken().getToken());
                    }

                    @Override
                    public void onLoginFailed(Exception exception) {
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL",
                                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
                        Utilities.showToastAtTop(getActivity(), getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onLoginCanceled() {
                        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED",
                                OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), screen));
                    }
                });
    }

    /**
     * Marks the flow as email sign-up, logs the tap and opens the account-creation screen;
     * passwordFocus is forwarded so that screen can start on the password field.
     */
    private void startSignUpActivity(final boolean passwordFocus) {
        PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.SIGNUP_EMAIL);
        AnalyticsMap.sendSignupWithEmailTapped(OnboardingAnalytics.OnboardingFlow.SIGNUP_EMAIL);
        Intent intent = new Intent(getActivity(), CreateAccountActivityV2.class);
        startRelevantActivity(intent, passwordFocus);
    }

    /**
     * Shared launcher for log-in and sign-up. It signs out of Facebook and clears stored prefs so
     * the next screen starts with no prior session, then starts that screen for result under
     * request code NewUserActivityV2.REQUEST_ID.
     */
    public void startRelevantActivity(final Intent intent, final boolean passwordFocus) {
        LoginManager.getInstance().logOut();
        PrefManager.getInstance().clearPrefs();

        if (passwordFocus) {
            intent.putExtra(EXTRA_FOCUS_PASSWORD, true);
        }
        // Scene transitions need Lollipop; older versions start the screen with no options bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Besides building the options, this sets this fragment's exit and shared-element
            // return transitions, so it has to run before the activity starts.
            final ActivityOptions options = getTransitionOptions();
            // REQUEST_ID must match the request code checked in onActivityResult.
            getActivity().startActivityForResult(intent, NewUserActivityV2.REQUEST_ID, options.toBundle());
        } else {
            getActivity().startActivityForResult(intent, NewUserActivityV2.REQUEST_ID);
        }
    }

    /**
     * Picks shared elements that match what is visible: the two text fields plus the Facebook
     * button when email sign-up is on, only the Facebook button when the fields are hidden.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ActivityOptions getTransitionOptions() {
        return ExperimentManager.getInstance().emailSignupEnabled() ? getDefaultTransitionOptions() : getTransitionOptionsFacebookOnly();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ActivityOptions getDefaultTransitionOptions() {
        // Each pair links a view to its transition name; the started activity's matching views
        // must use the same names for the shared-element animation to connect.
        final Pair<View, String> pair1 = Pair.create((View) mUsernameEmail, mUsernameEmail.getTransitionName());
        final Pair<View, String> pair2 = Pair.create((View) mPasswordText, mPasswordText.getTransitionName());
        final Pair<View, String> pair3 = Pair.create((View) mFacebookButton, mFacebookButton.getTransitionName());

        // The change transform animates the shared elements back when returning, and the explode
        // moves the remaining views out when this screen exits.
        final Transition changeTransform = TransitionInflater.from(getContext()).inflateTransition(R.transition.activity_transition);
        final Transition explodeTransform = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.explode);

        // Set up the shared element return and exit transitions of this fragment
        setSharedElementReturnTransition(changeTransform);
        setExitTransition(explodeTransform);

        return ActivityOptions.makeSceneTransitionAnimation(getActivity(), pair1, pair2, pair3);
    }

    /**
     * Same setup as getDefaultTransitionOptions with only the Facebook button shared, since the
     * text fields are hidden in this mode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ActivityOptions getTransitionOptionsFacebookOnly() {
        final Pair<View, String> pair3 = Pair.create((View) mFacebookButton, mFacebookButton.getTransitionName());

        final Transition changeTransform = TransitionInflater.from(getContext()).inflateTransition(R.transition.activity_transition);
        final Transition explodeTransform = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.explode);

        // Set up the shared element return and exit transitions of this fragment
        setSharedElementReturnTransition(changeTransform);
        setExitTransition(explodeTransform);

        return ActivityOptions.makeSceneTransitionAnimation(getActivity(), pair3);
    }

    /**
     * Only a RESULT_OK reply to the sign-in or sign-up request closes the host; a cancel or
     * another request code leaves onboarding open so the user can try again.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NewUserActivityV2.REQUEST_ID && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    /**
     * Handles OnboardingManager events that follow a Facebook sign-in or sign-up. A failed account
     * creation or log-in dismisses the wait dialog and stays on this page; a fetched profile
     * finishes the host, first starting the Intent passed as data if there is one; a failed fetch
     * relaunches onboarding and finishes the host.
     */
    @Override
    public void update(final UpdateEvent e, final Object data) {
        switch (e) {
            case CREATE_ACCOUNT_FAILED:
                AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "FB API Create Account Failed");
                showPleaseWaitDialog(false);
                break;
            case FETCH_PROFILE_SUCCEEDED:
                if (data != null) {
                    // For this event data must be an Intent, or the cast throws.
                    startActivity((Intent) data);
                }
                getActivity().finish();
                break;
            case FETCH_PROFILE_FAILED:
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FETCH_PROFILE_UNSUCCESSFUL",
                        OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                showPleaseWaitDialog(false);
                startActivity(OnboardingActivity.getLaunchActivity(getActivity(), false));
                getActivity().finish();
                break;
            case LOGIN_FAILED:
                showPleaseWaitDialog(false);
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_LOG_IN_UNSUCCESSFUL",
                        OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), data));
                break;
            // Any other event is ignored.
            default:
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the bound view fields are nulled once the fragment's view is
        // destroyed.
        ButterKnife.unbind(this);
    }
}
