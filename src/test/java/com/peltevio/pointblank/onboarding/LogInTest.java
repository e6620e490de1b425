/*
 * Signs in against the fake server through the log-in screens and checks what each outcome leaves
 * on the device: the cookie, the user id and username in PrefManager, and which activity starts
 * next. account() creates users directly in the server state, under its lock, before any screen
 * opens. openLogIn() walks from the signed-out welcome screen to the V2 log-in screen; one test
 * uses the old welcome and log-in screens instead. The failing cases check that nothing was stored
 * and that no activity started.
 */
package com.peltevio.pointblank.onboarding;

import static com.peltevio.pointblank.testing.MainHelpers.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.onboarding.LoginActivity;
import com.peltevio.pointblank.activity.onboarding.LoginActivityV2;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.OnboardingHelpers;

import org.junit.Test;

/**
 * Log in with a username or an email and a password, or with Facebook; the log-in screens'
 * own checks and a wrong password.
 */
public class LogInTest extends OnboardingHelpers {

    @Test
    public void logInWithUsername() throws Exception {
        User jane = account("jane", "secret12");
        synchronized (server.getState()) {
            // Turning the setting off on the server lets the test see it reach the device later;
            // the pref is read with a default of true, so only a value delivered with the log-in
            // makes it false.
            jane.settings.put(User.SETTING_ALLOW_ANONYMOUS, false);
        }
        LoginActivityV2 screen = openLogIn();
        type(screen, R.id.username_email_et, "jane");
        type(screen, R.id.password_editText, "secret12");
        done(screen);

        // A returning user goes through the onboarding's last step into the app.
        OnboardingActivity onboarding = openNext(OnboardingActivity.class);
        // The onboarding's last step starts MainActivity and then closes itself.
        assertEquals(MainActivity.class.getName(), nextStartedActivity(10000));
        assertTrue(onboarding.isFinishing());
        assertTrue(PointBlankApplication.getInstance().hasCookie());
        assertEquals(jane.id, PrefManager.getInstance().getMyUserID());
        assertEquals("jane", PrefManager.getInstance().getPrefString("USERNAME", null));
        // The settings the server keeps for her came with the log in.
        assertTrue(waitFor(10000, () -> !PrefManager.getInstance().getPrefBoolean("ANON_SETTING_ENABLED", true)));
    }

    @Test
    public void logInWithEmailOnTheOldScreen() throws Exception {
        User jane = account("jane", "secret12");
        NewUserActivity welcome = open(startSignedOutOldWelcome());
        welcome.findViewById(R.id.login_button).performClick();
        LoginActivity screen = openNext(LoginActivity.class);
        type(screen, R.id.email_editText, "jane@example.com");
        type(screen, R.id.password_editText, "secret12");
        done(screen);

        // On the old screen the wizard comes next; nextStartedIntent returns the whole intent, so
        // its component's class name is compared.
        Intent next = nextStartedIntent(10000);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(jane.id, PrefManager.getInstance().getMyUserID());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        account("jane", "secret12");
        LoginActivityV2 screen = openLogIn();
        type(screen, R.id.username_email_et, "jane");
        // secret13 differs from the stored password by one character.
        type(screen, R.id.password_editText, "secret13");
        done(screen);
        // waitForAnswer lets the refused log-in come back before the checks; nextStartedActivity
        // is then asked with a limit of 0.
        waitForAnswer();

        assertNull(nextStartedActivity(0));
        assertFalse(screen.isFinishing());
        assertFalse(PointBlankApplication.getInstance().hasCookie());
        assertNull(PrefManager.getInstance().getPrefString("USERNAME", null));
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        account("jane", "secret12");
        LoginActivityV2 screen = openLogIn();
        done(screen);
        // With both fields empty, the username field shows the please-enter error.
        assertEquals(screen.getString(R.string.please_enter_an_email_or_username),
                String.valueOf(errorOf(screen, R.id.username_email_et)));

        type(screen, R.id.username_email_et, "jane");
        done(screen);
        // Once a username is typed, its error clears, and the empty password now shows the error
        // about the 6-character minimum.
        assertNull(errorOf(screen, R.id.username_email_et));
        assertEquals(screen.getString(R.string.password_must_be_at_least_6_characters_long),
                String.valueOf(errorOf(screen, R.id.password_editText)));

        // No activity and no cookie, so neither failed check led to a log-in.
        assertNull(nextStartedActivity(1000));
        assertFalse(PointBlankApplication.getInstance().hasCookie());
    }

    @Test
    public void logInWithFacebook() throws Exception {
        User bob;
        synchronized (server.getState()) {
            // Bob has a Facebook token and no password, so the log-in has to find him by that
            // token alone.
            bob = server.getState().createUser();
            bob.username = "bob";
            bob.facebookToken = "fb-token-bob";
        }
        LoginActivityV2 screen = openLogIn();
        // Facebook's own sign-in screen can't be had: it would leave this token behind.
        facebookSignedIn("fb-token-bob");
        screen.findViewById(R.id.facebook_button).performClick();

        assertEquals(OnboardingActivity.class.getName(), nextStartedActivity(10000));
        assertTrue(screen.isFinishing());
        assertEquals(bob.id, PrefManager.getInstance().getMyUserID());
        assertEquals("bob", PrefManager.getInstance().getPrefString("USERNAME", null));
        synchronized (server.getState()) {
            // Still one user: the Facebook log-in matched Bob instead of making a new account.
            assertEquals(1, server.getState().users().size());
        }
    }

    /** An account without a full name yet, with the password. */
    private User account(String username, String password) {
        synchronized (server.getState()) {
            // A null third argument leaves the full name unset; the password is set right after
            // creation, still under the lock, so no request sees the user without it.
            User user = user(server.getState(), username, null);
            user.setPassword(password);
            return user;
        }
    }

    private LoginActivityV2 openLogIn() throws Exception {
        // The welcome screen's log-in button leads to LoginActivityV2.
        NewUserActivityV2 welcome = open(startSignedOut());
        welcome.findViewById(R.id.login_button).performClick();
        return openNext(LoginActivityV2.class);
    }
}
