package com.peltevio.pointblank.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.BackendServer;
import com.peltevio.pointblank.backend.model.AnalyticsBatch;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;

/**
 * Analytics: the typed events (sent at once or queued) and the older, encrypted event queue
 * reach the server, which keeps them; events that could not be sent go again later.
 */
public class AnalyticsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eventsOfTheMainScreenReachTheServer() throws Exception {
        User jane = signIn("jane", "secret12");
        ActivityController<MainActivity> main = startMainScreen();

        // Sent at once: the app was opened; queued and sent together: the screens it loaded.
        assertTrue(waitFor(10000, () -> count("APP_OPENED") == 1));
        assertEquals(jane.id, event("APP_OPENED").getAsJsonObject("meta").get("user_id").getAsString());
        assertEquals("Android", event("APP_OPENED").getAsJsonObject("meta").get("platform").getAsString());
        assertTrue(waitFor(20000, () -> count("SCREEN_LOADED") > 0));
        assertEquals("FEED", event("SCREEN_LOADED").get("screen").getAsString());

        // The app leaves: the older queue goes out as one encrypted batch (IV, AES blocks, MAC).
        int before = batches();
        main.pause();
        assertTrue(waitFor(10000, () -> batches() > before));
        synchronized (server.getState()) {
            AnalyticsBatch batch = server.getState().encryptedEventBatches().get(before);
            assertEquals(jane.id, batch.userId);
            assertEquals(0, (batch.data.length - 16 - 32) % 16);
        }
    }

    @Test
    public void eventsThatCouldNotBeSentGoAgain() throws Exception {
        signIn("jane", "secret12");
        server.stop();
        ActivityController<MainActivity> main = startMainScreen();
        waitFor(3000, () -> false);

        server.start(URI.create(System.getProperty(BackendServer.API_URL_PROPERTY)).getPort());
        main.pause();
        waitFor(2000, () -> false);
        // Back in the app: the new APP_OPENED is sent, then the one kept since the server was down.
        main.resume();
        assertTrue(waitFor(10000, () -> count("APP_OPENED") == 2));
    }

    private ActivityController<MainActivity> startMainScreen() {
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        return Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(app)).setup();
    }

    private int count(String name) {
        int count = 0;
        synchronized (server.getState()) {
            for (JsonObject event : server.getState().events()) {
                if (name.equals(event.get("event").getAsString())) {
                    count++;
                }
            }
        }
        return count;
    }

    private JsonObject event(String name) {
        synchronized (server.getState()) {
            for (JsonObject event : server.getState().events()) {
                if (name.equals(event.get("event").getAsString())) {
                    return event;
                }
            }
        }
        return null;
    }

    private int batches() {
        synchronized (server.getState()) {
            return server.getState().encryptedEventBatches().size();
        }
    }
}
