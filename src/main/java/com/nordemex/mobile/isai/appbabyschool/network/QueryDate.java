package com.nordemex.mobile.isai.appbabyschool.network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date sent as a Retrofit @Query value. Retrofit uses toString(), which gives the "yyyy/MM/dd"
 * form the server takes for query dates, for example "2024/03/05".
 */
public class QueryDate {

    private final Date date;

    /**
     * Today.
     */
    public QueryDate() {
        this(new Date());
    }

    public QueryDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII whatever the device language is.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
    }
}
