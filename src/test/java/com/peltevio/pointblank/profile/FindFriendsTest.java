/*
 * Sets up users, follows, phone numbers and Facebook accounts directly in the server state, always
 * under its lock, and turns features on through the server's announcements. It then opens find
 * friends from the main screen and reads the texts shown. Started activities are built by hand
 * from their recorded intents, and dialogs are reached through ShadowDialog.getLatestDialog. Phone
 * linking runs through a number dialog and then a code field, whose code the test reads from the
 * server's record. openFindFriends, openPhoneTab and codeField each wait for their screen or
 * dialog before returning.
 */
package com.peltevio.pointblank.profile;

import static com.peltevio.pointblank.testing.MainHelpers.firstStart;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.ProfileHelpers.contacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.FragmentContainerActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Finding people to follow: the recommended people, the phone's contacts once the number is
 * verified, and Facebook friends on the app once signed in with Facebook.
 */
public class FindFriendsTest extends AppTest {

    @Test
    public void recommendedPeopleToFollow() throws Exception {
        synchronized (server.getState()) {
            // Turns on the recommended-people list on the find-friends screen.
            server.getState().announcements().addProperty("android_recommended_users_find_friends", true);
        }
        firstStart();
        final User jane = signIn("jane", "secret12");
        final User bob;
        synchronized (server.getState()) {
            ServerState state = server.getState();
            bob = user(state, "bob");
            User carol = user(state, "carol");
            User dave = user(state, "dave");
            // Bob has two followers (carol and dave), and carol has one (bob). Jane already
            // follows dave.
            state.followingIds(carol.id).add(bob.id);
            state.followingIds(dave.id).add(bob.id);
            state.followingIds(bob.id).add(carol.id);
            state.followingIds(jane.id).add(dave.id);
        }
        final FragmentContainerActivity findFriends = openFindFriends();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(findFriends);
                return texts(findFriends.getWindow().getDecorView()).contains("@carol");
            }
        }));
        List<String> shown = texts(findFriends.findViewById(R.id.recommended_rv));
        // Bob, with two followers, must come before carol, with one.
        assertTrue(shown.indexOf("@bob") < shown.indexOf("@carol"));
        // Dave is not recommended; jane already follows him.
        assertFalse(shown.contains("@dave"));
        assertNotNull(findFriends.findViewById(R.id.contacts_btn));

        View bobRow = null;
        // Searches only the rows that are laid out, so bob must be among them.
        for (View row : rows(findFriends)) {
            if (texts(row).contains("@bob")) {
                bobRow = row;
            }
        }
        // The row's checkbox sends the follow, and the server state is polled under its lock until
        // it shows.
        bobRow.findViewById(R.id.checkbox_btn).performClick();
        assertTrue(waitFor(5000, new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    return server.getState().isFollowing(jane.id, bob.id);
                }
            }
        }));
    }

    @Test
    public void phoneContactsFoundOnceTheNumberIsVerified() throws Exception {
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_recommended_users_find_friends", true);
            server.getState().announcements().addProperty("android_find_friends_enabled", true);
        }
        firstStart();
        final User jane = signIn("jane", "secret12");
        synchronized (server.getState()) {
            ServerState state = server.getState();
            // Bob, carol and dave have verified numbers; erin's number is set but not verified.
            verifiedPhone(user(state, "bob"), "5550102030");
            verifiedPhone(user(state, "carol"), "5550104050");
            verifiedPhone(user(state, "dave"), "5550109999");
            user(state, "erin").phoneNumber = "5550107777";
        }
        // Bob's and carol's numbers appear in other formats, erin's belongs to an unverified
        // account, "Pizza place" matches no account, and dave is not in the contacts.
        contacts("Bob", "+1 (555) 010-2030", "Carol", "555-010-4050", "Erin", "555 010 7777", "Pizza place", "555 000 1111");

        // The contacts button above the recommended people.
        final FragmentContainerActivity recommended = openFindFriends();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(recommended);
                return recommended.findViewById(R.id.contacts_btn) != null;
            }
        }));
        recommended.findViewById(R.id.contacts_btn).performClick();
        // The contacts button starts another find-friends screen, built here from its intent.
        final FragmentContainerActivity findFriends = Robolectric.buildActivity(FragmentContainerActivity.class,
                nextStartedIntent(1000)).setup().get();
        layout(findFriends);
        findFriends.findViewById(R.id.linkPhone_button).performClick();
        // Running the main looper lets the link-phone dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phoneNumber_editText)).setText("5550106060");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final EditText code = codeField(findFriends);
        synchronized (server.getState()) {
            assertEquals("5550106060", jane.phoneNumber);
            // The code is read from the server's record, as a text message would deliver it.
            code.setText(jane.phoneVerifyCode);
        }
        // The keyboard's done action submits the code.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(findFriends);
                return texts(findFriends.getWindow().getDecorView()).contains("Carol Doe");
            }
        }));
        List<String> shown = texts(findFriends.getWindow().getDecorView());
        // Bob is found though his contact number carries "+1" and punctuation.
        assertTrue(shown.contains("Bob Doe"));
        // Dave is verified but not in the contacts, and erin is in the contacts but not verified,
        // so neither is shown.
        assertFalse(shown.contains("Dave Doe"));
        assertFalse(shown.contains("Erin Doe"));
        synchronized (server.getState()) {
            assertTrue(jane.phoneVerified);
        }
    }

    @Test
    public void phoneNumberAndCodeChecks() throws Exception {
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_find_friends_enabled", true);
        }
        firstStart();
        final User jane = signIn("jane", "secret12");
        FragmentContainerActivity findFriends = openPhoneTab();

        // The dialog takes ten digits only; it sends nothing else.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText number = (EditText) dialog.findViewById(R.id.phoneNumber_editText);
        // Six digits, fewer than the ten the dialog takes.
        number.setText("555010");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The number is flagged, the dialog stays open and no number reached the server.
        assertEquals(findFriends.getString(R.string.invalid_phone_number), number.getError().toString());
        assertTrue(dialog.isShowing());
        synchronized (server.getState()) {
            assertNull(jane.phoneNumber);
        }

        // A wrong code is refused: the screen stays and the number stays unverified.
        number.setText("5550106060");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText code = codeField(findFriends);
        synchronized (server.getState()) {
            // The code typed always differs from the real one: 111111 if the real one is 000000,
            // otherwise 000000.
            code.setText("000000".equals(jane.phoneVerifyCode) ? "111111" : "000000");
        }
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The progress dialog being dismissed marks the server's answer.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        // The code field is still shown after the refusal.
        assertTrue(code.isShown());
        synchronized (server.getState()) {
            assertFalse(jane.phoneVerified);
        }
    }

    @Test
    public void numberWithAntiguasCountryCodeIsShownWithItsDialingCode() throws Exception {
        synchronized (server.getState()) {
            server.getState().announcements().addProperty("android_find_friends_enabled", true);
        }
        firstStart();
        final User jane = signIn("jane", "secret12");
        FragmentContainerActivity findFriends = openPhoneTab();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.country_editText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the list row at AG's ordinal, so the test relies on the list following
        // CountryCode's declaration order.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(CountryCode.AG.ordinal());
        ((EditText) dialog.findViewById(R.id.phoneNumber_editText)).setText("2685550106");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Called only for its wait until the code screen appears.
        codeField(findFriends);
        synchronized (server.getState()) {
            assertEquals("AG", jane.countryCode);
        }
        String shown = ((TextView) findFriends.findViewById(R.id.phoneNumber)).getText().toString();
        // The AG number is shown with the "+1268 " dialing prefix and a space.
        assertTrue(shown, shown.startsWith("+1268 "));
    }

    @Test
    public void facebookFriendsOnTheAppFromFacebooksSignIn() throws Exception {
        // Bob and Carol have accounts here made with their own Facebook tokens; only Bob is Jane's
        // friend on Facebook.
        graph.addAccount("fb-token-jane", "fb-jane", "Jane", null, null, 0);
        graph.addAccount("fb-token-bob", "fb-bob", "Bob", null, null, 0);
        graph.addAccount("fb-token-carol", "fb-carol", "Carol", null, null, 0);
        graph.addFriend("fb-token-jane", "fb-bob", "Bob");
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            user(server.getState(), "bob").facebookToken = "fb-token-bob";
            user(server.getState(), "carol").facebookToken = "fb-token-carol";
        }
        final FragmentContainerActivity findFriends = openFindFriends();
        layout(findFriends);
        // Facebook's own log-in screen opens; its sign-in can't be had here.
        findFriends.findViewById(R.id.linkFacebook_button).performClick();
        // Without a token the button opens Facebook's log-in screen, which is not run.
        assertEquals(FacebookActivity.class.getName(), nextStartedActivity(2000));

        // The token a sign-in would leave behind.
        facebookSignedIn("fb-token-jane");
        // With the token present, the same button goes straight to fetching friends.
        findFriends.findViewById(R.id.linkFacebook_button).performClick();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(findFriends);
                return texts(findFriends.getWindow().getDecorView()).contains("Bob Doe");
            }
        }));
        // Carol has an account made with Facebook but is not jane's friend there, so she is not
        // listed.
        assertFalse(texts(findFriends.getWindow().getDecorView()).contains("Carol Doe"));
        // The signed-in layout is shown once friends are loaded.
        assertTrue(findFriends.findViewById(R.id.authed_layout).isShown());
    }

    /**
     * Marks the user's number as verified under country "US".
     */
    private static void verifiedPhone(User user, String number) {
        user.phoneNumber = number;
        user.countryCode = "US";
        user.phoneVerified = true;
    }

    /** The menu's find friends, from the main screen. */
    private FragmentContainerActivity openFindFriends() throws Exception {
        // Clears what earlier steps started, so the loop below reads only starts from
        // launchFindFriends.
        nextStartedActivity(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.launchFindFriends(null);
        Intent intent;
        // Skips other started activities until the find-friends intent appears or a wait returns
        // null.
        do {
            intent = nextStartedIntent(5000);
        } while (intent != null && !FragmentContainerActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    /** Find friends' contacts tab, and its dialog to link a phone number. */
    private FragmentContainerActivity openPhoneTab() throws Exception {
        FragmentContainerActivity findFriends = openFindFriends();
        ViewPager tabs = (ViewPager) findFriends.findViewById(R.id.find_friends_pager);
        // Find friends has two pages; the second is the contacts tab.
        assertEquals(2, tabs.getAdapter().getCount());
        tabs.setCurrentItem(1, false);
        layout(findFriends);
        View link = null;
        // Searches each laid-out page for the link button; if more than one page holds it, the
        // last one found is used.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View button = tabs.getChildAt(i).findViewById(R.id.linkPhone_button);
            if (button != null) {
                link = button;
            }
        }
        link.performClick();
        // Waits up to 1000 for the number dialog.
        waitFor(1000, new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        return findFriends;
    }

    /** The verification screen that follows a number the server took. */
    private EditText codeField(final FragmentContainerActivity findFriends) throws Exception {
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return findFriends.findViewById(R.id.code_editText) != null;
            }
        }));
        // The person reads the text message before typing its code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The layout is run again so the field returned is the one in the laid-out screen.
        layout(findFriends);
        return (EditText) findFriends.findViewById(R.id.code_editText);
    }

    /**
     * Returns only the laid-out children of the recommended list, not all of its items.
     */
    private static List<View> rows(FragmentContainerActivity activity) {
        android.view.ViewGroup list = (android.view.ViewGroup) activity.findViewById(R.id.recommended_rv);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
