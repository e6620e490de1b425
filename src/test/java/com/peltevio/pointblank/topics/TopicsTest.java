/*
 * Robolectric tests that drive the topic screens against the in-memory backend. Each test signs
 * in, seeds users, topics and questions into the server state while holding its lock, which
 * BackendServer.serve also holds while it answers a call. It then starts the app, builds an
 * activity from an intent, and asserts that waitFor sees a condition hold within a time limit.
 * Changes made through the UI are checked in the server state, and changes made to the server
 * state are checked in the UI. Robolectric only records activities the app starts, so the tests
 * build the next activity from the recorded intent and hand picker results back themselves.
 */
package com.peltevio.pointblank.topics;

import static com.peltevio.pointblank.testing.MainHelpers.find;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.row;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.topic;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.MainHelpers.withText;
import static com.peltevio.pointblank.testing.TopicHelpers.publicQuestion;
import static com.peltevio.pointblank.testing.TopicHelpers.startApp;
import static com.peltevio.pointblank.testing.TopicHelpers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.TopicSearchActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.v2.activity.TopicActivity;
import com.peltevio.pointblank.v2.activity.TopicsIFollowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A topic's page, the topics the user follows, and the topic picker of the ask screen.
 */
public class TopicsTest extends AppTest {

    @Test
    public void topicsIFollowListsTheProfilesTopicsAndTheToggleFollowsAndUnfollows() throws Exception {
        // The tests treat the returned User as live server data: they add to and read jane's
        // topicIds under the state lock and expect UI actions to change them.
        final User jane = signIn("jane", "secret12");
        final Topic music;
        final Topic books;
        // Seeding gives Music two followers (bob and jane), Books one (jane) and Travel none. Jane
        // follows only Music and Books, so the list should hold exactly those two rows.
        synchronized (server.getState()) {
            ServerState state = server.getState();
            music = topic(state, "Music");
            books = topic(state, "Books");
            topic(state, "Travel");
            user(state, "bob").topicIds.add(music.id);
            jane.topicIds.add(music.id);
            jane.topicIds.add(books.id);
        }
        startApp();
        // Discover's "Topics I follow" shortcut opens the screen with a plain intent.
        final TopicsIFollowActivity screen = Robolectric.buildActivity(TopicsIFollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicsIFollowActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // The screen is laid out before children are counted, because RecyclerView creates its
        // child rows only during a layout pass; two children means both followed topics are bound.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(screen);
                return list.getChildCount() == 2;
            }
        }));
        // The expected string reads, for Music and then Books: the name, the follower count and
        // the toggle's label.
        assertEquals("[Music, 2 followers, Following, Books, 1 followers, Following]", texts(list).toString());

        // Tapping Music's toggle should unfollow it; the wait reads jane's topicIds under the
        // state lock, so it never sees the server halfway through a call.
        tap((ToggleButton) list.getChildAt(0).findViewById(R.id.follow_toggle));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return !jane.topicIds.contains(music.id);
                }
            }
        }));
        // A row bound again, as when scrolled off and back, shows the topic as it now stands.
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                // notifyDataSetChanged forces every row to bind again. The expected text has Music
                // drop from 2 to 1 followers and its toggle read Follow, while Books stays
                // unchanged.
                list.getAdapter().notifyDataSetChanged();
                layout(screen);
                return texts(list).toString().equals("[Music, 1 followers, Follow, Books, 1 followers, Following]");
            }
        }));
        // A second tap follows Music again. Books must still be followed afterwards, so a toggle
        // may change only its own topic.
        tap((ToggleButton) list.getChildAt(0).findViewById(R.id.follow_toggle));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return jane.topicIds.contains(music.id);
                }
            }
        }));
        synchronized (server.getState()) {
            assertTrue(jane.topicIds.contains(books.id));
        }

        // Clicking the Books row should start TopicActivity. The extra holds the app's own model
        // Topic, not the backend one, hence the fully qualified class name.
        list.getChildAt(1).performClick();
        Intent opened = nextStartedIntent(1000);
        assertEquals(TopicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Books", ((com.peltevio.pointblank.model.Topic) opened.getSerializableExtra(TopicActivity.EXTRA_TOPIC)).getName());
    }

    @Test
    public void topicPageListsItsQuestionsBySortAndFollowsUpvotesSharesAndDeletes() throws Exception {
        final User jane = signIn("jane", "secret12");
        final Topic food;
        final Question pizza;
        final Question snack;
        final Question home;
        // Food gets three questions and Travel one, which must never show on Food's page. Bob
        // follows Food, so the page starts at 1 follower.
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            food = topic(state, "Food");
            Topic travel = topic(state, "Travel");
            bob.topicIds.add(food.id);
            pizza = publicQuestion(state, bob, "Best pizza topping?", 180, new Topic[]{food}, bob, carol);
            snack = publicQuestion(state, carol, "Your late night snack?", 10, new Topic[]{food});
            home = publicQuestion(state, jane, "Which dish reminds you of home?", 30, new Topic[]{food});
            publicQuestion(state, bob, "Where to go in June?", 5, new Topic[]{travel});
        }
        startApp();
        // A topic link (kiwi://topic/<id>) opens the page by the topic's id.
        final TopicActivity page = Robolectric.buildActivity(TopicActivity.class,
                TopicActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), food.id)).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view);
        // Trending first: the new snack question, then the voted pizza one, then the older one.
        assertTrue(waitFor(10000, rows(page, list, "Your late night snack?", "Best pizza topping?",
                "Which dish reminds you of home?")));
        // Header counts: 1 follower (bob) and 3 questions, with the Travel question left out.
        assertEquals("Food", ((TextView) page.findViewById(R.id.topic_text)).getText().toString());
        assertEquals("1 followers", ((TextView) page.findViewById(R.id.followers_text)).getText().toString());
        assertEquals("3 questions", ((TextView) page.findViewById(R.id.question_count_text)).getText().toString());

        ((Spinner) page.findViewById(R.id.question_sort_spinner)).setSelection(1);
        assertTrue(waitFor(10000, rows(page, list, "Best pizza topping?", "Your late night snack?",
                "Which dish reminds you of home?")));

        // Following adds jane: the header should go from 1 to 2 followers, and the server must
        // record Food in her topicIds.
        tap((ToggleButton) page.findViewById(R.id.follow_button));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                return ((TextView) page.findViewById(R.id.followers_text)).getText().toString().equals("2 followers");
            }
        }));
        synchronized (server.getState()) {
            assertTrue(jane.topicIds.contains(food.id));
        }

        // Upvote the snack question (second row).
        list.getChildAt(1).findViewById(R.id.feed_like_container).performClick();
        // The screen is laid out first so the row's views are current. The like count must become
        // visible and start with "1 " after the click.
        assertTrue(waitFor(2000, new Condition() {
            @Override
            public boolean holds() {
                layout(page);
                TextView likes = (TextView) list.getChildAt(1).findViewById(R.id.feed_likes_count);
                return likes.getVisibility() == View.VISIBLE && likes.getText().toString().startsWith("1 ");
            }
        }));
        // Share the pizza question (first row) once the dialog is confirmed.
        list.getChildAt(0).findViewById(R.id.feed_share_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delete jane's own question (third row) from its overflow menu.
        list.getChildAt(2).findViewById(R.id.overflow_btn).performClick();
        // The overflow button shows its menu as a popup whose content view is a ListView of
        // MenuItems; clickItem picks the entry by its title.
        clickItem((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                "Delete");
        // The upvote, the share, the deletion and the toast are all checked in one locked read, so
        // the condition sees them at the same moment.
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return snack.upvoterIds.contains(jane.id) && pizza.sharerIds.contains(jane.id)
                            && server.getState().question(home.id) == null
                            && "Successfully shared".equals(ShadowToast.getTextOfLatestToast());
                }
            }
        }));
        // With jane's question deleted, only two rows remain. Asserting the toast again checks
        // that it is still the latest one shown.
        assertTrue(waitFor(2000, rows(page, list, "Best pizza topping?", "Your late night snack?")));
        assertEquals("Successfully shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askingInTheTopicFilesTheQuestionUnderIt() throws Exception {
        final User jane = signIn("jane", "secret12");
        final Topic food;
        synchronized (server.getState()) {
            food = topic(server.getState(), "Food");
            // A single seeded question lets the first wait below confirm that the page has loaded
            // before the FAB is pressed.
            publicQuestion(server.getState(), user(server.getState(), "bob"), "Best pizza topping?", 60, new Topic[]{food});
        }
        startApp();
        TopicActivity page = Robolectric.buildActivity(TopicActivity.class,
                TopicActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), food.id)).setup().get();
        assertTrue(waitFor(10000, rows(page, (RecyclerView) page.findViewById(R.id.recycle_view), "Best pizza topping?")));

        // The FAB's click is only recorded as a started intent, and the ask screen is built from
        // that same intent so that it carries the topic.
        page.findViewById(R.id.topic_fab).performClick();
        Intent asking = shadowOf(page).getNextStartedActivity();
        assertEquals(AskPublicQuestionActivity.class.getName(), asking.getComponent().getClassName());
        final Activity ask = Robolectric.buildActivity(AskPublicQuestionActivity.class, asking).setup().get();
        ((EditText) ask.findViewById(R.id.ask_question_edit_text)).setText("Which spice do you cook with most?");
        // The topic it was asked in stands first among the question's topics.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return withText(ask.findViewById(R.id.topicFlowContainer), "Food") != null;
            }
        }));
        ask.findViewById(R.id.sendButton).performClick();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return server.getState().questions().size() == 2;
                }
            }
        }));
        // The questions are read back by index: 0 is the seeded pizza question and 1 the one just
        // sent. Its topic ids must be exactly [Food].
        synchronized (server.getState()) {
            Question asked = server.getState().questions().get(1);
            assertEquals("Which spice do you cook with most?", asked.text);
            assertEquals(jane.id, asked.askerId);
            assertEquals(Arrays.asList(food.id), asked.topicIds);
        }
        // A new page for Food must count 2 questions, which checks the count the server now
        // reports rather than the earlier page's state.
        final TopicActivity again = Robolectric.buildActivity(TopicActivity.class,
                TopicActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), food.id)).setup().get();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return ((TextView) again.findViewById(R.id.question_count_text)).getText().toString().equals("2 questions");
            }
        }));
    }

    @Test
    public void topicPickerSearchesAsYouTypeCreatesATopicAndHandsTheChoiceToTheQuestion() throws Exception {
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            // Music, Musicals and Movies exist. Typing "music" should match the first two but not
            // Movies, and creating "Road trips" later raises the total to 4.
            ServerState state = server.getState();
            topic(state, "Music");
            topic(state, "Musicals");
            Topic movies = topic(state, "Movies");
            publicQuestion(state, user(state, "bob"), "Which soundtrack do you know by heart?", 60, new Topic[]{movies});
        }
        startApp();
        // The ask screen as the main screen's ask button opens it.
        final Activity ask = Robolectric.buildActivity(AskPublicQuestionActivity.class,
                AskPublicQuestionActivity.getLaunchIntent(RuntimeEnvironment.getApplication(),
                        new AskQuestionParcelableModel(), AskPublicQuestionActivity.Screen.ASK_COMPOSE_FEED)).setup().get();
        ((EditText) ask.findViewById(R.id.ask_question_edit_text)).setText("Best soundtrack for a road trip?");
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return withText(ask.findViewById(R.id.topicFlowContainer), "+ Add topic") != null;
            }
        }));
        // The chip's click starts TopicSearchActivity. Its intent is kept as picking because the
        // picker's result is delivered back against it further down.
        withText(ask.findViewById(R.id.topicFlowContainer), "+ Add topic").performClick();
        Intent picking = shadowOf(ask).getNextStartedActivity();
        assertEquals(TopicSearchActivity.class.getName(), picking.getComponent().getClassName());

        final TopicSearchActivity picker = Robolectric.buildActivity(TopicSearchActivity.class, picking).setup().get();
        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.search_result);
        // Before anything is typed: the topics the server suggests for the question's text.
        assertTrue(waitFor(10000, shows(picker, list, "Suggested Topics", "Movies")));
        SearchView search = find(picker.getWindow().getDecorView(), SearchView.class);

        // An exact name: no row to create it as typed.
        search.setQuery("music", false);
        assertTrue(waitFor(10000, shows(picker, list, "Search Results", "Music", "Musicals")));
        // No row reads the lowercase text as typed, so no create row is offered when a topic
        // already has that name.
        assertNull(withText(list, "music"));
        row(list, "Music").performClick();
        assertTrue(waitFor(5000, shows(picker, list, "Selected Topics", "Music")));

        // A name no topic has: the row that creates it.
        search.setQuery("Road trips", false);
        // No topic matches "Road trips", so the list shows that text together with a Create Topic
        // row.
        assertTrue(waitFor(10000, shows(picker, list, "Road trips", "Create Topic")));
        row(list, "Road trips").performClick();
        assertTrue(waitFor(5000, shows(picker, list, "Selected Topics", "Music", "Road trips")));

        // Done must finish the picker. receiveResult then passes the picker's result code and
        // intent to the ask screen, as onActivityResult would receive them.
        picker.findViewById(R.id.done_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(ask).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                View chips = ask.findViewById(R.id.topicFlowContainer);
                return withText(chips, "Music") != null && withText(chips, "Road trips") != null;
            }
        }));
        ask.findViewById(R.id.sendButton).performClick();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return server.getState().questions().size() == 2;
                }
            }
        }));
        synchronized (server.getState()) {
            ServerState state = server.getState();
            // The new question is at index 1. Its two topic ids must resolve to Music and the new
            // Road trips, and the server must now hold 4 topics: 3 seeded plus 1 created.
            Question asked = state.questions().get(1);
            assertEquals("Best soundtrack for a road trip?", asked.text);
            List<String> names = new ArrayList<>();
            for (String id : asked.topicIds) {
                names.add(state.topic(id).name);
            }
            assertEquals(2, names.size());
            assertTrue(names.contains("Music") && names.contains("Road trips"));
            assertEquals(4, state.topics().size());
        }
    }

    @Test
    public void aFollowTheServerRefusesFlipsTheToggleBack() throws Exception {
        final User jane = signIn("jane", "secret12");
        final Topic food;
        synchronized (server.getState()) {
            food = topic(server.getState(), "Food");
        }
        startApp();
        final TopicActivity page = Robolectric.buildActivity(TopicActivity.class,
                TopicActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), food.id)).setup().get();
        final ToggleButton follow = (ToggleButton) page.findViewById(R.id.follow_button);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return "Food".equals(((TextView) page.findViewById(R.id.topic_text)).getText().toString());
            }
        }));
        // The topic is gone from the server by the time the user taps.
        synchronized (server.getState()) {
            server.getState().topics().remove(food.id);
        }
        tap(follow);
        // The toggle is already checked right after the tap, before any reply from the server; the
        // wait below expects it to flip back once the follow is refused.
        assertTrue(follow.isChecked());
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                return !follow.isChecked();
            }
        }));
        // The count stays at 0 and jane follows nothing, so the refused follow left no change on
        // either side.
        assertEquals("0 followers", ((TextView) page.findViewById(R.id.followers_text)).getText().toString());
        synchronized (server.getState()) {
            assertTrue(jane.topicIds.isEmpty());
        }
        assertTrue(waitFor(2000, new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast("An internal server error occurred");
            }
        }));
    }

    @Test
    public void topicPickerTakesNoSixthTopic() throws Exception {
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            topic(server.getState(), "Music");
        }
        startApp();
        // The ask screen hands over the question's topics so far: five already.
        HashSet<com.peltevio.pointblank.model.Topic> chosen = new HashSet<>();
        for (String name : new String[]{"Food", "Travel", "Books", "Pets", "Sports"}) {
            chosen.add(new com.peltevio.pointblank.model.Topic(name));
        }
        Intent picking = new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class)
                .putExtra(TopicSearchActivity.EXTRA_TOPICS, chosen)
                .putExtra(TopicSearchActivity.EXTRA_QUESTION, "Any song for a rainy day?");
        final TopicSearchActivity picker = Robolectric.buildActivity(TopicSearchActivity.class, picking).setup().get();
        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.search_result);
        // Typing "mus" must find Music. Choosing it as a sixth topic should show the limit message
        // instead of adding it.
        find(picker.getWindow().getDecorView(), SearchView.class).setQuery("mus", false);
        assertTrue(waitFor(10000, shows(picker, list, "Search Results", "Music")));
        row(list, "Music").performClick();
        assertTrue(waitFor(2000, new Condition() {
            @Override
            public boolean holds() {
                return withText(picker.getWindow().getDecorView(), "You can add up to 5 topics") != null;
            }
        }));

        // Done still returns a result, and its topic set must have stayed at 5.
        picker.findViewById(R.id.done_button).performClick();
        HashSet<?> handed = (HashSet<?>) shadowOf(picker).getResultIntent().getSerializableExtra(TopicSearchActivity.EXTRA_TOPICS);
        assertEquals(5, handed.size());
    }

    @Test
    public void topicsIFollowWithoutATopicShowsItsEmptyText() throws Exception {
        signIn("jane", "secret12");
        // Music exists, but jane follows no topic, so the screen should show its empty view and
        // hide the list.
        synchronized (server.getState()) {
            topic(server.getState(), "Music");
        }
        startApp();
        final TopicsIFollowActivity screen = Robolectric.buildActivity(TopicsIFollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicsIFollowActivity.class)).setup().get();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return screen.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void topicPageLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        signIn("jane", "secret12");
        final Topic food;
        synchronized (server.getState()) {
            food = topic(server.getState(), "Food");
            User bob = user(server.getState(), "bob");
            // Seeds 22 questions, passing i from 1 to 22 as the fourth argument. With 20 per page,
            // the second page holds the last 2.
            for (int i = 1; i <= 22; i++) {
                publicQuestion(server.getState(), bob, "Food question " + i, i, new Topic[]{food});
            }
        }
        startApp();
        final TopicActivity page = Robolectric.buildActivity(TopicActivity.class,
                TopicActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), food.id)).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.swipe_container);
        // A page holds 20; the row after them is the one that loads more. The sort spinner's first
        // selection loads the first page again, and the app empties the list for it: the list is
        // laid out (which shows that row, and asks for the next page) once that load has ended.
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                // Nothing is counted while the refresh spinner runs, so the first load's items are
                // not counted just before the app empties the list to load again.
                if (refresh.isRefreshing()) {
                    return false;
                }
                layout(page);
                // 21 items means 20 questions plus the row that loads more.
                return list.getAdapter().getItemCount() == 21;
            }
        }));
        // Scrolling to position 20, the load-more row, should fetch the second page. 22 then
        // equals all the questions, so no load-more row is expected after the last page.
        list.scrollToPosition(20);
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                layout(page);
                return list.getAdapter().getItemCount() == 22;
            }
        }));
        // Question 22 is bound only once its position has been scrolled to and laid out, so row
        // must find it.
        list.scrollToPosition(21);
        layout(page);
        assertNotNull(row(list, "Food question 22"));
    }

    /** The question texts of the list's rows are these, in this order. */
    private static Condition rows(final Activity activity, final RecyclerView list, final String... questions) {
        // Rows without a questionText view are skipped. The comparison is exact, so an extra,
        // missing or reordered question makes the condition fail.
        return new Condition() {
            @Override
            public boolean holds() {
                layout(activity);
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < list.getChildCount(); i++) {
                    View text = list.getChildAt(i).findViewById(R.id.questionText);
                    if (text != null) {
                        shown.add(((TextView) text).getText().toString());
                    }
                }
                return shown.equals(Arrays.asList(questions));
            }
        };
    }

    /** The (laid out) list shows these texts, among others. */
    private static Condition shows(final Activity activity, final RecyclerView list, final String... texts) {
        // containsAll ignores order, repeats and any other texts on screen, unlike rows, which
        // needs an exact sequence.
        return new Condition() {
            @Override
            public boolean holds() {
                layout(activity);
                return texts(list).containsAll(Arrays.asList(texts));
            }
        };
    }

    /**
     * Finds the entry whose title string equals the given one and clicks it through the ListView,
     * so the app's item listener runs; if no entry matches, the AssertionError names the missing
     * title. Child i stands for item i only while no entry is scrolled off the top.
     */
    private static void clickItem(ListView menu, String title) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
