package com.peltevio.pointblank.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.backend.BackendServer;
import com.peltevio.pointblank.backend.facebook.GraphServer;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.service.FacebookSendService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * Base of the tests that run the app against the backend replacement: a fresh server for each
 * test on the run's port (and one for Facebook's Graph API, which it asks), and waits for what
 * the app does on its own threads.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
// The JDK's TLS serves the HTTPS of the Graph API stand-in; Conscrypt as the JVM's first
// provider breaks it.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    protected BackendServer server;
    protected GraphServer graph;

    @Before
    public void startServer() throws Exception {
        // The device has no Play Services: binding to its advertising-id service fails.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        graph = new GraphServer();
        graph.start(URI.create("//" + System.getProperty(GraphServer.DOMAIN_PROPERTY)).getPort());
        // The backend learns Facebook friendships from the Graph API stand-in, as from Facebook.
        server = new BackendServer();
        server.getState().setFacebook(graph);
        server.start(URI.create(System.getProperty(BackendServer.API_URL_PROPERTY)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        graph.stop();
    }

    /**
     * An account on the server (the server keeps it, as if made earlier), then a real log in
     * through the app's own OnboardingManager, which keeps the session cookie and the profile.
     */
    protected User signIn(String username, String password) throws Exception {
        User user;
        synchronized (server.getState()) {
            user = MainHelpers.user(server.getState(), username, username);
            user.setPassword(password);
        }
        OnboardingManager.getInstance().loginAndFetchMyProfile(RuntimeEnvironment.getApplication(), username, password);
        if (!waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return PointBlankApplication.getInstance().hasCookie()
                        && PrefManager.getInstance().getPrefString("USERNAME", null) != null;
            }
        })) {
            throw new AssertionError("log in did not finish");
        }
        return user;
    }

    /**
     * The token Facebook's sign-in (which can't be had here) leaves behind
     * (AccessToken.getCurrentAccessToken), with the permissions the app asks for.
     */
    protected static void facebookSignedIn(String token) {
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId() != null
                ? FacebookSdk.getApplicationId() : "pointblank", "fb-" + token,
                Arrays.asList("public_profile", "user_friends"), Collections.<String>emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L),
                new Date()));
    }

    /**
     * Runs FacebookSendService as the device would, once the app has started it; returns the
     * intent it was started with, or null when it was not started.
     */
    protected static Intent runFacebookSendService() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !FacebookSendService.class.getName().equals(intent.getComponent().getClassName()));
        if (intent != null) {
            Robolectric.buildIntentService(FacebookSendService.class, intent).handleIntent();
        }
        return intent;
    }

    /** Runs the main looper until the app starts an activity, and returns its class name. */
    protected String nextStartedActivity(long timeoutMs) throws InterruptedException {
        Intent intent = nextStartedIntent(timeoutMs);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the main looper until the app starts an activity, and returns its intent. */
    protected Intent nextStartedIntent(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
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
