/*
 * Dagger factory that creates a DynamicAPIService from a provided logger and base OkHttpClient.
 * Each get call builds a new service from the current provider values. The null asserts run only
 * when assertions are enabled.
 */
package com.peltevio.pointblank.network;

import javax.inject.Provider;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

public final class DynamicAPIService_Factory implements Factory<DynamicAPIService> {
  private final Provider<KiwiRetrofitLogger> retrofitLoggerProvider;

  private final Provider<OkHttpClient> baseClientProvider;

  public DynamicAPIService_Factory(Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> baseClientProvider) {
    assert retrofitLoggerProvider != null;
    this.retrofitLoggerProvider = retrofitLoggerProvider;
    assert baseClientProvider != null;
    this.baseClientProvider = baseClientProvider;
  }

  @Override
  public DynamicAPIService get() {
    return new DynamicAPIService(retrofitLoggerProvider.get(), baseClientProvider.get());
  }

  public static Factory<DynamicAPIService> create(Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> baseClientProvider) {
    return new DynamicAPIService_Factory(retrofitLoggerProvider, baseClientProvider);
  }
}
