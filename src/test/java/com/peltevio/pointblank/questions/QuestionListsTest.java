/*
 * Tests the screens that list questions and posts, under Robolectric, against the test server's
 * state. Each test first seeds that state while holding its lock, then starts the app and signs in
 * as jane. It opens a screen by building the activity from an intent, then polls with waitFor
 * until the rows it expects are laid out, and reads their texts from the RecyclerView. Three
 * private helpers at the end get each screen's intent: from the profile's questions button, from a
 * FeedType launch intent, or from a parsed link. Server-side effects such as votes and blocks are
 * checked by polling the state under the same lock.
 */
package com.peltevio.pointblank.questions;

import static com.peltevio.pointblank.testing.MainHelpers.firstStart;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.post;
import static com.peltevio.pointblank.testing.MainHelpers.question;
import static com.peltevio.pointblank.testing.MainHelpers.row;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.QuestionHelpers.click;
import static com.peltevio.pointblank.testing.QuestionHelpers.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.PendingQuestionsActivity;
import com.peltevio.pointblank.activity.SearchResultActivity;
import com.peltevio.pointblank.activity.SingleFeedActivity;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.ProfileHelpers;
import com.peltevio.pointblank.util.LinkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The lists of questions and posts: a profile's personal questions with their votes
 * and blocking their askers, trending and new questions, and the post feeds by type
 * and hashtag.
 */
public class QuestionListsTest extends AppTest {

