/*
 * Robolectric tests of the questions inbox on the Activity tab. Each test seeds questions other
 * users asked Jane, starts MainActivity and opens the list with openQuestions. That helper selects
 * the tab, switches it to questions and waits for the rows. Row 0 of the list is a header holding
 * the unanswered count and "clear all", so questions start at row 1. Clicks and long-press dialogs
 * are then driven, and the test polls both the list and the locked server state until the app's
 * requests have landed.
 */
package com.peltevio.pointblank.main;

import static com.peltevio.pointblank.testing.MainHelpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.fragment.QuestionsFragment;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.MainHelpers;
import com.peltevio.pointblank.v2.activity.PersonalAnswerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuestionInboxTest extends AppTest {

    /**
     * The Activity tab's questions list shows, newest first under the unanswered count, the
     * questions other users asked the user, with their askers; a tap opens the answer screen, the
     * asker count the askers' list; a long press deletes a question, or blocks its asker for a
     * reason.
     */
    @Test
    public void inboxListsQuestionsAskedToTheUser() throws Exception {
        final User jane = signIn("jane", "secret12");
        final User bob;
        final Question book;
        final Question coffee;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            bob = MainHelpers.user(state, "bob", "bob");
            User carol = MainHelpers.user(state, "carol", "carol");
            User dave = MainHelpers.user(state, "dave", "dave");
            // Each of the three users asks Jane one question, and the expected order in the list
            // is Dave's, Carol's, then Bob's.
            book = MainHelpers.question(state, bob, jane, "What's your favourite book?", 30);
            coffee = MainHelpers.question(state, carol, jane, "Coffee or tea?", 20);
            // Carol's upvote on Dave's question gives it an asker count that can be tapped.
            MainHelpers.question(state, dave, jane, "Best movie?", 10).upvoterIds.add(carol.id);
        }
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        // Four rows are the header plus three questions.
        final RecyclerView list = openQuestions(main, 4);
        assertEquals("3 unanswered questions", text(list, 0, R.id.unanswered_questions_count_tv));
        assertEquals("Best movie?", text(list, 1, R.id.answers_question_TextView));
        assertEquals("Coffee or tea?", text(list, 2, R.id.answers_question_TextView));
        assertEquals("carol", text(list, 2, R.id.answers_asker_TextView));
        assertEquals("What's your favourite book?", text(list, 3, R.id.answers_question_TextView));

        // Row 2 is Carol's question; tapping the row opens the answer screen.
        MainHelpers.row(list, 2).performClick();
        assertEquals(PersonalAnswerActivity.class.getName(), nextStartedActivity(5000));
        // Only the asker count on Dave's row is tapped here, which opens the list of askers.
        MainHelpers.row(list, 1).findViewById(R.id.asker_count).performClick();
        assertEquals(UserListActivity.class.getName(), nextStartedActivity(5000));

        // Item 0 of the long-press menu deletes; Carol's question must leave the server and the
        // list must drop to three rows.
        MainHelpers.row(list, 2).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return !server.getState().questions().contains(coffee) && list.getAdapter().getItemCount() == 3;
                }
            }
        }));

        // After that delete, row 2 holds Bob's question, and item 1 of the menu opens the block
        // dialog.
        MainHelpers.row(list, 2).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The block dialog is a support-library AlertDialog, unlike the framework dialog of the
        // menu, so it is read through ShadowDialog.
        android.support.v7.app.AlertDialog block = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) block.findViewById(R.id.reason_rg)).check(R.id.abusive);
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    // Blocking records Bob on Jane's user, deletes his question from the server,
                    // shows the success toast, and leaves the header plus Dave's question.
                    return jane.blockedUserIds.contains(bob.id) && !server.getState().questions().contains(book)
                            && main.getString(R.string.user_was_successfully_blocked).equals(ShadowToast.getTextOfLatestToast())
                            && list.getAdapter().getItemCount() == 2;
                }
            }
        }));
    }

    /**
     * "Clear all" drops the questions the list showed, the newest one's id telling the server
     * which; a question that came in after the list was fetched stays, and the list shows it.
     */
    @Test
    public void clearAllKeepsQuestionsThatCameLater() throws Exception {
        final User jane = signIn("jane", "secret12");
        final User bob;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            bob = MainHelpers.user(state, "bob", "bob");
            MainHelpers.question(state, bob, jane, "First?", 20);
            MainHelpers.question(state, bob, jane, "Second?", 10);
        }
        nextStartedActivity(0);

        final MainActivity main = MainHelpers.startMain();
        // The fetched list shows the header and two questions.
        final RecyclerView list = openQuestions(main, 3);
        final Question later;
        synchronized (server.getState()) {
            // This question is added after the list was fetched, so the list does not show it yet
            // when "clear all" is confirmed.
            later = MainHelpers.question(server.getState(), bob, jane, "Still there?", 0);
        }
        MainHelpers.row(list, 0).findViewById(R.id.clear_all_tv).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the clear, the list holds the header and the later question in row 1.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == 2 && MainHelpers.row(list, 1) != null
                        && "Still there?".equals(text(list, 1, R.id.answers_question_TextView));
            }
        }));
        synchronized (server.getState()) {
            // Only the later question is still pending for Jane on the server.
            assertEquals(1, server.getState().pendingQuestionsFor(jane.id).size());
            assertTrue(server.getState().questions().contains(later));
        }
    }

    /** Opens the Activity tab's questions, once they show the given number of rows. */
    static RecyclerView openQuestions(final MainActivity main, final int rows) throws Exception {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // The questions toggle is polled for because the Activity tab's view may not be built yet
        // right after the tab is selected.
        assertTrue(MainHelpers.await(main, 5000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return main.findViewById(R.id.question_button) != null;
            }
        }));
        main.findViewById(R.id.question_button).performClick();
        final RecyclerView[] list = new RecyclerView[1];
        // The fragment is looked up again on each poll; a non-null view at position rows - 1 means
        // the wanted rows are shown, so rows must be at least 1.
        assertTrue(MainHelpers.await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                QuestionsFragment questions = MainHelpers.fragment(main, QuestionsFragment.class);
                list[0] = questions == null ? null : (RecyclerView) questions.getView().findViewById(R.id.recyclerView);
                return list[0] != null && MainHelpers.row(list[0], rows - 1) != null;
            }
        }));
        return list[0];
    }
}
