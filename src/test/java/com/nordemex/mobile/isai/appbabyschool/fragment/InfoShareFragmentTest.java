/*
 * Runs the parenting-article screen: the list loaded per school and tab through GET AdviseInfo, an
 * article opened in InfoShareDetailActivity's web view, the reads logged by POST AdviseInfo and
 * the read marks kept in the shared preferences file. The tests pick articles by id, follow the
 * activity MainActivity starts and build list rows straight from the adapter, so each check sees
 * what the adapter would draw at that moment. The last test opens the screen from a push-11 intent
 * instead of the menu.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.InfoSteps;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.InfoShareDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.AdviseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SchoolServer;

/**
 * The parenting articles of menu 10 (and push 11), an article read in the web view, its
 * read mark kept in the preferences and the reads logged on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoShareFragmentTest {

    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableInfoShare");
    /**
     * The web view must load exactly this URL, and the page-finished log must carry it as
     * clickUrl.
     */
    private static final String SLEEP = "http://127.0.0.1:18080/FilePools/articles/sleep.html";
    /**
     * Used only to find the preferences file on disk.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.emptyMainScreen();
        app.server.answer("POST", "AdviseInfo", "{\"success\":true,\"code\":1}");
        // Answers infoType=1 only, with articles 5 and 6 in that order; the infoType=2 answer
        // below is the empty recommended list.
        app.server.answer("GET", "AdviseInfo", "infoType=1", "[{\"adviseInfoId\":5,\"name\":\"Sleep tips\",\"brief\":\"Early nights\","
                + "\"url\":\"" + SLEEP + "\"},{\"adviseInfoId\":6,\"name\":\"Picky eaters\",\"brief\":\"Small plates\","
                + "\"url\":\"http://127.0.0.1:18080/FilePools/articles/food.html\"}]");
        app.server.answer("GET", "AdviseInfo", "infoType=2", "[]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private ListView openArticles(MainActivity main) {
        return app.openMenu(main, InfoShareFragment.class).getView().findViewById(R.id.info_share_list);
    }

    /**
     * Builds a fresh row with no view to recycle, so the mark reflects the adapter's data at the
     * call. Article n of the answer sits at position n+1, as the title check on position 1 shows.
     */
    private static View newMark(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.advise_info_item_new_iv);
    }

    @Test
    public void anArticleIsReadInTheWebViewMarkedReadAndItsReadsLogged() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ListView list = openArticles(main);

        SchoolServer.Request load = app.server.last("AdviseInfo");
        assertEquals("11", load.param("schoolId"));
        assertEquals("1", load.param("infoType"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sleep tips", ((TextView) row.findViewById(R.id.advise_info_item_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, newMark(list, 1).getVisibility());

        // Picks the row by article id rather than by position.
        InfoSteps.tapRow(app, list, AdviseInfo.class, a -> a.adviseInfoId == 5);
        Activity article = app.follow(main);

        assertTrue(article instanceof InfoShareDetailActivity);
        assertEquals("Sleep tips", ((TextView) article.findViewById(R.id.header_title_tv)).getText().toString());
        WebView web = article.findViewById(R.id.web_view_webview);
        assertEquals(SLEEP, shadowOf(web).getLastLoadedUrl());
        // Opening an article posts one read log carrying its id and the user id before any page
        // has finished loading.
        SchoolServer.Request opened = app.server.last("AdviseInfo");
        assertEquals("POST", opened.method);
        assertTrue(opened.body, opened.body.contains("\"adviseInfoId\":5") && opened.body.contains("\"userId\":1001"));

        // the page the web view finished loading is logged once
        shadowOf(web).getWebViewClient().onPageFinished(web, SLEEP);
        shadowOf(web).getWebViewClient().onPageFinished(web, SLEEP);
        app.settle();
        // Two POSTs in all: the open log plus a single page log, although onPageFinished fired
        // twice for the same URL.
        assertEquals(2, app.all("POST", "AdviseInfo").size());
        assertTrue(app.server.last("AdviseInfo").body.contains("\"clickUrl\":\"" + SLEEP + "\""));

        article.finish();
        app.settle();
        // onResume is called by hand so the list redraws its marks after the article closes:
        // article 5 at position 1 loses its mark, article 6 at position 2 keeps it.
        main.getSupportFragmentManager().findFragmentById(R.id.main_content).onResume();
        assertEquals(View.INVISIBLE, newMark(list, 1).getVisibility());
        assertEquals(View.VISIBLE, newMark(list, 2).getVisibility());
    }

    @Test
    public void everyReadMarkIsWrittenToThePreferencesFile() throws Exception {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ListView list = openArticles(main);
        InfoSteps.tapRow(app, list, AdviseInfo.class, a -> a.adviseInfoId == 5);
        app.follow(main).finish();
        InfoSteps.tapRow(app, list, AdviseInfo.class, a -> a.adviseInfoId == 6);
        app.follow(main).finish();

        // what a restarted app reads back
        String prefs = new String(Files.readAllBytes(
                new File(context.getDataDir(), "shared_prefs/ZYO_ISAI_APPBABY_SCHOOL_PREF.xml").toPath()));
        // Cuts the raw XML from the key's name to the first closing set tag after it, so only that
        // set's entries are searched; both ids must be there after two articles were read.
        String marks = prefs.substring(prefs.indexOf("SP_KEY_ADVISE_INFO_READ_SET"));
        marks = marks.substring(0, marks.indexOf("</set>"));
        assertTrue(marks, marks.contains("<string>5</string>") && marks.contains("<string>6</string>"));
    }

    @Test
    public void theRecommendedTabLoadsItsOwnListAndSaysWhenItIsEmpty() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View page = app.openMenu(main, InfoShareFragment.class).getView();

        app.click(page.findViewById(R.id.info_share_tab_recommend_rb));

        // The recommended tab refetches with infoType 2 rather than filtering the first list.
        assertEquals("2", app.server.last("AdviseInfo").param("infoType"));
        assertEquals("No recommended articles.", ShadowToast.getTextOfLatestToast());
        // The adapter keeps two rows that are not articles, so a count of 2 means none were
        // loaded.
        assertEquals(0, ((ListView) page.findViewById(R.id.info_share_list)).getAdapter().getCount() - 2);
    }

    @Test
    public void push11OpensTheArticles() {
        app.login("0911000001", "[" + PARENT + "]");
        // Push 11 plus EXTRA_NAME_SHOW_CONTENT opens the article fragment, which loads the first
        // tab, infoType 1.
        MainActivity main = app.start(MainActivity.class, InfoSteps.pushed(MainActivity.class, 11)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", InfoShareFragment.class.getName()));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof InfoShareFragment);
        assertEquals("1", app.server.last("AdviseInfo").param("infoType"));
    }
}
