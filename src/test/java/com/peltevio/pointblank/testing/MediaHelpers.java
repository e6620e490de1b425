package com.peltevio.pointblank.testing;

import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.fragment.AskPublicQuestionPreviewFragment;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Steps the media picker, GIF search, suggested media and nearby tests share: the ask screen
 * that asks for media, opening the screens the app starts for a result and handing their result
 * back, and reading the grids.
 */
public final class MediaHelpers {

    private MediaHelpers() {
    }

    /** The ask screen as the feed's ask button opens it. */
    public static AskPublicQuestionActivity openAsk() {
        return Robolectric.buildActivity(AskPublicQuestionActivity.class,
                AskPublicQuestionActivity.getLaunchIntent(RuntimeEnvironment.getApplication(),
                        new AskQuestionParcelableModel(), AskPublicQuestionActivity.Screen.ASK_COMPOSE_FEED))
                .setup().get();
    }

    public static AskPublicQuestionPreviewFragment askFragment(FragmentActivity ask) {
        return (AskPublicQuestionPreviewFragment) ask.getSupportFragmentManager()
                .findFragmentByTag(AskPublicQuestionPreviewFragment.class.getSimpleName());
    }

    /** The question the ask screen holds, as it saves it. */
    public static AskQuestionParcelableModel askedQuestion(Fragment askFragment) {
        Bundle state = new Bundle();
        askFragment.onSaveInstanceState(state);
        return state.getParcelable("STATE_QUESTION");
    }

    /** Opens the screen an intent the app started names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        answer(caller, started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Answers an intent the app started, as the device's app for it (camera, gallery) would. */
    public static void answer(Activity caller, Intent started, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list that shows the label. */
    public static void clickRow(Activity activity, RecyclerView list, String label) {
        layout(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && label.equals(((TextView) row).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * A file the device holds in its media store (what the gallery offers), with the given
     * bytes; returns its content Uri.
     */
    private static Uri deviceFile(Uri collection, String name, String mimeType, byte[] bytes) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = resolver.insert(collection, values);
        OutputStream out = resolver.openOutputStream(uri);
        out.write(bytes);
        out.close();
        return uri;
    }

    /**
     * A video the device holds (see deviceFile) of the given length and size, as the device's
     * media framework reads it: its duration, and one video track whose samples are the file's
     * bytes.
     */
    public static Uri deviceVideo(String name, long durationMs, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        Uri uri = deviceFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "video/mp4", bytes);
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(DeviceMediaStore.file(uri).getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), bytes);
        return uri;
    }

    /**
     * Waits (without running the main looper, so the trim's result isn't handed on yet) for the
     * file the video trim writes, and gives it the duration the device's media framework would
     * read from it.
     */
    public static File trimmedFile(long durationMs) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "trimmed_videos");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            File[] files = dir.listFiles();
            if (files != null && files.length == 1 && files[0].length() > 0) {
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(files[0])),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
                return files[0];
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no trimmed video");
    }

    /**
     * The device's media store (the provider of MediaStore's "media" authority), keeping its
     * entries in files: the camera app writes a photo into the entry made for it, the gallery
     * hands out the entries the device holds. Register with
     * Robolectric.setupContentProvider(DeviceMediaStore.class, "media"). An entry's streams are
     * its file's, handed out by Robolectric's content resolver.
     */
    public static class DeviceMediaStore extends ContentProvider {
        private static final Map<Long, File> FILES = new HashMap<>();
        private static final Map<Long, String> TYPES = new HashMap<>();
        private static long nextId = 1;

        static File file(Uri uri) {
            return FILES.get(ContentUris.parseId(uri));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = nextId++;
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File dir = new File(getContext().getFilesDir(), "device-media");
            dir.mkdirs();
            File file = new File(dir, id + "_" + (name != null ? name : "media"));
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            FILES.put(id, file);
            TYPES.put(id, values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            Uri entry = ContentUris.withAppendedId(uri, id);
            final File entryFile = file;
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            resolver.registerInputStreamSupplier(entry, new Supplier<InputStream>() {
                @Override
                public InputStream get() {
                    try {
                        return new FileInputStream(entryFile);
                    } catch (FileNotFoundException e) {
                        return null;
                    }
                }
            });
            resolver.registerOutputStreamSupplier(entry, new Supplier<OutputStream>() {
                @Override
                public OutputStream get() {
                    try {
                        return new FileOutputStream(entryFile);
                    } catch (FileNotFoundException e) {
                        return null;
                    }
                }
            });
            return entry;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            long id = ContentUris.parseId(uri);
            if (!FILES.containsKey(id)) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (MediaStore.MediaColumns.DATA.equals(projection[i])) {
                    row[i] = FILES.get(id).getAbsolutePath();
                } else if (MediaStore.MediaColumns.MIME_TYPE.equals(projection[i])) {
                    row[i] = TYPES.get(id);
                } else if (MediaStore.MediaColumns.SIZE.equals(projection[i])) {
                    row[i] = FILES.get(id).length();
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return TYPES.get(ContentUris.parseId(uri));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            long id = ContentUris.parseId(uri);
            File file = FILES.remove(id);
            TYPES.remove(id);
            return file != null && file.delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static int items(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
