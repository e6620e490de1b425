/*
 * Callbacks through which a camera-intent helper reports a found photo URI with start date and
 * rotation, one of several failure cases, or asks to log or delete.
 */
package com.peltevio.pointblank.commons.camera;

import android.net.Uri;

import java.util.Date;

public interface CameraIntentHelperCallback {
    void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees);

    void onPhotoUriNotFound();

    void onSdCardNotMounted();

    void onCanceled();

    void onCouldNotTakePhoto();

    void logException(Exception e);

    void deletePhotoWithUri(Uri photoUri);
}
