// Stand-in for the PersistentCookieJar library (not served by any registry): the in-memory store
// of a PersistentCookieJar.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /**
     * A cookie replaces the one held with the same name, domain, path, secure and host-only flags.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
