package com.peltevio.pointblank.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peltevio.pointblank.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.net.URI;

/**
 * Base of the tests that run the app against the backend replacement: a fresh server for each
 * test on the run's port, and waits for what the app does on its own threads. Android types stay
 * out of the tests' signatures and fields: the runner reads those outside Robolectric's sandbox,
 * where no Android class is on the class path.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // The device has no Play Services: binding to its advertising-id service fails.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        server = new BackendServer();
        server.start(URI.create(System.getProperty(BackendServer.API_URL_PROPERTY)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the app starts an activity, and returns its class name. */
    protected String nextStartedActivity(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    protected boolean waitFor(long timeoutMs, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
