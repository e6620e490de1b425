/*
 * Holds one media rendition's url string from JSON and parses it into an Android Uri on each call.
 */
package com.peltevio.pointblank.network.riffsy;

import android.net.Uri;
import android.support.annotation.NonNull;

public final class Media {

    private String preview;

    @NonNull
    public String url;

    @NonNull
    public Uri getUri() {
        return Uri.parse(url);
    }
}
