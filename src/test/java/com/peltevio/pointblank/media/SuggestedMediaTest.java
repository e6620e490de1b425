/*
 * Checks the media suggestions screen against questions and answers seeded into the test server's
 * state. Each test seeds under the state's lock, signs in, opens SuggestedMediaActivity (through
 * the ask screen's picker chain or directly with suggestedFor), and polls the grid's item count
 * with waitFor. The first test follows a picked photo back through dialog, wrapper and ask screen.
 * The second lowers the page size through an announcement and scrolls for the next page. The third
 * replaces the question's text with typed queries, down to one that finds nothing.
 */
package com.peltevio.pointblank.media;

import static com.peltevio.pointblank.testing.MainHelpers.find;
import static com.peltevio.pointblank.testing.MainHelpers.firstStart;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.MediaHelpers.askFragment;
import static com.peltevio.pointblank.testing.MediaHelpers.askedQuestion;
import static com.peltevio.pointblank.testing.MediaHelpers.clickRow;
import static com.peltevio.pointblank.testing.MediaHelpers.items;
import static com.peltevio.pointblank.testing.MediaHelpers.open;
import static com.peltevio.pointblank.testing.MediaHelpers.openAsk;
import static com.peltevio.pointblank.testing.MediaHelpers.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.SuggestedMediaActivity;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.fragment.AskPublicQuestionPreviewFragment;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.v2.activity.EditableMediaPickerActivity;
import com.peltevio.pointblank.v2.activity.MediaPickerDialogActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Media suggested for the question being asked: the picker's "Search Media" row, the suggestions
 * the server finds for the question's text, their next pages, a text of the user's own, and the
 * picked photo handed back to the ask screen.
 */
public class SuggestedMediaTest extends AppTest {

    @Test
    public void suggestionsForTheQuestionPickedForIt() throws Exception {
        String catPhotos;
        // The server's threads read the same state, so all seeding happens under its lock.
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob", "bob");
            // A question with one photo of its own.
            photoQuestion(state, bob, "Look at my cat in the sun", 1);
            // A question with no photo: its only media comes from the answer below.
            Question question = photoQuestion(state, bob, "How do you photograph pets?", 0);
            // The answer is posted by a second user, at the current time.
            Post answer = new Post(state.newId(), user(state, "carol", "carol").id, System.currentTimeMillis());
            answer.questionId = question.id;
            answer.text = "Tips for cat photos: use the window light";
            answer.media = photo(state);
            state.posts().add(answer);
            // Kept to compare with the picked photo's URL after the lock is released.
            catPhotos = answer.media.url;
        }
        signIn("jane", "secret12");
        nextStartedActivity(0);
        AskPublicQuestionActivity ask = openAsk();
        AskPublicQuestionPreviewFragment askFragment = askFragment(ask);
        ((EditText) askFragment.getView().findViewById(R.id.ask_question_edit_text))
                .setText("Any tips for taking photos of my cat?");
        askFragment.getView().findViewById(R.id.mediaButton).performClick();
        Intent wrapperIntent = nextStartedIntent(1000);
        EditableMediaPickerActivity wrapper = (EditableMediaPickerActivity) open(wrapperIntent).get();
        Intent dialogIntent = nextStartedIntent(1000);
        MediaPickerDialogActivity dialog = (MediaPickerDialogActivity) open(dialogIntent).get();
        // The "Search Media" row starts the suggestions screen for the question's text.
        clickRow(dialog, (RecyclerView) dialog.findViewById(R.id.media_actions), dialog.getString(R.string.search_media));
        Intent suggestedIntent = nextStartedIntent(1000);
        assertEquals(SuggestedMediaActivity.class.getName(), suggestedIntent.getComponent().getClassName());

