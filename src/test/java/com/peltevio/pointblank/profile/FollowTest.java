/*
 * Drives the profile and home-feed screens under Robolectric against a test server whose state the
 * tests seed and then inspect. Each test signs in as jane and edits the shared server state only
 * while holding its lock. It then clicks the real views and polls with waitFor until the server
 * state and the visible buttons or toasts agree. Following and unfollowing, a refused follow of a
 * user who blocked jane, and dismissing a recommended user are each checked against server-side
 * records, not the UI alone.
 */
package com.peltevio.pointblank.profile;

import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.ProfileHelpers.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.ProfileHelpers;
import com.peltevio.pointblank.view.RecUsersCarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Following and unfollowing people, and dismissing a recommended one.
 */
public class FollowTest extends AppTest {

    @Test
    public void followAndUnfollowFromAProfile() throws Exception {
        // signIn returns jane's user, whose id is used below to query the follow relation on the
        // server.
        final User jane = signIn("jane", "secret12");
        final User bob;
        // Every read and write of the server state happens under its lock, so the test thread
        // never interleaves with other code that locks the same object.
        synchronized (server.getState()) {
            bob = user(server.getState(), "bob");
        }
        final RecyclerView list = openProfile("bob");
        // bob starts with no followers, so the count must read "0" before any click.
        assertEquals("0", ((TextView) list.findViewById(R.id.followers_tv)).getText().toString());

        list.findViewById(R.id.follow_btn).performClick();
        // The wait passes only when both sides agree: the server records jane as following bob,
        // and the profile has swapped to the unfollow button.
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return server.getState().isFollowing(jane.id, bob.id)
                            && list.findViewById(R.id.unfollow_btn).getVisibility() == View.VISIBLE;
                }
            }
        }));

        // Unfollowing asks first.
        list.findViewById(R.id.unfollow_btn).performClick();
        // The cast requires the confirmation to be a framework AlertDialog; any other dialog type
        // throws ClassCastException and fails the test. Clicking its positive button confirms the
        // unfollow.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // This mirrors the follow check: the relation must be gone on the server and the follow
        // button back in view.
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return !server.getState().isFollowing(jane.id, bob.id)
                            && list.findViewById(R.id.follow_btn).getVisibility() == View.VISIBLE;
                }
            }
        }));
    }

    @Test
    public void followingSomeoneWhoBlockedYouIsRefused() throws Exception {
        final User jane = signIn("jane", "secret12");
        final User bob;
        synchronized (server.getState()) {
            bob = user(server.getState(), "bob");
            // Putting jane on bob's block list before the profile opens makes the server refuse
            // jane's follow request.
            bob.blockedUserIds.add(jane.id);
        }
        RecyclerView list = openProfile("bob");
        list.findViewById(R.id.follow_btn).performClick();
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                // The toast is polled for because it appears only after the refused request comes
                // back.
                return "You can't follow this user".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Besides the toast, the server must still hold no follow relation.
        synchronized (server.getState()) {
            assertFalse(server.getState().isFollowing(jane.id, bob.id));
        }
    }

    @Test
    public void dismissingARecommendedPersonFromTheHomeFeed() throws Exception {
        final User jane = signIn("jane", "secret12");
        final User dave;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            dave = user(state, "dave");
            // jane follows bob and bob posts an answer, so jane's home feed has one item to show.
            // dave stays unfollowed, which leaves him as a possible recommendation.
            state.followingIds(jane.id).add(bob.id);
            answer(state, bob, null, "Back from holidays", null);
        }
        nextStartedActivity(0);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.feedRecyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // Each poll lays the screen out again, because the feed fills in after setup and
                // its texts are only readable after a fresh layout pass.
                layout(main);
                return texts(feed).contains("Back from holidays");
            }
        }));

        // Pulling the feed down brings the recommended people.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly. This does what a pull-down does without simulating touches. If that
        // field is absent, getDeclaredField throws NoSuchFieldException.
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(main);
                // The recommendations are expected as a carousel in the feed's first child, and it
                // must list dave's name before its dismiss button is tapped.
                return feed.getChildAt(0) instanceof RecUsersCarouselView && texts(feed.getChildAt(0)).contains("Dave Doe");
            }
        }));
        feed.getChildAt(0).findViewById(R.id.dismiss_btn).performClick();
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    // Dismissing must record dave's id among jane's rejected recommendations on
                    // the server.
                    return jane.rejectedRecommendationIds.contains(dave.id);
                }
            }
        }));
    }

    private RecyclerView openProfile(String username) throws Exception {
        // The ready-check given to ProfileHelpers.openProfile holds once the follow button exists
        // and is shown, so the returned list already has its follow controls bound.
        ProfileActivity profile = ProfileHelpers.openProfile(username,
                list -> list.findViewById(R.id.follow_btn) != null && list.findViewById(R.id.follow_btn).isShown());
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_rv);
        return list;
    }
}
