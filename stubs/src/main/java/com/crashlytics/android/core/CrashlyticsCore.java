// Stand-in for the Crashlytics SDK (not served by any registry): the core of the crash-report
// kit. It keeps the keys, the user and the logged exceptions it is given, and sends nothing; a
// disabled core keeps nothing.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private final boolean disabled;
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final List<Throwable> loggedExceptions = new ArrayList<>();
    private String userIdentifier;
    private String userName;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public synchronized void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public synchronized void setString(String key, String value) {
        if (!disabled && key != null) {
            keys.put(key, value);
        }
    }

    public synchronized void logException(Throwable throwable) {
        if (!disabled && throwable != null) {
            loggedExceptions.add(throwable);
        }
    }

    public synchronized void setUserIdentifier(String identifier) {
        if (!disabled) {
            userIdentifier = identifier;
        }
    }

    public synchronized void setUserName(String name) {
        if (!disabled) {
            userName = name;
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
