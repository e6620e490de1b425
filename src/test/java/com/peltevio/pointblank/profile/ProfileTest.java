/*
 * Exercises the profile in both forms: the signed-in user's own tab inside MainActivity, and
 * ProfileActivity opened for another user by username or by id. Each test seeds the shared server
 * state under its lock and builds the screen. It then polls with waitFor until the expected texts,
 * counts or toasts appear, laying the screen out inside the poll because data arrives after setup.
 * tapHeader switches the list between posts and asked questions by tapping the sticky header at a
 * computed point, reading the screen's private HeaderDecor by reflection. Menu actions, unknown
 * users and a stopped server are checked through server records, started activities and the latest
 * toast.
 */
package com.peltevio.pointblank.profile;

import static com.peltevio.pointblank.testing.MainHelpers.firstStart;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.ProfileHelpers.answer;
import static com.peltevio.pointblank.testing.ProfileHelpers.profileFragment;
import static com.peltevio.pointblank.testing.ProfileHelpers.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.headers.decoration.HeaderDecor;
import com.peltevio.pointblank.activity.ChatActivity;
import com.peltevio.pointblank.activity.LikePostsActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.backend.model.Media;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.fragment.ProfileFragment;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The signed-in user's own profile tab and other users' profiles.
 */
public class ProfileTest extends AppTest {

    @Test
    public void ownProfileTabShowsPostsQuestionsAndCounts() throws Exception {
        synchronized (server.getState()) {
            // Both announcement flags go into the server state before firstStart and signIn run.
            server.getState().announcements().addProperty("android_public_questions_asked", true);
            server.getState().announcements().addProperty("android_ama_enabled", true);
        }
        firstStart();
        User jane = signIn("jane", "secret12");
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            // Turning on jane's public-questions setting goes with the later check that her asked
            // public questions appear under the header's right half.
            jane.settings.put(User.SETTING_PUBLIC_QUESTIONS, true);
            // Two users follow jane and she follows one, which the tab must show as followers "2"
            // and following "1".
            state.followingIds(bob.id).add(jane.id);
            state.followingIds(carol.id).add(jane.id);
            state.followingIds(jane.id).add(carol.id);
            // Two questions to jane are answered and two are left open. jane also asks two public
            // questions, which show only after switching the header to its right half.
            answer(state, jane, question(state, bob, Question.TYPE_USER, jane, "Favourite book?"), "Dune", null);
            answer(state, jane, question(state, carol, Question.TYPE_USER, jane, "Tea or coffee?"), "Tea, always", null);
            question(state, bob, Question.TYPE_USER, jane, "Mountains or sea?");
            question(state, carol, Question.TYPE_USER, jane, "Early bird?");
            question(state, jane, Question.TYPE_PUBLIC, null, "Who wants to climb Half Dome?");
            question(state, jane, Question.TYPE_PUBLIC, null, "Recommend me a novel?");
        }
        nextStartedActivity(0);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(3).select();

