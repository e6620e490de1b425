/*
 * Checks two effects of experiment flags carried in the server's announcements. The first is
 * android_update_dialog, which makes the main screen show an update prompt whose positive button
 * opens the store listing. The second is android_ama_enabled, which is saved to preferences and
 * makes the settings' AMA row visible after the app returns from the background. Flags are added
 * to the server state while holding its lock. startMainScreen marks topics onboarding as seen
 * before building MainActivity, and updatePrompt scans the dialogs Robolectric has recorded as
 * shown.
 */
package com.peltevio.pointblank.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.FragmentContainerActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Remote configuration: the server's announcements and their experiment flags, and the
 * please-update prompt that android_update_dialog brings.
 */
public class RemoteConfigTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updateFlagBringsThePleaseUpdatePrompt() throws Exception {
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_update_dialog", true);
            // The server answers once the lock is let go: the reply comes after the screen has
            // resumed and registered for the event.
            startMainScreen();
        }

        // waitFor polls because the prompt appears only once the server's reply has been handled.
        // updatePrompt returns null until then.
        assertTrue(waitFor(10000, () -> updatePrompt() != null));
        TextView message = (TextView) updatePrompt().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.you_are_using_an_unsupported_version_of_the_app_please_update_to_the_latest_version),
                message.getText().toString());
        // The positive button is what leads to the store.
        updatePrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStartedIntent(2000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.peltevio.pointblank", store.getDataString());
    }

    @Test
    public void fetchedFlagsApplyWhenTheAppComesBack() throws Exception {
        signIn("jane", "secret12");
        // Here the lock is released before the main screen starts. Only the stored flag matters in
        // this test, not the order of the reply and the resume.
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_ama_enabled", true);
        }
        ActivityController<MainActivity> main = startMainScreen();
        // The fetched flags are kept as JSON text in the EXPERIMENTS preference. The check looks
        // for the flag's key and value inside that text.
        assertTrue(waitFor(10000, () -> PrefManager.getInstance().getPrefString("EXPERIMENTS", "")
                .contains("\"android_ama_enabled\":true")));

        // The app goes to the background and comes back: the flags fetched are in force.
        main.pause();
        // The wait confirms the app registered as being in the background before the resume is
        // made.
        assertTrue(waitFor(5000, () -> PointBlankApplication.getInstance().isInBackground()));
        main.resume();
        // A new settings screen is built after the resume, so its AMA row reflects the flags in
        // force at that point.
        assertEquals(View.VISIBLE, amaSwitchOfSettings());
    }

    private ActivityController<MainActivity> startMainScreen() {
        // Set before setup, so the main screen starts as if the topics onboarding had already been
        // seen.
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        return Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(app)).setup();
    }

    private int amaSwitchOfSettings() {
        FragmentContainerActivity settings = Robolectric.buildActivity(FragmentContainerActivity.class,
                FragmentContainerActivity.getLaunchIntent(app, FragmentContainerActivity.FragmentType.SETTINGS)).setup().get();
        return settings.findViewById(R.id.settings_ama).getVisibility();
    }

    /** The app's own prompt (the device's Play Services prompt is a platform dialog). */
    private static AlertDialog updatePrompt() {
        // Returns the first AlertDialog that is still showing. Dismissed dialogs and other dialog
        // types are skipped. null means no prompt is up yet, which is the case waitFor polls on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
