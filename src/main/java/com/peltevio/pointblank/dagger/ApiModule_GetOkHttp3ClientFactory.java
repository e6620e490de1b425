/*
 * Supplies an OkHttpClient. Each get asks the providers for an interceptor and a cookie jar,
 * passes both to ApiModule.getOkHttp3Client and returns the new client. If the jar provider builds
 * a fresh jar per call, every get also reruns the jar's migration. A null result throws
 * NullPointerException with the message shown.
 */
package com.peltevio.pointblank.dagger;

import javax.inject.Provider;

import com.peltevio.pointblank.communication.KiwiPersistentCookieJar;
import com.peltevio.pointblank.network.KiwiOkHttp3Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ApiModule_GetOkHttp3ClientFactory implements Factory<OkHttpClient> {

    private final ApiModule module;

    private final Provider<KiwiOkHttp3Interceptor> kiwiOkHttp3InterceptorProvider;

    private final Provider<KiwiPersistentCookieJar> cookieJarProvider;

    public ApiModule_GetOkHttp3ClientFactory(ApiModule module,
                                             Provider<KiwiOkHttp3Interceptor> kiwiOkHttp3InterceptorProvider,
                                             Provider<KiwiPersistentCookieJar> cookieJarProvider) {
        // These asserts run only when assertions are enabled; otherwise null providers are stored
        // and get fails on first use.
        assert module != null;
        this.module = module;
        assert kiwiOkHttp3InterceptorProvider != null;
        this.kiwiOkHttp3InterceptorProvider = kiwiOkHttp3InterceptorProvider;
        assert cookieJarProvider != null;
        this.cookieJarProvider = cookieJarProvider;
    }

    @Override
    public OkHttpClient get() {
        // The interceptor provider is called before the cookie jar provider, following
        // left-to-right argument evaluation.
        return Preconditions.checkNotNull(
                module.getOkHttp3Client(kiwiOkHttp3InterceptorProvider.get(), cookieJarProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut for the constructor, returned as a plain Factory.
     */
    public static Factory<OkHttpClient> create(ApiModule module,
                                                          Provider<KiwiOkHttp3Interceptor> kiwiOkHttp3InterceptorProvider,
                                                          Provider<KiwiPersistentCookieJar> cookieJarProvider) {
        return new ApiModule_GetOkHttp3ClientFactory(module, kiwiOkHttp3InterceptorProvider, cookieJarProvider);
    }
}
