/*
 * Walks the onboarding wizard that follows sign-up by email, by phone and through Facebook. It
 * checks what each step leaves on the fake server: profile fields, invited contacts, follows and
 * Facebook requests. Accounts are created in server.getState() and read back under its lock;
 * Facebook accounts and friends are set up in graph, and phone contacts through contacts(). The
 * helpers at the bottom cover the shared paths: opening sign-up, an email sign-up, a Facebook
 * sign-up up to the invite step, finding a list row by its text, and answering the camera intent
 * by writing a photo. Each step is awaited with waitFor on the fragment step() returns before it
 * is acted on.
 */
package com.peltevio.pointblank.onboarding;

import static com.peltevio.pointblank.testing.MainHelpers.jpeg;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.ProfileHelpers.contacts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.facebook.FacebookActivity;
import com.peltevio.pointblank.LauncherActivity;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.onboarding.CreateAccountActivityV2;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.enums.Language;
import com.peltevio.pointblank.fragment.InviteFacebookFriendsFragment;
import com.peltevio.pointblank.fragment.RecommendedUsersFragment;
import com.peltevio.pointblank.fragment.onboarding.BasicInfoFragment;
import com.peltevio.pointblank.fragment.onboarding.InvitePhoneContactsFragment;
import com.peltevio.pointblank.testing.OnboardingHelpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The onboarding wizard after sign-up, step by step, and resumed where it was left.
 */
public class OnboardingWizardTest extends OnboardingHelpers {

    @Test
    public void wizardAfterEmailSignUp() throws Exception {
        // Ann and Bob exist before Jane signs up; the recommendations step later waits for at
        // least two people, and the end checks that Jane follows both.
        User ann = user(server.getState(), "ann", "ann");
        User bob = user(server.getState(), "bob", "bob");
        OnboardingActivity wizard = signUpByEmail("jane.doe@example.com");

        // Basic info: a photo from the camera, the language, the name.
        BasicInfoFragment basicInfo = (BasicInfoFragment) step(wizard);
        takePhoto(wizard, basicInfo);
        basicInfo.getView().findViewById(R.id.language_editText).performClick();
        // The dialog item is picked by Language.SPANISH's ordinal, so the dialog's order must
        // match the enum; the server then stores the language as es.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Language.SPANISH.ordinal());
        type(basicInfo.getView(), R.id.fullName_editText, "Jane Doe");
        done(wizard);

        // Inviting Facebook friends opens Facebook's log-in screen; its sign-in can't be had: skipped.
        assertTrue(waitFor(10000, () -> step(wizard) instanceof InviteFacebookFriendsFragment));
        step(wizard).getView().findViewById(R.id.linkFacebook_button).performClick();
        // Only the start of FacebookActivity is checked; no result comes back, and done leaves the
        // step.
        assertEquals(FacebookActivity.class.getName(), nextStartedActivity(2000));
        User jane;
        // By the time the Facebook step shows, basic info has reached the server: Jane has the
        // name, the language code and a photo.
        synchronized (server.getState()) {
            jane = server.getState().userByEmail("jane.doe@example.com");
            assertEquals("Jane Doe", jane.fullname);
            assertEquals("es", jane.lang);
            assertNotNull(jane.photo);
        }
        done(wizard);

        // The people the server recommends: all picked and followed.
        assertTrue(waitFor(10000, () -> step(wizard) instanceof RecommendedUsersFragment
                && step(wizard).getView().findViewById(R.id.recommended_rv) != null
                && ((android.support.v7.widget.RecyclerView) step(wizard).getView().findViewById(R.id.recommended_rv))
                .getAdapter().getItemCount() >= 2));
        // The wait above holds until at least two people are listed, so select picks Ann and Bob
        // before follow is pressed.
        step(wizard).getView().findViewById(R.id.select_btn).performClick();
        step(wizard).getView().findViewById(R.id.follow_btn).performClick();

        assertEquals(MainActivity.class.getName(), nextStartedActivity(10000));
        // Following and the wizard finishing are checked together under the state lock until both
        // hold.
        assertTrue(waitFor(10000, () -> {
            synchronized (server.getState()) {
                return server.getState().isFollowing(jane.id, ann.id) && server.getState().isFollowing(jane.id, bob.id)
                        && wizard.isFinishing();
            }
        }));
    }

