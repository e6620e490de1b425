/*
 * Opens the welcome screens signed out and checks what they show and which activity each control
 * starts. Started activities are not run: the tests read the intent and request code recorded by
 * the Robolectric shadow. shows and holds search the view tree for visible text on the page at the
 * pager's current scroll position. The new welcome screen is covered for its carousel, log-in and
 * email sign-up. The old one is covered for its four buttons, phone sign-up and Facebook.
 */
package com.peltevio.pointblank.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.CreateAccountActivityV2;
import com.peltevio.pointblank.activity.onboarding.CreateAccountPhoneNumberActivity;
import com.peltevio.pointblank.activity.onboarding.LoginActivityV2;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.testing.OnboardingHelpers;
import com.peltevio.pointblank.view.LoopViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The welcome screen a signed-out start opens, its carousel and its ways in.
 */
public class WelcomeTest extends OnboardingHelpers {

    @Test
    public void welcomeShowsCarouselAndLeadsToLogInAndSignUp() throws Exception {
        NewUserActivityV2 welcome = open(startSignedOut());
        LoopViewPager pager = (LoopViewPager) welcome.findViewById(R.id.pager);
        // The first page in view shows the app's name.
        assertTrue(shows(pager, welcome.getString(R.string.app_name)));

        // Swiping on to the second page moves the dot and shows its question.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // Idling lets the page change reach the dots before they are read.
        idle();
        // Dot 1 now carries the selected drawable and dot 0 the plain one, compared by the
        // resource each was created from.
        assertEquals(R.drawable.carousel_button_selected, dot(welcome, 1));
        assertEquals(R.drawable.carousel_button, dot(welcome, 0));
        assertTrue(shows(pager, welcome.getString(R.string.if_you_could_learn_to_do_anything_what_would_it_be)));

        welcome.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(LoginActivityV2.class.getName(), login.intent.getComponent().getClassName());
        // Log-in is started for result with the new welcome screen's request id.
        assertEquals(NewUserActivityV2.REQUEST_ID, login.requestCode);

        // On this screen, tapping the email field starts sign-up.
        welcome.findViewById(R.id.username_email_et).performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(CreateAccountActivityV2.class.getName(), signUp.intent.getComponent().getClassName());
    }

    @Test
    public void oldWelcomeOffersEachWayInThatTheServerTurnsOn() throws Exception {
        NewUserActivity welcome = open(startSignedOutOldWelcome());
        // Each of the four buttons must be visible, and so must the pager layout after them.
        for (int id : new int[]{R.id.login_button, R.id.createEmail_button, R.id.createPhone_button, R.id.facebook_button}) {
            assertEquals(View.VISIBLE, welcome.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.splashPagerLayout).getVisibility());

        welcome.findViewById(R.id.createPhone_button).performClick();
        ShadowActivity.IntentForResult phone = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(CreateAccountPhoneNumberActivity.class.getName(), phone.intent.getComponent().getClassName());
        // Phone sign-up is started for result with the old screen's own request id.
        assertEquals(NewUserActivity.REQUEST_ID, phone.requestCode);
    }

    @Test
    public void facebookButtonOpensFacebooksLogInScreen() throws Exception {
        NewUserActivity welcome = open(startSignedOutOldWelcome());
        welcome.findViewById(R.id.facebook_button).performClick();
        // Only the started class is checked; the Facebook screen is not run.
        assertEquals(FacebookActivity.class.getName(), nextStartedActivity(2000));
    }

    /**
     * Returns the resource id that the dot's drawable was created from, for comparison with
     * R.drawable ids.
     */
    private static int dot(NewUserActivityV2 welcome, int index) {
        ImageView dot = (ImageView) ((ViewGroup) welcome.findViewById(R.id.dot_container)).getChildAt(index);
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    /** Whether the pager's page in view shows the text. */
    private static boolean shows(LoopViewPager pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is in view when its left edge equals the pager's scroll offset. For example,
            // at scrollX 720 only the page whose left is 720 qualifies, so off-screen pages that
            // hold the same text don't count.
            if (page.getLeft() - pager.getScrollX() == 0 && holds(page, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search. An invisible view returns false before its children are looked at, so
     * hidden subtrees never match.
     */
    private static boolean holds(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares characters, so styled or other CharSequence texts still match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
