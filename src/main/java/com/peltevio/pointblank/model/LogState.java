/*
 * Holds four independent on/off switches for the API v1, API v2, analytics and rifsy logs. Each
 * starts false and changes only through its own setter, with no checks or links between them.
 */
package com.peltevio.pointblank.model;

public class LogState {
    private boolean apiV2LogEnabled;
    private boolean analyticsLogEnabled;
    private boolean rifsyLogEnabled;
    private boolean apiV1LogEnabled;

    public boolean isAnalyticsLogEnabled() {
        return analyticsLogEnabled;
    }

    public void setAnalyticsLogEnabled(boolean analyticsLogEnabled) {
        this.analyticsLogEnabled = analyticsLogEnabled;
    }

    public boolean isApiV2LogEnabled() {
        return apiV2LogEnabled;
    }

    public void setApiV2LogEnabled(boolean apiV2LogEnabled) {
        this.apiV2LogEnabled = apiV2LogEnabled;
    }

    public boolean isRifsyLogEnabled() {
        return rifsyLogEnabled;
    }

    public void setRifsyLogEnabled(boolean rifsyLogEnabled) {
        this.rifsyLogEnabled = rifsyLogEnabled;
    }

    public boolean isApiV1LogEnabled() {
        return apiV1LogEnabled;
    }

    public void setApiV1LogEnabled(boolean apiV1LogEnabled) {
        this.apiV1LogEnabled = apiV1LogEnabled;
    }
}
