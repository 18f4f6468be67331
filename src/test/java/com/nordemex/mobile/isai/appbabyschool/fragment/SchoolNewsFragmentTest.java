/*
 * Exercises the school news screens under Robolectric against canned SchoolNews replies. Every
 * request goes to the same SchoolNews name, and setUp tells them apart by query: the plain answer
 * gives the categories, the categoryId answers give each category's items, and the contentId
 * answer gives an item's page address. A fragment loads its categories, selects the first one and
 * lists its items. Tapping an item starts the detail activity, which loads the page in a WebView.
 * A push intent can open the brand fragment and go straight to an item.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.InfoSteps;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolNewsEducationDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * School news of menus 37 and 38 by category, an item opened in the web view and its link
 * copied; pushes 62 and 63 open an item directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsFragmentTest {

    /**
     * Both news features are listed for this user, and the education and brand fragments are each
     * opened in a test.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill",
            "enableSchoolNewsEducation", "enableSchoolNewsBrand");
    /**
     * The page address the detail must load and copy; the contentId=501 answer returns it as
     * webUrl.
     */
    private static final String PAGE = "http://127.0.0.1:18080/FilePools/news/501.html";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.emptyMainScreen();
        // One name serves the categories, the list (with a categoryId) and an item's page (with a contentId).
        app.server.answer("GET", "SchoolNews", "[{\"category_id\":1,\"category_name\":\"Health\"},{\"category_id\":2,\"category_name\":\"Play\"}]");
        app.server.answer("GET", "SchoolNews", "categoryId=1", "[{\"content_id\":501,\"title\":\"Flu jabs\",\"category_name\":\"Health\"},"
                + "{\"content_id\":502,\"title\":\"Hand washing\",\"category_name\":\"Health\"}]");
        // The empty list for the second category is what drives the "No data." toast.
        app.server.answer("GET", "SchoolNews", "categoryId=2", "[]");
        app.server.answer("GET", "SchoolNews", "contentId=501", "{\"webUrl\":\"" + PAGE + "\"}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newsOfACategoryIsListedAndAnItemsLinkCopied() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View page = app.openMenu(main, SchoolNewsEducationFragment.class).getView();

        // The education fragment asks with kindId 1, while the brand fragment in the push test
        // asks with kindId 2.
        assertEquals("1", app.server.last("SchoolNews").param("kindId"));
        assertEquals("1", app.server.last("SchoolNews").param("categoryId"));
        RecyclerView categories = ((UltimateRecyclerView) page.findViewById(R.id.school_news_education_category_list)).mRecyclerView;
        CheckBox health = categories.getChildAt(0).findViewById(R.id.cb_school_news_category_name);
        assertEquals("Health", health.getText().toString());
        assertTrue(health.isChecked());
        ListView list = page.findViewById(R.id.school_news_education_list);
        // Position 2 holds the second item, so the list places one row before its items.
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("Hand washing", ((TextView) second.findViewById(R.id.tv_school_news_title)).getText().toString());

        // InfoSteps.tapRow taps the row whose SchoolNews item has content_id 501, rather than a
        // fixed position.
        InfoSteps.tapRow(app, list, SchoolNews.class, n -> n.content_id == 501);
        Activity detail = app.follow(main);

        assertEquals("501", app.server.last("SchoolNews").param("contentId"));
        assertTrue(detail instanceof SchoolNewsEducationDetailActivity);
        // The WebView's last loaded URL is the webUrl from the contentId reply.
        assertEquals(PAGE, shadowOf((WebView) detail.findViewById(R.id.web_view_webview)).getLastLoadedUrl());
        // The header's right button puts that same URL on the clipboard.
        app.click(detail.findViewById(R.id.header_right_btn));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anotherCategoryReloadsTheListAndAnEmptyOneSaysSo() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View page = app.openMenu(main, SchoolNewsEducationFragment.class).getView();
        RecyclerView categories = ((UltimateRecyclerView) page.findViewById(R.id.school_news_education_category_list)).mRecyclerView;

        // Clicking a category row selects it and reloads the list with its categoryId.
        app.click(categories.getChildAt(1));

        assertEquals("2", app.server.last("SchoolNews").param("categoryId"));
        assertTrue(((CheckBox) categories.getChildAt(1).findViewById(R.id.cb_school_news_category_name)).isChecked());
        assertEquals("No data.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBrandNewsPushOpensItsItem() {
        app.login("0911000001", "[" + PARENT + "]");
        // The pushed intent carries the content id and the fragment to show. MainActivity opens
        // the brand fragment and then starts the detail activity from the content id.
        MainActivity main = app.start(MainActivity.class, InfoSteps.pushed(MainActivity.class, 11)
                .putExtra("SCHOOL_NEWS_PUSH_CONTENT_ID", 501L)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", SchoolNewsBrandFragment.class.getName()));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SchoolNewsBrandFragment);
        assertEquals("2", app.server.last("SchoolNews").param("kindId"));
        assertTrue(app.follow(main) instanceof SchoolNewsEducationDetailActivity);
    }
}
