/*
 * Tests the home feed tab of the main screen. It covers the order and mix of items, loading older
 * items by scrolling, pull-to-refresh with recommended people or topics, and the empty state. Each
 * test seeds users, follows, posts, questions and announcements in the server state under its
 * lock, starts MainActivity through MainHelpers.startMain, and polls the FeedAdapter's data until
 * the expected load has arrived. describe turns the adapter's elements into short strings, so a
 * whole feed can be compared as one list.
 */
package com.peltevio.pointblank.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltevio.pointblank.LauncherActivity;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.adapter.FeedAdapter;
import com.peltevio.pointblank.backend.model.FeedAnnouncement;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.AnnouncementFeedElt;
import com.peltevio.pointblank.model.feed.PostCarouselFeedElt;
import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.MainHelpers;
import com.peltevio.pointblank.view.RecTopicCarouselView;
import com.peltevio.pointblank.view.RecUsersCarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFeedTest extends AppTest {

    /**
     * The home tab lists, newest first, what the people and topics the user follows posted,
     * shared and asked, with the service's announcement and a carousel of popular answers, and
     * tells the server both were seen.
     */
    @Test
    public void feedListsWhatTheUserFollowsNewestFirst() throws Exception {
        // The signed-in user follows bob and carol and the Music topic. dave and eve are not
        // followed.
        final User jane = signIn("jane", "secret12");
        final FeedAnnouncement announcement;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = MainHelpers.user(state, "bob", "bob");
            User carol = MainHelpers.user(state, "carol", "carol");
            User dave = MainHelpers.user(state, "dave", "dave");
            Topic music = MainHelpers.topic(state, "Music");
            state.followingIds(jane.id).add(bob.id);
            state.followingIds(jane.id).add(carol.id);
            jane.topicIds.add(music.id);
            // In the expected list below, items from the same source come in ascending order of
            // this last argument. For example, carol's 20 then 30, and 40, 45, 50 within the Music
            // topic.
            Question album = MainHelpers.question(state, dave, null, "Best album of the year?", 50);
            album.topicIds.add(music.id);
            MainHelpers.post(state, bob, album, "Abbey Road", 40);
            MainHelpers.post(state, MainHelpers.user(state, "eve", "eve"), album, "Thriller", 45);
            MainHelpers.post(state, carol, null, "Back from holidays", 30);
            MainHelpers.question(state, carol, null, "Anyone up for tennis?", 20);
            // Old news is bob's and Favourite city? is dave's, but carol shared both. They open
            // the expected list as shared items, 100 before 120.
            MainHelpers.post(state, bob, null, "Old news", 120).sharerIds.add(carol.id);
            MainHelpers.question(state, dave, null, "Favourite city?", 100).sharerIds.add(carol.id);
            Question pets = MainHelpers.question(state, carol, null, "Cats or dogs?", 90);
            // The answer "Cats, always" does not appear in the expected list, which ends with the
            // question it answers.
            MainHelpers.post(state, dave, pets, "Cats, always", 80).likerIds.add(bob.id);
            // dave is not followed and this post has no question, topic or share, so it must be
            // absent from the feed.
            MainHelpers.post(state, dave, null, "Not followed", 5);
            // The announcement is dated a minute in the past. In the feed it appears as the
            // "announcement" entry, with its text, link and photo.
            announcement = new FeedAnnouncement(state.newId(), System.currentTimeMillis() - 60 * 1000L);
            announcement.text = "Welcome to the new feed";
            announcement.link = "kiwi://top";
            announcement.photo = new Media(Media.PHOTO, "http://media.example/a.jpg", null);
            announcement.photo.width = 640;
            state.feedAnnouncements().add(announcement);
        }
        nextStartedActivity(0);

        MainActivity main = MainHelpers.startMain();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.feedRecyclerView);
        final FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        // The feed loads asynchronously after startMain, so the first page is awaited before its
        // contents are compared.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return !adapter.getData().isEmpty();
            }
        }));
        // Each of the types the app asks for: shared questions and posts, an announcement, public
        // questions and posts of the people followed, and questions and answers in the topic.
        assertEquals("[Favourite city?, Old news, announcement, carousel, Anyone up for tennis?,"
                + " Back from holidays, Abbey Road, Thriller, Best album of the year?, Cats or dogs?]",
                describe(adapter.getData()).toString());
        // Seeing is reported to the server only after the items are shown, so this polls for four
        // things: the announcement id recorded as seen, exactly one carousel recorded as seen, and
        // both texts on screen.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return jane.seenAnnouncementIds.contains(announcement.id) && jane.seenCarouselIds.size() == 1
                            && MainHelpers.texts(feed).contains("Welcome to the new feed")
                            && MainHelpers.texts(feed).contains("Popular answers");
                }
            }
        }));
    }

    /**
     * Scrolling to the end of the feed loads the older page the server's cursor names, after the
     * first one, with nothing twice and nothing left out, though the announcement on the first
     * page has left the feed once seen.
     */
    @Test
    public void scrollingToTheEndLoadsTheOlderPage() throws Exception {
        final User jane = signIn("jane", "secret12");
        final List<String> expected = new ArrayList<>();
        final FeedAnnouncement announcement;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = MainHelpers.user(state, "bob", "bob");
            state.followingIds(jane.id).add(bob.id);
            // With no photo or link, this announcement still takes the first place in the expected
            // list.
            announcement = new FeedAnnouncement(state.newId(), System.currentTimeMillis());
            announcement.text = "Welcome to the new feed";
            state.feedAnnouncements().add(announcement);
            expected.add("announcement");
            // 25 posts by bob, with last arguments 1 to 25, are expected in that order after the
            // announcement, for 26 elements in all.
            for (int i = 1; i <= 25; i++) {
                MainHelpers.post(state, bob, null, "Status " + i, i);
                expected.add("Status " + i);
            }
        }
        nextStartedActivity(0);

        MainActivity main = MainHelpers.startMain();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.feedRecyclerView);
        final FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return !adapter.getData().isEmpty();
            }
        }));
        // The first page holds fewer than the 26 expected elements, so the rest must come from a
        // later load.
        assertTrue(adapter.getData().size() < expected.size());
        // The seen mark is awaited first, so the older page is fetched only after the server has
        // recorded the announcement as seen.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return jane.seenAnnouncementIds.contains(announcement.id);
                }
            }
        }));

        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // Scrolling to the last item on every poll keeps asking for more until all 26 are
                // loaded. A page that arrives in between moves the end further along.
                feed.scrollToPosition(adapter.getItemCount() - 1);
                return adapter.getData().size() == expected.size();
            }
        }));
        // Comparing the whole list catches duplicates and gaps at the page boundary, as well as
        // any change of order.
        assertEquals(expected, describe(adapter.getData()));
    }

    /**
     * Pulling the feed down to refresh brings the people the server recommends to the top of the
     * feed, and the posts that came in meanwhile.
     */
    @Test
    public void pullToRefreshShowsRecommendedPeopleAndNewPosts() throws Exception {
        final User jane = signIn("jane", "secret12");
        final User bob;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            bob = MainHelpers.user(state, "bob", "bob");
            MainHelpers.user(state, "dave", "dave");
            state.followingIds(jane.id).add(bob.id);
            // One post at the start, so the first load holds exactly 1 element. dave is not
            // followed and is the user the refresh is expected to recommend.
            MainHelpers.post(state, bob, null, "First", 10);
        }
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.feedRecyclerView);
        final FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return adapter.getData().size() == 1;
            }
        }));
        synchronized (server.getState()) {
            // Posted after the first load, with a smaller last argument than First, so after the
            // refresh it comes first.
            MainHelpers.post(server.getState(), bob, null, "Second", 0);
        }

        MainHelpers.pullDown(main.findViewById(R.id.swipeRefreshLayout));
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // The adapter's data holds only the 2 posts, while row 0 on screen is the
                // RecUsersCarouselView showing dave.
                return adapter.getData().size() == 2 && MainHelpers.row(feed, 0) instanceof RecUsersCarouselView
                        && MainHelpers.texts(MainHelpers.row(feed, 0)).contains("dave");
            }
        }));
        assertEquals(Arrays.asList("Second", "First"), describe(adapter.getData()));
    }

    /**
     * With the server's experiment for topics above the feed on, the refreshed feed recommends
     * the topics the user doesn't follow instead of people.
     */
    @Test
    public void topicsExperimentRecommendsTopicsAboveTheFeed() throws Exception {
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_show_recommended_topics_above_feed", true);
        }
        // The app takes the server's flags into use on a start before the user signs in.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits up to 15 seconds for the start the splash screen makes, before the user signs in.
        nextStartedActivity(15000);
        final User jane = signIn("jane", "secret12");
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = MainHelpers.user(state, "bob", "bob");
            state.followingIds(jane.id).add(bob.id);
            MainHelpers.post(state, bob, null, "First", 10);
            // The user follows Music and not Travel, so the refreshed carousel must show Travel
            // and leave Music out.
            jane.topicIds.add(MainHelpers.topic(state, "Music").id);
            MainHelpers.topic(state, "Travel");
        }
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.feedRecyclerView);
        final FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // Before the refresh, the feed holds only bob's one post.
                return adapter.getData().size() == 1;
            }
        }));
        MainHelpers.pullDown(main.findViewById(R.id.swipeRefreshLayout));
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // Row 0 must now be a RecTopicCarouselView instead of the people carousel the
                // previous test expects.
                return MainHelpers.row(feed, 0) instanceof RecTopicCarouselView
                        && MainHelpers.texts(MainHelpers.row(feed, 0)).contains("Travel");
            }
        }));
        assertFalse(MainHelpers.texts(MainHelpers.row(feed, 0)).contains("Music"));
    }

    /**
     * A user who follows nobody gets the empty feed, whose explore button opens the Discover tab.
     */
    @Test
    public void emptyFeedOffersExplore() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // The empty layout is polled for because the empty state shows only after the
                // first load comes back with nothing.
                return main.findViewById(R.id.emptySwipeRefreshLayout).getVisibility() == View.VISIBLE;
            }
        }));
        // The feed's own refresh layout is hidden while the empty one shows.
        assertEquals(View.GONE, main.findViewById(R.id.swipeRefreshLayout).getVisibility());

        main.findViewById(R.id.explore_button).performClick();
        assertTrue(MainHelpers.await(main, 5000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // Tab 1 is the one DiscoverTest selects to open Discover.
                return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem() == 1;
            }
        }));
    }

    /**
     * Posts yield their answer text and questions their question text. Carousels and announcements
     * become fixed markers. Any other element falls back to String.valueOf, so an unexpected type
     * shows up in the compared list instead of being dropped.
     */
    private static List<String> describe(List<AbsFeedElt> elements) {
        List<String> list = new ArrayList<>();
        for (AbsFeedElt element : elements) {
            if (element instanceof PostFeedElt) {
                list.add(((PostFeedElt) element).getPost().getAnswer());
            } else if (element instanceof QuestionFeedElt) {
                list.add(((QuestionFeedElt) element).getQuestion().getQuestion());
            } else if (element instanceof PostCarouselFeedElt) {
                list.add("carousel");
            } else if (element instanceof AnnouncementFeedElt) {
                list.add("announcement");
            } else {
                list.add(String.valueOf(element));
            }
        }
        return list;
    }
}
