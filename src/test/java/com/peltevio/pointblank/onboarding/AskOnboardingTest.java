/*
 * Signs a new account up, skips the topics step, and asks a first question on the ask screen. It
 * then checks the question in two places: in the fake server's state, and in the feed the app's
 * API service fetches. Server state is read only inside blocks synchronized on the object
 * server.getState() returns, and asked() takes the same lock. The order matters: the announcement
 * flag is set before sign-up, and the main screen is paused and resumed after topics closes,
 * before the ask screen is looked for.
 */
package com.peltevio.pointblank.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.onboarding.OnboardingAskActivity;
import com.peltevio.pointblank.activity.onboarding.TopicsOnboardingActivity;
import com.peltevio.pointblank.activity.onboarding.TopicsOnboardingVideoActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.HomeFeedType;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.testing.OnboardingHelpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Once past the topics, a new account is asked for its first question, which the server
 * keeps and the feed then shows.
 */
public class AskOnboardingTest extends OnboardingHelpers {

    @Test
    public void firstQuestionIsKeptAndShowsInTheFeed() throws Exception {
        synchronized (server.getState()) {
            // Setting the flag before signing up means it is already in place when the account and
            // the main screen are created.
            server.getState().announcements().addProperty("android_show_onboarding_ask", true);
        }
        startSignedOut();
        signUp("jane.doe@example.com", "secret12");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup();

        // The topics step comes first; she skips it without picking any.
        openNext(TopicsOnboardingVideoActivity.class).findViewById(R.id.next_button).performClick();
        TopicsOnboardingActivity topics = openNext(TopicsOnboardingActivity.class);
        ((Toolbar) topics.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        assertTrue(topics.isFinishing());
        // The ask screen is looked for only after the main screen has been paused and resumed,
        // following the topics step closing.
        main.pause().resume();

        OnboardingAskActivity ask = openNext(OnboardingAskActivity.class);
        ((EditText) ask.findViewById(R.id.post_edit_text)).setText("What should I cook tonight?");
        ask.findViewById(R.id.done_button).performClick();
        assertTrue(ask.isFinishing());

        // The question reaches the server some time after the done click, so asked() is retried
        // through waitFor, with a limit of 10000, until it finds the text.
        assertTrue(waitFor(10000, () -> asked() != null));
        synchronized (server.getState()) {
            Question question = asked();
            User jane = server.getState().userByEmail("jane.doe@example.com");
            // The question must belong to the signed-up account and be public.
            assertEquals(jane.id, question.askerId);
            assertEquals(Question.TYPE_PUBLIC, question.type);
        }
        boolean inFeed = false;
        // fetchFeed is given every HomeFeedType, and toBlocking().first() blocks for the
        // observable's first emission; the loop ORs the matches, so any one question element with
        // the same text is enough.
        for (AbsFeedElt element : ReactiveAPIService.getInstance().fetchFeed(HomeFeedType.values())
                .toBlocking().first().getData()) {
            inFeed |= element instanceof QuestionFeedElt
                    && "What should I cook tonight?".equals(((QuestionFeedElt) element).getQuestion().getQuestion());
        }
        assertTrue(inFeed);
    }

    /**
     * Finds the question by its exact text under the state lock and returns null while none
     * matches, which is what the waitFor above keeps retrying on; with two matches, the first in
     * questions() order wins.
     */
    private Question asked() {
        synchronized (server.getState()) {
            for (Question question : server.getState().questions()) {
                if ("What should I cook tonight?".equals(question.text)) {
                    return question;
                }
            }
            return null;
        }
    }
}
