/*
 * Shows one of several screens, chosen by a FragmentType extra, in a single fragment container,
 * and reacts to KiwiAPIManager events. The launch intents store the type under the FragmentType
 * canonical name. onCreate reads it back, builds the matching fragment (two choices depend on
 * ExperimentManager flags) and adds it under that same name as its tag. The activity subscribes to
 * KiwiAPIManager in onResume and unsubscribes in onPause, so update runs only while it is in the
 * foreground. Phone verification runs in two steps: onVerifyClicked shows a wait dialog, and
 * update hides it when the number is set or fails, pushing VerifyAccountFragment on success.
 */
package com.peltevio.pointblank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.fragment.FeedbackFragment;
import com.peltevio.pointblank.fragment.FindFriendsFragment;
import com.peltevio.pointblank.fragment.FindUsersFragment;
import com.peltevio.pointblank.fragment.InviteFacebookFriendsFragment;
import com.peltevio.pointblank.fragment.SettingsFragment;
import com.peltevio.pointblank.fragment.findfriends.PhoneFriendsFragment;
import com.peltevio.pointblank.fragment.onboarding.VerifyAccountFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.util.VerifyPhoneDialog;

public class FragmentContainerActivity extends AbstractPointBlankActivity implements AbstractManager.UpdateListener
        , VerifyPhoneDialog.VerifyPhoneDialogListener{

    /**
     * Each value selects a fragment in onCreate and a screen name in getCurrentScreen.
     */
    public static enum FragmentType{
        SETTINGS, FIND_FRIENDS, FACEBOOK_FRIENDS, PHONE_FRIENDS, FEEDBACK
    }

    /**
     * Set in onCreate, either newly built or restored by tag. onResume reads its title and
     * onBackPressed checks its class. It is not reassigned when VerifyAccountFragment is pushed.
     */
    AbstractPointBlankFragment fragment;

    /**
     * Read from the launch intent in onCreate and used again by getCurrentScreen.
     */
    FragmentType type;

    @Override
    public void update(UpdateEvent event, Object object) {
        switch (event){
            case LOGOUT_SUCCEEDED:
                // The onboarding screen shown after logout depends on an experiment flag. The
                // result is RESULT_OK either way, and this activity finishes.
                if(ExperimentManager.getInstance().showOldOnboarding()) {
                    startActivity(new Intent(this, NewUserActivity.class));
                } else {
                    startActivity(new Intent(this, NewUserActivityV2.class));
                }

                setResult(Activity.RESULT_OK);
                finish();
                break;
            case PHONE_NUMBER_SET: {
                showPleaseWaitDialog(false);

                // The object must be a Bundle holding the number under "pn" and the CountryCode
                // under that enum's canonical name; otherwise the cast or the lookups fail.
                Bundle saved_data = (Bundle) object;

                String phoneNumber = saved_data.getString("pn");
                CountryCode code = (CountryCode) saved_data.getSerializable(CountryCode.class.getCanonicalName());

                VerifyAccountFragment fragment = VerifyAccountFragment.newInstance(phoneNumber, code);
                // Adding the transaction to the back stack means Back returns to the fragment
                // shown before verification.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(fragment.getClass().getCanonicalName()).commit();
                break;
            }
            case PHONE_NUMBER_SET_FAILED:
                // On failure only the wait dialog is closed; no message is shown from here.
                showPleaseWaitDialog(false);

                break;
        }
    }

    @Override
    public void onVerifyClicked() {
        // The dialog stays up until update receives PHONE_NUMBER_SET or PHONE_NUMBER_SET_FAILED.
        showPleaseWaitDialog(true);
    }

    /**
     * Both overloads store the type under the key that onCreate reads. When the argument is an
     * Activity, Java picks this more specific overload.
     */
    public static Intent getLaunchIntent(Activity activity, FragmentType type){
        Intent it = new Intent(activity, FragmentContainerActivity.class);
        it.putExtra(FragmentType.class.getCanonicalName(), type);

        return it;
    }

    public static Intent getLaunchIntent(Context context, FragmentType type){
        Intent it = new Intent(context, FragmentContainerActivity.class);
        it.putExtra(FragmentType.class.getCanonicalName(), type);

        return it;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // The key must match the one written by getLaunchIntent, or type is null.
        type = (FragmentType) getIntent().getSerializableExtra(FragmentType.class.getCanonicalName());

        // A new fragment is built on every creation, including recreation; the branch below may
        // drop it in favour of a restored one.
        switch(type){
            case SETTINGS:
                fragment = new SettingsFragment();
                break;
            case FEEDBACK:
                fragment = FeedbackFragment.newInstance();
                break;
            case FIND_FRIENDS:
                // FIND_FRIENDS resolves to one of two fragments, depending on an experiment flag.
                if(ExperimentManager.getInstance().isRecommendedFindFriendsEnabled()) {
                    fragment = new FindUsersFragment();
                } else {
                    fragment = new FindFriendsFragment();
                }
                break;
            case FACEBOOK_FRIENDS:
                fragment = new InviteFacebookFriendsFragment();
                break;
            case PHONE_FRIENDS:
                fragment = new PhoneFriendsFragment();
                break;
            default:
                fragment = null;
                break;
        }

        if(savedInstanceState != null && getSupportFragmentManager().findFragmentByTag(FragmentType.class.getCanonicalName()) != null) {
            // The fragments restored with the activity are kept, with their back stack.
            fragment = (AbstractPointBlankFragment) getSupportFragmentManager().findFragmentByTag(FragmentType.class.getCanonicalName());
        } else if(fragment != null) {
            // The one fragment shown is the visible one, as a pager would tell its current page;
            // PhoneFriendsFragment loads its contacts only once it is resumed and visible.
            fragment.setUserVisibleHint(true);
            // The tag is what findFragmentByTag above matches on after the activity is recreated.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, FragmentType.class.getCanonicalName()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the remove in onPause, so update never runs while the activity is paused.
        KiwiAPIManager.getInstance().subscribe(this);
        // A null or empty fragment title leaves the action bar's current title in place.
        if(fragment.getActionBarTitle() != null && !fragment.getActionBarTitle().isEmpty()){
            getSupportActionBar().setTitle(fragment.getActionBarTitle());
        }
    }

    @Override
    public void onPause(){
        KiwiAPIManager.getInstance().remove(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof FeedbackFragment) {
            // The keyboard is hidden before leaving the feedback screen. The check uses the
            // fragment field, not whatever fragment is on top.
            Utilities.hideKeyboard(this);
        }

        super.onBackPressed();
    }

    @Override
    public String getCurrentScreen() {
        String screen;
        // FACEBOOK_FRIENDS reports "LINK_FACEBOOK". PHONE_FRIENDS and any value without a case get
        // UNKNOWN labels.
        switch(type){
            case SETTINGS:
                screen = "SETTINGS";
                break;
            case FEEDBACK:
                screen = "FEEDBACK";
                break;
            case FIND_FRIENDS:
                screen = "FIND_FRIENDS";
                break;
            case FACEBOOK_FRIENDS:
                screen = "LINK_FACEBOOK";
                break;
            case PHONE_FRIENDS:
                screen = "UNKNOWN(PHONE_FRIENDS#FragmentContainerActivity)";
                break;
            default:
                screen = "UNKNOWN(FragmentContainerActivity)";
                break;
        }
        return screen;
    }
}
