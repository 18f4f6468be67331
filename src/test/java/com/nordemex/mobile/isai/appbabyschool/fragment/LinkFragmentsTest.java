/*
 * Robolectric tests for the link menu pages, each opened from the main screen of a parent logged
 * in during setUp. Each test scripts the server answer its page asks for, opens the page and
 * inspects the intent the page starts, found through InfoSteps.started. Two helpers put a fake
 * browser or a fake learning app into Robolectric's package manager, so that VIEW and MAIN intents
 * can resolve. The learning-app tests differ only in whether that app is installed and which
 * signing key it carries.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.InfoSteps;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WebViewActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolGoodLink;
import com.nordemex.mobile.isai.appbabyschool.vo.ZyoProdSrv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/**
 * The link screens — good websites (menu 31), the school's Facebook page (32), the YKCE
 * address (894), the product and service catalogue with its search history (889) in the web view,
 * and the companion learning app (893).
 */
@RunWith(RobolectricTestRunner.class)
public class LinkFragmentsTest {

    /**
     * The account flags enable all four link menus, and replaceFirst adds an "account" field just
     * after the object's first brace. The learning-app test expects that account, 0911000001, in
     * its launch arguments.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableGoodSite", "enableFbFansPage",
            "enableProductService", "enableLearnApp").replaceFirst("\\{", "{\"account\":\"0911000001\",");
    private AppDriver app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // The main screen is emptied before login, so the tests see only the requests made by the
        // pages they open.
        app.emptyMainScreen();
        main = app.login("0911000001", "[" + PARENT + "]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A browser on the device, so that web links have somewhere to go. */
    private static void installBrowser() {
        // The package and class are made up; only the intent filter matters. The filter takes VIEW
        // with the DEFAULT and BROWSABLE categories for http and https. Both the activity and its
        // filter are added, so a web intent finds a handler.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void aGoodWebsiteOpensInTheBrowser() {
        installBrowser();
        // The second link has no website, so tapping it must start nothing, while the first opens
        // its address.
        app.server.answer("GET", "SchoolGoodLink", "[{\"link_id\":1,\"name\":\"Story time\",\"linkTypeName\":\"Reading\","
                + "\"description\":\"Free picture books\",\"website\":\"https://stories.example/\",\"updateTime\":\"2026-11-02T08:00:00\"},"
                + "{\"link_id\":2,\"name\":\"No site yet\",\"linkTypeName\":\"Other\"}]");
        ListView list = app.openMenu(main, GoodSiteFragment.class).getView().findViewById(R.id.site_notify_list);

        // The list is requested for the logged-in user's id, 1001.
        assertEquals("1001", app.server.last("SchoolGoodLink").param("userId"));
        // Row 1 is the first link; the title view shows the link's name and the second view its
        // type name.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Story time", ((TextView) row.findViewById(R.id.good_site_title_tv)).getText().toString());
        assertEquals("Reading", ((TextView) row.findViewById(R.id.good_site_name_tv)).getText().toString());

        // tapRow clicks the row whose SchoolGoodLink matches the test, so it does not depend on
        // the row's position.
        InfoSteps.tapRow(app, list, SchoolGoodLink.class, l -> l.link_id == 2);
        assertNull(InfoSteps.started(main, Intent.ACTION_VIEW));
        InfoSteps.tapRow(app, list, SchoolGoodLink.class, l -> l.link_id == 1);
        assertEquals("https://stories.example/", InfoSteps.started(main, Intent.ACTION_VIEW).getData().toString());
    }

    @Test
    public void theFacebookPageIsShownAndItsLinksLeaveForTheBrowser() {
        installBrowser();
        // The page loads content with a base URL from the server, not by fetching the address
        // itself.
        app.server.answer("GET", "SchoolFB", "{\"baseUrl\":\"https://www.facebook.com/\",\"content\":\"<p>Sunny Hill news</p>\"}");
        WebView web = app.openMenu(main, FbFansPageFragment.class).getView().findViewById(R.id.fb_webview);

        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("https://www.facebook.com/", page.baseUrl);
        assertEquals("<p>Sunny Hill news</p>", page.data);

        // shouldOverrideUrlLoading returning true means the WebView does not load the link; a VIEW
        // intent for it is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/sunnyhill/posts/1"));
        assertEquals("https://www.facebook.com/sunnyhill/posts/1", InfoSteps.started(main, Intent.ACTION_VIEW).getData().toString());
    }

    @Test
    public void theYkceAddressOpensOutsideAndThePageClosesOnReturn() {
        installBrowser();
        // The answer is a JSON string, so its value keeps the quotes, and the page must unwrap it.
        app.server.answer("GET", "YkceUrl", "\"https://ykce.example/login?sid=11\"");
        // 894 is on no menu of this build (HomeMenuSettingActivity adds it only for another one), so
        // it is opened the way MainActivity opens any named page.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("EXTRA_NAME_SHOW_CONTENT", YkceUrlFragment.class.getName())).setup();
        // settle lets the page's request and its follow-up run before the checks.
        app.settle();
        // main now points at the new screen, so that started() checks the intents of this
        // activity.
        main = screen.get();

        // The address is requested for the school id from the account, 11.
        assertEquals("11", app.server.last("YkceUrl").param("schoolId"));
        Intent open = InfoSteps.started(main, Intent.ACTION_VIEW);
        assertEquals("https://ykce.example/login?sid=11", open.getData().toString());
        // The browser intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // back from the browser
        screen.pause().stop().restart().start().resume();
        app.settle();
        // After the screen comes back through restart and resume, the content area must hold the
        // home page again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomePageFragment);
    }

