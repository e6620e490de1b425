package com.peltevio.pointblank.commons.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Takes a photo with the device's camera app. Before the camera starts, an empty entry is made in
 * the media store and its Uri handed to the camera as the output, so the photo lands there. When
 * the camera is done, onActivityResult reports that Uri (or the one the camera returned instead),
 * the time the camera was started and the photo's rotation to the callback.
 *
 * The owning activity passes its onActivityResult, onSaveInstanceState and
 * onRestoreInstanceState on, so a photo taken while the activity was recreated is still found.
 */
public class CameraIntentHelper {

    /**
     * Request code of the camera intent. MediaPickerDialogActivity's REQUEST_CAMERA_PHOTO is the
     * same 1: it reads the camera's result too.
     */
    private static final int REQUEST_CAMERA_PHOTO = 1;

    private static final String KEY_DATE_STARTED = "CameraIntentHelper.dateCameraIntentStarted";
    private static final String KEY_CAMERA_URI = "CameraIntentHelper.preDefinedCameraUri";

    private Activity activity;
    private CameraIntentHelperCallback callback;

    /**
     * Set when the camera starts, cleared once its result has been handled.
     */
    private Date dateCameraIntentStarted = null;
    private Uri preDefinedCameraUri = null;

    public CameraIntentHelper(Activity activity, CameraIntentHelperCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startCameraIntent() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            callback.onSdCardNotMounted();
            return;
        }

        try {
            dateCameraIntentStarted = new Date();

            ContentValues values = new ContentValues();
            String title = "IMG_" + dateCameraIntentStarted.getTime();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            preDefinedCameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (preDefinedCameraUri == null) {
                dateCameraIntentStarted = null;
                callback.onCouldNotTakePhoto();
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, preDefinedCameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA_PHOTO);
        } catch (ActivityNotFoundException | SecurityException | UnsupportedOperationException e) {
            // No camera app, or the media store refused the new entry.
            callback.logException(e);
            deleteEntry(preDefinedCameraUri);
            preDefinedCameraUri = null;
            dateCameraIntentStarted = null;
            callback.onCouldNotTakePhoto();
        }
    }

    /**
     * Handles only the camera's request code. A camera that returned a Uri of its own wins over the
     * pre-made entry; the pre-made one is then deleted if it stayed empty, or handed to
     * deletePhotoWithUri if the camera wrote the photo twice.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CAMERA_PHOTO) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            Uri returnedUri = intent == null ? null : intent.getData();
            Uri photoUri = null;
            if (returnedUri != null) {
                photoUri = returnedUri;
                if (preDefinedCameraUri != null && !preDefinedCameraUri.equals(returnedUri)) {
                    if (hasContent(preDefinedCameraUri)) {
                        callback.deletePhotoWithUri(preDefinedCameraUri);
                    } else {
                        deleteEntry(preDefinedCameraUri);
                    }
                }
            } else if (preDefinedCameraUri != null && hasContent(preDefinedCameraUri)) {
                photoUri = preDefinedCameraUri;
            }

            if (photoUri == null) {
                deleteEntry(preDefinedCameraUri);
                callback.onPhotoUriNotFound();
            } else {
                callback.onPhotoUriFound(dateCameraIntentStarted, photoUri, getRotation(photoUri));
            }
        } else {
            deleteEntry(preDefinedCameraUri);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCanceled();
            } else {
                callback.onCouldNotTakePhoto();
            }
        }

        preDefinedCameraUri = null;
        dateCameraIntentStarted = null;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (dateCameraIntentStarted != null) {
            savedInstanceState.putString(KEY_DATE_STARTED, DateParser.dateToString(dateCameraIntentStarted));
        }
        if (preDefinedCameraUri != null) {
            savedInstanceState.putParcelable(KEY_CAMERA_URI, preDefinedCameraUri);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_DATE_STARTED)) {
            dateCameraIntentStarted = DateParser.stringToDate(savedInstanceState.getString(KEY_DATE_STARTED));
        }
        if (savedInstanceState.containsKey(KEY_CAMERA_URI)) {
            preDefinedCameraUri = savedInstanceState.getParcelable(KEY_CAMERA_URI);
        }
    }

    /**
     * True when something was written at the Uri.
     */
    private boolean hasContent(Uri uri) {
        InputStream stream = null;
        try {
            stream = activity.getContentResolver().openInputStream(uri);
            return stream != null && stream.read() != -1;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    callback.logException(e);
                }
            }
        }
    }

    /**
     * Degrees the photo must be turned clockwise to stand upright: the media store's orientation
     * column first, then the photo's EXIF data. 0 when neither says.
     */
    private int getRotation(Uri photoUri) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(photoUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            callback.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream stream = null;
            try {
                stream = activity.getContentResolver().openInputStream(photoUri);
                if (stream != null) {
                    ExifInterface exif = new ExifInterface(stream);
                    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            return 90;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            return 180;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            return 270;
                        default:
                            return 0;
                    }
                }
            } catch (IOException | SecurityException e) {
                callback.logException(e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        callback.logException(e);
                    }
                }
            }
        }
        return 0;
    }

    private void deleteEntry(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            activity.getContentResolver().delete(uri, null, null);
        } catch (SecurityException | UnsupportedOperationException e) {
            callback.logException(e);
        }
    }
}
