package com.peltevio.pointblank.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.notification.NotificationEvent;
import com.peltevio.pointblank.model.screen.ScreenConstants;
import com.google.android.gms.gcm.GcmListenerService;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives GCM pushes. Each push is stored as the last one (time and payload, read back for the
 * session analytics), posted sticky on EventBus as a NotificationEvent for MainActivity's badges,
 * and, when it carries a message and pushes are allowed in the settings, shown as a notification
 * that opens MainActivity on the push's screen and link.
 */
public class PushListenerService extends GcmListenerService {

    private static final int NOTIFICATION_ID = 1;

    /**
     * Runs on the stand-in's worker thread.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Push data arrives as strings; MainActivity reads "clear" as a boolean.
        Object clear = data.get("clear");
        if (clear instanceof String) {
            data.putBoolean("clear", Boolean.parseBoolean((String) clear));
        }

        NotificationEvent event = new NotificationEvent(data);
        // MainActivity may only read the event when the app next comes to the foreground, so the
        // state at arrival is kept.
        event.setForceBackground(PointBlankApplication.getInstance().isInBackground());

        PrefManager.getInstance().setPref("LAST_GCM_PUSH_TIME", System.currentTimeMillis());
        PrefManager.getInstance().setPref("LAST_GCM_PUSH_OBJ", event.createPushObjectStringForPrefs());

        // The Activity tab's badges count what came since the user last looked: a push for the
        // question inbox is a new question, any other a new notification. Chat pushes are counted
        // by the conversations poll; a "clear" push counts nothing.
        if (!data.getBoolean("clear")) {
            String screen = data.getString("screen");
            if (String.valueOf(ScreenConstants.INBOX).equals(screen)) {
                countNew("QUESTION_NEW_COUNT");
            } else if (!String.valueOf(ScreenConstants.CONVERSATION_LIST).equals(screen)
                    && !String.valueOf(ScreenConstants.CHAT_ACTIVITY).equals(screen)) {
                countNew("NOTIFICATION_NEW_COUNT");
            }
        }

        EventBus.getDefault().postSticky(event);

        String message = data.getString("message");
        if (!TextUtils.isEmpty(message)
                && PrefManager.getInstance().getPrefBoolean("NOTIFICATIONS_SETTING_ENABLED", true)) {
            showNotification(message, data.getString("screen"), data.getString("link"));
        }
    }

    private static void countNew(String key) {
        PrefManager.getInstance().setPref(key, PrefManager.getInstance().getPrefInt(key, 0) + 1);
    }

    private void showNotification(String message, String screen, String link) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("COMING_FROM_GCM", true);
        if (screen != null) {
            intent.putExtra("screen", screen);
        }
        if (link != null) {
            intent.putExtra("link", link);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int defaults = NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS;
        if (PrefManager.getInstance().getPrefBoolean("VIBRATION_SETTING_ENABLED", true)) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.kiwi_logo_onboarding)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
