package com.peltevio.pointblank.exception;

/**
 * Carries no message; only its type conveys the condition.
 */
public class ConnectionSuspendedException extends Exception {
}
