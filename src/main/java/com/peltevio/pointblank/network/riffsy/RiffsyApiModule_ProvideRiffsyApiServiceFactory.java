/*
 * Produces the RiffsyApiService by taking a Retrofit from its provider and asking the module to
 * create the service interface. A null result throws a NullPointerException. Each get() yields a
 * new service object, so sharing one requires the component's DoubleCheck wrapper.
 */
package com.peltevio.pointblank.network.riffsy;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class RiffsyApiModule_ProvideRiffsyApiServiceFactory implements Factory<RiffsyApiService> {

    private final RiffsyApiModule module;

    private final Provider<Retrofit> retrofitProvider;

    public RiffsyApiModule_ProvideRiffsyApiServiceFactory(
            RiffsyApiModule module, Provider<Retrofit> retrofitProvider) {
        assert module != null;
        this.module = module;
        assert retrofitProvider != null;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public RiffsyApiService get() {
        return Preconditions.checkNotNull(
                module.provideRiffsyApiService(retrofitProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RiffsyApiService> create(
            RiffsyApiModule module, Provider<Retrofit> retrofitProvider) {
        return new RiffsyApiModule_ProvideRiffsyApiServiceFactory(module, retrofitProvider);
    }
}
