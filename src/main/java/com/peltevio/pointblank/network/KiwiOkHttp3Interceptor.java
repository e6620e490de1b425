package com.peltevio.pointblank.network;

import android.content.pm.PackageManager;
import android.os.Build;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.util.Utilities;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sits on the shared OkHttp client, so every API request tells the server which app build, OS
 * version and language it comes from.
 */
public class KiwiOkHttp3Interceptor implements Interceptor {

    /**
     * Built on the first request, once the application is running.
     */
    private String userAgent;
    private int appVersion;

    public KiwiOkHttp3Interceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (userAgent == null) {
            PointBlankApplication app = PointBlankApplication.getInstance();
            appVersion = Utilities.getAppVersion(app);
            String versionName = "";
            try {
                String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                if (name != null) {
                    versionName = name;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The running package is always installed; the name stays empty otherwise.
            }
            // For example "com.peltevio.pointblank/2.1 (Android 6.0; 42)".
            userAgent = app.getPackageName() + "/" + versionName
                    + " (Android " + Build.VERSION.RELEASE + "; " + appVersion + ")";
        }

        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .header("Accept-Language", Utilities.getLanguageCode())
                .header("X-App-Version", String.valueOf(appVersion))
                .build();
        return chain.proceed(request);
    }
}
