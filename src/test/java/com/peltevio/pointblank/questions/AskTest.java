/*
 * Drives the asking screens under Robolectric against the test server. Tests seed the server's
 * state under its lock where they need to, sign jane in, and build an ask or compose activity from
 * the intent the app would start. Each then fills the screen, presses send, and polls until a
 * toast, a shown text or the server's state shows the result. The public ask screen is built
 * directly by openAsk, while asking a user and posting a status both start from the ask button on
 * a profile, found through profileAskButton. Pickers are answered by taking the intent the screen
 * started and feeding back a result, so no real picker runs.
 */
package com.peltevio.pointblank.questions;

import static com.peltevio.pointblank.testing.MainHelpers.firstStart;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.question;
import static com.peltevio.pointblank.testing.MainHelpers.topic;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.MainHelpers.withText;
import static com.peltevio.pointblank.testing.QuestionHelpers.click;
import static com.peltevio.pointblank.testing.QuestionHelpers.deviceAt;
import static com.peltevio.pointblank.testing.QuestionHelpers.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.CreatePostActivity;
import com.peltevio.pointblank.activity.SingleAskActivity;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.ProfileHelpers;
import com.peltevio.pointblank.testing.QuestionHelpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asking: a public question from the ask screen, a question to one user, a status
 * update, and the checks they rest on.
 */
@Config(shadows = QuestionHelpers.DeviceWithPlayServices.class)
public class AskTest extends AppTest {

