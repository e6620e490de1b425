/*
 * Walks the media picker flow one screen at a time. openPicker taps the ask screen's media button,
 * which starts EditableMediaPickerActivity and then MediaPickerDialogActivity, and keeps both
 * activities and their intents in fields. Each test then takes started intents off the queue,
 * answers the device's apps with answer, and hands every screen's result back down the chain with
 * returnResult, innermost first: dialog or editor to the wrapper, then wrapper to the ask screen.
 * The last two tests build VideoEditActivity alone, with a plain Activity as launcher, to check
 * the length and size limits.
 */
package com.peltevio.pointblank.media;

import static com.peltevio.pointblank.testing.MainHelpers.firstStart;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MediaHelpers.answer;
import static com.peltevio.pointblank.testing.MediaHelpers.askFragment;
import static com.peltevio.pointblank.testing.MediaHelpers.askedQuestion;
import static com.peltevio.pointblank.testing.MediaHelpers.clickRow;
import static com.peltevio.pointblank.testing.MediaHelpers.deviceVideo;
import static com.peltevio.pointblank.testing.MediaHelpers.open;
import static com.peltevio.pointblank.testing.MediaHelpers.openAsk;
import static com.peltevio.pointblank.testing.MediaHelpers.returnResult;
import static com.peltevio.pointblank.testing.MediaHelpers.trimmedFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.VideoCameraActivity;
import com.peltevio.pointblank.activity.VideoEditActivity;
import com.peltevio.pointblank.fragment.AskPublicQuestionPreviewFragment;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.MediaHelpers.DeviceMediaStore;
import com.peltevio.pointblank.v2.activity.EditableMediaPickerActivity;
import com.peltevio.pointblank.v2.activity.MediaPickerDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Picking or capturing a photo or a video for a question: the ask screen's media button, the
 * picker's camera, video camera and gallery rows, the video editor's trim and its length and size
 * checks, and the media handed back to the ask screen. The camera app, the gallery and the media
 * framework are the device's: the test answers for them with files it made.
 */
public class MediaPickerTest extends AppTest {

    /**
     * Set by openPicker and read after it; tests that never call openPicker leave these null.
     */
    private AskPublicQuestionActivity ask;
    private AskPublicQuestionPreviewFragment askFragment;
    /**
     * The intents are kept because returnResult needs the intent that started each screen to
     * deliver that screen's result to the screen below.
     */
    private Intent wrapperIntent;
    private EditableMediaPickerActivity wrapper;
    private Intent dialogIntent;
    private MediaPickerDialogActivity dialog;

