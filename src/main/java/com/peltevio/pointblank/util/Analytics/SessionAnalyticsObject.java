/*
 * Holds session analytics as a JSONObject, either parsed from a stored string or built from a
 * session id and push details. It converts back to a string for saving, and each read through
 * getJsonObject also writes the current gap between the last push and the session start.
 */
package com.peltevio.pointblank.util.Analytics;

import android.support.annotation.Nullable;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.manager.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionAnalyticsObject {
    @Nullable
    private JSONObject jsonObject;

    /**
     * Parses a string produced by getPrefString; on malformed input the error is reported and
     * jsonObject stays null, so both getters then return null.
     */
    public SessionAnalyticsObject(String prefString) {
        try {
            jsonObject = new JSONObject(prefString);

        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    public SessionAnalyticsObject(String sessionId, boolean wasPushTapped, JSONObject pushHash, long timeFromLastPush) {
        try {
            jsonObject = new JSONObject();
            jsonObject.put("session_id", sessionId);
            jsonObject.put("push_tapped", wasPushTapped);
            jsonObject.put("push_object", pushHash);
            // The timeFromLastPush argument is stored under session_start_time; if any put throws,
            // the keys already put remain.
            jsonObject.put("session_start_time", timeFromLastPush);

        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    @Nullable
    public String getPrefString() {

        return jsonObject != null ? jsonObject.toString() : null;
    }

    @Nullable
    public JSONObject getJsonObject() {
        long enterBG = PointBlankApplication.getInstance().getLastGCMPushTime();
        long enterFG = PrefManager.getInstance().getNewSessionStartTime();
        // A last push time of -1 gives 0.0; otherwise the gap is divided by 1000, e.g. a session
        // start of 5000 and a push at 2000 give 3.0.
        double currentTime = enterBG == -1 ? 0.0 : (enterFG - PointBlankApplication.getInstance().getLastGCMPushTime()) / 1000.0f;

        if (jsonObject != null) {
            try {
                // Overwrites the key on every call, so each read reflects the times current at
                // that moment.
                jsonObject.put("time_between_last_push_and_session_start", currentTime);
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }

        return jsonObject;
    }
}
