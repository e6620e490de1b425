/*
 * Tests push messaging: registration when the main screen starts, registration again after the
 * package is replaced, and handling a received push. The test device is patched to report Play
 * Services as available. Registration is checked by getting the token from
 * GoogleCloudMessaging.register with the app's sender id and looking up which user the server
 * stored under it. Pushes are built by push(), which turns key/value pairs into extras on a GCM
 * receive intent and starts PushListenerService with it directly. The results are then polled: the
 * posted notifications through Robolectric's notification manager shadow, the Activity tab's
 * badge, and the screen a tap opens.
 */
package com.peltevio.pointblank.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.adapter.MainPagerAdapter;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.service.PushListenerService;
import com.peltevio.pointblank.service.RegisterGCMIntentService;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.util.GCMHelper;
import com.peltevio.pointblank.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push registration (on the main screen's start, again after an app update) and a push
 * received and tapped. The device here has Play Services; GCM's servers can't be had, so a push
 * is handed to the app's listener service as GCM hands it.
 */
@Config(shadows = PushTest.DeviceWithPlayServices.class)
public class PushTest extends AppTest {

    /** Robolectric's device has no Play Services; this one has. */
    @Implements(GooglePlayServicesUtil.class)
    public static class DeviceWithPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The application context is shared by the helpers and by the register calls that fetch the
     * token.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenRegistersForPushes() throws Exception {
        User jane = signIn("jane", "secret12");
        startMainScreen();

        // Registering again with the same sender id is expected to return the token the app itself
        // sent, since the next assertions look that token up on the server.
        String token = GoogleCloudMessaging.getInstance(app).register(GCMHelper.SENDER_ID);
        // Waits for the app to record that the server has accepted its registration.
        assertTrue(waitFor(10000, () -> PrefManager.getInstance().getGCMRegOnServer()));
        assertEquals(jane.id, registeredUser(token));
        // Kept with the app's version, so a start of the same version sends it no more.
        assertEquals(token, PrefManager.getInstance().getGCMRegistrationID());
        assertEquals(Utilities.getAppVersion(app), PrefManager.getInstance().getGCMAppVersion());
    }

    @Test
    public void appUpdateRegistersAgain() throws Exception {
        User jane = signIn("jane", "secret12");
        // The system hands the update to the receivers the manifest declares for it.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        // Delivers the package-replaced broadcast, with this package's URI, to every receiver the
        // manifest registers for it, as the system would after an update.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(replaced)) {
            receiver.onReceive(app, replaced);
        }

        // One of those receivers is expected to have started the registration service, and this
        // reads the first service start that was queued.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegisterGCMIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(RegisterGCMIntentService.class, started).handleIntent();
        String token = GoogleCloudMessaging.getInstance(app).register(GCMHelper.SENDER_ID);
        // Polls because the server may receive the registration after the service's work has
        // returned.
        assertTrue(waitFor(10000, () -> jane.id.equals(registeredUser(token))));
    }

    @Test
    public void pushShowsOnTheBadgeAndItsTapOpensItsLink() throws Exception {
        signIn("jane", "secret12");
        ActivityController<MainActivity> main = startMainScreen();
        // Arguments alternate key and value: screen "3", a message, and a kiwi link to bob's
        // profile.
        push("screen", "3", "message", "bob asked you a question", "link", "kiwi://profile/bob");

        TextView badge = activityTabBadge(main.get());
        // Both the system notification and a visible badge are needed before the count is read.
        assertTrue(waitFor(10000, () -> notifications().size() == 1 && badge.getVisibility() == View.VISIBLE));
        assertEquals("1", badge.getText().toString());
        // The Activity tab's own badge for the question inbox too.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.question_badge).getVisibility());
        // The notification's text comes from the push's "message" value.
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("bob asked you a question", shadowOf(notification).getContentText().toString());

        // The tap brings the main screen back with the push's screen (the inbox, on the Activity
        // tab) and opens the push's link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Pausing, delivering the tap's saved intent and resuming reproduces a tap reaching a main
        // screen that is already running.
        main.pause().newIntent(tap).resume();
        Intent opened = nextStartedIntent(5000);
        assertNotNull(opened);
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewpager);
        // Screen "3" selects the Activity tab, whose pager position comes from
        // MainPagerAdapter.TABS.
        assertTrue(waitFor(2000, () -> pager.getCurrentItem() == MainPagerAdapter.TABS.ACTIVITY.value));
        // Handling the tap also removes the notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushesOffInSettingsShowNoNotificationAndAClearPushEmptiesTheBadge() throws Exception {
        signIn("jane", "secret12");
        // This preference turns pushes off in settings, before the main screen starts.
        PrefManager.getInstance().setPref("NOTIFICATIONS_SETTING_ENABLED", false);
        ActivityController<MainActivity> main = startMainScreen();
        TextView badge = activityTabBadge(main.get());

        push("screen", "4", "message", "bob liked your answer");
        assertTrue(waitFor(10000, () -> badge.getVisibility() == View.VISIBLE));
        // Even with notifications off, the push still raises the badge but posts nothing.
        assertEquals(0, notifications().size());

        // A push carrying only clear=true empties the badge.
        push("clear", "true");
        assertTrue(waitFor(10000, () -> badge.getVisibility() != View.VISIBLE));
    }

    private ActivityController<MainActivity> startMainScreen() {
        // Marks the topics onboarding as seen so that the main screen starts directly. setup()
        // then runs the activity through create, start and resume.
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        return Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(app)).setup();
    }

    /** GCM hands a push's data to the app's listener service. */
    private static void push(String... keyValues) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The "from" extra carries the app's sender id, matching the sender the app registers
        // with.
        push.putExtra("from", GCMHelper.SENDER_ID);
        // Reads keyValues in pairs, so an odd count throws ArrayIndexOutOfBoundsException on its
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            push.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // The service is created and then given the intent with flags 0 and start id 1, as a first
        // start.
        Robolectric.buildService(PushListenerService.class, push).create().startCommand(0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static TextView activityTabBadge(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        // The badge lives in the custom view of the tab at the Activity index, not in the pager's
        // pages.
        return (TextView) tabs.getTabAt(MainPagerAdapter.TABS.ACTIVITY.value).getCustomView().findViewById(R.id.badgeView);
    }

    private String registeredUser(String token) {
        synchronized (server.getState()) {
            // Reads the server's token-to-user map under the state's lock, the same lock the app's
            // requests share.
            return server.getState().pushRegistrations().get(token);
        }
    }
}