    @Before
    public void deviceMediaStore() {
        // Runs before every test: DeviceMediaStore becomes the provider for the "media" authority,
        // and external storage is reported as mounted.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void pickGalleryVideoTrimItAndReturnIt() throws Exception {
        firstStart();
        signIn("jane", "secret12");
        nextStartedActivity(0);
        // A video 20000 ms long and 300000 bytes big in the device's store. The editor shows it as
        // "20 sec" and "0.3 MB" (300000 / 1000000 = 0.3).
        Uri video = deviceVideo("beach.mp4", 20000, 300000);
        openPicker();
        // Rows are found by their label, so a changed string resource changes which row gets
        // clicked.
        clickRow(dialog, (RecyclerView) dialog.findViewById(R.id.media_actions), dialog.getString(R.string.gallery));
        // The system asks for the storage permission, and the user allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The grant is recorded on the application's shadow first, so later permission checks
        // pass. The callback is then called by hand with the same request code and permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = nextStartedIntent(1000);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Photos and videos are offered in one gallery request, through EXTRA_MIME_TYPES.
        assertArrayEquals(new String[]{"image/*", "video/*"}, gallery.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Plays the gallery's answer: RESULT_OK with the video's URI as data.
        answer(dialog, gallery, Activity.RESULT_OK, new Intent().setData(video));
        // The dialog's result goes to the wrapper, which then starts the editor.
        returnResult(wrapper, dialogIntent, dialog);

        // A video goes through the editor.
        Intent editIntent = nextStartedIntent(1000);
        assertEquals(VideoEditActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(video, editIntent.getData());
        final VideoEditActivity edit = (VideoEditActivity) open(editIntent).get();
        assertEquals("20 sec", ((TextView) edit.findViewById(R.id.time)).getText().toString());
        assertEquals("0.3 MB", ((TextView) edit.findViewById(R.id.size)).getText().toString());
        // Keep the first quarter: the right thumb dragged from the end to a quarter of the bar.
        layout(edit);
        // Dragging the right thumb from 1.0 to 0.25 of the track keeps 0.25 × 20000 ms = 5000 ms.
        drag(((ViewGroup) edit.findViewById(R.id.rangeseekbar_container)).getChildAt(0), 1.0f, 0.25f);
        // The file expected for a 5000 ms cut; the result URI and the file's length are checked
        // against it.
        final File trimmed = trimmedFile(5000);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // The label changes only once the editor has handled the drag, so it is polled.
                return "5 sec".equals(((TextView) edit.findViewById(R.id.time)).getText().toString());
            }
        }));
        edit.findViewById(R.id.done_btn).performClick();
        // Done returns the trimmed file's URI, not the source video's.
        assertEquals(Uri.fromFile(trimmed), shadowOf(edit).getResultIntent().getData());
        returnResult(wrapper, editIntent, edit);
        // The wrapper finishes as soon as the editor's result reaches it.
        assertTrue(wrapper.isFinishing());
        returnResult(ask, wrapperIntent, wrapper);

        assertEquals(Uri.fromFile(trimmed), askedQuestion(askFragment).getMediaUri());
        assertEquals(View.VISIBLE, askFragment.getView().findViewById(R.id.videoPreview).getVisibility());
        // The trim copied the video's samples into a new file.
        assertEquals(300000, trimmed.length());
    }

    @Test
    public void cameraPhotoComesBackToTheAskScreen() throws Exception {
        // Both permissions are granted up front, so the picker makes no permission request and
        // goes straight to the camera app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        signIn("jane", "secret12");
        nextStartedActivity(0);
        openPicker();
        clickRow(dialog, (RecyclerView) dialog.findViewById(R.id.media_actions), dialog.getString(R.string.take_photo));
        Intent camera = nextStartedIntent(1000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it was told to, and gives back no data.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a JPEG through the content resolver to the URI the picker gave in EXTRA_OUTPUT,
        // as a camera app would.
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(photo);
        out.write(jpeg());
        out.close();
        // The answer carries no data, so the picker has to return the EXTRA_OUTPUT URI itself; the
        // next line checks that.
        answer(dialog, camera, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(dialog).getResultIntent().getData());
        returnResult(wrapper, dialogIntent, dialog);
        assertTrue(wrapper.isFinishing());
        returnResult(ask, wrapperIntent, wrapper);

        assertEquals(photo, askedQuestion(askFragment).getMediaUri());
        assertEquals(View.VISIBLE, askFragment.getView().findViewById(R.id.photoPreview).getVisibility());
    }

    @Test
    public void cameraVideoIsRecordedThenEdited() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers one back-facing camera, id 0, rotated 90 degrees, in Robolectric's camera
        // shadow for the video camera screen to use.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        signIn("jane", "secret12");
        nextStartedActivity(0);
        openPicker();
        clickRow(dialog, (RecyclerView) dialog.findViewById(R.id.media_actions), dialog.getString(R.string.take_video));
        Intent cameraIntent = nextStartedIntent(1000);
        VideoCameraActivity camera = (VideoCameraActivity) open(cameraIntent).get();
        // The first click on the record button starts recording.
        camera.findViewById(R.id.record_button).performClick();
        // The device's recorder writes the video; recording stops at the longest length allowed.
        MediaRecorder recorder = (MediaRecorder) field(camera, "mRecorder");
        // 300 × 1000 ms is the same 300-second limit the too-long test runs into.
        assertEquals(300 * 1000, shadowOf(recorder).getMaxDuration());
        String recorded = shadowOf(recorder).getOutputPath();
        // 4096 zero bytes are written at the recorder's output path, so a recorded file exists
        // there.
        FileOutputStream video = new FileOutputStream(recorded);
        video.write(new byte[4096]);
        video.close();
        // The second click stops recording and finishes the camera screen with the file.
        camera.findViewById(R.id.record_button).performClick();
        // Results go back in order: camera to dialog, then dialog to wrapper.
        returnResult(dialog, cameraIntent, camera);
        returnResult(wrapper, dialogIntent, dialog);

        Intent editIntent = nextStartedIntent(1000);
        assertEquals(VideoEditActivity.class.getName(), editIntent.getComponent().getClassName());
        // The editor gets a file URI for the path the recorder wrote to.
        assertEquals(Uri.fromFile(new File(recorded)), editIntent.getData());
    }

    @Test
    public void tooLongVideoIsNotReturned() throws Exception {
        // 301000 ms is 1000 ms over the 300-second limit; the size of 300000 bytes is within
        // bounds.
        Uri video = deviceVideo("long.mp4", 301000, 300000);
        // Builds the editor on its own, from the launch intent its own helper makes, with no
        // picker around it.
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class,
                VideoEditActivity.getLaunchIntent(Robolectric.buildActivity(Activity.class).get(), video)).setup().get();
        edit.findViewById(R.id.done_btn).performClick();
        assertEquals("Videos must be under 300 seconds", ShadowToast.getTextOfLatestToast());
        // A refused video leaves the editor open, so no result goes back.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void tooBigVideoIsNotReturned() throws Exception {
        synchronized (server.getState()) {
            // Sets the size limit the app reads from announcements to 1; the toast below shows it
            // as "1 MB".
            server.getState().announcements().addProperty("android_max_video_size", 1);
        }
        firstStart();
        // 20000 ms is within the length limit, so only the 2000000 bytes can fail, against the 1
        // MB limit.
        Uri video = deviceVideo("big.mp4", 20000, 2000000);
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class,
                VideoEditActivity.getLaunchIntent(Robolectric.buildActivity(Activity.class).get(), video)).setup().get();
        edit.findViewById(R.id.done_btn).performClick();
        assertEquals("Videos must be under 1 MB. Try shortening the video and try again.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /** The ask screen's media button: the invisible wrapper, then the picker dialog. */
    private void openPicker() throws Exception {
        // Stores the ask screen and its fragment for the tests' later assertions.
        ask = openAsk();
        askFragment = askFragment(ask);
        askFragment.getView().findViewById(R.id.mediaButton).performClick();
        // The media button starts the wrapper. The dialog intent exists only after the wrapper is
        // opened, so the two are taken off the queue in this order.
        wrapperIntent = nextStartedIntent(1000);
        wrapper = (EditableMediaPickerActivity) open(wrapperIntent).get();
        dialogIntent = nextStartedIntent(1000);
        dialog = (MediaPickerDialogActivity) open(dialogIntent).get();
    }

    /** A finger that drags a thumb of the range bar from one fraction of its track to another. */
    private static void drag(View bar, float from, float to) {
        // The thumb radius is 12 dp converted to pixels, and thumb centres run from radius to
        // width − radius. At width 1080 and density 3: radius 36, usable 1008, from 1.0 gives x
        // 1044, to 0.25 gives x 288.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float usable = bar.getWidth() - 2 * radius;
        float y = bar.getHeight() / 2f;
        // All three events share one down time and are spaced 50 ms apart, so the bar sees them as
        // one gesture.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius + from * usable, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, radius + to * usable, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, radius + to * usable, y, 0));
    }

    /** A small JPEG, as a camera writes one. */
    private static byte[] jpeg() {
        // A 40×30 bitmap compressed to JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * getDeclaredField finds only fields declared on the object's own runtime class, not inherited
     * ones, and throws NoSuchFieldException otherwise.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
