/*
 * Tests the email, phone-number and Facebook sign-up screens, checking both what the app does next
 * (the activity it starts, whether the screen finishes, the preferences it saves) and what the
 * server stored. Every read or change of the server's state is made while holding the state
 * object's monitor. Email sign-up is reached from the new welcome screen through openEmailSignUp.
 * The phone tests go through signUpWithPhone and then the onboarding activity's verification step.
 * The refusal tests check that nothing starts, the screen stays open and the server's user list is
 * unchanged.
 */
package com.peltevio.pointblank.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.CreateAccountActivityV2;
import com.peltevio.pointblank.activity.onboarding.CreateAccountPhoneNumberActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.fragment.onboarding.BasicInfoFragment;
import com.peltevio.pointblank.fragment.onboarding.VerifyAccountFragment;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.OnboardingHelpers;

import org.junit.Test;

/**
 * Sign up with an email, with a phone number (and its SMS code), or with Facebook; the
 * sign-up screens' own checks and the server's refusals.
 */
public class SignUpTest extends OnboardingHelpers {

    @Test
    public void signUpWithEmail() throws Exception {
        CreateAccountActivityV2 screen = openEmailSignUp();
        // The server is later searched by this address, and the username is expected to come out
        // as janedoe without one being typed.
        type(screen, R.id.username_email_et, "jane.doe@example.com");
        type(screen, R.id.password_editText, "secret12");
        done(screen);

        // Success has to start the onboarding activity and finish the sign-up screen.
        assertEquals(OnboardingActivity.class.getName(), nextStartedActivity(10000));
        assertTrue(screen.isFinishing());
        User jane;
        // The user object is the server's own, so it is fetched under the state's lock.
        synchronized (server.getState()) {
            jane = server.getState().userByEmail("jane.doe@example.com");
        }
        assertEquals("janedoe", jane.username);
        assertTrue(jane.checkPassword("secret12"));
        // The saved username and user id must match the server's record of the new account.
        assertEquals("janedoe", PrefManager.getInstance().getPrefString("USERNAME", null));
        assertEquals(jane.id, PrefManager.getInstance().getMyUserID());
    }

    @Test
    public void badEmailOrShortPasswordSendsNothing() throws Exception {
        CreateAccountActivityV2 screen = openEmailSignUp();
        // "jane.doe@" has nothing after the @, so the screen's own email check must flag the
        // field.
        type(screen, R.id.username_email_et, "jane.doe@");
        type(screen, R.id.password_editText, "secret12");
        done(screen);
        assertEquals(screen.getString(R.string.please_enter_a_valid_email), String.valueOf(errorOf(screen, R.id.username_email_et)));

        type(screen, R.id.username_email_et, "jane.doe@example.com");
        // Five characters, one fewer than the six the error message names.
        type(screen, R.id.password_editText, "12345");
        done(screen);
        assertEquals(screen.getString(R.string.password_must_be_at_least_6_characters_long),
                String.valueOf(errorOf(screen, R.id.password_editText)));

        // Nothing is started within 1000 and the user list is still empty, so neither attempt
        // created an account.
        assertNull(nextStartedActivity(1000));
        synchronized (server.getState()) {
            assertTrue(server.getState().users().isEmpty());
        }
    }

    @Test
    public void emailOfAnotherAccountIsRefused() throws Exception {
        // An account holding the same address is seeded before the screen opens.
        synchronized (server.getState()) {
            User owner = server.getState().createUser();
            owner.email = "jane.doe@example.com";
            owner.username = "jane";
            owner.setPassword("owners-secret");
        }
        CreateAccountActivityV2 screen = openEmailSignUp();
        type(screen, R.id.username_email_et, "jane.doe@example.com");
        type(screen, R.id.password_editText, "secret12");
        done(screen);
        // This refusal comes from the server, not from the screen's checks, so the test waits for
        // its answer before checking.
        waitForAnswer();

        assertNull(nextStartedActivity(0));
        assertFalse(screen.isFinishing());
        assertNull(PrefManager.getInstance().getPrefString("USERNAME", null));
        synchronized (server.getState()) {
            // Only the seeded owner remains, so the refused sign-up left no second account.
            assertEquals(1, server.getState().users().size());
        }
    }

