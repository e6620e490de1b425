/*
 * Supplies a KiwiPersistentCookieJar. Each get pulls a cache and a persistor from the two
 * providers and passes them to ApiModule.getCookieJar, so every call builds a new jar and reruns
 * its migration. A null result throws NullPointerException with the message shown.
 */
package com.peltevio.pointblank.dagger;

import javax.inject.Provider;

import com.peltevio.pointblank.communication.KiwiPersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_GetCookieJarFactory implements Factory<KiwiPersistentCookieJar> {

    private final ApiModule module;

    private final Provider<SetCookieCache> setCookieCacheProvider;

    private final Provider<SharedPrefsCookiePersistor> sharedPrefsCookiePersistorProvider;

    public ApiModule_GetCookieJarFactory (ApiModule module,
            Provider<SetCookieCache> setCookieCacheProvider,
                                          Provider<SharedPrefsCookiePersistor> sharedPrefsCookiePersistorProvider) {
        // These asserts run only when assertions are enabled; otherwise null arguments are stored
        // and the failure surfaces on the first get.
        assert module != null;
        this.module = module;
        assert setCookieCacheProvider != null;
        this.setCookieCacheProvider = setCookieCacheProvider;
        assert sharedPrefsCookiePersistorProvider != null;
        this.sharedPrefsCookiePersistorProvider = sharedPrefsCookiePersistorProvider;
    }

    @Override
    public KiwiPersistentCookieJar get() {
        // Java evaluates arguments left to right, so the cache provider is called before the
        // persistor provider.
        return Preconditions.checkNotNull(
                module.getCookieJar(setCookieCacheProvider.get(), sharedPrefsCookiePersistorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut for the constructor, returned as a plain Factory.
     */
    public static Factory<KiwiPersistentCookieJar> create(ApiModule module,
                                                          Provider<SetCookieCache> setCookieCacheProvider,
                                                          Provider<SharedPrefsCookiePersistor> sharedPrefsCookiePersistorProvider) {
        return new ApiModule_GetCookieJarFactory(module, setCookieCacheProvider, sharedPrefsCookiePersistorProvider);
    }
}
