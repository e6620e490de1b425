/*
 * Robolectric tests of the notifications list on the Activity tab. Each test seeds users,
 * questions, posts, likes and follows in the shared server state, starts MainActivity and opens
 * the list with openNotifications. It then checks the rows and drives taps, follow-back and
 * long-press deletion, and it waits on server-side fields to see the app's requests land. Server
 * state is locked while it is read or written, since the app's calls work on it at the same time.
 */
package com.peltevio.pointblank.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.fragment.NotificationsFragment;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.MainHelpers;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationsTest extends AppTest {

    /**
     * The Activity tab lists, newest first, what other users did to the user's questions and
     * posts (an answer, a like, a follow); the server then counts them as seen; a tap opens the
     * answer, the follow button follows back, a long press deletes one.
     */
    @Test
    public void notificationsListOthersActionsNewestFirst() throws Exception {
        final User jane = signIn("jane", "secret12");
        final User dave;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = MainHelpers.user(state, "bob", "bob");
            User carol = MainHelpers.user(state, "carol", "carol");
            dave = MainHelpers.user(state, "dave", "dave");
            // Jane asks the question herself with no addressee, so Bob's post under it becomes an
            // answer notification for her.
            Question question = MainHelpers.question(state, jane, null, "Where to eat tonight?", 30);
            MainHelpers.post(state, bob, question, "The noodle bar", 10);
            // Carol's like on Jane's own post is the like notification.
            MainHelpers.post(state, jane, null, "Sunny day", 60).likerIds.add(carol.id);
            // Putting Jane into Dave's following set is what makes Dave a follower, and that is
            // the newest of the three items.
            state.followingIds(dave.id).add(jane.id);
        }
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        // Waits for three rows; the expected order is follow, like, answer.
        final RecyclerView list = openNotifications(main, 3);
        assertEquals("dave started following you", line1(list, 0));
        assertEquals("carol liked your post", line1(list, 1));
        assertEquals("bob answered your question", line1(list, 2));
        assertEquals("The noodle bar", ((TextView) MainHelpers.row(list, 2)
                .findViewById(R.id.notification_list_line2_TextView)).getText().toString());
        // The server records as seen the time of the newest notification fetched, so the marker
        // must equal the time of Dave's follow.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return jane.notificationsSeenUntil == server.getState().followedAt(dave.id, jane.id);
                }
            }
        }));

        // Row 2 is Bob's answer; tapping it opens the answers list.
        MainHelpers.row(list, 2).performClick();
        assertEquals(AnswersListActivity.class.getName(), nextStartedActivity(5000));

        // Only the follow row (row 0) is expected to show a follow toggle.
        CompoundButton followBack = (CompoundButton) MainHelpers.row(list, 0).findViewById(R.id.follow_toggle);
        assertEquals(View.VISIBLE, followBack.getVisibility());
        // The click is wrapped in a pressed state, as a real touch would be.
        followBack.setPressed(true);
        followBack.performClick();
        followBack.setPressed(false);
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return server.getState().isFollowing(jane.id, dave.id);
                }
            }
        }));

        // Row 1 is Carol's like; the positive button of the confirm dialog deletes it.
        MainHelpers.row(list, 1).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    // A deletion is stored as one key on Jane's user, and the list drops to two
                    // rows.
                    return jane.deletedNotificationKeys.size() == 1 && list.getAdapter().getItemCount() == 2;
                }
            }
        }));
        // With the like gone, Bob's answer moves up to row 1.
        assertEquals("bob answered your question", line1(list, 1));
    }

    /**
     * The app tells the server which notifications it has fetched: fetched again, those show
     * read, and a newer one unread.
     */
    @Test
    public void shownNotificationsComeBackRead() throws Exception {
        final User jane = signIn("jane", "secret12");
        final User carol;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            // Only Bob follows at first, so the first fetch has a single row.
            state.followingIds(MainHelpers.user(state, "bob", "bob").id).add(jane.id);
            carol = MainHelpers.user(state, "carol", "carol");
        }
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        final RecyclerView list = openNotifications(main, 1);
        final int unread = main.getResources().getColor(R.color.unread_notification_color);
        final int read = main.getResources().getColor(R.color.white);
        // A positive marker shows that the app has reported the first fetch as seen.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return jane.notificationsSeenUntil > 0;
                }
            }
        }));
        // Carol's follow is added after that report, so it is newer than the seen marker.
        synchronized (server.getState()) {
            server.getState().followingIds(carol.id).add(jane.id);
        }

        NotificationsFragment notifications = MainHelpers.fragment(main, NotificationsFragment.class);
        // A pull on the swipe layout makes the list fetch again.
        MainHelpers.pullDown(notifications.getView().findViewById(R.id.swipeRefreshLayout));
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return MainHelpers.row(list, 1) != null;
            }
        }));
        assertEquals("carol started following you", line1(list, 0));
        // The new follow shows in the unread colour, and Bob's follow, fetched before, shows in
        // white.
        assertEquals(unread, background(list, 0));
        assertEquals(read, background(list, 1));
    }

    /**
     * Assumes the row's background is a plain colour drawable; any other background fails the
     * cast.
     */
    private static int background(RecyclerView list, int position) {
        return ((ColorDrawable) MainHelpers.row(list, position).getBackground()).getColor();
    }

    /** Opens the Activity tab, whose notifications show first, once they show the given rows. */
    static RecyclerView openNotifications(final MainActivity main, final int rows) throws Exception {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // A one-element array lets the anonymous Check hand the found list back out of the
        // callback.
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // The fragment and its view are looked up again on each poll, since they may not
                // exist yet when the tab is selected.
                NotificationsFragment notifications = MainHelpers.fragment(main, NotificationsFragment.class);
                list[0] = notifications == null ? null
                        : (RecyclerView) notifications.getView().findViewById(R.id.recyclerView);
                // Position rows - 1 must have a view, so rows must be at least 1; a non-null row
                // means the list has at least that many rows laid out.
                return list[0] != null && MainHelpers.row(list[0], rows - 1) != null;
            }
        }));
        return list[0];
    }

    /**
     * Reads the first text line of the row at the given position.
     */
    private static String line1(RecyclerView list, int position) {
        return ((TextView) MainHelpers.row(list, position).findViewById(R.id.notification_list_line1_TextView))
                .getText().toString();
    }
}
