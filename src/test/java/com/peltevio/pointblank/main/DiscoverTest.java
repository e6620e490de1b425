/*
 * Tests the Discover tab of the main screen against topics seeded on the server. It covers the
 * list's order and follower counts, following a topic with its toggle, the header's four
 * shortcuts, and the toggle turning back when the server refuses a follow. openDiscover selects
 * tab 1 and polls until the DiscoverFragment's list has the expected number of rows. feedType
 * checks that a shortcut opened SingleFeedActivity and reads which feed it shows. Server state is
 * changed and read under its lock, because the app's requests reach it while the test runs.
 */
package com.peltevio.pointblank.main;

import static com.peltevio.pointblank.testing.MainHelpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.NearbyActivity;
import com.peltevio.pointblank.activity.SingleFeedActivity;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.fragment.DiscoverFragment;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.MainHelpers;
import com.peltevio.pointblank.v2.activity.TopicsIFollowActivity;

import org.junit.Test;

public class DiscoverTest extends AppTest {

    /**
     * The Discover tab lists the topics the server recommends, most followed first, with
     * their follower counts; a topic's toggle follows it; the header's shortcuts open Trending,
     * New, Nearby and Topics I follow.
     */
    @Test
    public void discoverListsRecommendedTopicsAndItsShortcuts() throws Exception {
        final User jane = signIn("jane", "secret12");
        final Topic travel;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            // Music gets two followers, bob and carol, and Travel gets one, bob, so Music is
            // expected first. Books is followed by the signed-in user already.
            User bob = MainHelpers.user(state, "bob", "bob");
            User carol = MainHelpers.user(state, "carol", "carol");
            travel = MainHelpers.topic(state, "Travel");
            Topic music = MainHelpers.topic(state, "Music");
            bob.topicIds.add(music.id);
            carol.topicIds.add(music.id);
            bob.topicIds.add(travel.id);
            jane.topicIds.add(MainHelpers.topic(state, "Books").id);
        }
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        // 4 rows: the shortcuts and the topics' header, then Music and Travel. Books, which the
        // user already follows, is not among them.
        RecyclerView list = openDiscover(main, 4);
        // Row 0 holds the shortcuts, row 1 the topics' header.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Music", text(list, 2, R.id.topic_tv));
        assertEquals("Travel", text(list, 3, R.id.topic_tv));
        // contains lets the count sit inside formatted text, such as a label around the number 2.
        assertTrue(text(list, 2, R.id.followers_tv).contains("2"));

        CompoundButton follow = (CompoundButton) MainHelpers.row(list, 3).findViewById(R.id.follow_toggle);
        // The pressed state is set around the click, as a real tap would have it.
        follow.setPressed(true);
        follow.performClick();
        follow.setPressed(false);
        // The follow is sent asynchronously, so the server state is polled under its lock until
        // Travel is among the user's topics.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return jane.topicIds.contains(travel.id);
                }
            }
        }));

        View header = MainHelpers.row(list, 0);
        header.findViewById(R.id.trending_button).performClick();
        // nextStartedIntent returns the whole Intent so feedType can read its extra.
        // nextStartedActivity below compares only the class name.
        assertEquals(FeedType.TOP_QUESTIONS, feedType(nextStartedIntent(5000)));
        header.findViewById(R.id.new_button).performClick();
        assertEquals(FeedType.RECENT_QUESTIONS, feedType(nextStartedIntent(5000)));
        header.findViewById(R.id.nearby_button).performClick();
        assertEquals(NearbyActivity.class.getName(), nextStartedActivity(5000));
        header.findViewById(R.id.topics_button).performClick();
        assertEquals(TopicsIFollowActivity.class.getName(), nextStartedActivity(5000));
    }

    /**
     * A topic that is gone from the server by the time its toggle is tapped: the server refuses
     * the follow and the toggle goes back to not followed.
     */
    @Test
    public void refusedFollowTurnsTheToggleBack() throws Exception {
        final User jane = signIn("jane", "secret12");
        final Topic travel;
        synchronized (server.getState()) {
            travel = MainHelpers.topic(server.getState(), "Travel");
        }
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        final RecyclerView list = openDiscover(main, 3);
        synchronized (server.getState()) {
            // Removing the topic after the list has shown it keeps the row on screen while the
            // follow request will be refused.
            server.getState().topics().remove(travel.id);
        }
        final CompoundButton follow = (CompoundButton) MainHelpers.row(list, 2).findViewById(R.id.follow_toggle);
        follow.setPressed(true);
        follow.performClick();
        follow.setPressed(false);
        // Right after the click the toggle already shows followed, before the server answers. The
        // wait then sees it go back.
        assertTrue(follow.isChecked());
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return !follow.isChecked();
            }
        }));
        // The refused follow leaves the user following no topic.
        assertTrue(jane.topicIds.isEmpty());
    }

    /** Opens the Discover tab and returns its list once it shows the given number of rows. */
    private static RecyclerView openDiscover(final MainActivity main, final int rows) throws Exception {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // A one-element array, because the anonymous Check cannot assign a local variable. It
        // stores the list found on the last poll.
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                DiscoverFragment discover = MainHelpers.fragment(main, DiscoverFragment.class);
                // Right after the tab is selected, the fragment may not exist yet. A null here
                // just means the next poll tries again.
                list[0] = discover == null ? null : (RecyclerView) discover.getView().findViewById(R.id.recyclerView);
                // rows - 1 is the last expected index. For example, with rows 4, row 3 must be
                // laid out, so at least 4 rows are present.
                return list[0] != null && MainHelpers.row(list[0], rows - 1) != null;
            }
        }));
        return list[0];
    }

    private static FeedType feedType(Intent intent) {
        assertEquals(SingleFeedActivity.class.getName(), intent.getComponent().getClassName());
        // The feed is passed as a Serializable extra and cast back to FeedType.
        return (FeedType) intent.getSerializableExtra(SingleFeedActivity.EXTRA_FEEDTYPE);
    }
}
