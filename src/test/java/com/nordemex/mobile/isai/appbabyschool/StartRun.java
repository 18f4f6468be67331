/*
 * Drives the app from its launcher activity through the welcome and promotion screens to login.
 * For each account it logs in, screenshots home and the open side menu, visits every menu item
 * except logout, then logs out, which brings back the login screen for the next account. Each
 * screen change is app.click followed by app.follow, which returns the activity that was started.
 * app.stop sits in the finally block, so it runs even when a step throws.
 */
package com.nordemex.mobile.isai.appbabyschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The README's start command: runs the app from its launcher entry against the stand-in server and
 * its sample data (stubs/data), logs in with each sample account, opens every menu item and writes
 * a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    /**
     * Each entry is {screenshot prefix, account, password}; the prefix keeps the two accounts'
     * PNGs apart.
     */
    private static final String[][] ACCOUNTS = {{"parent", "0911000001", "parent123"}, {"teacher", "0922000002", "teacher123"}};

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver app = new AppDriver(new File("stubs/data"));
        try {
            // Whatever class the package's launch intent names is the one started, so the run
            // begins where a home-screen tap would.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Activity screen = app.start((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
            AppDriver.screenshot(screen, "00-welcome");
            app.click(screen.findViewById(R.id.welcome_start_btn));
            screen = app.follow(screen);
            AppDriver.screenshot(screen, "01-promotion");
            app.click(screen.findViewById(R.id.promotion_login_btn));
            screen = app.follow(screen);
            for (String[] account : ACCOUNTS) {
                ((EditText) screen.findViewById(R.id.login_account_et)).setText(account[1]);
                ((EditText) screen.findViewById(R.id.login_password_et)).setText(account[2]);
                AppDriver.screenshot(screen, account[0] + "-02-login");
                app.click(screen.findViewById(R.id.login_login_btn));
                MainActivity main = (MainActivity) app.follow(screen);
                AppDriver.screenshot(main, account[0] + "-03-home");
                ListView menu = (ListView) main.findViewById(android.R.id.list);
                main.showMenu();
                AppDriver.screenshot(main, account[0] + "-04-menu");
                // Logout is only remembered during the scan and clicked after it, because logging
                // out leaves MainActivity and would end the visit early.
                int logout = -1;
                for (int i = 0; i < menu.getCount(); i++) {
                    MainMenuItem item = (MainMenuItem) menu.getItemAtPosition(i);
                    if ("logout".equals(item.fragmentName)) {
                        logout = i;
                        continue;
                    }
                    // The menu is opened again before every item, so each click starts from the
                    // same open menu as the first one.
                    main.showMenu();
                    menu.performItemClick(menu.getChildAt(i), i, i);
                    app.settle();
                    // Numbers start at 5 because 00 to 04 are used above. For example, item 2
                    // whose fragmentName ends in ".CurriculumFragment" is saved as
                    // teacher-07-CurriculumFragment.
                    String name = item.fragmentName.substring(item.fragmentName.lastIndexOf('.') + 1);
                    AppDriver.screenshot(main, String.format("%s-%02d-%s", account[0], i + 5, name));
                }
                main.showMenu();
                menu.performItemClick(menu.getChildAt(logout), logout, logout);
                app.settle();
                // Logout asks for confirmation in a dialog; its yes button leads back to the login
                // screen, which the loop then uses as screen.
                app.click(ShadowDialog.getLatestDialog().findViewById(R.id.cust_alert_yes_btn));
                screen = app.follow(main);
            }
        } finally {
            app.stop();
        }
    }
}
