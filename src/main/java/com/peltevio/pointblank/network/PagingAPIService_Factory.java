/*
 * Dagger factory that creates a new PagingAPIService on each get call, using the logger and OkHttp
 * client providers.
 */
package com.peltevio.pointblank.network;

import javax.inject.Provider;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

public final class PagingAPIService_Factory implements Factory<PagingAPIService> {

    private final Provider<KiwiRetrofitLogger> retrofitLoggerProvider;
    private final Provider<OkHttpClient> clientProvider;

    public PagingAPIService_Factory(Provider<KiwiRetrofitLogger> retrofitLoggerProvider,
                                    Provider<OkHttpClient> clientProvider) {
        // These asserts run only when Java assertions are enabled; otherwise a null provider is
        // stored and fails later, inside get.
        assert retrofitLoggerProvider != null;
        this.retrofitLoggerProvider = retrofitLoggerProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public PagingAPIService get() {
        // Providers are read at call time rather than at construction, so each instance gets
        // whatever they supply at that moment.
        return new PagingAPIService(retrofitLoggerProvider.get(), clientProvider.get());
    }

    public static Factory<PagingAPIService> create(
            Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> clientProvider) {
        return new PagingAPIService_Factory(retrofitLoggerProvider, clientProvider);
    }

}
