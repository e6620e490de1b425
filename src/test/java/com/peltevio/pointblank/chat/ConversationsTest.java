/*
 * Covers the conversations list and its unread counts against the backend replacement. Each test
 * signs ann in, seeds users and timed messages into the server state, opens either the main
 * screen's Activity tab or ConversationsListActivity, and waits until rows show before reading
 * names, snippets and badges. One test deletes a conversation with a long press and checks it is
 * hidden for ann only; another advances the main looper by the polling interval and checks the
 * unread count in preferences and on the tab badge.
 */
package com.peltevio.pointblank.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ConversationsListActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.Message;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.ChatHelpers;
import com.peltevio.pointblank.testing.MainHelpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class ConversationsTest extends AppTest {

    /**
     * Seeded messages are hours apart, so their order in the list is fixed.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * The Activity tab's messages list shows one row per person, the newest conversation
     * first, with its last message and unread count; a long press deletes one.
     */
    @Test
    public void listsConversationsNewestFirstAndDeletesOne() throws Exception {
        final User ann = signIn("ann", "secret12");
        User bob = MainHelpers.user(server.getState(), "bob", "Bob Stone");
        User cat = MainHelpers.user(server.getState(), "cat", "Cat Reed");
        long now = System.currentTimeMillis();
        // Bob's message is seen and ann's reply is her own, so bob's row has nothing unread; cat's
        // two unseen messages give her row a count of 2.
        ChatHelpers.text(server.getState(), bob, ann, "hi ann", now - 4 * HOUR).seen = true;
        ChatHelpers.text(server.getState(), ann, bob, "hi bob", now - 3 * HOUR);
        ChatHelpers.text(server.getState(), cat, ann, "are you there?", now - 2 * HOUR);
        ChatHelpers.text(server.getState(), cat, ann, "hello?", now - HOUR);
        nextStartedActivity(0);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Row 0 is the header, then one row per conversation: three in all here.
        final RecyclerView list = ChatHelpers.openMessages(main, 3);

        // Row 0 is the "start a conversation" header.
        assertEquals("Cat Reed", MainHelpers.text(list, 1, R.id.other_name_tv));
        assertEquals("hello?", MainHelpers.text(list, 1, R.id.snippet_tv));
        assertEquals("2", MainHelpers.text(list, 1, R.id.badge_tv));
        assertEquals("Bob Stone", MainHelpers.text(list, 2, R.id.other_name_tv));
        assertEquals("hi bob", MainHelpers.text(list, 2, R.id.snippet_tv));
        // No badge view text at all when nothing is unread.
        assertNull(MainHelpers.text(list, 2, R.id.badge_tv));

        MainHelpers.row(list, 2).performLongClick();
        // The long press opens a confirmation dialog; its positive button confirms the delete.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The messages are gone for ann only.
        final Message last = ChatHelpers.between(server.getState(), ann, bob).get(1);
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    // Done once the server hides the message for ann and the list has lost its
                    // second conversation row.
                    return last.hiddenFor.contains(ann.id) && MainHelpers.text(list, 2, R.id.other_name_tv) == null;
                }
            }
        }));
        // The delete hides messages for ann only; bob still sees them.
        assertFalse(last.hiddenFor.contains(bob.id));
        assertEquals("Cat Reed", MainHelpers.text(list, 1, R.id.other_name_tv));
    }

    /** The conversations screen of its own (ConversationsListActivity) hosts the same list. */
    @Test
    public void conversationsScreenListsThem() throws Exception {
        User ann = signIn("ann", "secret12");
        User bob = MainHelpers.user(server.getState(), "bob", "Bob Stone");
        User cat = MainHelpers.user(server.getState(), "cat", "Cat Reed");
        long now = System.currentTimeMillis();
        // Ann's message to cat is two hours old and bob's unseen one is one hour old, so bob's row
        // comes first with a count of 1.
        ChatHelpers.text(server.getState(), ann, cat, "hi cat", now - 2 * HOUR);
        ChatHelpers.text(server.getState(), bob, ann, "hi ann", now - HOUR);
        nextStartedActivity(0);

        final ConversationsListActivity screen = Robolectric.buildActivity(ConversationsListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.conversation_rv);
        assertTrue(MainHelpers.await(screen, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // Waits for row 2 so that both conversation rows have loaded.
                return MainHelpers.text(list, 2, R.id.other_name_tv) != null;
            }
        }));
        assertEquals(screen.getString(R.string.conversations), screen.getSupportActionBar().getTitle().toString());
        assertEquals("Bob Stone", MainHelpers.text(list, 1, R.id.other_name_tv));
        assertEquals("1", MainHelpers.text(list, 1, R.id.badge_tv));
        assertEquals("Cat Reed", MainHelpers.text(list, 2, R.id.other_name_tv));
        assertEquals("hi cat", MainHelpers.text(list, 2, R.id.snippet_tv));
    }

    /**
     * The conversations poll that starts on resume finds what others wrote since the last
     * one; the unread count is stored and shown on the Activity tab's badge.
     */
    @Test
    public void pollShowsNewMessagesOnTheActivityBadge() throws Exception {
        User ann = signIn("ann", "secret12");
        User bob = MainHelpers.user(server.getState(), "bob", "Bob Stone");
        User cat = MainHelpers.user(server.getState(), "cat", "Cat Reed");
        long now = System.currentTimeMillis();
        ChatHelpers.text(server.getState(), bob, ann, "hi ann", now - 2 * HOUR).seen = true;
        ChatHelpers.text(server.getState(), ann, bob, "hi bob", now - HOUR);
        nextStartedActivity(0);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final TextView badge = (TextView) ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2)
                .getCustomView().findViewById(R.id.badgeView);
        // The first poll, at once: all read.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // A stored poll time above zero shows the first poll has run.
                return PrefManager.getInstance().getPrefLong("LAST_CONVO_POLL", -1L) > 0;
            }
        }));
        assertEquals("", PrefManager.getInstance().getPrefString("UNREAD_MESSAGES"));
        // Seeded messages are all read or ann's own, so the badge stays hidden.
        assertTrue(badge.getVisibility() != View.VISIBLE);

        ChatHelpers.text(server.getState(), bob, ann, "are you there?", System.currentTimeMillis());
        // Cat's message is stamped one millisecond after bob's, so the two have distinct times.
        ChatHelpers.text(server.getState(), cat, ann, "hello from cat", System.currentTimeMillis() + 1);
        // The next poll, one polling interval later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ExperimentManager.getInstance().getConversationPollingTimerMS()));
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return badge.getVisibility() == View.VISIBLE;
            }
        }));
        // One new message from bob and one from cat make 2, shown on the badge and stored in
        // preferences.
        assertEquals("2", badge.getText().toString());
        assertEquals("2", PrefManager.getInstance().getPrefString("UNREAD_MESSAGES"));
    }
}
