/*
 * Supplies WrappedPageAPIService instances for dependency injection through Dagger's Factory
 * interface, holding providers for the logger and the OkHttpClient. Each get call asks both
 * providers for a value and builds a new service, so any sharing depends on the providers and the
 * component's scoping. The asserts reject null providers only when Java assertions are enabled.
 */
package com.peltevio.pointblank.network;

import javax.inject.Provider;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

public final class WrappedPageAPIService_Factory implements Factory<WrappedPageAPIService> {
    private final Provider<KiwiRetrofitLogger> retrofitLoggerProvider;
    private final Provider<OkHttpClient> clientProvider;

    public WrappedPageAPIService_Factory(Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> clientProvider) {
        assert retrofitLoggerProvider != null;
        this.retrofitLoggerProvider = retrofitLoggerProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public WrappedPageAPIService get() {
        return new WrappedPageAPIService(retrofitLoggerProvider.get(), clientProvider.get());
    }

    public static Factory<WrappedPageAPIService> create(Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> clientProvider) {
        return new WrappedPageAPIService_Factory(retrofitLoggerProvider, clientProvider);
    }
}
