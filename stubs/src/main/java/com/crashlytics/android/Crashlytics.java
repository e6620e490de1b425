// Stand-in for the Crashlytics SDK (not served by any registry): a crash-report kit whose static
// calls hand what they are given to its CrashlyticsCore, which keeps it and sends nothing.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Each static setter and logException looks up the registered kit and forwards the call to that
 * kit's core, doing nothing when no kit is registered; the public constructor, and a Builder given
 * no core, use a default core that is not disabled.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void setInt(String key, int value) {
        CrashlyticsCore core = getCore();
        if (core != null) {
            core.setInt(key, value);
        }
    }

    public static void setString(String key, String value) {
        CrashlyticsCore core = getCore();
        if (core != null) {
            core.setString(key, value);
        }
    }

    public static void logException(Throwable throwable) {
        CrashlyticsCore core = getCore();
        if (core != null) {
            core.logException(throwable);
        }
    }

    public static void setUserIdentifier(String identifier) {
        CrashlyticsCore core = getCore();
        if (core != null) {
            core.setUserIdentifier(identifier);
        }
    }

    public static void setUserName(String name) {
        CrashlyticsCore core = getCore();
        if (core != null) {
            core.setUserName(name);
        }
    }

    /**
     * Null, with a warning, until Fabric.with has been given a Crashlytics kit.
     */
    private static CrashlyticsCore getCore() {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics == null) {
            Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) first.");
            return null;
        }
        return crashlytics.core;
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return core != null ? new Crashlytics(core) : new Crashlytics();
        }
    }
}
