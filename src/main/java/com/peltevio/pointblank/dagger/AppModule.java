/*
 * Keeps the Application passed in and returns that same instance from getApplication on every
 * call.
 */
package com.peltevio.pointblank.dagger;

import android.app.Application;

/**
 * Module providing the application instance.
 */
public class AppModule {

    private Application application;

    public AppModule(Application application){
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
