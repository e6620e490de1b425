/*
 * Provides the base URL by calling the module's provideBaseUrl on every get(). If the module
 * returns null, as happens when the URL string failed to parse, checkNotNull throws a
 * NullPointerException with a fixed message. Caching comes only from the DoubleCheck wrapper in
 * the component.
 */
package com.peltevio.pointblank.network.riffsy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.HttpUrl;

public final class RiffsyApiModule_ProvideBaseUrlFactory implements Factory<HttpUrl> {

    private final RiffsyApiModule module;

    public RiffsyApiModule_ProvideBaseUrlFactory(RiffsyApiModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public HttpUrl get() {
        return Preconditions.checkNotNull(
                module.provideBaseUrl(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HttpUrl> create(RiffsyApiModule module) {
        return new RiffsyApiModule_ProvideBaseUrlFactory(module);
    }
}
