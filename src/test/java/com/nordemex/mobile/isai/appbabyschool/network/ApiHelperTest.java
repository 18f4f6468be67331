/*
 * Checks what the API service puts on the wire and how image keys become urls, against a stub
 * SchoolServer on port 18080 that is started before each test and stopped after it. Each request
 * test sets a canned answer, blocks on the returned observable for its first value, and then reads
 * the last recorded request of that name.
 */
package com.nordemex.mobile.isai.appbabyschool.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.AppVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.GregorianCalendar;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // The same port appears in the image urls expected below.
        server = new SchoolServer(18080, new File("target/server-data"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void requestCarriesTheStoredLanguageAsServerTag() {
        server.answer("GET", "AppVersion", "{\"versionCode\":7}");
        // The stored language zh_TW must be sent as the zh-Hant tag in Accept-Language.
        ZyoSharePrefence.setValue(context, "SP_KEY_LANGUAGE", "zh_TW");

        AppVersion version = ApiHelper.getApiService().getAppVersion("app", 1, "code").toBlocking().first();

        assertEquals("zh-Hant", server.last("AppVersion").headers.get("Accept-Language"));
        assertEquals("app", server.last("AppVersion").param("appId"));
        assertEquals(7, version.versionCode);
    }

    @Test
    public void queryDateIsSentAsSlashedDate() {
        server.answer("GET", "StudentHealth", "[]");

        // GregorianCalendar months start at zero, so month 2 is March and the date must be sent as
        // 2021/03/05.
        ApiHelper.getApiService().getStudentHealth(3, new QueryDate(new GregorianCalendar(2021, 2, 5).getTime()), 1, "tk")
                .toBlocking().first();

        assertEquals("2021/03/05", server.last("StudentHealth").param("specDate"));
    }

    @Test
    public void imageKeysRouteToTheirHosts() {
        // An empty key gives null and a full url is returned as is; video keys gain .jpg, image
        // keys stay bare, the image_as0 kind goes to another host, and any other name is joined
        // after a further slash.
        assertNull(ApiHelper.getImgUrl(""));
        assertEquals("https://x/y.png", ApiHelper.getImgUrl("https://x/y.png"));
        assertEquals("http://127.0.0.1:18080/FilePools/video_1.jpg", ApiHelper.getImgUrl("video_1"));
        assertEquals("http://127.0.0.1:18080/FilePools/image_2", ApiHelper.getImgUrl("image_2"));
        assertEquals("https://media-alt.example/image_as0_3", ApiHelper.getImgUrl("image_as0_3"));
        assertEquals("http://127.0.0.1:18080/FilePools//pic.jpg", ApiHelper.getImgUrl("pic.jpg"));
    }
}
