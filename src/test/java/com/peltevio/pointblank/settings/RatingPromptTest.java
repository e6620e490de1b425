/*
 * Tests the rating prompt by setting the stored resume count in PrefManager before MainActivity
 * starts, then reading the RatingDialog fragment tagged "dialog" and answering it.
 * startMainScreenAfter does the setup and looks up the dialog, and rate sets the stars and presses
 * the positive button. Each answer is checked by the activity it starts and by the USER_HAS_RATED
 * preference.
 */
package com.peltevio.pointblank.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.FragmentContainerActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.util.RatingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The rate-the-app prompt on every 20th start of the main screen, and its three answers.
 */
public class RatingPromptTest extends AppTest {

    @Test
    public void twentiethStartAsksAndAGoodRatingOpensTheStore() throws Exception {
        // 18 stores a resume count of 19 before this start; neverAgainEndsThePrompts uses 38,
        // which stores 39, twenty later.
        AlertDialog prompt = startMainScreenAfter(18);
        rate(prompt, 5);

        // Idles the main looper for up to two seconds until the app starts an activity.
        Intent store = nextStartedIntent(2000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.peltevio.pointblank", store.getDataString());
        // Only the store path is expected to record that the user rated.
        assertTrue(PrefManager.getInstance().getPrefBoolean("USER_HAS_RATED", false));
    }

    @Test
    public void aLowRatingOpensFeedback() throws Exception {
        AlertDialog prompt = startMainScreenAfter(18);
        rate(prompt, 2);

        Intent feedback = nextStartedIntent(2000);
        assertEquals(FragmentContainerActivity.class.getName(), feedback.getComponent().getClassName());
        // The fragment type travels as a serializable extra, keyed by the enum class's canonical
        // name.
        assertEquals(FragmentContainerActivity.FragmentType.FEEDBACK,
                feedback.getSerializableExtra(FragmentContainerActivity.FragmentType.class.getCanonicalName()));
        assertFalse(PrefManager.getInstance().getPrefBoolean("USER_HAS_RATED", false));
    }

    @Test
    public void neverAgainEndsThePrompts() throws Exception {
        AlertDialog prompt = startMainScreenAfter(18);
        // Dismisses the prompt without giving a rating.
        prompt.findViewById(R.id.dontShow_textView).performClick();
        assertFalse(prompt.isShowing());

        // Null means no RatingDialog fragment was found on a start that would otherwise prompt.
        assertNull(startMainScreenAfter(38));
    }

    /**
     * Starts the main screen as the start after that many earlier ones; returns the prompt it
     * shows, or null.
     */
    private AlertDialog startMainScreenAfter(long earlierStarts) throws Exception {
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        // Stores earlierStarts + 1, so 18 becomes 19.
        PrefManager.getInstance().setPref("MAIN_ACTIVITY_RESUME_COUNT", earlierStarts + 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A condition that never holds turns waitFor into a fixed 200 ms of looper idling, which
        // gives the dialog fragment time to commit.
        waitFor(200, () -> false);
        RatingDialog dialog = (RatingDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static void rate(AlertDialog prompt, int stars) {
        ((RatingBar) prompt.findViewById(R.id.rating_bar)).setRating(stars);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
