/*
 * Checks where the launcher screen sends the user, with AppTest's backend replacement answering
 * it: to the new welcome, to the old welcome when the server's experiment flag asks for it, or to
 * the main screen once signed in. Each case builds LauncherActivity and reads the next activity it
 * starts, allowing up to 15 seconds for the server round trip, and one case also checks that
 * leaving and returning during the wait does not start the main screen twice.
 */
package com.peltevio.pointblank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherActivityTest extends AppTest {

    @Test
    public void withoutSessionOpensWelcome() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(NewUserActivityV2.class.getName(), nextStartedActivity(15000));
        // The server's experiment flags are what the app now runs on.
        assertTrue(PrefManager.getInstance().getPrefString("CURRENT_ANNOUNCEMENTS", "")
                .contains("\"android_show_old_onboarding\":false"));
    }

    @Test
    public void oldOnboardingExperimentOpensTheOldWelcome() throws Exception {
        // The flag is changed while holding the server state's lock, as the other tests' readers
        // of that state do, and before the launcher is built so its first request already sees it.
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_show_old_onboarding", true);
        }
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(NewUserActivity.class.getName(), nextStartedActivity(15000));
    }

    @Test
    public void withSessionOpensMainScreen() throws Exception {
        signIn("jane", "secret12");
        // A zero wait takes any start already recorded after signing in, so the next call returns
        // the one the launcher makes.
        nextStartedActivity(0);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStartedActivity(15000));
    }

    @Test
    public void leavingAndComingBackDuringTheWaitOpensTheMainScreenOnce() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);
        // One full leave-and-return pass while the launcher is still waiting; both passes through
        // start and resume must end in a single main-screen start.
        Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop().restart().start().resume();
        assertEquals(MainActivity.class.getName(), nextStartedActivity(15000));
        // A second start within five more seconds would mean the launcher opened the main screen
        // once per resume.
        assertNull(nextStartedActivity(5000));
    }
}
