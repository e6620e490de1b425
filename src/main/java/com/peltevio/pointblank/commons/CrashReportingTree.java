/*
 * Timber tree that forwards warnings and errors to Crashlytics. Lower priorities are dropped. Each
 * kept entry sets priority, tag and message keys, then logs the throwable, or an Exception built
 * from the message if there is none.
 */
package com.peltevio.pointblank.commons;

import android.util.Log;

import timber.log.Timber;

import com.crashlytics.android.Crashlytics;

public class CrashReportingTree extends Timber.Tree {

    private static final String CRASHLYTICS_KEY_MESSAGE = "message";
    private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
    private static final String CRASHLYTICS_KEY_TAG = "tag";

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // VERBOSE, DEBUG and INFO are the three lowest Log levels, so only WARN, ERROR and ASSERT
        // get through.
        if (priority == Log.VERBOSE || priority == Log.INFO || priority == Log.DEBUG) {
            return;
        }

        Crashlytics.setInt(CRASHLYTICS_KEY_PRIORITY, priority);
        Crashlytics.setString(CRASHLYTICS_KEY_TAG, tag);
        Crashlytics.setString(CRASHLYTICS_KEY_MESSAGE, message);

        if (t == null) {
            // A new Exception still produces a non-fatal report, but its stack trace points into
            // this method rather than at the caller.
            Crashlytics.logException(new Exception(message));
        } else {
            Crashlytics.logException(t);
        }
    }

}
