/*
 * Supplies KiwiOkHttp3Interceptor objects by calling ApiModule.kiwiOkHttp3Interceptor on each get
 * without caching; a null return throws NullPointerException with the given message.
 */
package com.peltevio.pointblank.dagger;

import com.peltevio.pointblank.network.KiwiOkHttp3Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_KiwiOkHttp3InterceptorFactory implements Factory<KiwiOkHttp3Interceptor> {

    private final ApiModule module;

    public ApiModule_KiwiOkHttp3InterceptorFactory(ApiModule module) {
        // This assert runs only when assertions are enabled; otherwise null is stored and get
        // fails.
        assert module != null;
        this.module = module;
    }

    @Override
    public KiwiOkHttp3Interceptor get() {
        return Preconditions.checkNotNull(module.kiwiOkHttp3Interceptor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<KiwiOkHttp3Interceptor> create(ApiModule module) {
        return new ApiModule_KiwiOkHttp3InterceptorFactory(module);
    }
}
