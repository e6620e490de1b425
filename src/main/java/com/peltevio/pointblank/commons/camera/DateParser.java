/*
 * Converts Dates to and from text in one fixed UTC pattern with milliseconds and a numeric zone
 * offset; dateToString returns null for a null date.
 */
package com.peltevio.pointblank.commons.camera;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateParser {

    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final TimeZone utc = TimeZone.getTimeZone("UTC");

    public static String dateToString(Date date) {
        String string = null;

        if (date != null) {
            // A new SimpleDateFormat is made per call because instances are not thread-safe; with
            // the UTC zone the Z part is always +0000.
            DateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(utc);
            string = sdf.format(date);
        }

        return string;
    }

    public static Date stringToDate(String dateAsString) {
        Date date = null;

        try {
            // On parsing, an offset other than +0000 in the text is honoured and converted to the
            // same instant.
            DateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(utc);
            date = sdf.parse(dateAsString);
        } catch (ParseException | NullPointerException e) {
            // unparseable or null input yields null
        }

        return date;
    }
}
