/*
 * Drives the GIF search screen end to end against the test server. Each test signs in, opens
 * RiffsySearchActivity (from the ask screen's GIF button or directly by intent), and polls the
 * grid with waitFor until the server's answers arrive. The first test turns the GIF button on
 * through a server announcement, searches, checks the suggestion adapter, picks a GIF and carries
 * the result back to the ask fragment. The other two cover loading the next trending page on
 * scroll, and the empty state for a query with no match. The counts asserted have to match the GIF
 * data the test server holds.
 */
package com.peltevio.pointblank.media;

import static com.peltevio.pointblank.testing.MainHelpers.firstStart;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MediaHelpers.askFragment;
import static com.peltevio.pointblank.testing.MediaHelpers.askedQuestion;
import static com.peltevio.pointblank.testing.MediaHelpers.items;
import static com.peltevio.pointblank.testing.MediaHelpers.open;
import static com.peltevio.pointblank.testing.MediaHelpers.openAsk;
import static com.peltevio.pointblank.testing.MediaHelpers.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.RiffsySearchActivity;
import com.peltevio.pointblank.fragment.AskPublicQuestionPreviewFragment;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * GIF search: the ask screen's GIF button, trending GIFs, search and suggestions as the user
 * types, and the GIF picked handed back to the ask screen.
 */
public class GifSearchTest extends AppTest {

    @Test
    public void searchGifAndPickOne() throws Exception {
        // The server state is shared with the server's threads, so it is changed only while
        // holding its lock. The flag is set before firstStart and sign-in, ahead of any request
        // the app makes.
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_question_gif_attachments_enabled", true);
        }
        firstStart();
        signIn("jane", "secret12");
        // Takes the activity that sign-in started off the queue, so the nextStartedIntent below
        // returns the intent the GIF button starts.
        nextStartedActivity(0);
        AskPublicQuestionActivity ask = openAsk();
        AskPublicQuestionPreviewFragment askFragment = askFragment(ask);
        askFragment.getView().findViewById(R.id.gifButton).performClick();
        // Waits up to 1000 ms for the GIF button to start an activity.
        Intent started = nextStartedIntent(1000);
        assertEquals(RiffsySearchActivity.class.getName(), started.getComponent().getClassName());

        // open builds the activity from the intent the app produced, so it receives the same
        // extras the app set.
        final RiffsySearchActivity gifs = (RiffsySearchActivity) open(started).get();
        final RecyclerView grid = (RecyclerView) gifs.findViewById(R.id.recyclerView);
        // Trending: the first page of the GIFs that moderate safe search allows.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // 20 is the size of the first trending page the server returns.
                return items(grid) == 20;
            }
        }));

        final TextView searchText = (TextView) gifs.findViewById(R.id.search_src_text);
        // Only the text is set, with no submit: the search and the suggestions have to follow from
        // typing alone.
        searchText.setText("cat");
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                ListAdapter suggestions = ((AutoCompleteTextView) searchText).getAdapter();
                // The grid and the suggestion list fill separately, so both are polled in one
                // condition: 4 GIFs for "cat" and 2 suggestions.
                return items(grid) == 4 && suggestions != null && suggestions.getCount() == 2;
            }
        }));
        ListAdapter suggestions = ((AutoCompleteTextView) searchText).getAdapter();
        assertEquals("cat", suggestions.getItem(0));
        assertEquals("catwalk", suggestions.getItem(1));

        // Lays the screen out so the grid has child views; without this getChildAt(0) has nothing
        // to return.
        layout(gifs);
        grid.getChildAt(0).findViewById(R.id.draweeView).performClick();
        // A single click on a GIF finishes the search screen straight away, with no confirm step.
        assertTrue(gifs.isFinishing());
        // The URL expected for the first result is built on the test server's base URL.
        String picked = server.getBaseUrl() + "/riffsy/media/g02.gif";
        // Delivers the search screen's result to the ask screen as the answer to the intent that
        // started it.
        returnResult(ask, started, gifs);
        AskQuestionParcelableModel question = askedQuestion(askFragment);
        assertEquals(picked, String.valueOf(question.getGifUri()));
        assertEquals(AskQuestionParcelableModel.MediaSource.GIF_SEARCH, question.getMediaSource());
        assertEquals(View.VISIBLE, askFragment.getView().findViewById(R.id.mediaPreviewContainer).getVisibility());
    }

    @Test
    public void trendingNextPageOnScrollingToTheEnd() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);
        // Opened directly, without the ask screen and without the announcement, to show trending
        // works on its own.
        RiffsySearchActivity gifs = (RiffsySearchActivity) open(
                new Intent(RuntimeEnvironment.getApplication(), RiffsySearchActivity.class)).get();
        final RecyclerView grid = (RecyclerView) gifs.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return items(grid) == 20;
            }
        }));
        // Scrolls far past the last row to trigger loading the next page.
        grid.scrollBy(0, 5000);
        // The rest of the 23 GIFs that moderate safe search allows.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // 23 = the 20 of the first page + 3 more.
                return items(grid) == 23;
            }
        }));
    }

    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);
        final RiffsySearchActivity gifs = (RiffsySearchActivity) open(
                new Intent(RuntimeEnvironment.getApplication(), RiffsySearchActivity.class)).get();
        final RecyclerView grid = (RecyclerView) gifs.findViewById(R.id.recyclerView);
        ((TextView) gifs.findViewById(R.id.search_src_text)).setText("zebra");
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // Polls for the empty view, since the search answer arrives asynchronously.
                return gifs.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(0, items(grid));
        // On an empty result the grid is hidden and the empty view is shown instead.
        assertEquals(View.GONE, grid.getVisibility());
    }
}
