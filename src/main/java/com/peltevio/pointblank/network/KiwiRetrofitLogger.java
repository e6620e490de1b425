/*
 * HttpLoggingInterceptor logger that forwards messages to Timber debug output only while enabled,
 * which starts out false.
 */
package com.peltevio.pointblank.network;

import timber.log.Timber;

import okhttp3.logging.HttpLoggingInterceptor;

public class KiwiRetrofitLogger implements HttpLoggingInterceptor.Logger {

    private boolean enabled;

    public KiwiRetrofitLogger() {
        super();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void log(String message) {
        if (enabled) {
            Timber.d(message);
        }
    }
}
