/*
 * Supplies SetCookieCache objects by calling ApiModule.getSetCookieCache on each get, so each call
 * yields a new cache; a null return throws NullPointerException with the given message.
 */
package com.peltevio.pointblank.dagger;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_GetSetCookieCacheFactory implements Factory<SetCookieCache> {

    private final ApiModule module;

    public ApiModule_GetSetCookieCacheFactory(ApiModule module) {
        // This assert runs only when assertions are enabled; otherwise null is stored and get
        // fails.
        assert module != null;
        this.module = module;
    }

    @Override
    public SetCookieCache get() {
        return Preconditions.checkNotNull(module.getSetCookieCache(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SetCookieCache> create(ApiModule module) {
        return new ApiModule_GetSetCookieCacheFactory(module);
    }
}
