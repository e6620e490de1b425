/*
 * Moves cookies from an older storage into an OkHttp PersistentCookieJar when constructed, then
 * works as that jar. In the old SharedPreferences file, each key without the cookie_ prefix is a
 * host name mapped to a comma-separated list of cookie names. Each name's cookie is stored
 * Java-serialized and hex-encoded under cookie_ plus that name. The constructor decodes every such
 * cookie with hexStringToHttpCookie, re-parses it into an okhttp3 Cookie and saves each host's
 * list through saveFromResponse. Only after the loop does it wipe the old prefs and cache file, so
 * a cookie that fails to decode is skipped and its stored form is still cleared.
 */
package com.peltevio.pointblank.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class KiwiPersistentCookieJar extends PersistentCookieJar {
    /**
     * Resolved when the class is first loaded, through the application singleton, so that instance
     * must already exist by then.
     */
    private static final String CACHE_DIR = PointBlankApplication.getInstance().getFilesDir() + File.separator + "cs";

    //previous shared prefs constants
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    /**
     * Marks the keys that hold encoded cookies; keys without it name hosts.
     */
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    /**
     * Moves the cookies stored in the previous shared prefs into this jar,
     * then clears those prefs and deletes the previous cache file.
     */
    public KiwiPersistentCookieJar(Context context, CookieCache cache, CookiePersistor persistor) {
        // The cache and persistor go to the parent first because saveFromResponse below writes
        // into them.
        super(cache, persistor);

        SharedPreferences cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        Map<String, ?> prefsMap = cookiePrefs.getAll();
        for( Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            // Only String values are read; values of other types are skipped and later cleared
            // with the rest.
            if(entry.getValue() instanceof String) {
                String urlHostName = entry.getKey();
                String cookieNames = (String) entry.getValue();

                // Skips the per-cookie entries so that only host keys drive the loop.
                if(urlHostName != null && !urlHostName.startsWith(COOKIE_NAME_PREFIX)) {
                    // Built lazily from the first decoded cookie, so that cookie's secure flag
                    // sets the scheme for the whole host.
                    HttpUrl httpUrl = null;
                    if(cookieNames != null && !cookieNames.startsWith(COOKIE_NAME_PREFIX)) {
                        List<Cookie> okHttpCookies = new ArrayList<>();
                        // For example, the value a,b leads to lookups of cookie_a and cookie_b; an
                        // empty value gives no names and an empty save.
                        for (String name : TextUtils.split(cookieNames, ",")) {
                            // Names with no stored entry are skipped.
                            String encodedCookie = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);

                            if (encodedCookie != null) {
                                HttpCookie httpCookie = hexStringToHttpCookie(encodedCookie);
                                if (httpCookie != null && httpCookie.toString() != null) {
                                    if (httpUrl == null) {
                                        httpUrl = new HttpUrl.Builder()
                                                .scheme(httpCookie.getSecure() ? "https" : "http")
                                                .host(urlHostName)
                                                .build();
                                    }

                                    // Parsing the HttpCookie's header form against httpUrl gives
                                    // the okhttp3 fields; attributes missing from that string are
                                    // derived from httpUrl by Cookie.parse, and a null result
                                    // drops the cookie.
                                    Cookie cookie = Cookie.parse(httpUrl, httpCookie.toString());
                                    // Rebuilt through a builder so the expiry can be replaced
                                    // below.
                                    Cookie.Builder builder = new Cookie.Builder();
                                    if (cookie != null) {
                                        builder.name(cookie.name())
                                                .path(cookie.path())
                                                .value(cookie.value());

                                        // Cookies that match the API URL get the fixed expiry
                                        // instead of their parsed one.
                                        if (cookie.matches(HttpUrl.parse(KiwiAPIManager.API_URL))) {
                                            // API cookies expire at 9999-12-31 23:59:59.999 UTC
                                            builder.expiresAt(253402300799999L);
                                        } else {
                                            builder.expiresAt(cookie.expiresAt());
                                        }

                                        // Host-only cookies keep that flag so they are not sent to
                                        // subdomains.
                                        if (cookie.hostOnly()) {
                                            builder.hostOnlyDomain(cookie.domain());
                                        } else {
                                            builder.domain(cookie.domain());
                                        }

                                        // Builder flags default to off, so httpOnly and secure are
                                        // copied only when set.
                                        if (cookie.httpOnly()) {
                                            builder.httpOnly();
                                        }
                                        if (cookie.secure()) {
                                            builder.secure();
                                        }

                                        okHttpCookies.add(builder.build());
                                    }
                                }
                            }
                        }

                        // When no cookie decoded, the API URL's scheme is used so saveFromResponse
                        // still receives a URL for this host; API_URL must parse here.
                        if (httpUrl == null) {
                            httpUrl = new HttpUrl.Builder()
                                    .scheme(HttpUrl.parse(KiwiAPIManager.API_URL).scheme())
                                    .host(urlHostName)
                                    .build();
                        }

                        // Saves through the same method OkHttp calls for response cookies, into
                        // the cache and persistor given to the parent.
                        saveFromResponse(httpUrl, okHttpCookies);
                    }
                }
            }
        }

        //delete previous shared prefs
        cookiePrefs.edit().clear().apply();

        //delete previous cache
        File cache_file = new File(CACHE_DIR, "cs.cache");
        // delete() returns false when the file is absent or cannot be removed; deleteOnExit then
        // only requests removal when the JVM exits normally.
        if(!cache_file.delete()) {
            cache_file.deleteOnExit();
        }
    }

    private Cookie decodeCookie(String cookieString) {
        byte[] bytes = hexStringToByteArray(cookieString);
        ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream
                    (byteArrayInputStream);
            cookie = ((SerializableHttpCookie) objectInputStream.readObject())
                    .getCookie();
        } catch (IOException e) {
            Timber.e(e);
        } catch (ClassNotFoundException e) {
            Timber.e(e);
        }
        Cookie resultCookie = null;
        if(cookie != null) {
            Cookie.Builder builder = new Cookie.Builder();

            if(cookie.getName() != null) {
                builder.name(cookie.getName());
            }

            if(cookie.getValue() != null) {
                builder.value(cookie.getValue());
            }

            if(cookie.getDomain() != null) {
                builder.domain(cookie.getDomain());
            }

            builder.expiresAt(cookie.getMaxAge());

            if(cookie.getSecure()) {
                builder.secure();
            }

            if(cookie.getDiscard()) {

            }

            resultCookie = builder.build();
        }

        return resultCookie;
    }

    /**
     * Reads two hex digits per byte, high digit first: "4a" gives (4 << 4) + 10 = 74. The length
     * must be even, since an odd length reads past the end.
     */
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Returns null when the bytes cannot be read as a serialized object or its class is not found.
     * Those errors go to Timber.e.
     */
    private HttpCookie hexStringToHttpCookie(String cookieString) {
        byte[] bytes = hexStringToByteArray(cookieString);
        ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream
                    (byteArrayInputStream);
            // The stored object must be a SerializableHttpCookie; getCookie unwraps the HttpCookie
            // it holds.
            cookie = ((SerializableHttpCookie) objectInputStream.readObject())
                    .getCookie();
        } catch (IOException|ClassNotFoundException e) {
            Timber.e(e);
        }

        return cookie;
    }
}
