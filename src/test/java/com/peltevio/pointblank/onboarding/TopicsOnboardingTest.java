/*
 * Seeds the server with topics and signs a new account up. It then follows the main screen through
 * the topics video to the topics list. Each pick there starts a topic card for result. Robolectric
 * does not run started activities, so pick builds the card from its recorded intent, and press
 * hands the card's result back to the list by hand. Followed topics are read from the server state
 * under its lock, which shows that a second press on a topic unfollows it.
 */
package com.peltevio.pointblank.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.onboarding.TopicOnboardingPopupActivity;
import com.peltevio.pointblank.activity.onboarding.TopicsOnboardingActivity;
import com.peltevio.pointblank.activity.onboarding.TopicsOnboardingVideoActivity;
import com.peltevio.pointblank.backend.model.Seed;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.OnboardingHelpers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A new account's first visit to the main screen leads through the topics video to picking
 * topics to follow among those the server holds.
 */
public class TopicsOnboardingTest extends OnboardingHelpers {

    @Test
    public void newAccountPicksTopicsToFollow() throws Exception {
        // The topics have to be on the server before the list loads.
        Seed.topics(server.getState());
        startSignedOut();
        signUp("jane.doe@example.com", "secret12");

        open(MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
        TopicsOnboardingVideoActivity video = openNext(TopicsOnboardingVideoActivity.class);
        video.findViewById(R.id.next_button).performClick();
        TopicsOnboardingActivity topics = openNext(TopicsOnboardingActivity.class);
        // At least six rows means the server's list has arrived, and the picks below use six
        // distinct topics.
        assertTrue(waitFor(10000, () -> rows(topics) > 5));

        // Each pick opens the topic's card; its button follows or unfollows.
        TopicOnboardingPopupActivity music = pick(topics, "Music");
        // The container has four children. One is left out of the count, leaving the three
        // questions expected for Music.
        assertEquals(3, ((ViewGroup) music.findViewById(R.id.question_container)).getChildCount() - 1);
        press(topics, music);
        press(topics, pick(topics, "Food"));
        press(topics, pick(topics, "Travel"));
        // A second press on Food unfollows it, so after Movies and Sports four are followed:
        // Music, Travel, Movies and Sports.
        press(topics, pick(topics, "Food"));
        press(topics, pick(topics, "Movies"));
        press(topics, pick(topics, "Sports"));
        // With four followed, the done button is still gone. A fifth topic is added before done is
        // pressed.
        assertTrue(waitFor(10000, () -> followed().size() == 4
                && topics.findViewById(R.id.done_button).getVisibility() == View.GONE));
        press(topics, pick(topics, "Gaming"));

        assertTrue(waitFor(10000, () -> followed().size() == 5));
        // Food is absent because its two presses cancelled out.
        assertEquals(set("Music", "Travel", "Movies", "Sports", "Gaming"), followed());
        topics.findViewById(R.id.done_button).performClick();
        assertTrue(topics.isFinishing());
        // Done finishes the list and records that the topics onboarding was seen.
        assertTrue(PrefManager.getInstance().getPrefBoolean("HAS_SEEN_TOPICS_ONBOARDING", false));
    }

    /** Taps the topic's row: its card opens. */
    private TopicOnboardingPopupActivity pick(TopicsOnboardingActivity topics, String name) throws Exception {
        RecyclerView list = (RecyclerView) topics.findViewById(R.id.recyclerView);
        // Starts from the top, so each search covers the whole list whatever an earlier pick left
        // scrolled.
        list.scrollToPosition(0);
        View row = null;
        // Scrolls at most once per adapter item, which is enough to bring any row into view. The
        // loop stops as soon as the row is found.
        for (int scrolls = 0; scrolls < rows(topics); scrolls++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.topic_tv);
                if (name.contentEquals(text.getText())) {
                    row = list.getChildAt(i);
                }
            }
            if (row != null) {
                break;
            }
            // Not in view: scrolled down one row.
            list.scrollBy(0, list.getChildAt(0).getHeight());
        }
        // Fails with the topic's name if it never came into view.
        assertNotNull(name + " is not listed", row);
        row.performClick();
        // The row click starts the card for result, and its intent and request code are taken from
        // the shadow.
        ShadowActivity.IntentForResult card = shadowOf(topics).getNextStartedActivityForResult();
        // Takes the same start off the queue that later waits read, so a later wait does not
        // return it.
        nextStartedIntent(0);
        TopicOnboardingPopupActivity popup = open(card.intent);
        // The card must be for the topic that was tapped.
        assertEquals(name, ((TextView) popup.findViewById(R.id.topic_tv)).getText().toString());
        return popup;
    }

    /** Presses the card's follow button; the card closes and hands its choice back. */
    private void press(TopicsOnboardingActivity topics, TopicOnboardingPopupActivity card) {
        View button = card.findViewById(R.id.bottom_follow_button);
        button.setPressed(true);
        button.performClick();
        assertTrue(card.isFinishing());
        // Delivers the card's result code and data to the list as if the card had returned, using
        // the card's launch intent.
        shadowOf(topics).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // Lets the list handle the result before the next pick is made.
        idle();
    }

    /**
     * Counts the adapter's items rather than the laid-out children. It returns 0 until an adapter
     * is set.
     */
    private static int rows(TopicsOnboardingActivity topics) {
        RecyclerView list = (RecyclerView) topics.findViewById(R.id.recyclerView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Names of the topics the server holds as followed by the account signed up in the test, read
     * under the state's lock.
     */
    private Set<String> followed() {
        synchronized (server.getState()) {
            User jane = server.getState().userByEmail("jane.doe@example.com");
            Set<String> names = new HashSet<>();
            for (Topic topic : server.getState().topicsOf(jane)) {
                names.add(topic.name);
            }
            return names;
        }
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
