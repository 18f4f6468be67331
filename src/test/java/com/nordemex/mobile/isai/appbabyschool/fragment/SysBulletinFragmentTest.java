/*
 * Checks the system bulletin list: the request for the first load, each row's date, title and HTML
 * body, and the file button, which shows only when a bulletin has a filePath. It also checks the
 * view intents that the file button and an in-body link fire. A second test starts MainActivity
 * from a pushed intent and expects the bulletin fragment in the main content area and an
 * empty-list toast.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.InfoSteps;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The operator's system bulletins of menu 44 (and push 30), their HTML shown and an attached
 * file or a link opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SysBulletinFragmentTest {

    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSysBulletin");
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.emptyMainScreen();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void bulletinsShowTheirHtmlAndOpenTheirFileAndLinks() {
        // Bulletin 1 has HTML content with a link and a filePath; bulletin 2 has neither, which is
        // what the hidden file button below is checked against.
        app.server.answer("GET", "Bulletin", "[{\"id\":1,\"name\":\"New app version\",\"content\":\"Update <b>today</b>, see "
                + "<a href='http://127.0.0.1:18080/FilePools/notes.html'>the notes</a>\",\"filePath\":\"files/guide.pdf\","
                + "\"issuedTime\":\"2026-12-03T14:05:00\"},{\"id\":2,\"name\":\"Holiday\",\"content\":\"Closed\","
                + "\"issuedTime\":\"2026-12-01T09:00:00\"}]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ListView list = app.openMenu(main, SysBulletinFragment.class).getView().findViewById(R.id.sys_bulletin_list_xl);

        // The first load asks for bulletins from index 0.
        assertEquals("0", app.server.last("Bulletin").param("startIdx"));
        View first = list.getAdapter().getView(1, null, list);
        // issuedTime 14:05 is shown in 12-hour form as 02:05 PM, with the date written as
        // yyyy/MM/dd.
        assertEquals("2026/12/03 02:05 PM", ((TextView) first.findViewById(R.id.sys_bulletin_issue_time_tv)).getText().toString());
        assertEquals("New app version", ((TextView) first.findViewById(R.id.sys_bulletin_title_tv)).getText().toString());
        TextView content = first.findViewById(R.id.sys_bulletin_content_tv);
        // The body is rendered from HTML, so the tags drop out of the text while the link survives
        // as the URLSpan clicked below.
        assertEquals("Update today, see the notes", content.getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.sys_bulletin_file_ib).getVisibility());

        app.click(first.findViewById(R.id.sys_bulletin_file_ib));
        // The file URL is the pool address, then a slash, then filePath; since the address already
        // ends in a slash, the asserted URL has two.
        assertEquals("http://127.0.0.1:18080/FilePools//files/guide.pdf", InfoSteps.started(main, Intent.ACTION_VIEW).getData().toString());

        ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].onClick(content);
        // The span's own onClick, called just above, fires ACTION_VIEW on its href.
        assertEquals("http://127.0.0.1:18080/FilePools/notes.html", InfoSteps.started(main, Intent.ACTION_VIEW).getData().toString());
    }

    @Test
    public void push30OpensTheBulletinsAndAnEmptyListSaysSo() {
        app.server.answer("GET", "Bulletin", "[]");
        app.login("0911000001", "[" + PARENT + "]");
        // The push intent names the bulletin fragment in EXTRA_NAME_SHOW_CONTENT, which makes
        // MainActivity open with it in R.id.main_content.
        MainActivity main = app.start(MainActivity.class, InfoSteps.pushed(MainActivity.class, 11)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", SysBulletinFragment.class.getName()));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SysBulletinFragment);
        // An empty Bulletin reply is reported with the No data. toast.
        assertEquals("No data.", ShadowToast.getTextOfLatestToast());
    }
}
