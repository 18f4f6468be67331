/*
 * Tests the main screen after login: the side menu built from the user's enable flags, the home
 * page's pinned grid and message list, the home-menu setting screen, switching schools, logout,
 * and the update offer that ends in an APK install. setUp registers answers for unread counts, the
 * pinned menu and the combined message list before any login. The helpers menu and fragments read
 * the side menu's ListView and each item's fragment class name, and the last item is named logout.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.ContactBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This record enables the school-message and contact-book-review items. Other tests drop the
     * second flag or add a second school.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableSchoolMsg", "enableReviewContactBook");
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Gives type 1 an unread count of 3. The count shows on the first menu row, and opening
        // that item clears it with a DELETE for menuType 1.
        app.server.answer("GET", "UserMsgStatus", "[{\"type\":1,\"count\":3}]");
        // Pins one item, menu id 16. The home grid shows it first, and tapping it opens the
        // contact-book review screen.
        app.server.answer("GET", "UserMainMenu", "[{\"menuId\":16,\"sort\":1}]");
        app.server.answer("GET", "CombineMsgList", "{\"unReadCount\":0,\"msgList\":[{\"msgId\":9,\"title\":\"Sports day\","
                + "\"content\":\"Wear trainers\",\"issueTime\":\"2026-12-10T08:00:00\",\"replyItemList\":[],\"childrenList\":[]}]}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private ListView menu(MainActivity main) {
        // The side menu is found by the platform's list id.
        return (ListView) main.findViewById(android.R.id.list);
    }

    private List<String> fragments(ListView menu) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            // Every entry is a MainMenuItem whose fragmentName holds a fragment class name, or the
            // word logout for the last entry.
            names.add(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName);
        }
        return names;
    }

    @Test
    public void sideMenuListsTheEnabledItemsAndOpensOne() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ListView menu = menu(main);

        assertEquals(SchoolMsgFragment.class.getName(), fragments(menu).get(0));
        assertTrue(fragments(menu).contains(ContactBookReviewFragment.class.getName()));
        assertEquals("logout", fragments(menu).get(menu.getCount() - 1));
        // Five entries: the two flagged items and logout account for three, so two more entries
        // come from elsewhere in the menu.
        assertEquals(5, menu.getCount());
        assertEquals("3", ((TextView) menu.getChildAt(0).findViewById(R.id.main_menu_item_unread_tv)).getText().toString());

        // The menu is shown before the click, as a user would open it.
        main.showMenu();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        app.settle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SchoolMsgFragment);
        // Opening the item clears its unread count with a DELETE.
        assertEquals("DELETE", app.server.last("UserMsgStatus").method);
        assertEquals("1", app.server.last("UserMsgStatus").param("menuType"));
    }

    @Test
    public void itemWhoseFlagIsOffIsNotListed() {
        MainActivity main = app.login("0922000002", "[" + AppDriver.user(2001, 3, 11, "Sunny Hill", "enableSchoolMsg") + "]");

        assertFalse(fragments(menu(main)).contains(ContactBookReviewFragment.class.getName()));
    }

    @Test
    public void homePageShowsThePinnedItemsAndTheLatestMessages() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        View home = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();

        GridView grid = home.findViewById(R.id.home_page_menu_grid);
        assertEquals(16, ((MainMenuItem) grid.getItemAtPosition(0)).menuId);
        // The pinned menu is requested for the logged-in user's id.
        assertEquals("2001", app.server.last("UserMainMenu").param("userId"));
        ListView messages = home.findViewById(R.id.home_page_msg_list);
        // The message sits at adapter position 1, after a leading entry at position 0.
        View row = messages.getAdapter().getView(1, null, messages);
        assertEquals("Sports day", ((TextView) row.findViewById(R.id.msg_subject_title_tv)).getText().toString());

        // Tapping the pinned item swaps the main content for the fragment it maps to.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ContactBookReviewFragment);
    }

    @Test
    public void homeMenuSettingPostsThePickedItems() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.server.answer("POST", "UserMainMenu", "{\"success\":true,\"code\":1}");
        View home = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        app.click(home.findViewById(R.id.home_page_menu_setting_btn));
        HomeMenuSettingActivity setting = (HomeMenuSettingActivity) app.follow(main);

        GridView all = setting.findViewById(R.id.total_main_menu_list);
        // Searches the full grid for menu id 1 instead of relying on its position, then taps it to
        // add it next to the pinned 16.
        int schoolMsg = -1;
        for (int i = 0; i < all.getCount(); i++) {
            if (((MainMenuItem) all.getItemAtPosition(i)).menuId == 1) schoolMsg = i;
        }
        all.performItemClick(all.getChildAt(schoolMsg), schoolMsg, schoolMsg);
        // Saving asks for confirmation first, and the positive button sends the POST.
        app.click(setting.findViewById(R.id.save_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.last("POST", "UserMainMenu").body;
        // The trailing comma in the second match keeps it from matching the "menuId":16 entry.
        assertTrue(body, body.contains("\"menuId\":16") && body.contains("\"menuId\":1,"));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void settingMenuSwitchesToAnotherSchool() {
        // Two records make the settings list offer two accounts.
        MainActivity main = app.login("0922000002", "[" + TEACHER + ","
                + AppDriver.user(2002, 3, 12, "River Side", "enableSchoolMsg") + "]");
        View home = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        // On the home page, the header's right button opens the settings that hold the account
        // list.
        app.click(home.findViewById(R.id.header_right_btn));

        ListView accounts = (ListView) main.findViewById(R.id.setting_user_list);
        assertEquals(2, accounts.getCount());
        // Choosing the second account selects school 12 in preferences and on the activity, and
        // reloads the pinned menu for that school.
        accounts.performItemClick(accounts.getChildAt(1), 1, 1);
        app.settle();

        assertEquals(12, ZyoSharePrefence.getIntValue(context, "USER_SELECTED_SCHOOL_ID"));
        assertEquals(12, main.getUser_2().schoolId);
        assertEquals("12", app.server.last("UserMainMenu").param("schoolId"));
    }

    @Test
    public void logoutConfirmsClearsTheAccountAndReturnsToLogin() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ListView menu = menu(main);
        int logout = menu.getCount() - 1;
        // Tapping logout opens a custom confirm dialog instead of logging out at once.
        menu.performItemClick(menu.getChildAt(logout), logout, logout);
        app.settle();

        // Confirming removes the stored user info and returns to the login screen.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.cust_alert_yes_btn));

        assertNull(ZyoSharePrefence.getUserInfo(context));
        assertTrue(app.follow(main) instanceof LoginActivity);
    }

    @Test
    public void newerVersionIsOfferedAndItsApkInstalled() throws Exception {
        // The file is written under the data directory before a driver is built over it. The last
        // check expects a request for this file's path under FilePools.
        File apk = new File("target/update-data/FilePools/app-2.apk");
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), new byte[] {1, 2, 3});
        // The driver from setUp is stopped and replaced by one over the directory that holds the
        // file.
        app.stop();
        app = new AppDriver(new File("target/update-data"));
        // The version answer carries a version code, a description and a download link. The login
        // screen offers the update as soon as it starts.
        app.server.answer("GET", "AppVersion", "{\"versionCode\":2021113002,\"description\":\"Faster albums\","
                + "\"downloadUrl\":\"http://127.0.0.1:18080/FilePools/app-2.apk\"}");

        // Storage is reported as mounted before the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = app.start(LoginActivity.class, new Intent());
        // The offer dialog shows the description from the answer, and its positive button starts
        // the download.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster albums", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // Runs up to 40 settle rounds. Each round drains the activities started so far and keeps
        // the one with a VIEW action, skipping the rest.
        for (int i = 0; i < 40 && install == null; i++) {
            app.settle();
            for (Intent next = shadowOf(login).getNextStartedActivity(); next != null; next = shadowOf(login).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) install = next;
            }
        }

        // The install intent carries the APK mime type and a content: URI, and the last recorded
        // request is the download of the file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("/FilePools/app-2.apk", app.server.requests().get(app.server.requests().size() - 1).path);
    }
}
