/*
 * Covers two routes into the app's screens. The first test shadows Branch so that its session
 * reports a prepared link payload. It then starts LauncherActivity, builds the MainActivity it
 * starts, and checks that the payload's actions, tab and link all take effect: a follow sent to
 * the test server, the ACTIVITY tab selected, and ProfileActivity opened for bob. The second test
 * calls LinkUtils.parseLink directly on a table of links and checks each Intent's target class,
 * plus the update, web and unknown cases.
 */
package com.peltevio.pointblank.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.peltevio.pointblank.LauncherActivity;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.activity.SearchResultActivity;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.adapter.MainPagerAdapter;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.util.LinkUtils;
import com.peltevio.pointblank.v2.activity.PersonalAnswerActivity;
import com.peltevio.pointblank.v2.activity.TopicActivity;

import io.branch.referral.Branch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Deep links: a Branch link's payload from the splash screen to the main screen, which runs its
 * actions against the server and opens its tab and its link; the links LinkUtils routes.
 */
@Config(shadows = DeepLinkTest.BranchWithClickedLink.class)
public class DeepLinkTest extends AppTest {

    /**
     * Branch's servers can't be had: they answer the session with the data of the link that was
     * clicked, as Branch's SDK hands it to the app.
     */
    @Implements(Branch.class)
    public static class BranchWithClickedLink {
        /**
         * Static, so each test can set it before Robolectric builds activities that reach Branch
         * only through this shadow. It keeps its value across tests in the class.
         */
        static JSONObject linkData;

        @Implementation
        protected boolean initSession(Branch.BranchReferralInitListener callback, Uri data, Activity activity) {
            // Reports success at once with the prepared payload and a null error, and returns true
            // as the session's start result.
            callback.onInitFinished(linkData, null);
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void branchLinkRunsItsActionsAndOpensItsScreen() throws Exception {
        User jane = signIn("jane", "secret12");
        User bob;
        synchronized (server.getState()) {
            bob = server.getState().createUser();
            bob.username = "bob";
        }
        // +clicked_branch_link marks the payload as coming from a clicked link. screen "3" is the
        // tab, which the test later expects to be ACTIVITY. actions is JSON array text holding one
        // PUT to the test server's follow endpoint for bob. link is routed like any deep link.
        BranchWithClickedLink.linkData = new JSONObject()
                .put("+clicked_branch_link", true)
                .put("screen", "3")
                .put("actions", "[{\"type\":\"PUT\",\"url\":\"" + server.getBaseUrl() + "/api/follow/" + bob.id + "\"}]")
                .put("link", "kiwi://profile/bob");
        // A zero wait here, so the start checked after the splash screen is the one it makes.
        nextStartedIntent(0);

        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The splash screen waits for the Branch session and then starts MainActivity, which can
        // take a while, hence the long wait.
        Intent main = nextStartedIntent(15000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Set after the splash screen but before the main screen is built, so the main screen
        // starts as if onboarding had already been seen.
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        // The link's screen opens straight from the main screen's start, with the username as the
        // user id extra.
        Intent profile = nextStartedIntent(5000);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob", profile.getStringExtra(ProfileActivity.EXTRA_USER_ID));
        final String bobId = bob.id;
        ViewPager tabs = (ViewPager) screen.findViewById(R.id.viewpager);
        // The follow is a server request and the tab change may come later, so both are polled
        // together under the server state's lock.
        assertTrue(waitFor(10000, () -> {
            synchronized (server.getState()) {
                return server.getState().isFollowing(jane.id, bobId)
                        && tabs.getCurrentItem() == MainPagerAdapter.TABS.ACTIVITY.value;
            }
        }));
    }

    @Test
    public void linksOpenTheirScreens() {
        // links[i] must open screens[i]. The two arrays are parallel, so a new link needs its
        // screen at the same index.
        String[] links = {"kiwi://profile/bob", "kiwi://profile/bob/posts/7", "kiwi://profile/bob/posts/7/replies",
                "kiwi://profile/bob/posts/7/likes", "kiwi://profile/bob/followers?type=followers",
                "kiwi://profile/bob/questions/9", "kiwi://search/#cats", "kiwi://search/question_id/9",
                "kiwi://search/public_question_id/9", "kiwi://topic/5", "kiwi://recent", "kiwi://top", "kiwi://nearby"};
        Class<?>[] screens = {ProfileActivity.class, AnswersListActivity.class, AnswersListActivity.class,
                UserListActivity.class, UserListActivity.class, PersonalAnswerActivity.class, SearchResultActivity.class,
                AnswersListActivity.class, AnswersListActivity.class, TopicActivity.class, SearchResultActivity.class,
                SearchResultActivity.class, SearchResultActivity.class};
        for (int i = 0; i < links.length; i++) {
            Intent intent = LinkUtils.parseLink(app, links[i], LinkUtils.SourceType.BRANCH);
            // The link is passed as the assertion message, so a failure names the link that went
            // to the wrong screen.
            assertEquals(links[i], screens[i].getName(), intent.getComponent().getClassName());
        }
        // The update link resolves to the store listing URL, and an https link to a plain
        // ACTION_VIEW Intent.
        assertEquals("market://details?id=com.peltevio.pointblank",
                LinkUtils.parseLink(app, "kiwi://update", LinkUtils.SourceType.BRANCH).getDataString());
        assertEquals(Intent.ACTION_VIEW, LinkUtils.parseLink(app, "https://example.com/a", LinkUtils.SourceType.BRANCH).getAction());
        // Not a link the app knows: nothing opens.
        assertNull(LinkUtils.parseLink(app, "kiwi://shares/bob/7", LinkUtils.SourceType.BRANCH));
    }
}
