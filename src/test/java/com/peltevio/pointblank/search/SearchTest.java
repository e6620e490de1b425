/*
 * Tests the search screen. SearchActivity's ViewPager holds four tab fragments: questions,
 * answers, topics and people, at pages 0 to 3. A test types with setQuery without submitting, then
 * calls pauseTyping to idle the main looper for half a second, which makes the tab on screen
 * search. Switching pages is followed by another pause, so the new tab searches the same query.
 * The helpers find a tab's fragment and its RecyclerView, and build Conditions that lay the
 * activity out and then inspect that tab. Server data is seeded under the state's lock after
 * sign-in and before startApp.
 */
package com.peltevio.pointblank.search;

import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.post;
import static com.peltevio.pointblank.testing.MainHelpers.row;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.topic;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.TopicHelpers.publicQuestion;
import static com.peltevio.pointblank.testing.TopicHelpers.startApp;
import static com.peltevio.pointblank.testing.TopicHelpers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ToggleButton;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.v2.activity.SearchActivity;
import com.peltevio.pointblank.v2.fragment.AnswerSearchFragment;
import com.peltevio.pointblank.v2.fragment.PeopleSearchFragment;
import com.peltevio.pointblank.v2.fragment.QuestionSearchFragment;
import com.peltevio.pointblank.v2.fragment.TopicSearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The search screen: its four tabs over what the server holds, and what the results let one do.
 */
public class SearchTest extends AppTest {

    /**
     * Seeds matches and near misses for the query "pizza" and checks each tab for which entries
     * are found, their order and their count.
     */
    @Test
    public void searchFindsQuestionsAnswersTopicsAndPeopleForWhatIsTyped() throws Exception {
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            user(state, "pizzafan");
            // chef's username does not contain the query, so only the full name can match it.
            user(state, "chef").fullname = "Pizza Chef";
            user(state, "pasta");
            Topic food = topic(state, "Food");
            topic(state, "Pizza");
            topic(state, "Pizza Napoletana");
            topic(state, "Pasta");
            Question topping = publicQuestion(state, bob, "Best pizza topping?", 30, new Topic[]{food});
            publicQuestion(state, carol, "Pizza or pasta tonight?", 10, new Topic[0]);
            Question june = publicQuestion(state, bob, "Where to go in June?", 20, new Topic[0]);
            post(state, carol, topping, "Mushrooms", 20);
            post(state, bob, june, "Naples, for the pizza", 5);
            post(state, carol, june, "Oslo", 1);
        }
        startApp();
        // The main screen's search menu item opens it with a plain intent.
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        final ViewPager pager = (ViewPager) search.findViewById(R.id.viewpager);
        // Typing before the questions tab has its view could be missed, so the test waits for the
        // view first.
        assertTrue(waitFor(5000, shown(search, QuestionSearchFragment.class)));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("pizza", false);
        pauseTyping();

        // Trending first: the answered question before the newer one.
        assertTrue(waitFor(10000, lists(search, QuestionSearchFragment.class,
                "Best pizza topping?", "Pizza or pasta tonight?")));
        // June's question is left out even though one of its answers names pizza.
        assertFalse(texts(list(search, QuestionSearchFragment.class)).contains("Where to go in June?"));

        // After a page change the pause lets the newly shown tab search the query that is already
        // typed.
        pager.setCurrentItem(1);
        pauseTyping();
        // The newest answer first.
        assertTrue(waitFor(10000, lists(search, AnswerSearchFragment.class, "Naples, for the pizza", "Mushrooms")));
        // Oslo belongs to the same question as the Naples answer but does not contain the query.
        assertFalse(texts(list(search, AnswerSearchFragment.class)).contains("Oslo"));

        pager.setCurrentItem(2);
        pauseTyping();
        assertTrue(waitFor(10000, lists(search, TopicSearchFragment.class, "Pizza", "Pizza Napoletana")));
        // Food and Pasta do not match. getChildCount counts the rows laid out, which is two here.
        assertEquals(2, list(search, TopicSearchFragment.class).getChildCount());

