/*
 * Signs in as jane and drives EditProfileActivity, built directly from the intent its caller
 * started. Input goes into the edit fields, and pictures come back as hand-delivered media-picker
 * results. Save is triggered through onOptionsItemSelected with the save item. Each test then
 * checks whether the screen finished and what result it set, and reads the server's user object
 * under the state's lock. Two tests hand the result back to the calling screen and wait for its
 * reloaded texts. tap and pick supply the touch and the picker answer the screen waits for.
 */
package com.peltevio.pointblank.profile;

import static com.peltevio.pointblank.testing.MainHelpers.jpeg;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.MediaHelpers.clickRow;
import static com.peltevio.pointblank.testing.ProfileHelpers.openProfile;
import static com.peltevio.pointblank.testing.ProfileHelpers.profileFragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.EditProfileActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.v2.activity.MediaPickerDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Editing one's own profile: EditProfileActivity, opened from the profile tab, and its checks.
 */
public class EditProfileTest extends AppTest {

    @Test
    public void editProfileKeepsNameUsernameBioPhotoAndCover() throws Exception {
        final User jane = signIn("jane", "secret12");
        // Clears whatever signing in started, so later waits see only starts from this test.
        nextStartedActivity(0);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
        final View tab = profileFragment(main).getView();
        // The edit button appears once the profile has loaded. layout is re-run on every poll
        // before the button is checked.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(main);
                return tab.findViewById(R.id.edit_btn) != null && tab.findViewById(R.id.edit_btn).isShown();
            }
        }));
        tab.findViewById(R.id.edit_btn).performClick();
        Intent editIntent = nextStartedIntent(1000);
        // Built from the intent the tab started, so the screen receives the tab's arguments.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, editIntent).setup().get();
        // The username field starts out filled with the signed-in user's name.
        assertEquals("jane", ((EditText) edit.findViewById(R.id.username_editText)).getText().toString());

        ((EditText) edit.findViewById(R.id.fullName_editText)).setText("Jane Doe");
        ((EditText) edit.findViewById(R.id.username_editText)).setText("jane_d");
        ((EditText) edit.findViewById(R.id.edit_profile_status_editText)).setText("Climber and reader");
        edit.findViewById(R.id.profile_imageView).performClick();
        pick(edit, "face.jpg");
        // The cover takes a single tap through tap, where the profile photo takes a plain click.
        tap(edit.findViewById(R.id.coverPhoto));
        pick(edit, "mountains.jpg");
        // Save is sent as the toolbar item's selection.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_confirm));

        final Activity editing = edit;
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return editing.isFinishing();
            }
        }));
        // RESULT_OK is the code the tab is handed later for its reload.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        synchronized (server.getState()) {
            // jane is the server's own object, so the saved fields are read straight off it.
            assertEquals("Jane Doe", jane.fullname);
            assertEquals("jane_d", jane.username);
            assertEquals("Climber and reader", jane.status);
            assertNotNull(jane.photo);
            assertNotNull(jane.cover);
            // The upload's name is the URL's last path part; for example, ".../x/abc.jpg" gives
            // "abc.jpg". The server must hold non-empty bytes under that name.
            assertTrue(server.getState().upload(jane.photo.url.substring(jane.photo.url.lastIndexOf('/') + 1)).length > 0);
        }

        // Back on the tab, the profile is loaded again from the server.
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(main);
                // The tab shows the username with an @ in front.
                return texts(tab).contains("@jane_d");
            }
        }));
        assertTrue(texts(tab).contains("Jane Doe"));
        assertTrue(texts(tab).contains("Climber and reader"));
    }

    @Test
    public void profileScreenShowsTheNameSavedInEditProfile() throws Exception {
        signIn("jane", "secret12");
        nextStartedActivity(0);
        final ProfileActivity profile = openProfile("jane",
                list -> list.findViewById(R.id.edit_btn) != null && list.findViewById(R.id.edit_btn).isShown());
        final View list = profile.findViewById(R.id.profile_rv);
        list.findViewById(R.id.edit_btn).performClick();
        Intent editIntent = nextStartedIntent(1000);
        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.fullName_editText)).setText("Jane Doe");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_confirm));
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return edit.isFinishing();
            }
        }));

        // Back on the profile screen with the edit's result, the profile is loaded again.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(profile);
                return texts(list).contains("Jane Doe");
            }
        }));
    }

    @Test
    public void emptyNameOrUsernameIsNotSent() throws Exception {
        User jane = signIn("jane", "secret12");
        // Opened straight from a launch intent, without going through a profile screen.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "jane", "jane", "", null, null, 0))
                .setup().get();
        ((EditText) edit.findViewById(R.id.fullName_editText)).setText("");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_confirm));
        // Running the main looper lets the error text appear before the screen's texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(edit.getWindow().getDecorView()).contains(edit.getString(R.string.name_cant_be_empty)));

        // The screen staying open shows the save stopped at the empty-name check.
        assertFalse(edit.isFinishing());

        // A fresh screen for the second case, so the name field is filled again and only the
        // username is empty.
        edit = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "jane", "jane", "", null, null, 0))
                .setup().get();
        ((EditText) edit.findViewById(R.id.username_editText)).setText("");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(edit.getWindow().getDecorView()).contains(edit.getString(R.string.username_cannot_be_empty)));

        assertFalse(edit.isFinishing());
        synchronized (server.getState()) {
            // Both fields are unchanged on the server, so neither empty value was sent.
            assertEquals("jane", jane.fullname);
            assertEquals("jane", jane.username);
        }
    }

    @Test
    public void takenUsernameIsRefusedAndTheScreenStays() throws Exception {
        User jane = signIn("jane", "secret12");
        synchronized (server.getState()) {
            // A user named "bob" exists. The test types "Bob", so the username is expected to
            // count as taken regardless of case.
            user(server.getState(), "bob");
        }
        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "jane", "jane", "", null, null, 0))
                .setup().get();
        ((EditText) edit.findViewById(R.id.username_editText)).setText("Bob");
        ((EditText) edit.findViewById(R.id.edit_profile_status_editText)).setText("New bio");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_confirm));
        // The progress dialog being dismissed marks the server's answer.
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        assertFalse(edit.isFinishing());
        synchronized (server.getState()) {
            assertEquals("jane", jane.username);
            // The bio was refused too, and no photo was set, not only the username.
            assertEquals("", jane.status);
            assertNull(jane.photo);
        }
    }

    @Test
    public void facebookCoverPhotoBecomesTheCover() throws Exception {
        signIn("jane", "secret12");
        // An 80 by 30 JPEG stands as the Facebook cover. The 35 given with it comes back as the
        // cover offset.
        byte[] cover = jpeg(80, 30);
        graph.addAccount("fb-token-jane", "fb-jane", "Jane", null, cover, 35);
        facebookSignedIn("fb-token-jane");
        // The controller is kept so the activity's instance state can be saved later.
        ActivityController<EditProfileActivity> editing = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "jane", "jane", "", null, null, 0))
                .setup();
        EditProfileActivity edit = editing.get();
        tap(edit.findViewById(R.id.coverPhoto));
        MediaPickerDialogActivity picker = Robolectric.buildActivity(MediaPickerDialogActivity.class,
                nextStartedIntent(1000)).setup().get();
        // The picker's row is chosen by its label.
        clickRow(picker, (RecyclerView) picker.findViewById(R.id.media_actions), picker.getString(R.string.use_facebook_cover_photo));
        assertTrue(picker.isFinishing());

        final Bundle state = new Bundle();
        // The chosen cover is read from saved instance state, so the state is saved on each poll
        // until the URI appears.
        assertTrue(waitFor(10000, () -> {
            editing.saveInstanceState(state);
            return state.getParcelable("ARG_SELECTED_COVER_IMAGE_URI") != null;
        }));
        Uri copy = state.getParcelable("ARG_SELECTED_COVER_IMAGE_URI");
        // The file behind the URI holds exactly the bytes served as the cover.
        assertArrayEquals(cover, Files.readAllBytes(new File(copy.getPath()).toPath()));
        assertEquals(35, state.getInt("ARG_SELECTED_COVER_IMAGE_OFFSET"));
        // A cover that came with an offset shows the drag indicator.
        assertTrue(edit.findViewById(R.id.cover_drag_indicator).isShown());
    }

    /** Answers the media picker the screen opened with a picture from the device's storage. */
    private void pick(Activity activity, String name) throws Exception {
        // The screen must have started the media picker, which is taken off the queue here.
        Intent picker = nextStartedIntent(1000);
        assertEquals(MediaPickerDialogActivity.class.getName(), picker.getComponent().getClassName());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 64 by 48 JPEG is written to the cache directory and returned as a file URI in the
        // result data.
        Files.write(file.toPath(), jpeg(64, 48));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A single tap, confirmed once no second tap follows. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up are 50 ms apart at point (10,10) inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing the main looper by one second lets the second-tap window pass, so the tap
        // counts as single.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
