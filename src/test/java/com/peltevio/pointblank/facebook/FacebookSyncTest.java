/*
 * Runs the main screen's first start with the Facebook token and a list of failed invites already
 * in preferences. It then checks what the resend service and the friend fetch leave behind:
 * requests recorded by graph, events from FacebookManager, preference values, and the user stored
 * in the server state. Both tests share startWithFailedInvites. That helper seeds the token and
 * failed invites, builds MainActivity, and runs the send service the activity started. The first
 * test also turns on an announcement flag and waits for the friend data to reach the server. The
 * second uses a friend id that is not on the account and checks that nothing changes.
 */
package com.peltevio.pointblank.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.facebook.GraphServer;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.FacebookInvite;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On the main screen's first start: the resend of Facebook invites that failed, as app
 * requests to Facebook's Graph API (its stand-in), and the fetch of the invitable friends for the
 * weekly friend-data upload. Facebook's sign-in can't be had: the token it would leave is set.
 */
public class FacebookSyncTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartResendsFailedInvitesAndUploadsFriendData() throws Exception {
        final User jane = signIn("jane", "secret12");
        // The account's token is the one startWithFailedInvites stores, so Graph calls made with
        // it see the two friends added next.
        graph.addAccount("fb-token-jane", "fb-jane", "Jane", null, null, 0);
        graph.addFriend("fb-token-jane", "fb-bob", "Bob");
        graph.addFriend("fb-token-jane", "fb-carol", "Carol");
        synchronized (server.getState()) {
            // Only this test sets the android_sfd announcement flag and then expects the friend
            // data upload. The second test leaves it unset and checks only the invites.
            server.getState().announcements().addProperty("android_sfd", true);
        }
        final List<UpdateEvent> facebook = new ArrayList<>();
        // Records every event FacebookManager publishes. The invitable-friends fetch is then
        // observed through FACEBOOK_FETCH_INVITABLE_SUCCEEDED rather than by inspecting the
        // manager.
        FacebookManager.getInstance().subscribe(new AbstractManager.UpdateListener() {
            @Override
            public void update(UpdateEvent event, Object data) {
                facebook.add(event);
            }
        });

        startWithFailedInvites("fb-bob", "fb-carol");

        List<GraphServer.AppRequest> requests = graph.requests();
        // Both failed invites go out as a single app request addressed to both friends, in the
        // order they were stored.
        assertEquals(1, requests.size());
        assertEquals("fb-jane", requests.get(0).from);
        assertEquals(Arrays.asList("fb-bob", "fb-carol"), requests.get(0).to);
        assertEquals(app.getString(R.string.kiwi_is_much_better_with_your_friends), requests.get(0).message);
        // After the resend, the failed list reads back as null rather than empty. The invited
        // count becomes 2, one per recipient.
        assertNull(PrefManager.getInstance().getFailedFacebookInvites());
        assertEquals(2L, PrefManager.getInstance().getPrefLong("FACEBOOK_FRIENDS_INVITED_COUNT", 0L));
        assertTrue(waitFor(20000, () -> facebook.contains(UpdateEvent.FACEBOOK_FETCH_INVITABLE_SUCCEEDED)));
        // The friend data is written by the server's request handling, so it is read under the
        // server state's lock, as are the checks after it.
        assertTrue(waitFor(10000, () -> {
            synchronized (server.getState()) {
                return jane.facebookData != null;
            }
        }));
        synchronized (server.getState()) {
            assertEquals("fb-token-jane", jane.facebookToken);
            JsonArray friends = jane.facebookData.getAsJsonArray("invitable_friends");
            assertEquals(2, friends.size());
            // Carol, added second, sits at index 1, so the upload keeps the order in which the
            // friends were added.
            assertEquals("Carol", friends.get(1).getAsJsonObject().get("name").getAsString());
        }
        // FACEBOOK_DATA_LAST_SEND stays at its default of 0 until the upload is recorded.
        assertTrue(PrefManager.getInstance().getPrefLong("FACEBOOK_DATA_LAST_SEND", 0L) > 0L);
    }

    @Test
    public void anInviteToSomeoneWhoIsNotAFriendStaysFailed() throws Exception {
        signIn("jane", "secret12");
        graph.addAccount("fb-token-jane", "fb-jane", "Jane", null, null, 0);
        graph.addFriend("fb-token-jane", "fb-bob", "Bob");

        // fb-zed is not among the account's friends, unlike fb-bob.
        startWithFailedInvites("fb-zed");

        // No app request is made at all. The invite stays in the list with FAILED status, and the
        // invited count stays 0.
        assertTrue(graph.requests().isEmpty());
        List<FacebookInvite> failed = PrefManager.getInstance().getFailedFacebookInvites();
        assertEquals(1, failed.size());
        assertEquals("fb-zed", failed.get(0).getFriendId());
        assertEquals(FacebookInvite.InviteStatus.FAILED, failed.get(0).getInviteStatus());
        assertEquals(0L, PrefManager.getInstance().getPrefLong("FACEBOOK_FRIENDS_INVITED_COUNT", 0L));
    }

    /**
     * The main screen's first start with Facebook's token and invites that failed before; the
     * resend it begins runs.
     */
    private void startWithFailedInvites(String... friendIds) {
        // The same token is given both to the Facebook sign-in state and to the FACEBOOK_TOKEN
        // preference.
        facebookSignedIn("fb-token-jane");
        PrefManager.getInstance().setPref("FACEBOOK_TOKEN", "fb-token-jane");
        List<FacebookInvite> failed = new ArrayList<>();
        for (String id : friendIds) {
            // The friend id fills both the first and the third constructor argument.
            failed.add(new FacebookInvite(id, FacebookInvite.InviteStatus.FAILED, id));
        }
        PrefManager.getInstance().setFailedFacebookInvites(failed);
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        // The main screen's first start is what begins the resend. runFacebookSendService then
        // yields the Intent of the send service so its extras can be checked.
        Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(app)).setup();

        Intent resend = runFacebookSendService();
        assertTrue(resend.getBooleanExtra("FROM_FAIL", false));
        // FROM_FAIL marks the service start as a retry of failed invites, and exactly one resend
        // attempt is counted.
        assertEquals(1, PrefManager.getInstance().getPrefInt("FACEBOOK_FAIL_RESEND_ATTEMPTS", 0));
    }
}
