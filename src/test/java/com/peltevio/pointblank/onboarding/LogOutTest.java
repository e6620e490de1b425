/*
 * Logs out from a signed-in main screen, both with the server up and with it stopped, and from the
 * wizard's first step after a fresh sign-up. After each, it checks that the welcome screen is
 * started, the screen finishes, and the cookie and username are gone. session() reads the session
 * cookie from the app's cookie jar before logout, so the server state can afterwards be asked
 * whether that session still has a user. The offline test checks only device state, because the
 * server is stopped.
 */
package com.peltevio.pointblank.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.onboarding.CreateAccountActivityV2;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.fragment.onboarding.BasicInfoFragment;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.OnboardingHelpers;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Log out from the main screen's menu, and from the onboarding wizard's first step.
 */
public class LogOutTest extends OnboardingHelpers {

    @Test
    public void logOutFromTheMenu() throws Exception {
        signIn("jane", "secret12");
        // Clears the activity started by signing in, so the checks below see only what logout
        // starts.
        nextStartedActivity(0);
        // Taken before logout, while the cookie is still in the jar.
        String session = session();
        MainActivity main = open(MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
        // Clears in the same way whatever opening the main screen started.
        nextStartedActivity(0);

        main.logout(new RoboMenuItem(R.id.menu_logout));

        assertEquals(NewUserActivityV2.class.getName(), nextStartedActivity(10000));
        assertTrue(main.isFinishing());
        synchronized (server.getState()) {
            // The server no longer maps the old session to a user.
            assertNull(server.getState().sessionUser(session));
        }
        assertFalse(PointBlankApplication.getInstance().hasCookie());
        assertNull(PrefManager.getInstance().getPrefString("USERNAME", null));
        // APP_LOGGED_OUT is read with a default of false, so true means logout wrote it.
        assertTrue(PrefManager.getInstance().getPrefBoolean("APP_LOGGED_OUT", false));
    }

    @Test
    public void logOutWhileOfflineStillLogsOutOnTheDevice() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);
        MainActivity main = open(MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
        nextStartedActivity(0);
        // The device is offline: the logout request fails.
        server.stop();

        // Even though the request fails, the device drops the cookie and username and shows the
        // welcome screen.
        main.logout(new RoboMenuItem(R.id.menu_logout));

        assertEquals(NewUserActivityV2.class.getName(), nextStartedActivity(10000));
        assertTrue(main.isFinishing());
        assertFalse(PointBlankApplication.getInstance().hasCookie());
        assertNull(PrefManager.getInstance().getPrefString("USERNAME", null));
        assertTrue(PrefManager.getInstance().getPrefBoolean("APP_LOGGED_OUT", false));
    }

    @Test
    public void backFromTheWizardsFirstStepLogsOut() throws Exception {
        NewUserActivityV2 welcome = open(startSignedOut());
        // Clicking the username field on the welcome screen opens sign-up.
        welcome.findViewById(R.id.username_email_et).performClick();
        CreateAccountActivityV2 signUp = openNext(CreateAccountActivityV2.class);
        type(signUp, R.id.username_email_et, "jane.doe@example.com");
        type(signUp, R.id.password_editText, "secret12");
        done(signUp);
        OnboardingActivity wizard = openNext(OnboardingActivity.class);
        assertTrue(step(wizard) instanceof BasicInfoFragment);
        String session = session();

        // Back on the first step asks for confirmation; clicking the dialog's positive button
        // confirms the logout.
        wizard.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(NewUserActivityV2.class.getName(), nextStartedActivity(10000));
        assertTrue(wizard.isFinishing());
        synchronized (server.getState()) {
            assertNull(server.getState().sessionUser(session));
        }
        assertFalse(PointBlankApplication.getInstance().hasCookie());
    }

    private static String session() {
        // Takes the first cookie the jar holds for the API URL; get(0) throws when there is none,
        // so call this only while signed in.
        return PointBlankApplication.getInstance().getAppComponent().getCookieJar()
                .loadForRequest(HttpUrl.parse(KiwiAPIManager.API_URL)).get(0).value();
    }
}
