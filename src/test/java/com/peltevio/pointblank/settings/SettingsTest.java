/*
 * Tests the settings screen against the test backend. Jane's settings are seeded on the server
 * under the state's lock, the screen is opened through the main menu, its controls are tapped, and
 * the test polls until the server and PrefManager show the changes. The second test clicks each
 * link row and checks the ACTION_VIEW URL it starts. openSettings and tap are package-visible
 * statics, so other tests in this package can use them.
 */
package com.peltevio.pointblank.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.FragmentContainerActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.Language;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings: the switches the server keeps, the language, the switches kept on the device,
 * and the links to the web pages.
 */
public class SettingsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsShowAndChangeWhatTheServerKeeps() throws Exception {
        // Creates the account on the server and logs in through the app, so the screen loads
        // jane's own settings.
        final User jane = signIn("jane", "secret12");
        // The server's threads read this state, so writes hold its lock.
        synchronized (server.getState()) {
            jane.settings.put(User.SETTING_ALLOW_ANONYMOUS, false);
            jane.settings.put(User.SETTING_NO_NOTIFICATIONS_FROM_PEOPLE, true);
        }
        FragmentContainerActivity settings = openSettings();
        final SwitchCompat anonymous = (SwitchCompat) settings.findViewById(R.id.settings_anonymous_question_switch);
        final SwitchCompat people = (SwitchCompat) settings.findViewById(R.id.settings_people_question_switch);
        // Both switches must show unchecked. Allow-anonymous false maps to unchecked, and
        // no-notifications-from-people true also maps to unchecked, so the people switch shows the
        // inverse of that setting.
        assertTrue(waitFor(10000, () -> !anonymous.isChecked() && !people.isChecked()));

        // Checking the people switch should turn SETTING_NO_NOTIFICATIONS_FROM_PEOPLE to false on
        // the server.
        tap(people);
        tap(settings.findViewById(R.id.settings_vibration));
        tap(settings.findViewById(R.id.language_container));
        AlertDialog languages = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The list index is the enum's ordinal, so the dialog's items must follow Language's
        // declaration order.
        shadowOf(languages).clickOnItem(Language.SPANISH.ordinal());

        assertTrue(waitFor(10000, () -> {
            synchronized (server.getState()) {
                // Both changes must arrive: people notifications back on, and language "es".
                return !jane.setting(User.SETTING_NO_NOTIFICATIONS_FROM_PEOPLE) && "es".equals(jane.lang);
            }
        }));
        synchronized (server.getState()) {
            // Sent along unchanged, as the server gave it.
            assertFalse(jane.setting(User.SETTING_ALLOW_ANONYMOUS));
        }
        assertTrue(waitFor(2000, () -> "es".equals(PrefManager.getInstance().getPrefString("LANGUAGE_SETTING"))));
        // The default of true means a missing preference fails this check, just as an unchanged
        // one does.
        assertFalse(PrefManager.getInstance().getPrefBoolean("VIBRATION_SETTING_ENABLED", true));
    }

    @Test
    public void linksOpenTheirWebPages() throws Exception {
        // Opened directly with no sign-in, since only the rows' intents are checked.
        FragmentContainerActivity settings = Robolectric.buildActivity(FragmentContainerActivity.class,
                FragmentContainerActivity.getLaunchIntent(app, FragmentContainerActivity.FragmentType.SETTINGS)).setup().get();
        // rows and pages are parallel arrays: the click on rows[i] must open pages[i].
        int[] rows = {R.id.tos, R.id.privacy, R.id.community_guidelines, R.id.settings_facebook,
                R.id.settings_twitter, R.id.delete_account};
        String[] pages = {"http://askapp.example/terms", "http://askapp.example/privacy",
                "http://askapp.example/about", "https://www.facebook.com/askapp", "https://twitter.com/askapp",
                "http://askapp.example/profile/delete_account"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // If nothing starts within a second, the null intent fails the test at getAction.
            Intent page = nextStartedIntent(1000);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    /**
     * The main screen's menu item, as a signed-in user who has seen the topics onboarding finds
     * it.
     */
    static FragmentContainerActivity openSettings() {
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Calls the menu handler directly with a fake item instead of opening the options menu.
        main.launchSettings(new RoboMenuItem(R.id.menu_settings));
        // Robolectric records the started intent without launching it, so the settings activity is
        // built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    /** A finger's tap: the view is pressed while it handles the click. */
    static void tap(View view) {
        // Keeps the view pressed while it handles the click.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }
}
