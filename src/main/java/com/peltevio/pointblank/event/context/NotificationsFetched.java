package com.peltevio.pointblank.event.context;

/**
 * Carries no fields; the type itself is the whole signal.
 */
public class NotificationsFetched {
}