    @Test
    public void phoneSignUpResumesAtItsStepAndInvitesContacts() throws Exception {
        User ann = user(server.getState(), "ann", "ann");
        synchronized (server.getState()) {
            // Ann's verified number, 5550102031 with country BE, is the number her contact entry
            // below holds as +32 555 01 02 031, so the server can match that contact to her.
            ann.phoneNumber = "5550102031";
            ann.countryCode = "BE";
            ann.phoneVerified = true;
        }
        // Two phone contacts: Ann's number, and Carl's, which no user has.
        contacts("Ann", "+32 555 01 02 031", "Carl", "0470 12 34 56");

        // Sign-up stops at the code step; Jane is then found by country and number.
        signUpWithPhone("5550102030");
        User jane;
        synchronized (server.getState()) {
            jane = server.getState().userByPhone("BE", "5550102030");
        }

        // The app starts again: it resumes at the code step it was left at.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        OnboardingActivity wizard = openNext(OnboardingActivity.class);
        type(step(wizard).getView(), R.id.code_editText, smsCode(jane));
        done(wizard);
        assertTrue(waitFor(10000, () -> step(wizard) instanceof BasicInfoFragment));
        type(step(wizard).getView(), R.id.fullName_editText, "Jane Doe");
        done(wizard);

        // The phone's contacts, all picked at first: Ann is left out, Carl is invited.
        assertTrue(waitFor(10000, () -> step(wizard) instanceof InvitePhoneContactsFragment
                && row(wizard, R.id.username_textView, "Carl") != null));
        // All contacts start picked, so clicking Ann's row unpicks her and only Carl stays picked.
        row(wizard, R.id.username_textView, "Ann").performClick();
        done(wizard);
        assertTrue(waitFor(10000, () -> step(wizard) instanceof RecommendedUsersFragment));
        synchronized (server.getState()) {
            // invitedContacts is keyed by the number exactly as the phone stores it, spaces
            // included.
            assertEquals(Collections.singleton("0470 12 34 56"), jane.invitedContacts.keySet());
        }

        // Recommended people skipped; the contacts already on the app are followed.
        shadowOf(wizard).clickMenuItem(R.id.skip);
        assertEquals(MainActivity.class.getName(), nextStartedActivity(10000));
        assertTrue(waitFor(10000, () -> {
            synchronized (server.getState()) {
                return server.getState().isFollowing(jane.id, ann.id);
            }
        }));
        synchronized (server.getState()) {
            // Exactly one follow, Ann through contacts: Carl has no account and the
            // recommendations were skipped.
            assertEquals(1, server.getState().followingIds(jane.id).size());
        }
    }

    @Test
    public void basicInfoTakesTheNameAndPictureFromFacebook() throws Exception {
        // A 40 by 40 JPEG as Jane Lee's Facebook picture; its bytes are compared with the copy the
        // app saves.
        byte[] picture = jpeg(40, 40);
        graph.addAccount("fb-token-jane", "fb-jane", "Jane Lee", picture, null, 0);
        OnboardingActivity wizard = signUpByEmail("jane.doe@example.com");
        BasicInfoFragment basicInfo = (BasicInfoFragment) step(wizard);

        // Facebook's sign-in screen can't be had: the token it would leave is set.
        facebookSignedIn("fb-token-jane");
        basicInfo.getView().findViewById(R.id.facebook_button).performClick();
        Bundle state = new Bundle();
        // Each poll saves the fragment's state into the same bundle; the wait ends once the bundle
        // holds a picture URI and the name Jane Lee from Facebook.
        assertTrue(waitFor(10000, () -> {
            basicInfo.onSaveInstanceState(state);
            return state.getParcelable(BasicInfoFragment.STATE_IMAGE_URI) != null
                    && "Jane Lee".equals(state.getString(BasicInfoFragment.STATE_FULL_NAME));
        }));
        Uri copy = state.getParcelable(BasicInfoFragment.STATE_IMAGE_URI);
        // The copied file must hold exactly Facebook's bytes.
        assertArrayEquals(picture, Files.readAllBytes(new File(copy.getPath()).toPath()));
        assertTrue(basicInfo.getView().findViewById(R.id.profile_imageView).isShown());
    }

    @Test
    public void facebookUserInvitesTheSelectedFriends() throws Exception {
        OnboardingActivity wizard = facebookSignUp();
        // Clicking Bob's row picks him and leaves Carol unpicked, so the single request goes to
        // fb-bob only.
        row(wizard, R.id.search_row_fullname_TextView, "Bob").findViewById(R.id.content_view).performClick();
        done(wizard);
        // The requests are sent by the service run here; afterwards graph holds exactly one,
        // addressed to fb-bob.
        assertNotNull(runFacebookSendService());

        assertEquals(1, graph.requests().size());
        assertEquals(Collections.singletonList("fb-bob"), graph.requests().get(0).to);
        assertTrue(waitFor(10000, () -> step(wizard) instanceof RecommendedUsersFragment));
    }

