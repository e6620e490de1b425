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
import static com.peltevio.pointblank.testing.QuestionHelpers.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.SingleFeedActivity;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.util.LinkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * A question with its answers and a post with its comments, answering and replying.
 */
public class AnswersTest extends AppTest {

    @Test
    public void questionShowsItsAnswersSorted() throws Exception {
        // The state object is both the data and the lock, so it is taken once and reused.
        ServerState state = server.getState();
        synchronized (state) {
            // Turns on an announced feature flag on the server before the app first starts and
            // reads it.
            state.announcements().addProperty("android_global_questions_enabled", true);
            User ann = user(state, "ann");
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            Question pizza = question(state, ann, null, "What is the best pizza topping?", 60);
            // Likes make the "best" order Olives (2 likes), then Mushrooms (1), then Pineapple
            // (0).
            post(state, bob, pizza, null, "Mushrooms", 30).likerIds.add(ann.id);
            // The last argument orders the "recent" sort: Pineapple 10, Olives 20 and Mushrooms 30
            // give Pineapple first.
            post(state, carol, pizza, null, "Pineapple", 10);
            Post olives = post(state, ann, pizza, null, "Olives", 20);
            olives.likerIds.add(bob.id);
            olives.likerIds.add(carol.id);
        }
        firstStart();
        signIn("jane", "secret12");

        // Discover's "New" questions, and the question tapped there.
        final Activity feed = Robolectric.buildActivity(SingleFeedActivity.class,
                SingleFeedActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), FeedType.RECENT_QUESTIONS)).setup().get();
        final RecyclerView questions = (RecyclerView) feed.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(feed);
                return row(questions, "What is the best pizza topping?") != null;
            }
        }));
        // Tapping the row starts the answers screen, and the next line takes that intent.
        click(row(questions, "What is the best pizza topping?"));
        Intent opened = shadowOf(feed).getNextStartedActivity();
        final Activity answers = Robolectric.buildActivity(AnswersListActivity.class, opened).setup().get();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);
        // The best first: the most liked.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(answers);
                return texts(list).contains("Pineapple");
            }
        }));
        List<String> shown = texts(list);
        assertTrue(shown.contains("What is the best pizza topping?"));
        assertTrue(shown.indexOf("Olives") < shown.indexOf("Mushrooms"));
        assertTrue(shown.indexOf("Mushrooms") < shown.indexOf("Pineapple"));

        // The sort label opens a menu, and menuItem picks the entry with the "recent" string.
        click(list.findViewById(R.id.sort_tv));
        menuItem(answers.getString(R.string.recent));
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(answers);
                List<String> shown = texts(list);
                // The recent order is checked inside the poll because the list reloads after the
                // sort changes.
                return shown.contains("Mushrooms") && shown.indexOf("Pineapple") < shown.indexOf("Olives")
                        && shown.indexOf("Olives") < shown.indexOf("Mushrooms");
            }
        }));
    }

    @Test
    public void postShowsItsComments() throws Exception {
        ServerState state = server.getState();
        final Post status;
        synchronized (state) {
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            // With no question and no parent, this is a plain status post.
            status = post(state, bob, null, null, "Finished my first marathon", 60);
            // The comments have the status as parent and are created with 30 and 20.
            post(state, carol, null, status, "Congratulations!", 30);
            post(state, bob, null, status, "Thanks, it was tough", 20);
        }
        signIn("jane", "secret12");

        // A post's link (as in a notification) opens it with its comments.
        final Activity comments = open("kiwi://profile/" + status.userId + "/posts/" + status.id);
        // The link is built from the post's owner and id, in the same form a notification carries.
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(comments);
                return texts(list).contains("Thanks, it was tough");
            }
        }));
        List<String> shown = texts(list);
        // Comments are expected oldest first (30 before 20), the opposite of the recent sort for
        // answers.
        assertTrue(shown.indexOf("Finished my first marathon") < shown.indexOf("Congratulations!"));
        assertTrue(shown.indexOf("Congratulations!") < shown.indexOf("Thanks, it was tough"));
    }

    @Test
    public void answerShowsAtOnceThenAsSent() throws Exception {
        final ServerState state = server.getState();
        final Question pizza;
        synchronized (state) {
            pizza = question(state, user(state, "ann"), null, "What is the best pizza topping?", 60);
        }
        final User jane = signIn("jane", "secret12");

        // The public_question_id link opens the answers screen of a public question.
        final Activity answers = open("kiwi://search/public_question_id/" + pizza.id);
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);
        final View send = answers.findViewById(R.id.send_button);
        ((EditText) answers.findViewById(R.id.post_edit_text)).setText("Basil, lots of it");
        // Send becomes enabled only after the screen has seen the text, so the test waits for
        // that.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return send.isEnabled();
            }
        }));
        click(answers.findViewById(R.id.media_button));
        Intent picker = shadowOf(answers).getNextStartedActivity();
        // Delivers the picked photo URI back to the screen as the picker's RESULT_OK result.
        shadowOf(answers).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo("basil.jpg")));
        click(send);
        // The first answer asks once whether to share it on Twitter too.
        AlertDialog twitter = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Holding the state's lock keeps the server from storing the answer, so the checks inside
        // see the screen before the send completes.
        synchronized (state) {
            // While the server is busy the answer shows already, its actions off.
            click(twitter.getButton(DialogInterface.BUTTON_NEGATIVE));
            layout(answers);
            View pending = row(list, "Basil, lots of it");
            assertNotNull(pending);
            // The pending row already shows the text, with its like action disabled until the
            // server confirms.
            assertFalse(pending.findViewById(R.id.feed_like_container).isEnabled());
            // Confirms that the server has not stored the answer yet.
            assertTrue(state.answersTo(pizza.id).isEmpty());
        }
        // After the lock is released the row turns active once the answer is stored. This allows
        // up to 20 s.
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                layout(answers);
                View sent = row(list, "Basil, lots of it");
                return sent != null && sent.findViewById(R.id.feed_like_container).isEnabled();
            }
        }));
        synchronized (state) {
            List<Post> posted = state.answersTo(pizza.id);
            assertEquals(1, posted.size());
            assertEquals(jane.id, posted.get(0).userId);
            assertEquals("Basil, lots of it", posted.get(0).text);
            assertEquals(Media.PHOTO, posted.get(0).media.type);
        }
    }

    @Test
    public void answersNearbyQuestionWithVideo() throws Exception {
        final ServerState state = server.getState();
        final Question nearby;
        synchronized (state) {
            nearby = question(state, user(state, "ann"), null, "Is the park open tonight?", 30);
            // A nearby question carries a type and coordinates set on top of what the helper
            // makes.
            nearby.type = Question.TYPE_NEARBY;
            nearby.latitude = 48.85;
            nearby.longitude = 2.35;
        }
        signIn("jane", "secret12");
        // Marking the Twitter prompt as shown skips the dialog, so send goes straight to the
        // server.
        PrefManager.getInstance().setPref("TWITTER_PROMPT_SHOWN", true);

        // The question_id link form, unlike public_question_id in the other tests.
        final Activity answers = open("kiwi://search/question_id/" + nearby.id);
        final View send = answers.findViewById(R.id.send_button);
        click(answers.findViewById(R.id.media_button));
        Intent picker = shadowOf(answers).getNextStartedActivity();
        // The clip is written into the app's files directory so that the file URI points to a real
        // file.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "park.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(answers).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // No text is typed, so the media alone must enable send.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return send.isEnabled();
            }
        }));
        click(send);
        // The stored answer's media type shows that the file was sent as a video.
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return !state.answersTo(nearby.id).isEmpty();
                }
            }
        }));
        synchronized (state) {
            assertEquals(Media.VIDEO, state.answersTo(nearby.id).get(0).media.type);
        }
    }

    @Test
    public void answersQuestionAskedToMeWithGif() throws Exception {
        final ServerState state = server.getState();
        synchronized (state) {
            // Enables GIF attachments before firstStart, so the app reads the flag on its first
            // start.
            state.announcements().addProperty("android_post_gif_attachments_enabled", true);
        }
        firstStart();
        User jane = signIn("jane", "secret12");
        final Question asked;
        synchronized (state) {
            // This is created after signIn because it is asked to jane and needs her id.
            asked = question(state, user(state, "bob"), jane, "Show me your mood today", 5);
        }

        // The link of "bob asked you" opens the answer screen.
        final Activity answer = open("kiwi://profile/" + jane.id + "/questions/" + asked.id);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // Waits on the question text field rather than a list, since this screen shows a
                // single question.
                return texts(answer.findViewById(R.id.question_tv)).contains("Show me your mood today");
            }
        }));
        click(answer.findViewById(R.id.gif_button));
        Intent gifs = shadowOf(answer).getNextStartedActivity();
        // The GIF URL points at the test server, and the stored answer must keep it unchanged.
        String gifUrl = server.getBaseUrl() + "/riffsy/media/g01.gif";
        shadowOf(answer).receiveResult(gifs, Activity.RESULT_OK, new Intent().setData(Uri.parse(gifUrl)));
        click(answer.findViewById(R.id.send_button));
        // The screen closes right after send, without waiting for the server.
        assertTrue(answer.isFinishing());
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return !state.answersTo(asked.id).isEmpty();
                }
            }
        }));
        synchronized (state) {
            Post posted = state.answersTo(asked.id).get(0);
            assertEquals(Media.GIF, posted.media.type);
            assertEquals(gifUrl, posted.media.url);
            // Answered, it waits no more among jane's questions.
            assertTrue(state.pendingQuestionsFor(jane.id).isEmpty());
        }
    }

    @Test
    public void repliesToAnswer() throws Exception {
        final ServerState state = server.getState();
        final Question pizza;
        final Post answer;
        synchronized (state) {
            pizza = question(state, user(state, "ann"), null, "What is the best pizza topping?", 60);
            answer = post(state, user(state, "bob"), pizza, null, "Mushrooms", 30);
            // Carol's reply, with bob's answer as parent, is the older comment in the thread.
            post(state, user(state, "carol"), null, answer, "Only with garlic", 20);
        }
        final User jane = signIn("jane", "secret12");

        final Activity answers = open("kiwi://search/public_question_id/" + pizza.id);
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(answers);
                return row(list, "Mushrooms") != null;
            }
        }));
        // The answer action in the Mushrooms row opens that answer's comment thread as another
        // AnswersListActivity.
        click(row(list, "Mushrooms").findViewById(R.id.feed_answer_container));
        final Activity comments = Robolectric.buildActivity(AnswersListActivity.class,
                shadowOf(answers).getNextStartedActivity()).setup().get();
        final RecyclerView thread = (RecyclerView) comments.findViewById(R.id.recyclerView);
        final View send = comments.findViewById(R.id.send_button);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(comments);
                return texts(thread).contains("Only with garlic");
            }
        }));
        ((EditText) comments.findViewById(R.id.post_edit_text)).setText("And olives!");
        // Unlike the answer screen, send here is checked right after the text is set, with no
        // wait.
        assertTrue(send.isEnabled());
        click(send);
        // The reply shows right under the post, before the older one.
        layout(comments);
        List<String> shown = texts(thread);
        assertTrue(shown.indexOf("Mushrooms") < shown.indexOf("And olives!"));
        // The new reply sits between the answer and carol's older reply.
        assertTrue(shown.indexOf("And olives!") < shown.indexOf("Only with garlic"));
        assertTrue(waitFor(20000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    // Two replies once stored: carol's and jane's.
                    return state.replyCountTo(answer.id) == 2;
                }
            }
        }));
        synchronized (state) {
            // Takes the last entry of posts() as jane's reply, relying on new posts being appended
            // at the end.
            Post reply = state.posts().get(state.posts().size() - 1);
            assertEquals(jane.id, reply.userId);
            assertEquals(answer.id, reply.parentId);
            assertEquals("And olives!", reply.text);
        }
    }

    /** The screen a kiwi:// link (from a notification, a post's text) opens. */
    @SuppressWarnings("unchecked")
    private static Activity open(String link) throws ClassNotFoundException {
        Intent opened = LinkUtils.parseLink(RuntimeEnvironment.getApplication(), link, LinkUtils.SourceType.NONE);
        // The link's target class is loaded by name and cast unchecked, hence the suppression. A
        // class that cannot be found throws ClassNotFoundException.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }
}
