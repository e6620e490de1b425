/*
 * Tests the feedback screen, which is a FragmentContainerActivity built either from the intent the
 * settings screen starts or from the FEEDBACK launch intent. write fills in the email and text,
 * and the send menu item sends them. The tests check the server's feedback list: one entry after a
 * good send, none after a short text or a refused send.
 */
package com.peltevio.pointblank.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.FragmentContainerActivity;
import com.peltevio.pointblank.backend.model.Feedback;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback: sent from the settings screen and kept by the server; the screen's own checks
 * and a refusal by the server.
 */
public class FeedbackTest extends AppTest {

    /**
     * The kept text should start with the email, a colon, the text and " {", followed by a
     * JSON-style part holding jane's user_id.
     */
    @Test
    public void feedbackFromSettingsIsKeptByTheServer() throws Exception {
        User jane = signIn("jane", "secret12");
        FragmentContainerActivity settings = SettingsTest.openSettings();
        settings.findViewById(R.id.sendFeedback).performClick();
        // open waits for the screen that the sendFeedback click started.
        FragmentContainerActivity feedback = open(nextStartedIntent(2000));

        write(feedback, "jane@example.com", "Please add dark mode");
        assertTrue(shadowOf(feedback).getOptionsMenu().findItem(R.id.action_send).isEnabled());
        shadowOf(feedback).clickMenuItem(R.id.action_send);

        // The screen should finish only after the send completes, so the server's list is read
        // after that.
        assertTrue(waitFor(10000, feedback::isFinishing));
        synchronized (server.getState()) {
            assertEquals(1, server.getState().feedback().size());
            Feedback kept = server.getState().feedback().get(0);
            assertEquals(jane.id, kept.userId);
            // The kept text is passed as the failure message so that a mismatch shows what the
            // server holds.
            assertTrue(kept.text, kept.text.startsWith("jane@example.com:Please add dark mode {"));
            assertTrue(kept.text, kept.text.contains("\"user_id\":\"" + jane.id + "\""));
        }
    }

    @Test
    public void emptyOrShortFeedbackSendsNothing() throws Exception {
        signIn("jane", "secret12");
        FragmentContainerActivity feedback = open(feedbackIntent());

        // Without a text the send action stays off.
        write(feedback, "jane@example.com", "");
        assertFalse(shadowOf(feedback).getOptionsMenu().findItem(R.id.action_send).isEnabled());

        // Ten characters or fewer close the screen without sending.
        write(feedback, "jane@example.com", "Nice app!");
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        // The screen finishes at once, without waiting for any request.
        assertTrue(feedback.isFinishing());
        // The condition never holds, so a full second passes before the server is checked. Any
        // stray send would have that second to arrive.
        waitFor(1000, () -> false);
        synchronized (server.getState()) {
            assertTrue(server.getState().feedback().isEmpty());
        }
    }

    @Test
    public void refusedFeedbackShowsTheProblemAndStays() throws Exception {
        // No session: the server refuses it.
        FragmentContainerActivity feedback = open(feedbackIntent());
        write(feedback, "jane@example.com", "Please add dark mode");
        shadowOf(feedback).clickMenuItem(R.id.action_send);

        String problem = feedback.getString(R.string.there_was_a_problem_sending_feedback_please_try_again_later);
        assertTrue(waitFor(10000, () -> ShadowToast.showedToast(problem)));
        // After the refusal the screen stays open so the text can be sent again.
        assertFalse(feedback.isFinishing());
        synchronized (server.getState()) {
            assertTrue(server.getState().feedback().isEmpty());
        }
    }

    /**
     * Lets tests open the feedback screen without going through settings.
     */
    private static Intent feedbackIntent() {
        return FragmentContainerActivity.getLaunchIntent(RuntimeEnvironment.getApplication(),
                FragmentContainerActivity.FragmentType.FEEDBACK);
    }

    private FragmentContainerActivity open(Intent intent) throws Exception {
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // The condition never holds, so 200 milliseconds pass after setup() before the test writes
        // into the screen.
        waitFor(200, () -> false);
        return screen;
    }

    /**
     * Sets both fields each time, so a later call overwrites what an earlier one wrote.
     */
    private static void write(FragmentContainerActivity screen, String email, String text) {
        ((EditText) screen.findViewById(R.id.email_editText)).setText(email);
        ((EditText) screen.findViewById(R.id.feedback_editText)).setText(text);
    }
}
