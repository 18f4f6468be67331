package com.nordemex.mobile.isai.appbabyschool.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson configuration, shared by Retrofit and the local JSON caches.
 */
public final class GsonHelper {

    /**
     * Dates travel as ISO 8601 local date-times, for example "2016-02-05T14:30:00". When parsing,
     * text after the seconds (fractions, a zone) is ignored, and a value the pattern does not
     * match, such as a bare "2016-02-05", goes to Gson's own ISO 8601 parser.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private GsonHelper() {
    }

    public static Gson createGson() {
        // setDateFormat also writes outgoing dates with this pattern, in the device's default time
        // zone.
        return new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();
    }
}
