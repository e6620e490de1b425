package crash.reporting;

import timber.log.Timber;

/**
 * Static entry point for reporting errors and writing log lines. Every call is handed on to
 * Timber, so what reaches a crash report is decided by the trees planted in the application.
 */
public class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void report(String message) {
        Timber.e(message);
    }

    public static void report(Throwable throwable, String format, Object... args) {
        Timber.e(throwable, format, args);
    }

    public static void reportError(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void reportFormat(String format, Object... args) {
        Timber.e(format, args);
    }

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void logVerbose(String message) {
        Timber.v(message);
    }
}
