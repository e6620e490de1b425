/*
 * Supplies AnalyticsService objects by calling AnalyticsModule.provideAnalyticsService on each get
 * without caching; a null return throws NullPointerException with the given message.
 */
package com.peltevio.pointblank.dagger;

import com.peltevio.pointblank.service.AnalyticsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideAnalyticsServiceFactory implements Factory<AnalyticsService> {

    private final AnalyticsModule module;

    public AnalyticsModule_ProvideAnalyticsServiceFactory(AnalyticsModule module) {
        // This assert runs only when assertions are enabled; otherwise a null module is stored and
        // get fails instead.
        assert module != null;
        this.module = module;
    }

    @Override
    public AnalyticsService get() {
        return Preconditions.checkNotNull(module.provideAnalyticsService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AnalyticsService> create(AnalyticsModule module) {
        return new AnalyticsModule_ProvideAnalyticsServiceFactory(module);
    }
}
