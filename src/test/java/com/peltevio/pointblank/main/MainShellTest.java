/*
 * Robolectric test of the main screen's shell. It seeds the in-process server state and a fake
 * Facebook graph, and it stores preferences as the app would leave them after earlier failed
 * follows and unseen items. It then starts MainActivity through MainHelpers and polls until the
 * start-up calls have reached the server. The test holds the lock on server.getState() whenever it
 * touches that state, because the app's calls run against the same object while the test polls.
 */
package com.peltevio.pointblank.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.MainHelpers;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class MainShellTest extends AppTest {

    /**
     * The main screen's four tabs, the Activity tab's badge from the stored new counts, the
     * button that asks a question from the tab it is on (and hides on the profile tab), and the
     * calls made on the first start: the settings fetched, the follows that failed before retried.
     */
    @Test
    public void tabsFabBadgeAndHousekeeping() throws Exception {
        // Jane's server user is kept so the await below can check whom she follows and so her
        // settings can be changed before start.
        final User jane = signIn("jane", "secret12");
        final User bob;
        final User carol;
        // Jane's account uses the same token later stored under FAILED_FB_FOLLOW, and Carol is
        // added as her Facebook friend, so a retried Facebook follow can only resolve to Carol.
        graph.addAccount("facebook-token", "fb-jane", "Jane", null, null, 0);
        graph.addAccount("fb-token-carol", "fb-carol", "Carol", null, null, 0);
        graph.addFriend("facebook-token", "fb-carol", "Carol");
        synchronized (server.getState()) {
            bob = MainHelpers.user(server.getState(), "bob", "bob");
            // Bob's verified number is what the stored failed contact must reach; the await
            // expects Jane to end up following Bob.
            bob.phoneNumber = "5551234";
            bob.phoneVerified = true;
            carol = MainHelpers.user(server.getState(), "carol", "carol");
            // This links Carol's server user to the graph account that is Jane's friend.
            carol.facebookToken = "fb-token-carol";
            // Turning this setting on server-side is what the await checks comes back as the
            // AMA_SETTING_ENABLED preference once the settings are fetched.
            jane.settings.put(User.SETTING_PUBLIC_QUESTIONS, true);
        }
        PrefManager.getInstance().setPref("FAILED_CONTACTS_FOLLOW", Arrays.asList("+1 555 1234"));
        PrefManager.getInstance().setPref("FAILED_FB_FOLLOW", "facebook-token");
        // The two stored counts are summed on the badge: 2 + 1 gives the "3" asserted below.
        PrefManager.getInstance().setPref("NOTIFICATION_NEW_COUNT", 2);
        PrefManager.getInstance().setPref("QUESTION_NEW_COUNT", 1);
        // With a zero wait this takes the activity already started before the main screen, so
        // later nextStartedIntent calls see only what MainActivity starts.
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        // Index 2 is used as the Activity tab and index 3 as the tab that hides the button.
        assertEquals(4, tabs.getTabCount());
        // All four conditions are polled together for up to 10000 ms because the settings fetch
        // and both follow retries finish asynchronously and in no fixed order; a null
        // FAILED_FB_FOLLOW means that retry succeeded and was cleared.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return server.getState().isFollowing(jane.id, bob.id)
                            && server.getState().isFollowing(jane.id, carol.id)
                            && PrefManager.getInstance().getPrefBoolean("AMA_SETTING_ENABLED", false)
                            && PrefManager.getInstance().getPrefString("FAILED_FB_FOLLOW", null) == null;
                }
            }
        }));
        // The failed-contact list must be emptied, not removed, since getPrefStringList is
        // expected to return an empty list.
        assertTrue(PrefManager.getInstance().getPrefStringList("FAILED_CONTACTS_FOLLOW").isEmpty());
        final TextView badge = (TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.badgeView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // The first click is made on the tab shown at start, which asks from the feed.
        FloatingActionButton fab = (FloatingActionButton) main.findViewById(R.id.main_fab);
        fab.performClick();
        assertEquals(AskPublicQuestionActivity.Screen.ASK_COMPOSE_FEED, askScreen(nextStartedIntent(5000)));

        // Opening the Activity tab clears the badge; INVISIBLE rather than GONE is asserted, so
        // the badge keeps its space in the tab.
        tabs.getTabAt(2).select();
        assertTrue(MainHelpers.await(main, 5000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return badge.getVisibility() == View.INVISIBLE;
            }
        }));
        fab.performClick();
        assertEquals(AskPublicQuestionActivity.Screen.ASK_COMPOSE_INBOX, askScreen(nextStartedIntent(5000)));

        tabs.getTabAt(3).select();
        // Pending main-looper work is run for two seconds so that the button's hide has taken
        // effect before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, fab.getVisibility());
    }

    /**
     * Fails the test unless the intent targets AskPublicQuestionActivity, then returns the Screen
     * extra that tells which compose screen was asked for.
     */
    private static AskPublicQuestionActivity.Screen askScreen(Intent intent) {
        assertEquals(AskPublicQuestionActivity.class.getName(), intent.getComponent().getClassName());
        return (AskPublicQuestionActivity.Screen) intent.getSerializableExtra(AskPublicQuestionActivity.EXTRA_SCREEN);
    }
}
