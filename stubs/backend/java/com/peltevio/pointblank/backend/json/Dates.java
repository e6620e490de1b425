// Stand-in for the app's REST backend, which can't be had here: the ISO 8601 UTC times the app's
// Utilities.parseISODate reads, e.g. "2016-05-31T14:03:07.250Z".
package com.peltevio.pointblank.backend.json;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Dates {

    private Dates() {
    }

    public static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
