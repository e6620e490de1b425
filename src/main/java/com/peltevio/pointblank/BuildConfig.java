package com.peltevio.pointblank;

/**
 * Build constants. The Android build plugin would generate this class; here it is kept by hand
 * with the values of a release build.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  /**
   * Crash reporting stays off, so the user id is never handed to the crash reporter.
   */
  public static final boolean CRASHLYTICS_ENABLED = false;
}
