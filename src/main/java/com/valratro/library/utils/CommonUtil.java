package com.valratro.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtil {

    public static String getCurrentStrDateTime(String pattern) {
        return getCurrentStrDateTime(new Date(), pattern);
    }

    public static String getCurrentStrDateTime(Date date, String pattern) {
        // A new SimpleDateFormat on each call, because the class is not thread-safe. The default
        // locale decides the digits and month names.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Milliseconds as "mm:ss"; minutes are not wrapped into hours, so 3725000 gives "62:05".
     */
    public static String getTime(int ms) {
        // Integer division drops the fraction of a second, so 1999 ms gives "00:01".
        int totalSeconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Fetches a media info url (the file url with "?avinfo") and returns format.duration, which
     * is in seconds, as "mm:ss". It blocks on the network, so call it off the main thread. Any
     * failure gives "--:--".
     */
    public static String readParseTime(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read, so a dead host gives "--:--"
            // instead of hanging.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();

            JsonObject info = new JsonParser().parse(out.toString("UTF-8")).getAsJsonObject();
            // A duration of 62.5 gives 62500 ms, shown as "01:02". A missing "format" or
            // "duration" throws and ends in "--:--".
            double seconds = info.getAsJsonObject("format").get("duration").getAsDouble();
            return getTime((int) (seconds * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            return "--:--";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Unwraps ContextWrappers until an Activity is found; null when there is none.
     */
    public static Activity findActivity(Context context) {
        // The loop ends at the innermost context, which is not a ContextWrapper. The result is
        // then null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