    @Test
    public void asksPublicQuestionWithPhotoTopicsAndLocation() throws Exception {
        // Pasta exists as a topic so the typed text can pick it up. ann's earlier noodle question
        // carries Italian food, the topic the screen should then suggest.
        ServerState state = server.getState();
        synchronized (state) {
            User ann = user(state, "ann");
            topic(state, "Pasta");
            Question earlier = question(state, ann, null, "Which sauce goes with fresh noodles?", 60);
            earlier.topicIds.add(topic(state, "Italian food").id);
        }
        firstStart();
        // The location is set after sign-in and before the screen opens, and the stored question
        // must later carry these same coordinates.
        User jane = signIn("jane", "secret12");
        deviceAt(48.85, 2.35);

        Activity ask = openAsk();
        EditText text = (EditText) ask.findViewById(R.id.ask_question_edit_text);
        View send = ask.findViewById(R.id.sendButton);
        // With no text yet, the send button starts disabled.
        assertFalse(send.isEnabled());
        text.setText("How long do fresh noodles for pasta cook?");
        // The topic the text names is added, the one of a question like it is suggested.
        final View topics = ask.findViewById(R.id.topicFlowContainer);
        final View suggested = ask.findViewById(R.id.suggested_topic_layout);
        // Both topics come from the app's own work after the text changes, so the test polls
        // rather than checking once. It passes only when Pasta sits among the added topics and
        // Italian food among the suggestions.
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                return withText(topics, "Pasta") != null && withText(suggested, "Italian food") != null;
            }
        }));
        // The click goes to the parent of the suggestion's text view, the row that takes the
        // press, so that Italian food ends up among the question's topics too, as the two-topic
        // check below requires.
        click((View) withText(suggested, "Italian food").getParent());

        click(ask.findViewById(R.id.mediaButton));
        // The media button starts a picker; the test takes that started intent and answers it with
        // RESULT_OK and a photo URI, as if the user had chosen noodles.jpg.
        Intent picker = shadowOf(ask).getNextStartedActivity();
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo("noodles.jpg")));
        
        click(send);

        // The submitted toast is the sign that sending is done; only after it is the screen
        // checked to be finishing and the server read.
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.question_submitted));
            }
        }));
        assertTrue(ask.isFinishing());
        synchronized (state) {
            // The new question is the last one stored, after ann's seeded one.
            Question asked = state.questions().get(state.questions().size() - 1);
            assertEquals("How long do fresh noodles for pasta cook?", asked.text);
            assertEquals(jane.id, asked.askerId);
            assertEquals(Question.TYPE_PUBLIC, asked.type);
            assertFalse(asked.anonymous);
            List<String> topicNames = new ArrayList<>();
            for (String id : asked.topicIds) {
                topicNames.add(state.topic(id).name);
            }
            // Exactly two topics are expected: Pasta from the text and Italian food from the
            // suggestion, with no duplicate of either.
            assertEquals(2, topicNames.size());
            assertTrue(topicNames.contains("Pasta") && topicNames.contains("Italian food"));
            assertEquals(1, asked.medias.size());
            assertEquals(Media.PHOTO, asked.medias.get(0).type);
            // The coordinates must match the values given to deviceAt within 1e-6.
            assertEquals(48.85, asked.latitude, 1e-6);
            assertEquals(2.35, asked.longitude, 1e-6);
        }
    }

    @Test
    public void asksPublicQuestionWithGif() throws Exception {
        synchronized (server.getState()) {
            // The gif attachments flag is put in the server's announcements before the app starts
            // and signs in.
            server.getState().announcements().addProperty("android_question_gif_attachments_enabled", true);
        }
        firstStart();
        signIn("jane", "secret12");

        Activity ask = openAsk();
        ((EditText) ask.findViewById(R.id.ask_question_edit_text)).setText("Is this cat working harder than me?");
        click(ask.findViewById(R.id.gifButton));
        Intent gifs = shadowOf(ask).getNextStartedActivity();
        // The gif lives on the test server, so the stored media URL can be compared with this
        // exact string.
        String gifUrl = server.getBaseUrl() + "/riffsy/media/g02.gif";
        // The result carries the GIF_SEARCH media source as an extra alongside the URI.
        shadowOf(ask).receiveResult(gifs, Activity.RESULT_OK, new Intent().setData(Uri.parse(gifUrl))
                .putExtra("MEDIA_SOURCE_URI", AskQuestionParcelableModel.MediaSource.GIF_SEARCH));
        click(ask.findViewById(R.id.sendButton));

        final ServerState state = server.getState();
        // No toast is awaited here; the test polls until the server holds any question, and since
        // none was seeded, the first one is jane's.
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return !state.questions().isEmpty();
                }
            }
        }));
        synchronized (state) {
            Question asked = state.questions().get(0);
            assertEquals("Is this cat working harder than me?", asked.text);
            assertEquals(1, asked.medias.size());
            assertEquals(Media.GIF, asked.medias.get(0).type);
            assertEquals(gifUrl, asked.medias.get(0).url);
        }
    }

    @Test
    public void askScreenSendsNoEmptyOrTooLongQuestion() throws Exception {
        firstStart();
        signIn("jane", "secret12");

        Activity ask = openAsk();
        EditText text = (EditText) ask.findViewById(R.id.ask_question_edit_text);
        View send = ask.findViewById(R.id.sendButton);
        // Whitespace alone counts as empty, so send stays disabled.
        text.setText("   ");
        assertFalse(send.isEnabled());

        // Builds text past 255 characters. 'Why' is 3 long and each ' oh why' adds 7, so the loop
        // stops at 3 + 37 × 7 = 262 once 255 is passed, and the question mark makes 263.
        StringBuilder tooLong = new StringBuilder("Why");
        while (tooLong.length() <= 255) {
            tooLong.append(" oh why");
        }
        text.setText(tooLong.append("?").toString());
        // Length is not checked when enabling send: the too-long text still enables it, and the
        // check happens on the press.
        assertTrue(send.isEnabled());
        click(send);
        final View screen = ask.getWindow().getDecorView();
        final String message = ask.getString(R.string.your_question_is_too_long);
        // The too-long message must appear somewhere in the window, and nothing may reach the
        // server.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return withText(screen, message) != null;
            }
        }));
        synchronized (server.getState()) {
            assertTrue(server.getState().questions().isEmpty());
        }
    }

    @Test
    public void asksUserFromTheirProfile() throws Exception {
        User bob;
        synchronized (server.getState()) {
            bob = user(server.getState(), "bob");
        }
        User jane = signIn("jane", "secret12");
        deviceAt(40.71, -74.0);

        // Asking a user starts from bob's profile, and the screen names whom it asks.
        Activity ask = askFromProfile("bob");
        assertEquals("bob", ((TextView) ask.findViewById(R.id.username_textView)).getText().toString());
        ((EditText) ask.findViewById(R.id.askBox_editText)).setText("Which trail should I hike first?");
        // Ticking the checkbox makes the question anonymous, as the check of asked.anonymous below
        // shows.
        click(ask.findViewById(R.id.askBox_checkBox));
        click(ask.findViewById(R.id.ask_button));
        // The screen finishes right on the press, before the submitted toast appears.
        assertTrue(ask.isFinishing());

        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.question_submitted));
            }
        }));
        synchronized (server.getState()) {
            // It waits in bob's questions, from jane, anonymous to everyone but her.
            List<Question> inbox = server.getState().pendingQuestionsFor(bob.id);
            assertEquals(1, inbox.size());
            Question asked = inbox.get(0);
            assertEquals("Which trail should I hike first?", asked.text);
            assertEquals(jane.id, asked.askerId);
            assertTrue(asked.anonymous);
            assertEquals(40.71, asked.latitude, 1e-6);
        }
    }

    @Test
    public void askUserScreenSendsNoEmptyOrTooLongQuestion() throws Exception {
        synchronized (server.getState()) {
            user(server.getState(), "bob");
        }
        signIn("jane", "secret12");

        Activity ask = askFromProfile("bob");
        EditText text = (EditText) ask.findViewById(R.id.askBox_editText);
        // Unlike the public ask screen, this one takes the press on blank text and answers with a
        // message, so the button's state is not checked.
        text.setText("  ");
        click(ask.findViewById(R.id.ask_button));
        assertTrue(shows(ask, ask.getString(R.string.please_provide_a_question)));

        // The same loop gives 262 characters; no question mark is added this time.
        StringBuilder tooLong = new StringBuilder("Why");
        while (tooLong.length() <= 255) {
            tooLong.append(" oh why");
        }
        text.setText(tooLong.toString());
        click(ask.findViewById(R.id.ask_button));
        assertTrue(shows(ask, ask.getString(R.string.your_question_is_too_long)));
        // Neither rejected press closes the screen or sends a question.
        assertFalse(ask.isFinishing());
        synchronized (server.getState()) {
            assertTrue(server.getState().questions().isEmpty());
        }
    }

    @Test
    public void userWhoTakesNoAnonymousQuestionsRefusesOne() throws Exception {
        User bob;
        synchronized (server.getState()) {
            bob = user(server.getState(), "bob");
            // bob's setting refuses anonymous questions, so the anonymous ask below is turned away
            // with a toast naming him, and his pending questions stay empty.
            bob.settings.put(User.SETTING_ALLOW_ANONYMOUS, false);
        }
        signIn("jane", "secret12");

        Activity ask = askFromProfile("bob");
        ((EditText) ask.findViewById(R.id.askBox_editText)).setText("Who are you really?");
        click(ask.findViewById(R.id.askBox_checkBox));
        click(ask.findViewById(R.id.ask_button));
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast("bob doesn't take anonymous questions");
            }
        }));
        synchronized (server.getState()) {
            assertTrue(server.getState().pendingQuestionsFor(bob.id).isEmpty());
        }
    }

    /** The ask screen as the ask button on someone's profile opens it. */
    private Activity askFromProfile(String username) throws Exception {
        Intent asking = profileAskButton(username);
        // From someone else's profile the ask button must open SingleAskActivity; the activity is
        // then built from that same intent.
        assertEquals(SingleAskActivity.class.getName(), asking.getComponent().getClassName());
        return Robolectric.buildActivity(SingleAskActivity.class, asking).setup().get();
    }

    /** What the ask button on a profile (someone's or the user's own) opens. */
    private Intent profileAskButton(String username) throws Exception {
        // The profile is waited on until its list holds the ask button and more than one item, so
        // the button can be found and pressed.
        Activity profile = ProfileHelpers.openProfile(username,
                list -> list.findViewById(R.id.ask_btn) != null && list.getAdapter().getItemCount() > 1);
        click(profile.findViewById(R.id.profile_rv).findViewById(R.id.ask_btn));
        // Returns the intent the press started without launching it; callers check its target and
        // build the activity themselves.
        return shadowOf(profile).getNextStartedActivity();
    }

    /** The screen shows the text (a snackbar's, say) once the main looper has run. */
    private boolean shows(Activity activity, final String text) throws Exception {
        // Searches from the window's decor view, so any text in the window counts, wherever it is
        // placed.
        final View screen = activity.getWindow().getDecorView();
        return waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                return withText(screen, text) != null;
            }
        });
    }

    @Test
    public void postsStatusUpdateWithPhotoFromOwnProfile() throws Exception {
        User jane = signIn("jane", "secret12");

        Intent composing = profileAskButton("jane");
        // On the user's own profile the same button opens CreatePostActivity instead, for a status
        // update.
        assertEquals(CreatePostActivity.class.getName(), composing.getComponent().getClassName());
        Activity compose = Robolectric.buildActivity(CreatePostActivity.class, composing).setup().get();
        final View post = compose.findViewById(R.id.post_btn);
        ((EditText) compose.findViewById(R.id.answer_et)).setText("Back from the mountains!");
        // The post button turns enabled only some time after the text is set, so it is polled.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return post.isEnabled();
            }
        }));
        click(compose.findViewById(R.id.media_btn));
        Intent picker = shadowOf(compose).getNextStartedActivity();
        shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo("summit.jpg")));
        click(post);
        // With media the screen closes at once and the upload goes on.
        assertTrue(compose.isFinishing());

        // The upload continues after the screen closes, so the test polls until the server holds a
        // post by jane.
        final ServerState state = server.getState();
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return !state.postsBy(jane.id).isEmpty();
                }
            }
        }));
        synchronized (state) {
            // The first post by jane must be a status carrying the text and a photo.
            com.peltevio.pointblank.backend.model.Post status = state.postsBy(jane.id).get(0);
            assertTrue(status.isStatus());
            assertEquals("Back from the mountains!", status.text);
            assertEquals(Media.PHOTO, status.media.type);
        }
    }

    @Test
    public void twitterCrossPostingStopsAtTwitterSignIn() throws Exception {
        final User jane = signIn("jane", "secret12");

        final Activity compose = Robolectric.buildActivity(CreatePostActivity.class, profileAskButton("jane")).setup().get();
        final ToggleButton twitter = (ToggleButton) compose.findViewById(R.id.twitter_toggle);
        // Turning the toggle on stores POST_TO_TWITTER as true at once.
        twitter.performClick();
        assertTrue(twitter.isChecked());
        // Each preference read uses the default opposite to the expected value, so a missing key
        // fails the check instead of passing it.
        assertTrue(PrefManager.getInstance().getPrefBoolean("POST_TO_TWITTER", false));
        // Twitter's sign-in can't be had here: it fails, and the toggle turns off again.
        assertTrue(waitFor(30000, new Condition() {
            @Override
            public boolean holds() {
                return !twitter.isChecked();
            }
        }));
        assertFalse(PrefManager.getInstance().getPrefBoolean("POST_TO_TWITTER", true));

        ((EditText) compose.findViewById(R.id.answer_et)).setText("Just here, not on Twitter");
        // The post still goes through, to the server only.
        click(compose.findViewById(R.id.post_btn));
        final ServerState state = server.getState();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    // The screen closes when the app's handler of the server's answer runs.
                    return !state.postsBy(jane.id).isEmpty() && compose.isFinishing();
                }
            }
        }));
    }

    /** The ask screen as the main screen's ask button opens it. */
    private static Activity openAsk() {
        // Built from an empty AskQuestionParcelableModel and the ASK_COMPOSE_FEED screen.
        return Robolectric.buildActivity(AskPublicQuestionActivity.class,
                AskPublicQuestionActivity.getLaunchIntent(RuntimeEnvironment.getApplication(),
                        new AskQuestionParcelableModel(), AskPublicQuestionActivity.Screen.ASK_COMPOSE_FEED))
                .setup().get();
    }
}
