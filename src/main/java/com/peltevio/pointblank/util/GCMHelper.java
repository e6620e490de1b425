/*
 * Registers the device with Google Cloud Messaging and sends the registration id to the backend
 * through KiwiAPIManager. registerIfNecessary decides whether to register again (no stored id, or
 * the app version changed since it was stored) or only to resend a stored id the server has not
 * confirmed. registerInBackground makes the blocking register call on an AsyncTask. PrefManager
 * holds the shared state: the id, the app version it belongs to, and whether the server has it;
 * storeRegistrationId sets all three together.
 */
package com.peltevio.pointblank.util;

import android.os.AsyncTask;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMHelper {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static void registerInBackground(final GCMHelperCallback callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(PointBlankApplication.getInstance());

                    String regid = gcm.register(SENDER_ID);

                    // Clears the on-server flag for the new id before sending it, so the flag
                    // stays false until the id is stored as sent.
                    PrefManager.getInstance().setGCMRegOnServer(false);
                    msg = "Device registered, registration ID=" + regid;

                    sendGCMToServer(regid, callback);
                } catch (IOException ex) {
                    // Only an IOException is caught here, and the callback may be null, as it is
                    // when registerIfNecessary calls this.
                    if (callback != null) callback.onFailure();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }

        }.execute(null, null, null);
    }

    public static void registerIfNecessary(AbstractPointBlankActivity abstractPointBlankActivity) {

        // Check device for Play Services APK
        if (abstractPointBlankActivity.checkPlayServices()) {
            String regid = PrefManager.getInstance().getGCMRegistrationID();

            // A version mismatch discards the stored id, which forces a fresh registration below.
            if (Utilities.getAppVersion(abstractPointBlankActivity) != PrefManager.getInstance().getGCMAppVersion()) {
                regid = "";
            }

            if (regid.isEmpty()) {
                registerInBackground(null);
            } else {
                if(!PrefManager.getInstance().getGCMRegOnServer())
                    sendGCMToServer(regid, null);
            }
        } else {
            ErrorReporter.logException(new Throwable(
                    "No valid Google Play Services APK found."));
        }
    }

    /**
     * Saves the id with the current app version and marks it as sent, so registerIfNecessary will
     * neither register again nor resend it.
     */
    public static void storeRegistrationId(String regid) {
        PrefManager.getInstance().setGCMRegistrationID(regid);
        PrefManager.getInstance().setGCMAppVersion(Utilities
                .getAppVersion(PointBlankApplication.getInstance()));
        PrefManager.getInstance().setGCMRegOnServer(true);
    }

    public static void sendGCMToServer(String regid, GCMHelperCallback callback) {
        KiwiAPIManager.getInstance().attachGCM(regid, callback);
    }

    /**
     * Callback Interface for GCM retrieval
     */
    public interface GCMHelperCallback {
        public void onSuccess();
        public void onFailure();
    }
}
