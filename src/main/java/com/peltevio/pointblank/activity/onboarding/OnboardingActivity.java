/*
 * Guides a signed-in user through onboarding (phone verification, basic profile info, inviting or
 * finding friends, recommended users) and then launches MainActivity. The current step is held in
 * the state field. changeState is the one place that sets it, saves it under the ONBOARDING_STATE
 * pref and swaps the matching fragment into fragment_container; it may forward at once to a later
 * step based on Facebook login, experiment flags and stored prefs. onCreate picks the first step
 * from intent extras and login status, or restores it from saved instance state, and the
 * onBoarding...Finished callbacks move to the next step. Manager results arrive through update,
 * which stores the profile and friend lists and, when onCreate deferred routing for a friend
 * lookup, chooses the step then.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import crash.reporting.ErrorReporter;

import com.talmetec.service.tracking.event.EnteringAppEvent;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.fragment.InviteFacebookFriendsFragment;
import com.peltevio.pointblank.fragment.RecommendedUsersFragment;
import com.peltevio.pointblank.fragment.onboarding.BasicInfoFragment;
import com.peltevio.pointblank.fragment.onboarding.InvitePhoneContactsFragment;
import com.peltevio.pointblank.fragment.onboarding.VerifyAccountFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.AnalyticsManager.Category;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.FacebookInvitableFriend;
import com.peltevio.pointblank.model.JSONBackedArray;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.model.user.User;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.DefaultSubscriber;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Acts as an AbstractManager.UpdateListener so KiwiAPIManager and FacebookManager can deliver
 * results to update; only the UpdateEvent cases listed there are acted on.
 */
