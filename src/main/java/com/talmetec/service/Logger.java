package com.talmetec.service;

/**
 * Receives the service's log lines and the exceptions it catches, so the host app decides where
 * they go.
 */
public interface Logger {

    void log(String message);

    void logException(Exception exception);

    void logException(Throwable throwable);
}