        final ProfileFragment profile = profileFragment(main);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(main);
                // "Tea, always" is the second seeded answer, and its appearance is the sign that
                // the posts list has loaded.
                return texts(profile.getView()).contains("Tea, always");
            }
        }));
        View view = profile.getView();
        assertEquals("@jane", ((TextView) view.findViewById(R.id.header_username_textView)).getText().toString());
        assertEquals("2", ((TextView) view.findViewById(R.id.followers_tv)).getText().toString());
        assertEquals("1", ((TextView) view.findViewById(R.id.following_tv)).getText().toString());
        assertTrue(texts(view).contains("Dune"));
        // The line is compared with the app's own formatted string for "2", so the check follows
        // the resource's wording.
        assertTrue(texts(view).contains(main.getString(R.string.personal_questions_NUMBER, "2")));
        // The edit button shows because this is jane's own profile.
        assertEquals(View.VISIBLE, view.findViewById(R.id.edit_btn).getVisibility());

        // The right half of the posts/questions header shows the questions jane asked.
        final RecyclerView list = (RecyclerView) view.findViewById(R.id.profile_rv);
        // true picks the right half, which the asserts below expect to list jane's public
        // questions.
        tapHeader(profile, list, true);
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                layout(main);
                return texts(list).contains("Recommend me a novel?");
            }
        }));
        assertTrue(texts(list).contains("Who wants to climb Half Dome?"));
    }

    @Test
    public void viewProfileShowsPostsQuestionsMediaAndCounts() throws Exception {
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_public_questions_asked", true);
        }
        firstStart();
        User jane = signIn("jane", "secret12");
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            // carol follows bob, giving him one follower, and bob follows jane, which the follows
            // indicator must show. jane does not follow bob, so the follow button stays visible.
            state.followingIds(carol.id).add(bob.id);
            state.followingIds(bob.id).add(jane.id);
            // Only the first answer carries a photo, so the media count reads "1".
            answer(state, bob, question(state, carol, Question.TYPE_USER, bob, "Best hike?"), "Half Dome", Media.PHOTO);
            answer(state, bob, question(state, jane, Question.TYPE_USER, bob, "Cats or dogs?"), "Dogs", null);
            question(state, bob, Question.TYPE_PUBLIC, null, "Who has been to Iceland?");
            question(state, bob, Question.TYPE_PUBLIC, null, "Any good podcasts?");
        }
        nextStartedActivity(0);
        // Opened by username here; the menu test below opens the same screen by user id.
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "bob")).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_rv);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(profile);
                return texts(list).contains("Dogs");
            }
        }));
        assertTrue(texts(list).contains("Half Dome"));
        assertEquals("@bob", ((TextView) list.findViewById(R.id.header_username_textView)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.followers_tv)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.numMedia_textView)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.followsIndicator).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.follow_btn).getVisibility());

        // The right half of the posts/questions header shows the questions bob asked.
        tapHeader(profile, list, true);
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                layout(profile);
                return texts(list).contains("Who has been to Iceland?");
            }
        }));
        assertTrue(texts(list).contains("Any good podcasts?"));
        // After switching to questions, bob's answered post "Dogs" must no longer be listed.
        assertFalse(texts(list).contains("Dogs"));
    }

    @Test
    public void profileMenuMessagesSharesBlocksAndReports() throws Exception {
        User jane = signIn("jane", "secret12");
        User bob;
        synchronized (server.getState()) {
            bob = user(server.getState(), "bob");
            // jane follows bob first, so the block below can be checked to end that follow.
            server.getState().followingIds(jane.id).add(bob.id);
        }
        nextStartedActivity(0);
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), bob.id)).setup().get();
        final ShadowActivity shadow = shadowOf(profile);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // The menu can still be null after setup; the wait holds only once it exists and
                // its message item is visible.
                return shadow.getOptionsMenu() != null && shadow.getOptionsMenu().findItem(R.id.action_message).isVisible();
            }
        }));

        // Menu actions are fired by calling onOptionsItemSelected directly with the shadow's menu
        // items, not by tapping.
        profile.onOptionsItemSelected(shadow.getOptionsMenu().findItem(R.id.action_message));
        assertEquals(ChatActivity.class.getName(), nextStartedActivity(1000));

        profile.onOptionsItemSelected(shadow.getOptionsMenu().findItem(R.id.menu_share));
        Intent share = nextStartedIntent(1000);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with bob's username.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("bob"));

        profile.onOptionsItemSelected(shadow.getOptionsMenu().findItem(R.id.menu_block));
        final User blocked = bob;
        final User me = jane;
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    // Blocking is confirmed twice, by bob's id in jane's blocked set on the server
                    // and by the user_blocked toast.
                    return me.blockedUserIds.contains(blocked.id) && profile.getString(R.string.user_blocked).equals(latestToast());
                }
            }
        }));
        // Blocking must also end jane's follow of bob.
        assertFalse(server.getState().isFollowing(jane.id, bob.id));

        // Unblocking is checked only by bob leaving jane's blocked set; no toast is expected.
        profile.onOptionsItemSelected(shadow.getOptionsMenu().findItem(R.id.menu_unblock));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return !me.blockedUserIds.contains(blocked.id);
                }
            }
        }));

        profile.onOptionsItemSelected(shadow.getOptionsMenu().findItem(R.id.report_user));
        // This cast is to the support AlertDialog imported above, unlike the framework dialog in
        // the unfollow confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.pretending)).setChecked(true);
        // Confirming with the pretending option chosen must store "FAKE" under jane's id in bob's
        // report reasons.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return "FAKE".equals(blocked.reportReasons.get(me.id));
                }
            }
        }));
    }

    @Test
    public void unknownUsernameIsShownAsSuch() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "nobody")).setup().get();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return "This user doesn't exist".equals(latestToast());
            }
        }));
        // A username with no user behind it gives the toast and hides the profile list entirely.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_rv).getVisibility());
    }

    @Test
    public void profileThatCannotBeLoadedSaysSo() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);
        // Stopping the server before the profile is built makes its load fail. That failure must
        // show the generic error toast and hide the loading view.
        server.stop();
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "bob")).setup().get();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return profile.getString(R.string.error_occured_please_try_again).equals(latestToast());
            }
        }));
        assertEquals(View.GONE, profile.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void likedPostsFromTheProfileLikesCount() throws Exception {
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            // bob likes carol's "Margherita" and his own "Sunset"; "Nobody likes this" has no
            // likes at all.
            answer(state, carol, question(state, bob, Question.TYPE_USER, carol, "Best pizza?"), "Margherita", null)
                    .likerIds.add(bob.id);
            answer(state, carol, question(state, bob, Question.TYPE_USER, carol, "Unliked?"), "Nobody likes this", null);
            answer(state, bob, question(state, carol, Question.TYPE_USER, bob, "Sunrise or sunset?"), "Sunset", null)
                    .likerIds.add(bob.id);
        }
        nextStartedActivity(0);
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "bob")).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_rv);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(profile);
                return texts(list).contains("Sunset");
            }
        }));
        // The "2" is the number of posts bob liked, not likes on his posts. His own posts hold
        // only one like, on "Sunset", so carol's "Margherita" must be counted too.
        assertEquals("2", ((TextView) list.findViewById(R.id.like_tv)).getText().toString());
        list.findViewById(R.id.likes_container).performClick();
        Intent intent = nextStartedIntent(1000);
        final LikePostsActivity liked = Robolectric.buildActivity(LikePostsActivity.class, intent).setup().get();
        final View posts = liked.findViewById(R.id.like_posts_rv);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(liked);
                return texts(posts).contains("Margherita");
            }
        }));
        List<String> texts = texts(posts);
        // "Sunset" was seeded after "Margherita" and must be listed above it.
        assertTrue(texts.indexOf("Sunset") < texts.indexOf("Margherita"));
        assertFalse(texts.contains("Nobody likes this"));
    }

    /** Taps the sticky posts/questions header: its left half shows posts, its right half questions. */
    static void tapHeader(Object screen, RecyclerView list, boolean rightHalf) throws Exception {
        // Drawing the list once into an off-screen bitmap of its own size gives its item
        // decorations a draw pass before the header decor is queried below.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // getDeclaredField looks only in the screen's own class. The fragment or activity passed
        // in must itself declare mHeaderDecor, or NoSuchFieldException is thrown.
        Field decorField = screen.getClass().getDeclaredField("mHeaderDecor");
        decorField.setAccessible(true);
        HeaderDecor decor = (HeaderDecor) decorField.get(screen);
        // The tap lands at a quarter or three quarters of the width. For a 400-pixel-wide list, x
        // is 100 for the left half and 300 for the right, with integer division rounding down.
        int x = rightHalf ? list.getWidth() * 3 / 4 : list.getWidth() / 4;
        // The scan moves down one pixel row at a time and stops at the first y where the decor
        // reports a header under (x, y); -1 means none.
        for (int y = 0; y < list.getHeight(); y++) {
            if (decor.findHeaderPositionUnder(x, y) != -1) {
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same point, 50 ms apart, make one tap on the header.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Reaching the bottom of the list without finding a header fails the test.
        throw new AssertionError("no header shown");
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
