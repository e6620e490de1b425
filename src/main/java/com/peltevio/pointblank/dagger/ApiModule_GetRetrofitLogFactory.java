/*
 * Supplies KiwiRetrofitLogger objects by calling ApiModule.getRetrofitLog on each get without
 * caching; a null return throws NullPointerException with the given message.
 */
package com.peltevio.pointblank.dagger;

import com.peltevio.pointblank.network.KiwiRetrofitLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_GetRetrofitLogFactory implements Factory<KiwiRetrofitLogger> {

    private final ApiModule module;

    public ApiModule_GetRetrofitLogFactory(ApiModule module) {
        // This assert runs only when assertions are enabled; otherwise null is stored and get
        // fails.
        assert module != null;
        this.module = module;
    }

    @Override
    public KiwiRetrofitLogger get() {
        return Preconditions.checkNotNull(module.getRetrofitLog(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<KiwiRetrofitLogger> create(ApiModule module) {
        return new ApiModule_GetRetrofitLogFactory(module);
    }
}