    /**
     * Seeds three questions to bob: one from carol, one anonymous, one already answered. Only the
     * two that are still waiting should be listed, and each row shows either the asker's full name
     * or the anonymous label.
     */
    @Test
    public void showsProfilesPersonalQuestions() throws Exception {
        ServerState state = server.getState();
        synchronized (state) {
            // Every personal-questions test here sets this announcement flag together with bob's
            // public-questions setting. openPersonalQuestions waits until the profile shows the
            // questions button.
            state.announcements().addProperty("android_ama_enabled", true);
            User bob = user(state, "bob");
            bob.settings.put(User.SETTING_PUBLIC_QUESTIONS, true);
            question(state, user(state, "carol"), bob, "Which trail is your favorite?", 10);
            // The anonymous flag is set on the returned question while the lock is still held,
            // before the app can read it.
            question(state, user(state, "dave"), bob, "Have you ever been lost?", 5).anonymous = true;
            // Answered, it waits no more.
            Question answered = question(state, user(state, "erin"), bob, "Sunrise or sunset?", 20);
            post(state, bob, answered, null, "Sunrise", 15);
        }
        // The seeding is finished before the app starts, so the first load already sees every
        // question.
        firstStart();
        signIn("jane", "secret12");

        final Activity questions = openPersonalQuestions("bob");
        final RecyclerView list = (RecyclerView) questions.findViewById(R.id.pending_questions_rv);
        // Lays the screen out again on each poll so that rows bound since the last poll can be
        // read. It gives up after ten seconds.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(questions);
                return texts(list).contains("Which trail is your favorite?");
            }
        }));
        List<String> shown = texts(list);
        // The assertions expect the anonymous question above carol's.
        assertTrue(shown.indexOf("Have you ever been lost?") < shown.indexOf("Which trail is your favorite?"));
        assertTrue(shown.contains("Carol Doe"));
        assertTrue(shown.contains(questions.getString(R.string.anonymous_user)));
        assertFalse(shown.contains("Sunrise or sunset?"));
        // Only bob answers them.
        assertEquals(View.GONE, row(list, "Which trail is your favorite?").findViewById(R.id.feed_answer_container).getVisibility());
    }

    /**
     * The like area toggles jane's upvote. The first click adds her id to the question's upvoters
     * on the server and the second removes it.
     */
    @Test
    public void votesOnPersonalQuestion() throws Exception {
        final ServerState state = server.getState();
        final Question trail;
        synchronized (state) {
            state.announcements().addProperty("android_ama_enabled", true);
            User bob = user(state, "bob");
            bob.settings.put(User.SETTING_PUBLIC_QUESTIONS, true);
            trail = question(state, user(state, "carol"), bob, "Which trail is your favorite?", 10);
        }
        firstStart();
        final User jane = signIn("jane", "secret12");

        final Activity questions = openPersonalQuestions("bob");
        final RecyclerView list = (RecyclerView) questions.findViewById(R.id.pending_questions_rv);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(questions);
                return row(list, "Which trail is your favorite?") != null;
            }
        }));
        // The row is looked up only after the poll has found it, so findViewById has a row to
        // search.
        click(row(list, "Which trail is your favorite?").findViewById(R.id.feed_like_container));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                // Votes arrive on the server outside the test's thread, so the read takes the same
                // lock as the seeding.
                synchronized (state) {
                    return trail.upvoterIds.contains(jane.id);
                }
            }
        }));
        click(row(list, "Which trail is your favorite?").findViewById(R.id.feed_like_container));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    // The set ends up empty only because jane was the sole voter.
                    return trail.upvoterIds.isEmpty();
                }
            }
        }));
    }

    /**
     * Blocking from a row's overflow menu should hide the troll's question from jane's list and
     * record the troll on jane's server user. carol's question must stay listed.
     */
    @Test
    public void blocksAskerOfPersonalQuestion() throws Exception {
        final ServerState state = server.getState();
        final User troll;
        final Question rude;
        synchronized (state) {
            state.announcements().addProperty("android_ama_enabled", true);
            User bob = user(state, "bob");
            bob.settings.put(User.SETTING_PUBLIC_QUESTIONS, true);
            troll = user(state, "troll");
            rude = question(state, troll, bob, "Why are you so boring?", 10);
            question(state, user(state, "carol"), bob, "Best book this year?", 5);
        }
        firstStart();
        final User jane = signIn("jane", "secret12");

        final Activity questions = openPersonalQuestions("bob");
        final RecyclerView list = (RecyclerView) questions.findViewById(R.id.pending_questions_rv);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(questions);
                return row(list, "Why are you so boring?") != null;
            }
        }));
        click(row(list, "Why are you so boring?").findViewById(R.id.overflow_btn));
        menuItem(questions.getString(R.string.block_user));
        // button1 is the positive button of the most recent dialog, which is the confirmation the
        // block menu item opened.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        // Checked after the click and one layout, with no waiting. The row must leave the list
        // before the server's record is polled below.
        layout(questions);
        assertFalse(texts(list).contains("Why are you so boring?"));
        assertTrue(texts(list).contains("Best book this year?"));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return jane.blockedUserIds.contains(troll.id);
                }
            }
        }));
        synchronized (state) {
            // It is still bob's to answer.
            assertTrue(state.question(rude.id) != null);
        }
    }

    /**
     * Trending is expected in order of upvoter count: beach has two, pizza one and podcasts none.
     * New is expected as podcasts, beach, pizza.
     */
    @Test
    public void showsTrendingAndNewQuestions() throws Exception {
        ServerState state = server.getState();
        synchronized (state) {
            // One flag is set for each of the two lists this test reads.
            state.announcements().addProperty("android_global_questions_enabled", true);
            state.announcements().addProperty("android_top_public_questions_enabled", true);
            User ann = user(state, "ann");
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            question(state, ann, null, "Best pizza topping?", 60).upvoterIds.add(bob.id);
            Question beach = question(state, bob, null, "Which beach should I visit?", 30);
            beach.upvoterIds.add(ann.id);
            beach.upvoterIds.add(carol.id);
            question(state, carol, null, "Any podcast tips?", 10);
            // Asked to one user: in neither list.
            question(state, ann, bob, "Coffee or tea?", 5);
        }
        firstStart();
        signIn("jane", "secret12");

        // questions() waits for the podcasts question, which both lists hold: last in trending and
        // first in New.
        List<String> trending = questions(FeedType.TOP_QUESTIONS);
        assertTrue(trending.indexOf("Which beach should I visit?") < trending.indexOf("Best pizza topping?"));
        assertTrue(trending.indexOf("Best pizza topping?") < trending.indexOf("Any podcast tips?"));
        List<String> recent = questions(FeedType.RECENT_QUESTIONS);
        assertTrue(recent.indexOf("Any podcast tips?") < recent.indexOf("Which beach should I visit?"));
        assertTrue(recent.indexOf("Which beach should I visit?") < recent.indexOf("Best pizza topping?"));
        assertFalse(recent.contains("Coffee or tea?"));
    }

    /**
     * Top posts are expected in order of liker count: sunset has two, coffee one and packing none.
     * The hashtag search should hold only the two #travel posts, packing first.
     */
    @Test
    public void showsTopPostsAndHashtagResults() throws Exception {
        ServerState state = server.getState();
        synchronized (state) {
            User ann = user(state, "ann");
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            Post sunset = post(state, ann, null, null, "Sunset at the beach #travel", 60);
            sunset.likerIds.add(bob.id);
            sunset.likerIds.add(carol.id);
            post(state, bob, null, null, "Coffee first, then everything else", 30).likerIds.add(ann.id);
            post(state, carol, null, null, "Packing my bags for #travel again", 10);
        }
        signIn("jane", "secret12");

        // Each call waits for the post the assertions expect last, then reads the whole list.
        List<String> top = posts("kiwi://top", "Packing my bags for #travel again");
        assertTrue(top.indexOf("Sunset at the beach #travel") < top.indexOf("Coffee first, then everything else"));
        assertTrue(top.indexOf("Coffee first, then everything else") < top.indexOf("Packing my bags for #travel again"));
        // A hashtag in a post's text is a link to the posts that carry it, newest first.
        List<String> tagged = posts("kiwi://search/#travel", "Sunset at the beach #travel");
        assertTrue(tagged.indexOf("Packing my bags for #travel again") < tagged.indexOf("Sunset at the beach #travel"));
        assertFalse(tagged.contains("Coffee first, then everything else"));
    }

    /** The personal questions of the user, as the button on the user's profile opens them. */
    private Activity openPersonalQuestions(String username) throws Exception {
        // openProfile is passed a check on the profile's list that passes once the questions
        // button container exists and is visible.
        Activity profile = ProfileHelpers.openProfile(username, list -> {
            View button = list.findViewById(R.id.pending_questions_btn_container);
            return button != null && button.getVisibility() == View.VISIBLE;
        });
        // The button is searched for inside the profile list, because that list holds it.
        click(profile.findViewById(R.id.profile_rv).findViewById(R.id.pending_questions_btn));
        // Robolectric records the started intent instead of launching the activity, so the test
        // builds PendingQuestionsActivity from that intent and runs setup().
        Intent opened = shadowOf(profile).getNextStartedActivity();
        return Robolectric.buildActivity(PendingQuestionsActivity.class, opened).setup().get();
    }

    /** The questions Discover's Trending or New screen lists, once loaded. */
    private List<String> questions(FeedType type) throws Exception {
        // The launch intent for the given FeedType is built from the application context, and
        // setup() runs the activity through to resumed.
        final Activity feed = Robolectric.buildActivity(SingleFeedActivity.class,
                SingleFeedActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
        final RecyclerView list = (RecyclerView) feed.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(feed);
                // Waits for the one question both FeedTypes are expected to list.
                return texts(list).contains("Any podcast tips?");
            }
        }));
        return texts(list);
    }

    /** The posts the screen of the link lists, once the given one shows. */
    private List<String> posts(String link, final String shown) throws Exception {
        // parseLink turns the link into the intent the app would start, with SourceType.NONE as
        // its source.
        Intent opened = LinkUtils.parseLink(RuntimeEnvironment.getApplication(), link, LinkUtils.SourceType.NONE);
        final Activity results = Robolectric.buildActivity(SearchResultActivity.class, opened).setup().get();
        final RecyclerView list = (RecyclerView) results.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(results);
                return texts(list).contains(shown);
            }
        }));
        return texts(list);
    }
}
