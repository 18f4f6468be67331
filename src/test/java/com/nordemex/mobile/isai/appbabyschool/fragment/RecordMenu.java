package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import stubs.server.SchoolServer;

/**
 * Opens a side-menu item the way a user does, for the daily-records tests.
 */
final class RecordMenu {

    private RecordMenu() {
    }

    /**
     * The app's database helper is a singleton that outlives a test, while Robolectric gives each
     * test a fresh database folder; like AppDriver does for the users, it is dropped here.
     */
    static void freshDatabase() {
        try {
            java.lang.reflect.Field self = SQLiteHelper.class.getDeclaredField("self");
            self.setAccessible(true);
            self.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The newest request of the given method to /api/name, or null. */
    static SchoolServer.Request last(AppDriver app, String method, String name) {
        SchoolServer.Request found = null;
        for (SchoolServer.Request r : app.server.requests()) {
            if (r.method.equals(method) && r.path.equals("/api/" + name)) {
                found = r;
            }
        }
        return found;
    }

    /** Clicks the side-menu item whose fragment is the given class and returns the shown fragment. */
    static Fragment open(AppDriver app, MainActivity main, Class<? extends Fragment> type) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (type.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not in the side menu");
    }
}