public class OnboardingActivity extends AbstractPointBlankActivity
        implements IOnboardingActivity, AbstractManager.UpdateListener {

    /**
     * Onboarding steps in their usual forward order. Each value string equals its constant name,
     * and changeState writes it to the ONBOARDING_STATE pref.
     */
    public enum State {
        PHONE_NUMBER("PHONE_NUMBER"),
        VERIFICATION_CODE("VERIFICATION_CODE"),
        BASIC_INFO("BASIC_INFO"),
        RECOMMENDED_USERS("RECOMMENDED_USERS"),
        FIND_FRIENDS("FIND_FRIENDS"),
        DONE("DONE");

        private final String value;

        State(String value) {
            this.value = value;
        }

        /**
         * Linear search by stored value. An unknown or null string returns null, which changeState
         * logs and then treats as DONE.
         */
        public static State enumOf(String value) {
            for (State s : State.values()) {
                if (s.value.equals(value)) {
                    return s;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Keys for the boolean and phone extras; the User, State and CountryCode extras are keyed by
     * their class's canonical name instead.
     */
    private static final String EXTRA_HAS_ACCOUNT = "EXTRA_HAS_ACCOUNT";
    private static final String EXTRA_IS_PHONE_NUMBER = "EXTRA_IS_PHONE_NUMBER";
    private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

    /**
     * Onboarding user's profile, taken from the launch intent or a later FETCH_PROFILE_SUCCEEDED
     * event. It may stay null: DONE then treats the user as following nobody, and showBasicInfo
     * opens an empty form.
     */
    private User user;
    private boolean hasAccount;
    /**
     * True once a positive FACEBOOK_FRIENDS_INVITED_COUNT is stored; with the suppression
     * experiment it sends Facebook users with an account straight to recommended users.
     */
    private boolean hasInvited;
    /**
     * Marks a phone-number sign-up. It selects the verification step at launch and shows the
     * phone-contacts invite screen in place of the Facebook one.
     */
    private boolean isPhoneNumber;
    /**
     * Set in onCreate when Facebook is not logged in; an account holder on this path skips to
     * DONE.
     */
    private boolean startedFromEmail;
    private String phoneNumber;
    private CountryCode code;

    /**
     * Null until onCreate routes or restores it. It stays null while onCreate waits on a friend
     * lookup, and update uses that null to know it must route.
     */
    private State state;

    /**
     * Guards against starting a second invitable-friends fetch; cleared by either fetch result in
     * update and reported through isFetchingFriends().
     */
    private boolean isFetchingFriends = false;


    /**
     * On a fresh start this intent always routes to VERIFICATION_CODE: hasAccount is false, so the
     * Facebook branch in onCreate is skipped, and the phone flag is set.
     */
    public static Intent getPhoneNumberLaunchIntent(Context context, String phoneNumber, CountryCode code) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra(EXTRA_HAS_ACCOUNT, false);
        intent.putExtra(EXTRA_IS_PHONE_NUMBER, true);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(CountryCode.class.getCanonicalName(), code);
        return intent;
    }

    /**
     * The user travels as a Parcelable extra; onCreate rebuilds it by parsing that object's
     * toString output as JSON.
     */
    public static Intent getLaunchActivity(Context context, boolean hasAccount, User user) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra(User.class.getCanonicalName(), user);
        intent.putExtra(EXTRA_HAS_ACCOUNT, hasAccount);
        return intent;
    }

    /**
     * Forces the first step. onCreate passes this state straight to changeState and skips
     * login-based routing.
     */
    public static Intent getLaunchActivity(Context context, boolean hasAccount, State startingState) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra(State.class.getCanonicalName(), startingState);
        intent.putExtra(EXTRA_HAS_ACCOUNT, hasAccount);
        return intent;
    }

    /**
     * No user, state or phone extras, so onCreate routes from login status and experiments alone.
     */
    public static Intent getLaunchActivity(Context context, boolean hasAccount) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra(EXTRA_HAS_ACCOUNT, hasAccount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only getPhoneNumberLaunchIntent sets these two extras. With any other launch intent both
        // stay null and reach VerifyAccountFragment as nulls.
        if (getIntent()!= null){
            phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
            code = (CountryCode) getIntent().getSerializableExtra(CountryCode.class.getCanonicalName());
        }

        startedFromEmail = !FacebookManager.getInstance().isAuthed();

        setContentView(R.layout.activity_fragment_container);

        final View contentView = findViewById(android.R.id.content);

        // Stores the soft-keyboard height under KEYBOARD_HEIGHT by watching the content view
        // shrink. Example: 1800 then 1100 stores 700. A shrink of 150 is ignored, and so is the
        // first pass while mPreviousHeight is still 0.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Height of the content view at the last layout pass.
            private int mPreviousHeight;

            @Override
            public void onGlobalLayout() {
                // Get current height.
                int newHeight = findViewById(android.R.id.content).getHeight();
                // If there was a previous height AND there is a difference...
                if (mPreviousHeight != 0 && mPreviousHeight > newHeight) {
                    // ...assume it's the difference in height due to the keyboard.
                    if ((mPreviousHeight - newHeight) > 200) {
                        PrefManager.getInstance().setPref("KEYBOARD_HEIGHT", (mPreviousHeight - newHeight));
                    }
                }
                // Updated on every pass, including growth, so the next shrink is measured from the
                // latest height.
                mPreviousHeight = newHeight;
            }
        });



        // A JSON parse failure only prints the stack trace and leaves user null.
        if (getIntent().hasExtra(User.class.getCanonicalName()) && getIntent().getParcelableExtra(User.class.getCanonicalName()) != null) {
            try {
                user = new User(new JSONObject(getIntent().getParcelableExtra(User.class.getCanonicalName()).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hasAccount = getIntent().getBooleanExtra(EXTRA_HAS_ACCOUNT, false);
        isPhoneNumber = getIntent().getBooleanExtra(EXTRA_IS_PHONE_NUMBER, false);

        // A count defaulting to 0 means nobody was invited yet.
        hasInvited = PrefManager.getInstance().getPrefLong("FACEBOOK_FRIENDS_INVITED_COUNT", 0) > 0;

        // Starts loading invitable Facebook friends early. The list lands in facebookFriendsList
        // through update's FACEBOOK_FETCH_INVITABLE_SUCCEEDED case.
        if (!isFetchingFriends && facebookFriendsList == null && FacebookManager.getInstance().isAuthed()) {
            isFetchingFriends = true;
            FacebookManager.getInstance().subscribe(this);
            FacebookManager.getInstance().fetchInvitableFriends();
        }

        // A recreated activity takes its saved state here, so routing runs only when no step was
        // reached yet.
        if (savedInstanceState != null) {
            state = (State) savedInstanceState.getSerializable(State.class.getSimpleName());
        }
        if (state == null) {
            // A State extra takes priority over all other routing. VERIFICATION_CODE also marks
            // the flow as phone-based, so the later FIND_FRIENDS step shows phone contacts.
            State savedState = (State) getIntent().getSerializableExtra(State.class.getCanonicalName());
            if (savedState == State.VERIFICATION_CODE) {
                isPhoneNumber = true;
            }
            if (getIntent().hasExtra(State.class.getCanonicalName())) {
                changeState(savedState);
            } else if (FacebookManager.getInstance().isAuthed() && hasAccount) {
                // Facebook users with an account who already sent invites skip the invite step
                // when the suppression experiment is on.
                if (ExperimentManager.getInstance().facebookInviteAlreadySentSupression() && hasInvited) {
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_INVITE_THRESHOLD_PREVIOUSLY_REACHED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                    changeState(State.RECOMMENDED_USERS);
                } else {
                    if (ExperimentManager.getInstance().getFacebookFriendsThreshold() > 0) {
                        // Routing is deferred: state stays null and the wait dialog stays up until
                        // update receives FIND_FRIENDS_SUCCEEDED or FIND_FRIENDS_FAILED, which
                        // both move to FIND_FRIENDS.
                        showPleaseWaitDialog(true);
                        KiwiAPIManager.getInstance().subscribe(this);
                        KiwiAPIManager.getInstance().findFriends(com.facebook.AccessToken.getCurrentAccessToken().getToken());
                    } else {
                        // If check for friends threshold is off, then just go straight to find friends
                        changeState(State.FIND_FRIENDS);
                    }
                }
            } else if (isPhoneNumber) {
                // Phone-number sign-ups without a Facebook account start by verifying the number.
                changeState(State.VERIFICATION_CODE);
            } else if (ExperimentManager.getInstance().skipBasicInfo() || (hasAccount && startedFromEmail)) {
                // The skipBasicInfo experiment, or an existing account that did not come through
                // Facebook, finishes onboarding at once.
                changeState(State.DONE);
            } else {
                changeState(State.BASIC_INFO);
                // This lookup only fills facebookFriendsOnApp. state is already set here, so
                // update does not route again when the result arrives.
                if (FacebookManager.getInstance().isAuthed() && ExperimentManager.getInstance().getFacebookFriendsThreshold() > 0) {
                    KiwiAPIManager.getInstance().subscribe(this);
                    KiwiAPIManager.getInstance().findFriends(com.facebook.AccessToken.getCurrentAccessToken().getToken());
                }
            }
        }
        // Requests user recommendations on every create. DefaultSubscriber receives the result,
        // and nothing in this activity reads it.
        ReactiveAPIService.getInstance().getUserRecommendations().subscribe(new DefaultSubscriber());
    }


    /**
     * Sets and saves the step, then shows its screen. Several cases call changeState again to
     * forward, so one call can pass through several states. Example: a Facebook user entering
     * BASIC_INFO goes to FIND_FRIENDS, then to RECOMMENDED_USERS if invites are off, then to DONE
     * if recommendations are off.
     */
    private void changeState(State state) {
        if (state != null) {
            this.state = state;
        } else {
            ErrorReporter.logException(new Throwable("Null state"));
            this.state = State.DONE;
        }
        // Saved before the switch, so after forwarding the pref holds the last state reached.
        PrefManager.getInstance().setPref("ONBOARDING_STATE", this.state.getValue());


        switch (this.state) {
            case VERIFICATION_CODE:
                getSupportActionBar().setTitle(getString(R.string.verify_your_number));
                // Uses the phone number and country code read from the intent in onCreate.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, VerifyAccountFragment.newInstance(phoneNumber, code)).commit();
                break;
            case BASIC_INFO:
                // Facebook users skip basic info and go to find friends.
                if (FacebookManager.getInstance().isAuthed()) {
                    // The return stops this frame once the nested call has finished the work for
                    // the new state.
                    changeState(State.FIND_FRIENDS);
                    return;
                }

                showBasicInfo();
                break;
            case FIND_FRIENDS:
                // Phone-number flows show contacts right away, without the invite experiment or
                // the friends-on-app threshold checks.
                if (isPhoneNumber) {
                    showFindFriends();
                    return;
                }

                // By default we will want to add friends. Only if the experiment is toggled off will we not.
                if (!ExperimentManager.getInstance().inviteFacebookFriendsOn()) {
                    changeState(State.RECOMMENDED_USERS);
                    return;
                }

                // Skip to recommended users when more Facebook friends than the threshold are already on the app.
                if (ExperimentManager.getInstance().getFacebookFriendsThreshold() >= 0
                        && PrefManager.getInstance().getPrefInt("FACEBOOK_FRIENDS_ON_KIWI", -1) > ExperimentManager.getInstance().getFacebookFriendsThreshold()) {
                    // Example: a threshold of 3 with 5 stored friends lands here. The pref
                    // defaults to -1, which never exceeds a threshold of 0 or more, so an unset
                    // count shows the invite screen.
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_FRIENDS_THRESHOLD_REACHED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                    changeState(State.RECOMMENDED_USERS);
                    return;
                }
                // Reached when the threshold is negative or the stored count is not above it.
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_FRIENDS_THRESHOLD_NOT_REACHED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                showFindFriends();
                break;
            case RECOMMENDED_USERS:
                // With recommendations switched off this step is passed through to DONE without
                // showing a screen.
                if (!ExperimentManager.getInstance().isRecommendedOnboardingEnabled()) {
                    changeState(State.DONE);
                } else {
                    showRecommendedUsers();
                }
                break;
            case DONE:
                // If the user already follows people, don't auto-follow anyone.
                if (user != null && user.getProfile().getFollowingCountInteger() != 0) {
                    // false tells enterApp that no follow-all was run.
                    enterApp(false);
                } else {

                    if (FacebookManager.getInstance().isAuthed()) {
                        // The wait dialog covers the follow request. Completion and error both
                        // hide it, follow the saved phone friends and enter the app.
                        showPleaseWaitDialog(true);
                        ReactiveAPIService.getInstance().followAll(com.facebook.AccessToken.getCurrentAccessToken().getToken())
                                .subscribe(new Subscriber<EmptyClass>() {
                                    @Override
                                    public void onCompleted() {
                                        showPleaseWaitDialog(false);
                                        // Phone-number friends stored under FRIENDS_NUMBERS are
                                        // followed only when the list exists and is non-empty.
                                        List<String> phoneNumberFriends = PrefManager.getInstance().getPrefStringList("FRIENDS_NUMBERS");
                                        if (phoneNumberFriends != null) {
                                            if (phoneNumberFriends.size() > 0) {
                                                KiwiAPIManager.getInstance().followAll(phoneNumberFriends);
                                            }
                                        }
                                        enterApp(true);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Keeps the token under FAILED_FB_FOLLOW after a failed
                                        // follow request. The user still enters the app.
                                        PrefManager.getInstance().setPref("FAILED_FB_FOLLOW", com.facebook.AccessToken.getCurrentAccessToken().getToken());
                                        showPleaseWaitDialog(false);
                                        List<String> phoneNumberFriends = PrefManager.getInstance().getPrefStringList("FRIENDS_NUMBERS");
                                        if (phoneNumberFriends != null) {
                                            if (phoneNumberFriends.size() > 0) {
                                                KiwiAPIManager.getInstance().followAll(phoneNumberFriends);
                                            }
                                        }
                                        enterApp(true);
                                    }

                                    @Override
                                    public void onNext(EmptyClass emptyClass) {

                                    }
                                });
                    } else {
                        // Users without Facebook only follow saved phone friends and enter the app
                        // with followingUsers false.
                        List<String> phoneNumberFriends = PrefManager.getInstance().getPrefStringList("FRIENDS_NUMBERS");
                        if (phoneNumberFriends != null) {
                            if (phoneNumberFriends.size() > 0) {
                                KiwiAPIManager.getInstance().followAll(phoneNumberFriends);
                            }
                        }
                        enterApp(false);
                    }

                }
                break;
        }
    }

    /**
     * Sends an EnteringAppEvent tagged LOGIN for an existing account and SIGNUP otherwise, opens
     * MainActivity, and finishes, so the back button cannot return to onboarding.
     */
    private void enterApp(boolean followingUsers) {
        OnboardingAnalytics.OnboardingFlow flow = PointBlankApplication.getInstance().getOnboardingFlow();
        ReactiveAPIService.getInstance().sendEventV2(new EnteringAppEvent(flow.name(), hasAccount ? "LOGIN" : "SIGNUP"));
        if (ExperimentManager.getInstance().discoverAfterOnboarding() && followingUsers) {
            // Uses the launch intent that takes the string "12" only when the discover experiment
            // is on and a Facebook follow-all was run.
            startActivity(MainActivity.getLaunchIntent(this, String.valueOf(12)));
        } else {
            startActivity(MainActivity.getLaunchIntent(this));
        }
        finish();
    }


    /**
     * Always a new fragment, so returning to this step rebuilds the screen.
     */
    private void showRecommendedUsers() {
        RecommendedUsersFragment fragment = new RecommendedUsersFragment();
        getSupportActionBar().setTitle(getString(R.string.find_friends));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Chooses between phone-contact invites and Facebook invites, and sends display analytics for
     * the Facebook screen.
     */
    private void showFindFriends() {
        AbstractPointBlankFragment fragment;
        if (isPhoneNumber) {
            fragment = new InvitePhoneContactsFragment();
            getSupportActionBar().setTitle(getString(R.string.invite_friends));

        } else {
            if (hasAccount) {
                // Exactly one display event is sent, chosen by account status first and Facebook
                // login second.
                AnalyticsManager.getInstance(); AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "INVITE_FRIENDS_HAS_ACCOUNT_DISPLAYED");
            } else if (FacebookManager.getInstance().isAuthed()) {
                AnalyticsManager.getInstance(); AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "INVITE_FRIENDS_DISPLAYED");
            } else {
                AnalyticsManager.getInstance(); AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "INVITE_FRIENDS_LINK_FACEBOOK_DISPLAYED");
            }
            // An extra event is sent when the known user follows nobody. A null user or profile
            // skips it.
            if (user != null && user.getProfile() != null && user.getProfile().getFollowingCountInteger() == 0) {
                AnalyticsManager.getInstance(); AnalyticsManager.sendEvent(Category.ONBOARDING, "FB New User Invite Seen (0 Following)");
            }
            fragment = InviteFacebookFriendsFragment.newInstance(true);
            getSupportActionBar().setTitle(getString(R.string.invite_from_facebook));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }


    private void showBasicInfo() {
        final String tag = "basicInfoFragment";
        // Reuses a fragment already registered under the tag, so going back to basic info keeps
        // what was entered.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            if (user != null) {
                // The pref is set only when a new form is built from a known user.
                PrefManager.getInstance().setPref("ONBOARDING_BASIC_INFO_SET", true);
                fragment = BasicInfoFragment.newInstance(user);
            } else {
                fragment = new BasicInfoFragment();
            }
        }
        getSupportActionBar().setTitle(getString(R.string.sign_up));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }


    /**
     * Leaves verification: DONE under the skipBasicInfo experiment, otherwise BASIC_INFO, which
     * forwards Facebook users to FIND_FRIENDS.
     */
    public void onVerifyFinished() {
        AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Verify Phone Finished");

        if (ExperimentManager.getInstance().skipBasicInfo()) {
            changeState(State.DONE);
        } else {
            changeState(State.BASIC_INFO);
        }
    }

    @Override
    public void onBoardingRecommendedFinished() {
        if (FacebookManager.getInstance().isAuthed()) {
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Recommended Users Finished - has Facebook");
        } else {
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Recommended Users Finished");
        }
        changeState(State.DONE);
    }

    @Override
    public void onBoardingBasicInfoFinished() {
        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "BASIC_INFO_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
        if (FacebookManager.getInstance().isAuthed()) {
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Basic Info Finished - has Facebook");
        } else {
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Basic Info Finished");
        }
        changeState(State.FIND_FRIENDS);
    }

    @Override
    public void onBoardingFindFriendsFinished() {
        if (hasAccount) {
            AnalyticsManager.getInstance(); AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "INVITE_FRIENDS_HAS_ACCOUNT_FINISHED");
        } else if (FacebookManager.getInstance().isAuthed()) {
            AnalyticsManager.getInstance(); AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "INVITE_FRIENDS_FINISHED");
        } else {
            AnalyticsManager.getInstance(); AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "INVITE_FRIENDS_LINK_FACEBOOK_FINISHED");
        }
        if (FacebookManager.getInstance().isAuthed()) {
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Find Friends Finished - has Facebook");
        } else {
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Find Friends Finished");
        }
        changeState(State.RECOMMENDED_USERS);
    }


    @Override
    public void onBackPressed() {
        if (state == null) {
            super.onBackPressed();
            return;
        }

        switch (state) {
            case BASIC_INFO:
            case VERIFICATION_CODE:
                // Leaving the first steps means logging out. Confirming starts
                // KiwiAPIManager.logout, whose LOGOUT_SUCCEEDED event reaches update, which opens
                // a new-user screen and finishes.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.log_out))
                        .setMessage(getString(R.string.are_you_sure_you_want_to_log_out))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "BASIC_INFO_BACK_TAPPED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                                AnalyticsManager.getInstance(); AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Basic info logging out", null, null);
                                KiwiAPIManager.getInstance().logout();
                            }

                        }).setNegativeButton(R.string.no, null).show();
                break;
            case FIND_FRIENDS:
                // An empty back stack means the invite screen itself is showing. Otherwise the
                // default behavior pops fragments pushed on top of it.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    // Under skipBasicInfo, an existing account or Facebook login, back offers
                    // logout. Only the remaining case returns to the basic info form.
                    if (ExperimentManager.getInstance().skipBasicInfo() || hasAccount || FacebookManager.getInstance().isAuthed()) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.log_out))
                                .setMessage(getString(R.string.are_you_sure_you_want_to_log_out))
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "INVITE_FRIENDS_BACK_TAPPED", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                                        AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "find friends logging out", null, null);
                                        KiwiAPIManager.getInstance().logout();
                                    }

                                }).setNegativeButton(R.string.no, null).show();
                    } else {
                        changeState(State.BASIC_INFO);
                    }
                } else {
                    super.onBackPressed();
                }
                break;
            case RECOMMENDED_USERS:
                // changeState can forward straight back to RECOMMENDED_USERS when invites are off
                // or the threshold is exceeded, so the screen may stay the same.
                changeState(State.FIND_FRIENDS);
                break;
            // Back is ignored while DONE is entering the app.
            case DONE:
                break;
        }
    }


    @Override
    public void update(UpdateEvent event, Object data) {
        switch (event) {
            case LOGOUT_SUCCEEDED:
                // The experiment flag picks which new-user activity opens after logout.
                if (ExperimentManager.getInstance().showOldOnboarding()) {
                    startActivity(new Intent(this, NewUserActivity.class));
                } else {
                    startActivity(new Intent(this, NewUserActivityV2.class));
                }
                finish();
                break;

            case FETCH_PROFILE_SUCCEEDED:
                // A later profile replaces the intent's user. This affects DONE's following check
                // and any basic info form built afterward.
                user = (User) data;
                break;
            case FACEBOOK_FETCH_INVITABLE_SUCCEEDED:
                // Either fetch result clears the in-progress flag, so isFetchingFriends() stops
                // reporting a fetch.
                isFetchingFriends = false;
                AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "FETCHING_FB_FRIENDS_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                facebookFriendsList = ((List<FacebookInvitableFriend>) data);
                break;
            case FACEBOOK_FETCH_INVITABLE_FAILED:
                isFetchingFriends = false;
                AnalyticsManager.sendInternalEvent(Category.ONBOARDING, "FETCHING_FB_FRIENDS_UNSUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "invitable friends failed", null, null);
                break;
            case FIND_FRIENDS_SUCCEEDED:
                // A null payload leaves any earlier facebookFriendsOnApp value in place.
                JSONBackedArray<Profile> profiles = ((JSONBackedArray<Profile>) data);
                if (profiles != null) {
                    facebookFriendsOnApp = profiles.getAsList();
                }
                // Only routes when onCreate deferred routing for this lookup, so a lookup started
                // after a step was shown does not change the screen.
                if (state == null) {
                    showPleaseWaitDialog(false);
                    changeState(State.FIND_FRIENDS);
                }
                break;
            case FIND_FRIENDS_FAILED:
                // A failed lookup still moves on to FIND_FRIENDS, where the threshold check uses
                // the stored pref.
                if (state == null) {
                    showPleaseWaitDialog(false);
                    changeState(State.FIND_FRIENDS);
                }
                break;
        }
    }

    /**
     * Package-private, filled by update. The invitable list is null until the Facebook fetch
     * succeeds, and the on-app list is null until a friend lookup returns data.
     */
    List<FacebookInvitableFriend> facebookFriendsList;
    List<Profile> facebookFriendsOnApp;

    /**
     * May return null while the fetch is running or after it failed.
     */
    public List<FacebookInvitableFriend> getFacebookFriendsList() {
        return facebookFriendsList;
    }


    @Override
    protected void onResume() {
        // Listens to both managers while the activity is in the foreground; onPause removes it
        // from both.
        super.onResume();
        KiwiAPIManager.getInstance().subscribe(this);
        FacebookManager.getInstance().subscribe(this);
    }

    public void onPause() {
        super.onPause();
        KiwiAPIManager.getInstance().remove(this);
        FacebookManager.getInstance().remove(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        state = (State) savedInstanceState.getSerializable(State.class.getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the step so a recreated activity restores it instead of routing again.
        super.onSaveInstanceState(outState);
        outState.putSerializable(State.class.getSimpleName(), state);
    }

    @Override
    public boolean isFetchingFriends() {
        return isFetchingFriends;
    }

    @Override
    public String getCurrentScreen() {
        String currentScreen;
        if (state == null) {
            currentScreen = "UNKNOWN(OnboardingActivity#null)";
        } else {
            switch (state) {
                case VERIFICATION_CODE:
                    currentScreen = "UNKNOWN(OnboardingActivity#VERIFICATION_CODE)";
                    break;
                case BASIC_INFO:
                    currentScreen = "BASIC_INFO";
                    break;
                case FIND_FRIENDS:
                    currentScreen = isPhoneNumber ? "UNKNOWN(OnboardingActivity#FIND_FRIENDS#isPhoneNumber)" : "LINK_FACEBOOK";
                    break;
                case RECOMMENDED_USERS:
                    currentScreen = "RECOMMENDED_USERS";
                    break;
                default:
                    currentScreen = "UNKNOWN(OnboardingActivity)";
                    break;
            }
        }
        return currentScreen;
    }
}
