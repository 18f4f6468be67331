/*
 * Launches WelcomeActivity from different stored states and checks where it leads. A first run
 * pages through the intro, and a stored account is logged in again with no form. A refused login
 * wipes the stored account. A view link carrying account and password opens LoginActivity filled
 * in and submitted. Every path but the link ends at AppPromotionActivity.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void firstRunShowsTheIntroPagesThenThePromotionPage() {
        WelcomeActivity welcome = app.start(WelcomeActivity.class, new Intent());
        ViewPager pager = welcome.findViewById(R.id.welcome_vp);

        // There are three pages with one indicator each, and the start button is checked only on
        // the last page, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) welcome.findViewById(R.id.welcome_indicators)).getChildCount());
        pager.setCurrentItem(2);
        app.settle();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_start_btn).getVisibility());
        app.click(welcome.findViewById(R.id.welcome_start_btn));
        assertTrue(app.follow(welcome) instanceof AppPromotionActivity);
    }

    @Test
    public void storedAccountLogsInAgainSilently() {
        app.login("0911000001", "[" + AppDriver.user(1001, 2, 11, "Sunny Hill") + "]");
        // Each test that skips the intro stores LAST_OPEN_TIME first, while the first-run test
        // leaves it unset.
        ZyoSharePrefence.setValue(context, "LAST_OPEN_TIME", 1L);
        // The answered school name differs from the one logged in with, so the stored user shows
        // the silent login's reply was saved. The stored password goes out AES-encrypted.
        app.server.answer("GET", "UserLogin", "[" + AppDriver.user(1001, 2, 11, "Sunny Hill Kindergarten") + "]");

        WelcomeActivity welcome = app.start(WelcomeActivity.class, new Intent());

        assertEquals(Crpto.encryptAES("pw-0911000001", context), app.server.last("UserLogin").param("password"));
        assertEquals("Sunny Hill Kindergarten", ZyoSharePrefence.getUserInfo(context).get(0).schoolName);
        assertTrue(app.follow(welcome) instanceof AppPromotionActivity);
    }

    @Test
    public void refusedSilentLoginClearsTheStoredAccount() {
        app.login("0911000001", "[" + AppDriver.user(1001, 2, 11, "Sunny Hill") + "]");
        ZyoSharePrefence.setValue(context, "LAST_OPEN_TIME", 1L);
        // An empty user array is a refusal, after which getUserInfo returns null.
        app.server.answer("GET", "UserLogin", "[]");

        WelcomeActivity welcome = app.start(WelcomeActivity.class, new Intent());

        assertNull(ZyoSharePrefence.getUserInfo(context));
        assertTrue(app.follow(welcome) instanceof AppPromotionActivity);
    }

    @Test
    public void deepLinkFillsTheLoginFormAndLogsIn() {
        ZyoSharePrefence.setValue(context, "LAST_OPEN_TIME", 1L);
        app.server.answer("GET", "UserLogin", "[" + AppDriver.user(1001, 2, 11, "Sunny Hill") + "]");
        // The link's param value is split at the underscore into account and password, which fill
        // the form. The login request sends the account as mobileNo and the password
        // AES-encrypted.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kcyingge://param=0911000001_secret7"));

        LoginActivity login = (LoginActivity) app.follow(app.start(WelcomeActivity.class, link));

        assertEquals("0911000001", ((EditText) login.findViewById(R.id.login_account_et)).getText().toString());
        assertEquals("secret7", ((EditText) login.findViewById(R.id.login_password_et)).getText().toString());
        assertEquals("0911000001", app.server.last("UserLogin").param("mobileNo"));
        assertEquals(Crpto.encryptAES("secret7", context), app.server.last("UserLogin").param("password"));
    }
}
