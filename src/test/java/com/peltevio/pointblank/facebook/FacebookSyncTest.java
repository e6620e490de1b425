package com.peltevio.pointblank.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.gson.JsonArray;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.FacebookInvite;
import com.peltevio.pointblank.service.FacebookSendService;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * J60 on the main screen's first start: the resend of Facebook invites that failed, and the
 * fetch of the invitable friends from Facebook's Graph API (its stand-in) for the weekly
 * friend-data upload. Facebook's sign-in can't be had: the token it would leave is set.
 */
public class FacebookSyncTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartResendsFailedInvitesAndUploadsFriendData() throws Exception {
        final User jane = signIn("jane", "secret12");
        graph.addFriend("fb-token-jane", "fb-bob", "Bob");
        graph.addFriend("fb-token-jane", "fb-carol", "Carol");
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_sfd", true);
        }
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-jane",
                FacebookSdk.getApplicationId() != null ? FacebookSdk.getApplicationId() : "pointblank", "fb-jane",
                Arrays.asList("public_profile", "user_friends"), Collections.<String>emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date()));
        PrefManager.getInstance().setPref("FACEBOOK_TOKEN", "fb-token-jane");
        List<FacebookInvite> failed = new ArrayList<>();
        failed.add(new FacebookInvite("fb-bob", FacebookInvite.InviteStatus.FAILED, "Bob"));
        PrefManager.getInstance().setFailedFacebookInvites(failed);
        final List<UpdateEvent> facebook = new ArrayList<>();
        FacebookManager.getInstance().subscribe(new AbstractManager.UpdateListener() {
            @Override
            public void update(UpdateEvent event, Object data) {
                facebook.add(event);
            }
        });

        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(app)).setup();

        Intent resend = shadowOf(app).getNextStartedService();
        assertEquals(FacebookSendService.class.getName(), resend.getComponent().getClassName());
        assertTrue(resend.getBooleanExtra("FROM_FAIL", false));
        assertEquals("fb-bob", PrefManager.getInstance().getFacebookInvites().get(0).getFriendId());
        assertEquals(1, PrefManager.getInstance().getPrefInt("FACEBOOK_FAIL_RESEND_ATTEMPTS", 0));
        assertTrue(waitFor(20000, () -> facebook.contains(UpdateEvent.FACEBOOK_FETCH_INVITABLE_SUCCEEDED)));
        assertTrue(waitFor(10000, () -> {
            synchronized (server.getState()) {
                return jane.facebookData != null;
            }
        }));
        synchronized (server.getState()) {
            assertEquals("fb-token-jane", jane.facebookToken);
            JsonArray friends = jane.facebookData.getAsJsonArray("invitable_friends");
            assertEquals(2, friends.size());
            assertEquals("Carol", friends.get(1).getAsJsonObject().get("name").getAsString());
        }
        assertTrue(PrefManager.getInstance().getPrefLong("FACEBOOK_DATA_LAST_SEND", 0L) > 0L);
    }
}
