/*
 * Builds an OkHttp client by fetching a logger from its provider and passing it to the module's
 * provideOkHttpClient. A null result throws a NullPointerException. Each get() makes a new client
 * with its own cache object, so the component wraps this factory in DoubleCheck to keep one
 * client.
 */
package com.peltevio.pointblank.network.riffsy;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RiffsyApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {

    private final RiffsyApiModule module;

    private final Provider<RiffsyApiModule.RiffsyLogger> loggerProvider;

    public RiffsyApiModule_ProvideOkHttpClientFactory(
            RiffsyApiModule module, Provider<RiffsyApiModule.RiffsyLogger> loggerProvider) {
        assert module != null;
        this.module = module;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public OkHttpClient get() {
        return Preconditions.checkNotNull(
                module.provideOkHttpClient(loggerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(
            RiffsyApiModule module, Provider<RiffsyApiModule.RiffsyLogger> loggerProvider) {
        return new RiffsyApiModule_ProvideOkHttpClientFactory(module, loggerProvider);
    }
}
