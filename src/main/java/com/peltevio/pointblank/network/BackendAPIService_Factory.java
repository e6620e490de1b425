/*
 * Dagger factory that creates a BackendAPIService from a provided logger and base OkHttpClient.
 * Each get call builds a new service from the values the providers supply. The null asserts on the
 * providers run only when assertions are enabled.
 */
package com.peltevio.pointblank.network;

import javax.inject.Provider;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

public final class BackendAPIService_Factory implements Factory<BackendAPIService> {
  private final Provider<KiwiRetrofitLogger> retrofitLoggerProvider;

  private final Provider<OkHttpClient> clientProvider;

  public BackendAPIService_Factory(Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> clientProvider) {
    assert retrofitLoggerProvider != null;
    this.retrofitLoggerProvider = retrofitLoggerProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public BackendAPIService get() {
    return new BackendAPIService(retrofitLoggerProvider.get(), clientProvider.get());
  }

  public static Factory<BackendAPIService> create(Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> clientProvider) {
    return new BackendAPIService_Factory(retrofitLoggerProvider, clientProvider);
  }
}
