/*
 * Dagger factory whose single enum constant builds a new AnalyticsService on every get().
 */
package com.peltevio.pointblank.service;

import dagger.internal.Factory;

public enum AnalyticsService_Factory implements Factory<AnalyticsService> {
    INSTANCE;

    @Override
    public AnalyticsService get() {
        return new AnalyticsService();
    }

    public static Factory<AnalyticsService> create() {
        return INSTANCE;
    }
}
