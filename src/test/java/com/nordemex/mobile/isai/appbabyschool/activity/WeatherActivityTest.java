/*
 * Checks WeatherActivity started from a pushed intent for school 11. It asks the stub server for
 * Weather with schoolId, timestamp and code, then shows the location as title, the detail text,
 * and the issue time as "Issued: yyyy/MM/dd HH:mm". A failed request ends in a toast instead.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.InfoSteps;
import com.nordemex.mobile.isai.appbabyschool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stubs.server.SchoolServer;

/**
 * A weather push (21) opens the school's weather notice.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.emptyMainScreen();
        // Every test runs logged in as a single user, on an emptied main screen.
        app.login("0911000001", "[" + AppDriver.user(1001, 2, 11, "Sunny Hill") + "]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theWeatherPushShowsTheSchoolsForecast() throws Exception {
        app.server.answer("GET", "Weather", "{\"location\":\"Taipei\",\"detail\":\"Rain after noon, 18 to 22 C\","
                + "\"issueTime\":\"2026-12-04T06:30:00\"}");
        Activity weather = app.start(WeatherActivity.class, InfoSteps.pushed(WeatherActivity.class, 11));

        SchoolServer.Request asked = app.server.last("Weather");
        assertEquals("11", asked.param("schoolId"));
        // code must be the MD5 of "11_" plus the sent timestamp in lowercase hex. %032x pads to 32
        // digits because BigInteger drops leading zero bytes, so a digest starting 0x0a gives
        // "0a..." and not "a...".
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("11_" + asked.param("timestamp")).getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, asked.param("code"));
        assertEquals("Taipei", text(weather, R.id.header_title_tv));
        assertEquals("Rain after noon, 18 to 22 C", text(weather, R.id.weather_detail_tv));
        assertEquals("Issued: 2026/12/04 06:30", text(weather, R.id.weather_date_tv));
    }

    @Test
    public void aFailedForecastIsShown() {
        // No Weather answer is registered here, and the toast that results must begin with "HTTP
        // 404".
        app.start(WeatherActivity.class, InfoSteps.pushed(WeatherActivity.class, 11));

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("HTTP 404"));
    }
}
