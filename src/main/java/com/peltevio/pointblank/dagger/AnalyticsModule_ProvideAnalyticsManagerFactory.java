/*
 * Supplies AnalyticsManager objects by calling AnalyticsModule.provideAnalyticsManager on each get
 * without caching; a null return throws NullPointerException with the given message.
 */
package com.peltevio.pointblank.dagger;

import com.peltevio.pointblank.manager.AnalyticsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideAnalyticsManagerFactory implements Factory<AnalyticsManager> {

    private final AnalyticsModule module;

    public AnalyticsModule_ProvideAnalyticsManagerFactory(AnalyticsModule module) {
        // This assert runs only when assertions are enabled; otherwise a null module is stored and
        // get fails instead.
        assert module != null;
        this.module = module;
    }

    @Override
    public AnalyticsManager get() {
        return Preconditions.checkNotNull(module.provideAnalyticsManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AnalyticsManager> create(AnalyticsModule module) {
        return new AnalyticsModule_ProvideAnalyticsManagerFactory(module);
    }
}
