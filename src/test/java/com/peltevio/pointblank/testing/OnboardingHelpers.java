package com.peltevio.pointblank.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.peltevio.pointblank.LauncherActivity;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.CreateAccountPhoneNumberActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.fragment.onboarding.VerifyAccountFragment;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.manager.PrefManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Steps the sign-up, log-in and onboarding tests share: the signed-out start, opening the screens
 * the app starts, typing, the options menu.
 */
public abstract class OnboardingHelpers extends AppTest {

    /**
     * The app's start without a session: the launcher fetches the server's flags and opens the
     * welcome screen; returns the intent it built.
     */
    protected Intent startSignedOut(Class<? extends Activity> expectedWelcome) throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent welcome = nextStartedIntent(15000);
        assertNotNull("the launcher opened no screen", welcome);
        assertEquals(expectedWelcome.getName(), welcome.getComponent().getClassName());
        return welcome;
    }

    protected Intent startSignedOut() throws Exception {
        return startSignedOut(NewUserActivityV2.class);
    }

    /** The old welcome screen, as the server's experiment picks it. */
    protected Intent startSignedOutOldWelcome() throws Exception {
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_show_old_onboarding", true);
            server.getState().announcements().addProperty("android_phone_signup_enabled", true);
        }
        return startSignedOut(NewUserActivity.class);
    }

    /**
     * Builds and shows the activity the intent names, as the app started it, and lets a moment
     * pass (a person looks at the screen before typing).
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** The next screen the app starts, opened. */
    protected <T extends Activity> T openNext(Class<T> expected) throws Exception {
        Intent intent = nextStartedIntent(15000);
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static CharSequence errorOf(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Waits for the answer to the call the screen just made: its please-wait dialog closes.
     */
    protected void waitForAnswer() throws Exception {
        final Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue("no please-wait dialog", wait instanceof ProgressDialog && wait.isShowing());
        assertTrue("no answer", waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return !wait.isShowing();
            }
        }));
    }

    /** Taps the options menu's "done" (the activity's and its fragments' handlers). */
    protected void done(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.done);
    }

    /**
     * A new account made through the app's own OnboardingManager, as the sign-up screens do; the
     * app keeps its session cookie.
     */
    protected void signUp(final String email, String password) throws Exception {
        OnboardingManager.getInstance().createAccount(email, password);
        if (!waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return PrefManager.getInstance().getPrefString("USERNAME", null) != null;
            }
        })) {
            throw new AssertionError("sign up did not finish");
        }
    }

    /**
     * The old welcome's phone sign-up, for a Belgian number: the account is made and the
     * onboarding opens at the code step.
     */
    protected OnboardingActivity signUpWithPhone(String number) throws Exception {
        NewUserActivity welcome = open(startSignedOutOldWelcome());
        welcome.findViewById(R.id.createPhone_button).performClick();
        CreateAccountPhoneNumberActivity screen = openNext(CreateAccountPhoneNumberActivity.class);
        screen.findViewById(R.id.country_editText).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(CountryCode.BE.ordinal());
        type(screen, R.id.phoneNumber_editText, number);
        type(screen, R.id.password_editText, "secret12");
        done(screen);
        OnboardingActivity onboarding = openNext(OnboardingActivity.class);
        assertTrue(step(onboarding) instanceof VerifyAccountFragment);
        return onboarding;
    }

    /** The code the server sent (by SMS) to the user's phone. */
    protected String smsCode(User user) {
        synchronized (server.getState()) {
            return user.phoneVerifyCode;
        }
    }

    /** The step an activity with a fragment container shows. */
    protected static Fragment step(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
