/*
 * Supplies SharedPrefsCookiePersistor objects by calling ApiModule.getSharedPrefsCookiePersistor
 * on each get, so each call yields a new persistor over the module's context; a null return throws
 * NullPointerException with the given message.
 */
package com.peltevio.pointblank.dagger;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_GetSharedPrefsCookiePersistorFactory implements Factory<SharedPrefsCookiePersistor> {

    private final ApiModule module;

    public ApiModule_GetSharedPrefsCookiePersistorFactory(ApiModule module) {
        // This assert runs only when assertions are enabled; otherwise a null module is stored and
        // get fails.
        assert module != null;
        this.module = module;
    }

    @Override
    public SharedPrefsCookiePersistor get() {
        return Preconditions.checkNotNull(module.getSharedPrefsCookiePersistor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SharedPrefsCookiePersistor> create(ApiModule module) {
        return new ApiModule_GetSharedPrefsCookiePersistorFactory(module);
    }
}
