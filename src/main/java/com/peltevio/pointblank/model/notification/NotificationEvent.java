/*
 * Turns a push-notification Bundle into JSON, either for analytics or as a string for preferences.
 * Both serializers copy every Bundle entry into a JSONObject and add a "status" of FOREGROUND or
 * BACKGROUND. getStatus decides this when it is called, from the forced flag and then the
 * application's background state, so setForceBackground must be called before serializing to take
 * effect. A JSONException goes to the error reporter, and the partly filled object is still
 * returned.
 */
package com.peltevio.pointblank.model.notification;

import android.os.Bundle;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.IAnalyticsObject;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationEvent implements IAnalyticsObject{

    public Bundle payload;
    /**
     * When true, getStatus reports BACKGROUND whatever the application's actual state is.
     */
    private boolean forceBackground = false;

    public NotificationEvent(Bundle pushPayload) {
        payload = pushPayload;
    }

    public void setForceBackground(boolean force) {
        forceBackground = force;
    }

    public Status getStatus() {
        if(forceBackground) {
            return Status.BACKGROUND;
        }

        if(PointBlankApplication.getInstance().isInBackground()) {
            return Status.BACKGROUND;
        }

        return Status.FOREGROUND;
    }

    private enum Status {
        FOREGROUND("FOREGROUND"),
        BACKGROUND("BACKGROUND")
        ;

        String val;

        Status(String val){
            this.val = val;
        }

        public String getValue() {
            return val;
        }
    }

    @Override
    public JSONObject createAnalyticObject() {
        JSONObject parent = new JSONObject();
        // A null payload returns an empty object, with neither push_object nor status.
        if(payload == null) {
            return parent;
        }

        try {
            JSONObject obj = new JSONObject();
            Set<String> keys = payload.keySet();
            for(String key: keys) {
                Object value = payload.get(key);
                obj.put(key, value);
            }

            String status = getStatus().getValue();
            // Written after the copied entries, so a payload key named status is overwritten.
            obj.put("status", status);

            parent.put("push_object", obj);
            // The status is repeated at the top level beside push_object.
            parent.put("status", status);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }

        return parent;
    }

    /**
     * Builds the same entries as push_object in createAnalyticObject, but flat and already
     * rendered as a string.
     */
    public String createPushObjectStringForPrefs() {
        JSONObject obj = new JSONObject();
        if(payload == null) {
            return obj.toString();
        }

        try {
            Set<String> keys = payload.keySet();
            for(String key: keys) {
                Object value = payload.get(key);
                obj.put(key, value);
            }

            obj.put("status", getStatus().getValue());

        } catch (JSONException e) {
            ErrorReporter.report(e);
        }

        return obj.toString();
    }

}
