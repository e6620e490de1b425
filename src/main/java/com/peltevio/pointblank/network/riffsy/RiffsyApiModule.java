/*
 * Supplies the pieces of the Riffsy HTTP stack: a base URL, a logger, a cached OkHttp client, a
 * Retrofit instance using Gson, an enum converter and RxJava, and the service built from it. Each
 * provide method builds a new object on every call; reuse comes only from whatever caches the
 * providers.
 */
package com.peltevio.pointblank.network.riffsy;

import android.app.Application;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.network.EnumConverterFactory;
import com.jakewharton.byteunits.DecimalByteUnit;

import java.io.File;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public final class RiffsyApiModule {

    /**
     * 50 decimal megabytes, so 50,000,000 bytes.
     */
    static final int DISK_CACHE_SIZE = (int) DecimalByteUnit.MEGABYTES.toBytes(50);

    /**
     * When the property is set to V, the base becomes V + "/riffsy/", and otherwise the public API
     * root. Retrofit requires base URLs to end in '/'. If the string does not parse, HttpUrl.parse
     * returns null.
     */
    public static final HttpUrl PRODUCTION_API_URL = HttpUrl
            .parse(System.getProperty("pointblank.api.url") != null ? System.getProperty("pointblank.api.url") + "/riffsy/" : "https://api.riffsy.com/");

    public RiffsyApiModule() {
    }

    HttpUrl provideBaseUrl() {
        return PRODUCTION_API_URL;
    }

    /**
     * The cache directory comes from the application instance returned by
     * PointBlankApplication.getInstance().
     */
    OkHttpClient provideOkHttpClient(RiffsyLogger riffsyLogger) {
        return createOkHttpClient(PointBlankApplication.getInstance(), riffsyLogger);
    }

    RiffsyLogger provideRiffsyLogger() {
        return new RiffsyLogger();
    }

    /**
     * The RxJava call adapter is what lets service methods return Observable.
     */
    Retrofit provideRetrofit(HttpUrl baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new EnumConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    RiffsyApiService provideRiffsyApiService(Retrofit retrofit) {
        return retrofit.create(RiffsyApiService.class);
    }

    static OkHttpClient createOkHttpClient(Application app,
                                           final RiffsyLogger riffsyLogger) {
        // Install an HTTP cache in the application cache directory.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The cache lives in an "http" subfolder of the app cache directory and is capped at
        // DISK_CACHE_SIZE bytes.
        File cacheDir = new File(app.getCacheDir(), "http");
        Cache cache = new Cache(cacheDir, DISK_CACHE_SIZE);
        builder.cache(cache);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(riffsyLogger);
        // BASIC logs only request and response lines, and each message goes to riffsyLogger.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(loggingInterceptor);

        return builder.build();
    }

    /**
     * Logging starts off because the boolean defaults to false. Messages are dropped until
     * setLogEnabled(true), which also works on a client that already exists.
     */
    public static class RiffsyLogger implements HttpLoggingInterceptor.Logger {
        private boolean logEnabled;

        @Override
        public void log(String message) {
            if (logEnabled) {
                Timber.d(message);
            }
        }

        public void setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
        }
    }

}
