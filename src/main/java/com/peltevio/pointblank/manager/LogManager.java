/*
 * Keeps four on/off switches for logging: API v1, API v2, analytics and a third-party API logger.
 * Each setter follows the same order: update the in-memory LogState, persist the value to the
 * "log" preferences file under its key constant, then push it to the component that does the
 * logging. The getters read only the in-memory LogState, and the constructor starts from a new
 * LogState without reading the stored preferences. As a result, they report what this instance has
 * been told since it was built, not earlier saved values.
 */
package com.peltevio.pointblank.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.LogState;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.network.riffsy.RiffsyApiModule;
import com.peltevio.pointblank.service.AnalyticsService;

/**
 * Stores the log settings in shared preferences and passes them on to the
 * analytics service and the API clients.
 */
public class LogManager {

    /**
     * These keys are the preference names written in the "log" file; they are public, so other
     * code can read the saved switches directly.
     */
    public static final String API_V1_LOG = "API_V1_LOG";
    public static final String API_V2_LOG = "API_V2_LOG";
    public static final String ANALYTICS_LOG = "ANALYTICS_LOG";
    public static final String RIFFSY_LOG = "RIFFSY_LOG";

    private final SharedPreferences preferences;
    private LogState logState;
    private final RiffsyApiModule.RiffsyLogger riffsyLogger;

    public LogManager(Context context) {
        // Using the application context keeps this long-lived object from holding on to whatever
        // shorter-lived Context was passed in.
        preferences = context.getApplicationContext().getSharedPreferences("log",  Context.MODE_PRIVATE);
        logState = new LogState();
        // The logger is looked up once, here, so the application's component must already be built
        // before any LogManager is constructed.
        riffsyLogger = PointBlankApplication.getInstance().getRiffsyApiComponent().riffsyLogger();
    }

    public void setAnalyticsLogEnabled(boolean logEnabled) {
        logState.setAnalyticsLogEnabled(logEnabled);
        // apply() writes to disk asynchronously, and the value stored and pushed is read back from
        // logState rather than taken from the argument, so all three places stay in step.
        preferences.edit().putBoolean(ANALYTICS_LOG, logState.isAnalyticsLogEnabled()).apply();
        AnalyticsService.getInstance().setLoggingEnabled(logState.isAnalyticsLogEnabled());
    }

    public void setApiV2LogEnabled(boolean logEnabled) {
        logState.setApiV2LogEnabled(logEnabled);
        preferences.edit().putBoolean(API_V2_LOG, logState.isApiV2LogEnabled()).apply();
        ReactiveAPIService.getInstance().setLogEnabled(logState.isApiV2LogEnabled());
    }

    public void setApiV1LogEnabled(boolean logEnabled) {
        logState.setApiV1LogEnabled(logEnabled);
        preferences.edit().putBoolean(API_V1_LOG, logState.isApiV1LogEnabled()).apply();
        KiwiAPIManager.getInstance().setLogEnabled(logState.isApiV1LogEnabled());
    }

    public void setRiffsyApiLogEnabled(boolean logEnabled) {
        logState.setRifsyLogEnabled(logEnabled);
        preferences.edit().putBoolean(RIFFSY_LOG, logState.isRifsyLogEnabled()).apply();
        riffsyLogger.setLogEnabled(logState.isRifsyLogEnabled());
    }

    public boolean isApiV2LogEnabled() {
        return logState.isApiV2LogEnabled();
    }

    public boolean isRifsyLogEnabled() {
        return logState.isRifsyLogEnabled();
    }

    public boolean isApiV1LogEnabled() {
        return logState.isApiV1LogEnabled();
    }

    public boolean isAnalyticsEnabled() {
        return logState.isAnalyticsLogEnabled();
    }

}