        pager.setCurrentItem(3);
        pauseTyping();
        // chef appears under the full name and pizzafan under the username with "@". bob, carol
        // and pasta do not appear.
        assertTrue(waitFor(10000, lists(search, PeopleSearchFragment.class, "Pizza Chef", "@pizzafan")));
        assertEquals(2, list(search, PeopleSearchFragment.class).getChildCount());
    }

    /**
     * With the query submitted (true), the search starts without a typing pause. A query that
     * matches nothing should show a toast and the questions tab's empty view.
     */
    @Test
    public void aSearchThatFindsNothingShowsTheNoResultsText() throws Exception {
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            publicQuestion(server.getState(), user(server.getState(), "bob"), "Best pizza topping?", 30, new Topic[0]);
        }
        startApp();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        assertTrue(waitFor(5000, shown(search, QuestionSearchFragment.class)));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("sushi", true);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast("No search results");
            }
        }));
        assertEquals(View.VISIBLE, fragment(search, QuestionSearchFragment.class).getView()
                .findViewById(R.id.empty_srl).getVisibility());
    }

    /**
     * A people search that finds someone, followed by one that finds nobody, should leave no rows
     * from the first search.
     */
    @Test
    public void peopleFoundEarlierAreGoneWhenTheNextSearchFindsNoOne() throws Exception {
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            user(server.getState(), "pizzafan");
        }
        startApp();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        ViewPager pager = (ViewPager) search.findViewById(R.id.viewpager);
        assertTrue(waitFor(5000, shown(search, QuestionSearchFragment.class)));
        pager.setCurrentItem(3);
        // Waits for the people tab's view so that the typed query reaches that tab.
        assertTrue(waitFor(5000, shown(search, PeopleSearchFragment.class)));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("pizza", false);
        pauseTyping();
        assertTrue(waitFor(10000, lists(search, PeopleSearchFragment.class, "@pizzafan")));

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("sushi", false);
        pauseTyping();
        // The empty view is looked up once and then polled until it becomes visible.
        final View empty = fragment(search, PeopleSearchFragment.class).getView().findViewById(R.id.empty_srl);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return empty.getVisibility() == View.VISIBLE;
            }
        }));
        // Laid out again so that the child count reflects the second search and not rows left over
        // from the first.
        layout(search);
        assertEquals(0, list(search, PeopleSearchFragment.class).getChildCount());
    }

    /**
     * Follows the Pizza topic from the topics tab and pizzafan from the people tab. Then a tap on
     * the person's row should start ProfileActivity.
     */
    @Test
    public void fromTheResultsOneFollowsATopicAndAPersonAndOpensTheProfile() throws Exception {
        final User jane = signIn("jane", "secret12");
        final Topic pizza;
        final User fan;
        synchronized (server.getState()) {
            pizza = topic(server.getState(), "Pizza");
            fan = user(server.getState(), "pizzafan");
        }
        startApp();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        ViewPager pager = (ViewPager) search.findViewById(R.id.viewpager);
        assertTrue(waitFor(5000, shown(search, QuestionSearchFragment.class)));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("pizza", false);
        pauseTyping();

        pager.setCurrentItem(2);
        pauseTyping();
        assertTrue(waitFor(10000, lists(search, TopicSearchFragment.class, "Pizza")));
        // The topic's follow control is a ToggleButton, passed to TopicHelpers.tap. The person's
        // follow button below is clicked directly.
        tap((ToggleButton) row(list(search, TopicSearchFragment.class), "Pizza").findViewById(R.id.follow_btn));

        pager.setCurrentItem(3);
        pauseTyping();
        assertTrue(waitFor(10000, lists(search, PeopleSearchFragment.class, "@pizzafan")));
        View person = row(list(search, PeopleSearchFragment.class), "@pizzafan");
        person.findViewById(R.id.follow_btn).performClick();
        // Both follows are written to the server outside the test's thread, so the test polls
        // under the lock until both are recorded.
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return jane.topicIds.contains(pizza.id) && server.getState().isFollowing(jane.id, fan.id);
                }
            }
        }));

        person.performClick();
        Intent profile = nextStartedIntent(1000);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra named for a user id is expected to hold the username.
        assertEquals("pizzafan", profile.getStringExtra(ProfileActivity.EXTRA_USER_ID));
    }

    /** Half a second passes with nothing typed: the tab on screen searches. */
    private static void pauseTyping() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns the first fragment of the given type among the activity's fragments, or null when no
     * such fragment exists yet.
     */
    private static <T extends Fragment> T fragment(SearchActivity search, Class<T> type) {
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Callers use this only after a Condition has found the fragment and its view. Without them
     * the lookup would throw a NullPointerException.
     */
    private static RecyclerView list(SearchActivity search, Class<? extends Fragment> type) {
        return (RecyclerView) fragment(search, type).getView().findViewById(R.id.autocomplete_rv);
    }

    /** The tab's page has its view, so it takes what is typed. */
    private static Condition shown(final SearchActivity search, final Class<? extends Fragment> type) {
        // Lays the activity out before each check so that a page the pager has just created is
        // found.
        return new Condition() {
            @Override
            public boolean holds() {
                layout(search);
                Fragment fragment = fragment(search, type);
                return fragment != null && fragment.getView() != null;
            }
        };
    }

    /** The tab's (laid out) list shows these texts in this order, among others. */
    private static Condition lists(final SearchActivity search, final Class<? extends Fragment> type,
                                   final String... expected) {
        // Returns false until the fragment and its view exist, so it is safe to use right after a
        // page change.
        return new Condition() {
            @Override
            public boolean holds() {
                layout(search);
                Fragment fragment = fragment(search, type);
                if (fragment == null || fragment.getView() == null) {
                    return false;
                }
                List<String> shown = texts(list(search, type));
                // Keeps only the expected texts, in the order they appear on screen. For example,
                // shown [A, X, B] with expected [A, B] reduces to [A, B] and holds. [B, A] fails,
                // and so does a repeated A, because [A, A, B] differs from [A, B].
                shown.retainAll(Arrays.asList(expected));
                return shown.equals(Arrays.asList(expected));
            }
        };
    }
}
