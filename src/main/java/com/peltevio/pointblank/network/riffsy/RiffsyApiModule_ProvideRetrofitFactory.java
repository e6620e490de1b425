/*
 * Builds Retrofit from two upstream providers, base URL and HTTP client, through the module's
 * provideRetrofit. Null results from the module are rejected by checkNotNull. Every get() creates
 * a new Retrofit and calls both providers again; single instances depend on the DoubleCheck
 * wrapping in the component.
 */
package com.peltevio.pointblank.network.riffsy;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RiffsyApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {

    private final RiffsyApiModule module;

    private final Provider<HttpUrl> baseUrlProvider;

    private final Provider<OkHttpClient> clientProvider;

    public RiffsyApiModule_ProvideRetrofitFactory(
            RiffsyApiModule module,
            Provider<HttpUrl> baseUrlProvider,
            Provider<OkHttpClient> clientProvider) {
        assert module != null;
        this.module = module;
        assert baseUrlProvider != null;
        this.baseUrlProvider = baseUrlProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public Retrofit get() {
        return Preconditions.checkNotNull(
                module.provideRetrofit(baseUrlProvider.get(), clientProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Retrofit> create(
            RiffsyApiModule module,
            Provider<HttpUrl> baseUrlProvider,
            Provider<OkHttpClient> clientProvider) {
        return new RiffsyApiModule_ProvideRetrofitFactory(module, baseUrlProvider, clientProvider);
    }
}