    @Test
    public void signUpWithPhoneNumberAndItsCode() throws Exception {
        OnboardingActivity onboarding = signUpWithPhone("5550102030");
        User user;
        synchronized (server.getState()) {
            // The account is looked up under country "BE" with the same digits, so the test
            // depends on signUpWithPhone registering it that way.
            user = server.getState().userByPhone("BE", "5550102030");
        }
        assertTrue(user.checkPassword("secret12"));
        VerifyAccountFragment verify = (VerifyAccountFragment) step(onboarding);
        // Only "555" is checked, so any formatting of the rest of the number passes.
        assertTrue(((TextView) verify.getView().findViewById(R.id.phoneNumber)).getText().toString().contains("555"));

        // The code didn't come: a new one is sent, and the one before no longer works.
        String first = smsCode(user);
        verify.getView().findViewById(R.id.resend_button).performClick();
        // Waits until the server holds a code that differs from the first one. The old code is
        // never typed.
        assertTrue(waitFor(10000, () -> smsCode(user) != null && !smsCode(user).equals(first)));
        // The code is read from the server's record of the user, as a text message would deliver
        // it.
        type(verify.getView(), R.id.code_editText, smsCode(user));
        done(onboarding);

        // A correct code moves onboarding to its basic-info step, and the saved onboarding state
        // follows as BASIC_INFO.
        assertTrue(waitFor(10000, () -> step(onboarding) instanceof BasicInfoFragment));
        synchronized (server.getState()) {
            assertTrue(user.phoneVerified);
        }
        assertEquals("BASIC_INFO", PrefManager.getInstance().getPrefString("ONBOARDING_STATE", null));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        OnboardingActivity onboarding = signUpWithPhone("5550102030");
        User user;
        synchronized (server.getState()) {
            user = server.getState().userByPhone("BE", "5550102030");
        }
        // The wrong code always differs from the real one in its first digit: a real code starting
        // with 1 gets 200000, and any other gets 100000.
        String wrong = smsCode(user).startsWith("1") ? "200000" : "100000";
        type(step(onboarding).getView(), R.id.code_editText, wrong);
        done(onboarding);
        waitForAnswer();

        // A refused code leaves the verification step in place, and the saved state stays
        // VERIFICATION_CODE.
        assertTrue(step(onboarding) instanceof VerifyAccountFragment);
        synchronized (server.getState()) {
            assertFalse(user.phoneVerified);
        }
        assertEquals("VERIFICATION_CODE", PrefManager.getInstance().getPrefString("ONBOARDING_STATE", null));
    }

    @Test
    public void phoneNumberScreenChecksTheNumberFirst() throws Exception {
        // Phone sign-up is reached from the old welcome screen, not the new one.
        NewUserActivity welcome = open(startSignedOutOldWelcome());
        welcome.findViewById(R.id.createPhone_button).performClick();
        CreateAccountPhoneNumberActivity screen = openNext(CreateAccountPhoneNumberActivity.class);
        // Nine digits where the other tests use ten, so the screen's own check must reject the
        // number.
        type(screen, R.id.phoneNumber_editText, "555010203");
        type(screen, R.id.password_editText, "secret12");
        done(screen);

        assertEquals(screen.getString(R.string.invalid_phone_number), String.valueOf(errorOf(screen, R.id.phoneNumber_editText)));
        assertNull(nextStartedActivity(1000));
        synchronized (server.getState()) {
            assertTrue(server.getState().users().isEmpty());
        }
    }

    @Test
    public void signUpWithFacebook() throws Exception {
        CreateAccountActivityV2 screen = openEmailSignUp();
        // Facebook's own sign-in screen can't be had: it would leave this token behind.
        facebookSignedIn("fb-token-ann");
        // With the token already in place, pressing the button signs up without a Facebook screen.
        screen.findViewById(R.id.facebook_button).performClick();

        Intent onboarding = nextStartedIntent(10000);
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        User ann;
        synchronized (server.getState()) {
            // The account is found by the token, so the sign-up passed it on to the server.
            ann = server.getState().userByFacebookToken("fb-token-ann");
        }
        assertNotNull(ann);
        assertEquals(ann.id, PrefManager.getInstance().getMyUserID());
        assertEquals(ann.username, PrefManager.getInstance().getPrefString("USERNAME", null));
        // Finishing is polled for up to 5000 here rather than checked at once.
        assertTrue(waitFor(5000, screen::isFinishing));
    }

    /**
     * Opens the new welcome screen signed out and taps its email field, which starts email
     * sign-up. It returns that next activity.
     */
    private CreateAccountActivityV2 openEmailSignUp() throws Exception {
        NewUserActivityV2 welcome = open(startSignedOut());
        welcome.findViewById(R.id.username_email_et).performClick();
        return openNext(CreateAccountActivityV2.class);
    }

}