    @Test
    public void facebookSignUpFollowsTheFacebookFriendsOnTheApp() throws Exception {
        // Bob and Ann have accounts here made with their own Facebook tokens; only Bob is Jane's
        // friend on Facebook.
        graph.addAccount("fb-token-bob", "fb-bob", "Bob", null, null, 0);
        graph.addAccount("fb-token-ann", "fb-ann", "Ann", null, null, 0);
        User bob;
        synchronized (server.getState()) {
            bob = user(server.getState(), "bob", "bob");
            // Each app account carries the same token as its graph account, which is how its
            // Facebook friends are matched to users.
            bob.facebookToken = "fb-token-bob";
            user(server.getState(), "ann", "ann").facebookToken = "fb-token-ann";
        }
        OnboardingActivity wizard = facebookSignUp();
        done(wizard);
        assertTrue(waitFor(10000, () -> step(wizard) instanceof RecommendedUsersFragment));
        shadowOf(wizard).clickMenuItem(R.id.skip);

        String next;
        // Other activities may start before MainActivity; the loop skips them and stops on null
        // once nothing more starts, which the assert then rejects.
        do {
            next = nextStartedActivity(10000);
        } while (next != null && !next.equals(MainActivity.class.getName()));
        assertEquals(MainActivity.class.getName(), next);
        synchronized (server.getState()) {
            User jane = server.getState().userByFacebookToken("fb-token-jane");
            // Only Bob is followed: Ann is on the app but is not Jane's Facebook friend.
            assertEquals(Collections.singleton(bob.id), server.getState().followingIds(jane.id));
        }
    }

    /**
     * A sign-up through Facebook as Jane, whose Facebook friends are Bob and Carol: the wizard at
     * its step to invite them, with both listed.
     */
    private OnboardingActivity facebookSignUp() throws Exception {
        graph.addAccount("fb-token-jane", "fb-jane", "Jane", null, null, 0);
        graph.addFriend("fb-token-jane", "fb-bob", "Bob");
        graph.addFriend("fb-token-jane", "fb-carol", "Carol");
        CreateAccountActivityV2 signUp = openSignUp();
        // Facebook's sign-in screen can't be had: the token it would leave is set.
        facebookSignedIn("fb-token-jane");
        // The sign-up screen's Facebook button picks up the token set just before and leads into
        // the wizard.
        signUp.findViewById(R.id.facebook_button).performClick();
        OnboardingActivity wizard = openNext(OnboardingActivity.class);
        // Waiting for Carol's row, not just for the step, ensures the friend list has loaded
        // before the caller acts on it.
        assertTrue(waitFor(10000, () -> step(wizard) instanceof InviteFacebookFriendsFragment
                && row(wizard, R.id.search_row_fullname_TextView, "Carol") != null));
        return wizard;
    }

    private static View row(FragmentActivity wizard, int textId, String name) {
        // Looks in the current step's askSearch_listView, which both the Facebook-friends step and
        // the phone-contacts step are searched through here.
        ListView list = (ListView) step(wizard).getView().findViewById(R.id.askSearch_listView);
        // populateItems lays out the adapter's rows as children so getChildAt can reach them; the
        // method returns null if no row's text matches.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            // contentEquals compares the text whatever CharSequence type the TextView holds.
            if (name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Sign-up from the welcome screen; returns the wizard it opens. */
    private OnboardingActivity signUpByEmail(String email) throws Exception {
        CreateAccountActivityV2 screen = openSignUp();
        type(screen, R.id.username_email_et, email);
        // Every email sign-up uses the password secret12.
        type(screen, R.id.password_editText, "secret12");
        done(screen);
        return openNext(OnboardingActivity.class);
    }

    /** The sign-up screen, from the welcome screen. */
    private CreateAccountActivityV2 openSignUp() throws Exception {
        NewUserActivityV2 welcome = open(startSignedOut());
        welcome.findViewById(R.id.username_email_et).performClick();
        return openNext(CreateAccountActivityV2.class);
    }

    /**
     * The device's camera: the permissions are granted, a camera app answers the capture intent
     * by writing a photo where the app asked.
     */
    private void takePhoto(OnboardingActivity wizard, BasicInfoFragment basicInfo) throws Exception {
        // The permissions are granted before the click, which must then start the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A camera activity is registered with a filter for the image-capture action in the
        // default category, so the package manager can resolve the app's capture intent.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);

        basicInfo.getView().findViewById(R.id.profile_image_container).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app names the photo's destination through EXTRA_OUTPUT; a 64 by 48 JPEG is written
        // to that path, as a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data, so the photo exists only in the file.
        shadowOf(wizard).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // Idling after the result lets it be handled before the caller goes on.
        idle();
    }
}