        SuggestedMediaActivity suggested = (SuggestedMediaActivity) open(suggestedIntent).get();
        final RecyclerView grid = (RecyclerView) suggested.findViewById(R.id.recyclerView);
        // carol's photo meets "tips", "photos" and "cat", bob's photo "cat", then the GIFs
        // tagged "cat"; the question about pets meets no word.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // 5 = 2 photos + 3 GIFs.
                return items(grid) == 5;
            }
        }));
        layout(suggested);
        // The first cell is the photo that meets the most words, the answer's photo.
        grid.getChildAt(0).findViewById(R.id.draweeView).performClick();
        Intent picked = shadowOf(suggested).getResultIntent();
        assertEquals(catPhotos, picked.getDataString());
        // The media type travels as the ordinal of IMedia.Type in an int extra, with -1 meaning
        // absent.
        assertEquals(IMedia.Type.PHOTO.ordinal(), picked.getIntExtra(SuggestedMediaActivity.MEDIA_TYPE, -1));
        // Results go back innermost first: suggestions to dialog, dialog to wrapper, wrapper to
        // ask screen.
        returnResult(dialog, suggestedIntent, suggested);
        returnResult(wrapper, dialogIntent, dialog);
        returnResult(ask, wrapperIntent, wrapper);

        // A suggested photo is stored as the question's web media URI, not as a local media URI.
        assertEquals(catPhotos, String.valueOf(askedQuestion(askFragment).getWebMediaUri()));
        assertEquals(View.VISIBLE, askFragment.getView().findViewById(R.id.photoPreview).getVisibility());
    }

    @Test
    public void nextPageOnScrollingToTheEnd() throws Exception {
        synchronized (server.getState()) {
            ServerState state = server.getState();
            // Sets the page size the suggestions screen asks for to 12.
            server.getState().announcements().addProperty("android_media_suggestion_search_limit", 12);
            User bob = user(state, "bob", "bob");
            // 11 questions with one photo each, all matching "cat".
            for (int day = 1; day <= 11; day++) {
                photoQuestion(state, bob, "My cat on day " + day, 1);
            }
        }
        firstStart();
        signIn("jane", "secret12");
        nextStartedActivity(0);
        // Opened directly with suggestedFor, without the picker chain.
        SuggestedMediaActivity suggested = (SuggestedMediaActivity) open(suggestedFor("my cats")).get();
        final RecyclerView grid = (RecyclerView) suggested.findViewById(R.id.recyclerView);
        // 11 photos and 3 GIFs: a page of 12, then the 2 left.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // The first page holds 12 = 11 photos + 1 GIF.
                return items(grid) == 12;
            }
        }));
        grid.scrollBy(0, 5000);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // 14 = 12 + the 2 GIFs left.
                return items(grid) == 14;
            }
        }));
    }

    @Test
    public void ownTextReplacesTheSuggestions() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);
        final SuggestedMediaActivity suggested = (SuggestedMediaActivity) open(suggestedFor("my cats")).get();
        final RecyclerView grid = (RecyclerView) suggested.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // Nothing is seeded here, so all 3 items come from what the server holds by
                // default.
                return items(grid) == 3;
            }
        }));
        final SearchView search = searchView(suggested);
        // Submitting the query searches for the typed words instead of the question's text.
        search.setQuery("pizza party", true);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return items(grid) == 2;
            }
        }));
        // Nothing meets these words: the grid empties and says so.
        search.setQuery("quantum physics", true);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return items(grid) == 0 && suggested.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        }));
    }

    /** The intent the media picker builds for the question's text. */
    private static Intent suggestedFor(String question) {
        // Uses the activity's own getIntentExtra, so the extras match what the picker sends for
        // the feed's ask screen.
        return new Intent(RuntimeEnvironment.getApplication(), SuggestedMediaActivity.class)
                .putExtras(SuggestedMediaActivity.getIntentExtra(question,
                        AskPublicQuestionActivity.Screen.ASK_COMPOSE_FEED.name()));
    }

    private static SearchView searchView(SuggestedMediaActivity activity) {
        // The SearchView is found by class, anywhere in the window's view tree.
        return find(activity.getWindow().getDecorView(), SearchView.class);
    }

    /** A public question someone asked earlier with the given number of photos. */
    private Question photoQuestion(ServerState state, User asker, String text, int photos) {
        // Created at the current time, with no media until the loop adds them.
        Question question = new Question(state.newId(), asker.id, Question.TYPE_PUBLIC, text, System.currentTimeMillis());
        for (int i = 0; i < photos; i++) {
            question.medias.add(photo(state));
        }
        state.questions().add(question);
        return question;
    }

    private Media photo(ServerState state) {
        // newId makes each URL unique. The same URL is given as both of Media's URL arguments.
        String url = server.getBaseUrl() + "/media/" + state.newId() + ".jpg";
        return new Media(Media.PHOTO, url, url);
    }
}
