/*
 * Tests the people lists that UserListActivity shows for a user's followers and following, a
 * post's likers and sharers, and a question's askers, using Robolectric and the test server that
 * AppTest provides. Each test writes follows, likes, shares or upvotes into the server state while
 * holding its lock, signs jane in, opens bob's profile, clicks a count there and reads the list
 * that the click starts. openList checks that the started intent targets UserListActivity, builds
 * that activity and polls until an expected name appears. listedNames then reads the rows' visible
 * full names in order so they can be compared with names().
 */
package com.peltevio.pointblank.profile;

import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.ProfileHelpers.answer;
import static com.peltevio.pointblank.testing.ProfileHelpers.question;
import static com.peltevio.pointblank.testing.ProfileHelpers.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The people lists of UserListActivity: followers, following, likers, sharers and askers.
 */
public class UserListTest extends AppTest {

    @Test
    public void followersAndFollowingFromTheProfileCounts() throws Exception {
        // jane is the signed-in viewer, and her id is used later to check the follow she makes
        // from a list row.
        final User jane = signIn("jane", "secret12");
        final User dave;
        // The state is read and written only under its own lock, because the app's requests reach
        // the same state while the test runs.
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            dave = user(state, "dave");
            User erin = user(state, "erin");
            // followingIds(x).add(y) makes x follow y, as the later isFollowing(jane, dave) check
            // shows. This gives bob the followers carol and dave, and the following erin and jane.
            state.followingIds(carol.id).add(bob.id);
            state.followingIds(dave.id).add(bob.id);
            state.followingIds(bob.id).add(erin.id);
            state.followingIds(bob.id).add(jane.id);
        }
        // Called with a zero wait before the profile opens, so that an activity start still queued
        // from signing in is not read as the one a later click starts.
        nextStartedActivity(0);
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "bob")).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_rv);
        // layout() is repeated on every poll because the RecyclerView creates its rows only when
        // it is laid out. Seeing "@bob" means the profile header has loaded.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(profile);
                return texts(list).contains("@bob");
            }
        }));

        list.findViewById(R.id.followers_container).performClick();
        Activity followers = openList(nextStartedIntent(1000), "Dave Doe");
        // The expected order is the reverse of the order in which the follows were added: dave's
        // follow came after carol's and is listed first.
        assertEquals(names("Dave Doe", "Carol Doe"), listedNames(followers));

        // Following dave from the list row.
        final RecyclerView rows = (RecyclerView) followers.findViewById(R.id.askers_list_rv);
        // Row 0 is Dave Doe, per the assertion above, so this follows dave.
        touch(rows.getChildAt(0).findViewById(R.id.person_list_follow_button));
        // The follow is confirmed on the server state rather than on the button, waiting up to 5
        // s.
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return server.getState().isFollowing(jane.id, dave.id);
                }
            }
        }));

        // The profile activity is still alive, so its header can be clicked again after the
        // followers list has opened.
        list.findViewById(R.id.following_container).performClick();
        Activity following = openList(nextStartedIntent(1000), "jane");
        // jane is listed by the plain name she signed in with, while the helper-made users show a
        // "Doe" full name. Again the later entry (jane) comes first.
        assertEquals(names("jane", "Erin Doe"), listedNames(following));
    }

    @Test
    public void likersAndSharersOfAPostAndAskersOfAQuestion() throws Exception {
        User jane = signIn("jane", "secret12");
        Question asked;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            User dave = user(state, "dave");
            // bob's answer "Half Dome" to a question carol asked him is the post whose like and
            // share counts get clicked below.
            Post post = answer(state, bob, question(state, carol, Question.TYPE_USER, bob, "Best hike?"), "Half Dome", null);
            post.likerIds.add(carol.id);
            post.likerIds.add(dave.id);
            post.sharerIds.add(jane.id);
            post.sharerIds.add(dave.id);
            // A second question, asked to jane by carol and upvoted by dave, is used only for the
            // askers list.
            asked = question(state, carol, Question.TYPE_USER, jane, "Ever been to Iceland?");
            asked.upvoterIds.add(dave.id);
        }
        nextStartedActivity(0);
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "bob")).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_rv);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(profile);
                return texts(list).contains("Half Dome");
            }
        }));

        list.findViewById(R.id.feed_likes_count).performClick();
        // Likers come back with dave before carol, the reverse of the order in which they were
        // added.
        assertEquals(names("Dave Doe", "Carol Doe"), listedNames(openList(nextStartedIntent(1000), "Dave Doe")));

        list.findViewById(R.id.feed_shares_count).performClick();
        // Sharers come back with dave before jane, again with the later entry first.
        assertEquals(names("Dave Doe", "jane"), listedNames(openList(nextStartedIntent(1000), "Dave Doe")));

        // The askers of a question in jane's inbox: carol asked it, dave asked it too.
        Intent askers = UserListActivity.getLaunchIntent(RuntimeEnvironment.getApplication(),
                UserListActivity.LOOKUP_TYPE_ASKER, asked.askerId, asked.id);
        // The askers list is started from its own launch intent with the asker's id and the
        // question id. The upvoter dave is listed before carol, who asked.
        assertEquals(names("Dave Doe", "Carol Doe"), listedNames(openList(askers, "Carol Doe")));
    }

    /** Opens the list and waits until the name shows in it. */
    private Activity openList(Intent intent, final String name) throws Exception {
        // Fails at once if the click started some screen other than the list.
        assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(activity);
                // The wait ends only when the given name is among the row texts, so the name
                // passed in should be one that appears once loading has finished.
                return texts(activity.findViewById(R.id.askers_list_rv)).contains(name);
            }
        }));
        return activity;
    }

    /**
     * Reads only the rows the RecyclerView has laid out, in their on-screen order, and skips any
     * child whose full-name view is missing or not shown.
     */
    private static List<String> listedNames(Activity activity) {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.askers_list_rv);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.person_list_fullname_TextView);
            if (name != null && name.isShown()) {
                names.add(((android.widget.TextView) name).getText().toString());
            }
        }
        return names;
    }

    /**
     * The fixed-size list compares equal to the ArrayList from listedNames when the elements match
     * in order, because List.equals compares elementwise.
     */
    private static List<String> names(String... names) {
        return java.util.Arrays.asList(names);
    }
}
