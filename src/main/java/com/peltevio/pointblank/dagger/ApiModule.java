/*
 * Builds the networking objects. A cookie cache and a SharedPreferences persistor feed
 * KiwiPersistentCookieJar, which goes with the interceptor into the OkHttpClient. Each method
 * returns a new instance per call.
 */
package com.peltevio.pointblank.dagger;

import android.content.Context;

import com.peltevio.pointblank.communication.KiwiPersistentCookieJar;
import com.peltevio.pointblank.network.KiwiOkHttp3Interceptor;
import com.peltevio.pointblank.network.KiwiRetrofitLogger;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiModule {
    public static final int DEFAULT_TIMEOUT_MINUTES = 3;

    /**
     * Backs the SharedPreferences persistor, and the cookie jar reads the old cookie prefs through
     * it.
     */
    private final Context appContext;

    public ApiModule(Context context){
        appContext = context;
    }

    public KiwiRetrofitLogger getRetrofitLog() {
        return new KiwiRetrofitLogger();
    }

    public KiwiOkHttp3Interceptor kiwiOkHttp3Interceptor() {
        return new KiwiOkHttp3Interceptor();
    }

    public OkHttpClient getOkHttp3Client(final KiwiOkHttp3Interceptor kiwiOkHttp3Interceptor, final KiwiPersistentCookieJar cookieJar) {
        // Only the connect timeout is set, to 30 seconds; read and write timeouts keep OkHttp's
        // defaults.
        return new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(kiwiOkHttp3Interceptor)
                .build();
    }

    /**
     * Constructing the jar runs its cookie migration, so each call repeats that work on whatever
     * old prefs remain.
     */
    public KiwiPersistentCookieJar getCookieJar(final SetCookieCache setCookieCache, final SharedPrefsCookiePersistor persistor) {
        return new KiwiPersistentCookieJar(appContext, setCookieCache, persistor);
    }

    public SetCookieCache getSetCookieCache() {
        return new SetCookieCache();
    }

    public SharedPrefsCookiePersistor getSharedPrefsCookiePersistor() {
        return new SharedPrefsCookiePersistor(appContext);
    }

}