    @Test
    public void productsAreSearchedKeptInTheHistoryAndOneIsReadInTheWebView() {
        // Two products for the list, and a detail answer for product 61 whose description is HTML.
        app.server.answer("GET", "ZyoProdSrvList", "[{\"productServiceId\":61,\"productServiceName\":\"Swim lessons\"},"
                + "{\"productServiceId\":62,\"productServiceName\":\"Piano club\"}]");
        app.server.answer("GET", "ZyoProdSrvDetail", "{\"productServiceId\":61,\"productServiceName\":\"Swim lessons\","
                + "\"description\":\"<p>Every Friday at the pool</p>\"}");
        View page = app.openMenu(main, ProductionServiceFragment.class).getView();
        ListView list = page.findViewById(R.id.production_service_listview);
        // Row 1 is the first product, Swim lessons.
        assertEquals("Swim lessons", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.production_service_name_tv)).getText().toString());

        ((AutoCompleteTextView) page.findViewById(R.id.prodution_search_et)).setText("swim");
        // The search button re-requests the list with the typed text as searchName.
        app.click(page.findViewById(R.id.prodution_search_btn));
        assertEquals("swim", app.server.last("ZyoProdSrvList").param("searchName"));

        // Tapping product 61 asks for its detail; then a WebViewActivity opens with its name as
        // title and its description loaded as data.
        InfoSteps.tapRow(app, list, ZyoProdSrv.class, p -> p.productServiceId == 61);
        assertEquals("61", app.server.last("ZyoProdSrvDetail").param("productServiceId"));
        Activity detail = app.follow(main);
        assertTrue(detail instanceof WebViewActivity);
        assertEquals("Swim lessons", ((TextView) detail.findViewById(R.id.header_title_tv)).getText().toString());
        assertEquals("<p>Every Friday at the pool</p>",
                shadowOf((WebView) detail.findViewById(R.id.web_view_webview)).getLastLoadDataWithBaseURL().data);

        // the next visit offers the earlier search
        detail.finish();
        // Closing the detail and pressing back leaves the page, so the next openMenu makes a new
        // page.
        main.onBackPressed();
        app.settle();
        View again = app.openMenu(main, ProductionServiceFragment.class).getView();
        // The new page's search box offers the earlier keyword as its first suggestion, so the
        // history outlasts the page.
        assertEquals("swim", ((AutoCompleteTextView) again.findViewById(R.id.prodution_search_et)).getAdapter().getItem(0).toString());
    }

    /** Installs an app under the learning app's package name, signed with the given key; this app is signed with "a1b2". */
    private static void installLearningApp(String key) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The signature of the app under test is set to "a1b2" through the shadow's mutable
        // package info, so the two apps' keys can be compared.
        pm.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("a1b2")};
        // The learning app is given a launcher activity with a MAIN and LAUNCHER filter, so a
        // launch intent for its package resolves.
        ComponentName launcher = new ComponentName("com.nordemex.xstapp", "com.nordemex.xstapp.MainActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.nordemex.xstapp";
        info.signatures = new Signature[]{new Signature(key)};
        pm.installPackage(info);
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void theLearningAppIsLaunchedWithTheAccount() {
        // Same key as the app under test: the page launches the learning app directly.
        installLearningApp("a1b2");

        app.openMenu(main, LearningAppFragment.class);

        Intent launch = InfoSteps.started(main, Intent.ACTION_MAIN);
        assertEquals("com.nordemex.xstapp", launch.getComponent().getPackageName());
        // The arguments extra is the account, "_pw-", the account again, then "_" and digits; here
        // the account is 0911000001.
        assertTrue(launch.getStringExtra("arguments"), launch.getStringExtra("arguments").matches("0911000001_pw-0911000001_\\d+"));
        // After the launch the content area is back on the home page.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomePageFragment);
    }

    @Test
    public void withoutTheLearningAppItsStorePageOpens() {
        // With no learning app installed, the page opens its store listing instead.
        app.openMenu(main, LearningAppFragment.class);

        Intent store = InfoSteps.started(main, Intent.ACTION_VIEW);
        assertEquals("https://play.google.com/store/apps/details?id=com.nordemex.xstapp", store.getData().toString());
        // The intent is aimed at the Play Store package, com.android.vending.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void anAppSignedWithAnotherKeyGetsNoPasswordAndTheStorePageOpens() {
        // The key "c3d4" differs from the app's "a1b2"; the test expects the store page, not a
        // launch.
        installLearningApp("c3d4");

        app.openMenu(main, LearningAppFragment.class);

        Intent store = InfoSteps.started(main, Intent.ACTION_VIEW);
        assertEquals("com.android.vending", store.getPackage());
    }
}
