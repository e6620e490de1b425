/*
 * Supplies the Application held by AppModule. Each get calls getApplication and throws
 * NullPointerException with the given message if the result is null, as it is when AppModule was
 * given null.
 */
package com.peltevio.pointblank.dagger;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_GetApplicationFactory implements Factory<Application> {

    private final AppModule module;

    public AppModule_GetApplicationFactory(AppModule module) {
        // This assert runs only when assertions are enabled; otherwise a null module is stored and
        // get fails.
        assert module != null;
        this.module = module;
    }

    @Override
    public Application get() {
        return Preconditions.checkNotNull(module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Application> create(AppModule module) {
        return new AppModule_GetApplicationFactory(module);
    }
}
