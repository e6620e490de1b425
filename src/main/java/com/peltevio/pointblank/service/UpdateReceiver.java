/*
 * Forwards broadcasts whose data string contains the app's package name to
 * RegisterGCMIntentService as a wakeful start, so GCM registration runs while a wake lock is held.
 */
package com.peltevio.pointblank.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class UpdateReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getDataString() != null && intent.getDataString().contains("com.peltevio.pointblank")) {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    RegisterGCMIntentService.class.getName());

            // The received intent itself is retargeted and passed on, keeping its data.
            startWakefulService(context, (intent.setComponent(comp)));
        }
    }
}
