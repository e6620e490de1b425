/*
 * Tests what a signed-in user does to a question and its answers on the answers screen. Each test
 * first calls seed, which fills the pizza, mushrooms and ann fields from the server's state. It
 * then signs jane in and calls openAnswers, which needs pizza's id and returns only once the
 * mushrooms row is listed. The test then presses a row's control, a menu item or a dialog button,
 * and polls under the state's lock until the change reaches the server. Polls that read rows lay
 * the screen out again first. Lists of likers and sharers are opened by building the activity from
 * the intent the press started.
 */
package com.peltevio.pointblank.questions;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.util.LinkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * What is done to the answers of a question: like and unlike, and who liked; share in the
 * app, undo it, who shared, and the share sheet; the question's own vote; report and
 * delete.
 */
public class PostActionsTest extends AppTest {

    /**
     * Set by seed for the test under way; conditions read these fields' lists directly, under the
     * state's lock, to see the server's changes.
     */
    private Question pizza;
    private Post mushrooms;
    private User ann;

    @Test
    public void likesAndUnlikesAnswerAndSeesWhoLiked() throws Exception {
        final ServerState state = seed();
        final User jane = signIn("jane", "secret12");
        final Activity answers = openAnswers();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);

        // Liking is checked twice over: jane must be among the likers on the server, and then the
        // relaid row must read '2 likes', ann's seeded like plus hers.
        click(row(list, "Mushrooms").findViewById(R.id.feed_like_container));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    if (!mushrooms.likerIds.contains(jane.id)) {
                        return false;
                    }
                }
                layout(answers);
                return "2 likes".equals(likes(row(list, "Mushrooms")));
            }
        }));

        // Pressing the count opens the likers list, and the started intent is used to build that
        // screen.
        click(row(list, "Mushrooms").findViewById(R.id.feed_likes_count));
        Intent likers = shadowOf(answers).getNextStartedActivity();
        final Activity people = Robolectric.buildActivity(UserListActivity.class, likers).setup().get();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(people);
                List<String> shown = texts(people.findViewById(R.id.askers_list_rv));
                // Both likers must be listed, ann by her shown name and jane by her username.
                return shown.contains("Ann Doe") && shown.contains("jane");
            }
        }));

        // A second press on the same control takes jane's like back while ann's stays.
        click(row(list, "Mushrooms").findViewById(R.id.feed_like_container));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return !mushrooms.likerIds.contains(jane.id) && mushrooms.likerIds.contains(ann.id);
                }
            }
        }));
    }

    @Test
    public void sharesAnswerUndoesItAndSeesWhoShared() throws Exception {
        final ServerState state = seed();
        final User jane = signIn("jane", "secret12");
        final Activity answers = openAnswers();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);

        click(row(list, "Mushrooms").findViewById(R.id.feed_share_container));
        // Sharing asks first: confirm checks that the dialog's positive button reads Share before
        // pressing it.
        confirm(R.string.share);
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return mushrooms.sharerIds.contains(jane.id);
                }
            }
        }));
        // The list is laid out again after the share before its shares count is pressed.
        layout(answers);
        click(row(list, "Mushrooms").findViewById(R.id.feed_shares_count));
        final Activity people = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(answers).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(people);
                return texts(people.findViewById(R.id.askers_list_rv)).contains("jane");
            }
        }));

        click(row(list, "Mushrooms").findViewById(R.id.feed_share_container));
        // The second press asks to undo, so the same dialog now reads Undo share; with jane the
        // only sharer, the list of sharers empties.
        confirm(R.string.undo_share);
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return mushrooms.sharerIds.isEmpty();
                }
            }
        }));
    }

    @Test
    public void sharesQuestionInTheAppAndAnswerThroughTheShareSheet() throws Exception {
        final ServerState state = seed();
        final User jane = signIn("jane", "secret12");
        final Activity answers = openAnswers();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);

        // The top child of the list is the question's own row, whose share control shares the
        // question in the app.
        click(list.getChildAt(0).findViewById(R.id.feed_share_container));
        confirm(R.string.share);
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return pizza.sharerIds.contains(jane.id);
                }
            }
        }));

        // Share in the answer's overflow menu goes to the system share sheet instead: a plain-text
        // ACTION_SEND holding the answer's link under its author, bob.
        click(row(list, "Mushrooms").findViewById(R.id.overflow_btn));
        menuItem(answers.getString(R.string.share));
        Intent sheet = shadowOf(answers).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sheet.getAction());
        assertEquals("text/plain", sheet.getType());
        assertEquals("https://posts.example/bob/" + mushrooms.id, sheet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void votesOnQuestionAndTakesTheVoteBack() throws Exception {
        final ServerState state = seed();
        final User jane = signIn("jane", "secret12");
        final Activity answers = openAnswers();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);

        // On the question row the like control is a vote: it adds jane to the upvoters, and the
        // count reads '2 likes' with ann's own seeded vote.
        click(list.getChildAt(0).findViewById(R.id.feed_like_container));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    if (!pizza.upvoterIds.contains(jane.id)) {
                        return false;
                    }
                }
                layout(answers);
                return "2 likes".equals(likes(list.getChildAt(0)));
            }
        }));
        // Pressing again removes only jane's vote.
        click(list.getChildAt(0).findViewById(R.id.feed_like_container));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return !pizza.upvoterIds.contains(jane.id) && pizza.upvoterIds.contains(ann.id);
                }
            }
        }));
    }

    @Test
    public void reportsAnAnswerAndDeletesOwn() throws Exception {
        final ServerState state = seed();
        final User jane = signIn("jane", "secret12");
        final Post own;
        synchronized (state) {
            // jane's own answer is added after sign-in and before the screen opens, so it is
            // listed and its menu offers delete.
            own = post(state, jane, pizza, null, "Anchovies, sorry", 5);
        }
        final Activity answers = openAnswers();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);

        click(row(list, "Mushrooms").findViewById(R.id.overflow_btn));
        menuItem(answers.getString(R.string.report));
        // The report dialog is the latest one shown; choosing spam and pressing its positive
        // button files the report.
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        click(report.findViewById(R.id.spam));
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(row(list, "Anchovies, sorry").findViewById(R.id.overflow_btn));
        menuItem(answers.getString(R.string.delete));
        // The row goes once the server has taken the delete.
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                layout(answers);
                return row(list, "Anchovies, sorry") == null;
            }
        }));
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    // Reports are kept per reporter id and the reason is compared without case;
                    // the delete must also have removed the post from the server.
                    return "spam".equalsIgnoreCase(mushrooms.reportReasons.get(jane.id)) && state.post(own.id) == null;
                }
            }
        }));
    }

    /** A delete that can't reach the server (it is down) leaves the own answer listed. */
    @Test
    public void failedDeleteLeavesOwnAnswerListed() throws Exception {
        final ServerState state = seed();
        final User jane = signIn("jane", "secret12");
        final Post own;
        synchronized (state) {
            own = post(state, jane, pizza, null, "Anchovies, sorry", 5);
        }
        final Activity answers = openAnswers();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);

        // With the server stopped the delete can't go through: the poll must fail for its whole
        // 3000 wait with the row still listed, and the post stays in the state.
        server.stop();
        click(row(list, "Anchovies, sorry").findViewById(R.id.overflow_btn));
        menuItem(answers.getString(R.string.delete));
        assertFalse(waitFor(3000, new Condition() {
            @Override
            public boolean holds() {
                layout(answers);
                return row(list, "Anchovies, sorry") == null;
            }
        }));
        synchronized (state) {
            assertNotNull(state.post(own.id));
        }
    }

    @Test
    public void reportsQuestionAndDeletesOwn() throws Exception {
        final ServerState state = seed();
        final User jane = signIn("jane", "secret12");
        final Question own;
        synchronized (state) {
            own = question(state, jane, null, "Is it ever too cold for ice cream?", 5);
        }
        Activity answers = openAnswers();
        // The question is reported from the screen's options menu rather than from a row; the
        // abusive choice is stored as 'abuse', checked at the end.
        answers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report_question));
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        click(report.findViewById(R.id.abusive));
        click(report.getButton(DialogInterface.BUTTON_POSITIVE));

        // jane's own question is opened the same way as pizza, by its link, and polled until its
        // text shows.
        Intent opened = LinkUtils.parseLink(RuntimeEnvironment.getApplication(),
                "kiwi://search/public_question_id/" + own.id, LinkUtils.SourceType.NONE);
        final Activity mine = Robolectric.buildActivity(AnswersListActivity.class, opened).setup().get();
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(mine);
                return texts(list).contains("Is it ever too cold for ice cream?");
            }
        }));
        // Deleting her own question asks for confirmation, and the screen finishes right after the
        // positive press.
        mine.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(mine.isFinishing());
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (state) {
                    return "abuse".equalsIgnoreCase(pizza.reportReasons.get(jane.id)) && state.question(own.id) == null;
                }
            }
        }));
    }

    /**
     * ann asked the pizza question (upvoted by herself); bob answered it with mushrooms, which ann
     * liked.
     */
    private ServerState seed() {
        // Counts start at one each: ann upvotes her own question and likes bob's answer, so one
        // more like or vote shows as '2 likes'.
        ServerState state = server.getState();
        synchronized (state) {
            ann = user(state, "ann");
            pizza = question(state, ann, null, "What is the best pizza topping?", 60);
            pizza.upvoterIds.add(ann.id);
            mushrooms = post(state, user(state, "bob"), pizza, null, "Mushrooms", 30);
            mushrooms.likerIds.add(ann.id);
        }
        return state;
    }

    /** The question's answers, as its link opens them. */
    private Activity openAnswers() throws Exception {
        // LinkUtils turns the link into an intent and the activity is built from it; returning
        // only once the mushrooms row shows lets callers press it at once.
        Intent opened = LinkUtils.parseLink(RuntimeEnvironment.getApplication(),
                "kiwi://search/public_question_id/" + pizza.id, LinkUtils.SourceType.NONE);
        final Activity answers = Robolectric.buildActivity(AnswersListActivity.class, opened).setup().get();
        final RecyclerView list = (RecyclerView) answers.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(answers);
                return row(list, "Mushrooms") != null;
            }
        }));
        return answers;
    }

    /** The likes count the row shows. */
    private static String likes(View row) {
        return ((TextView) row.findViewById(R.id.feed_likes_count)).getText().toString();
    }

    /** Presses the button of the dialog on screen that reads the text. */
    private static void confirm(int text) {
        // android.R.id.button1 is the dialog's positive button; its label is checked against the
        // string before the press, so a wrong dialog fails the test.
        View button = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ((TextView) button).getText().toString());
        click(button);
    }
}
