/*
 * Runs GCM registration on the IntentService worker thread when UpdateReceiver starts it.
 */
package com.peltevio.pointblank.service;

import android.app.IntentService;
import android.content.Intent;

import com.peltevio.pointblank.util.GCMHelper;

public class RegisterGCMIntentService extends IntentService {
    public RegisterGCMIntentService() {
        super("RegisterGCMIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Both callbacks complete the wakeful intent, so the wake lock taken by
        // startWakefulService is released whether registration succeeds or fails.
        GCMHelper.registerInBackground(new GCMHelper.GCMHelperCallback() {
            @Override
            public void onSuccess() {
                UpdateReceiver.completeWakefulIntent(intent);
            }

            @Override
            public void onFailure() {
                UpdateReceiver.completeWakefulIntent(intent);
            }
        });
    }
}
