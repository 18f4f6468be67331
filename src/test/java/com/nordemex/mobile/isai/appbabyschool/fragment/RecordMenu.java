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

    /** Taps the given day (month 1-based) on a haibin calendar that shows that day's month. */
    static void tapDay(com.haibin.calendarview.CalendarView calendar, int year, int month, int day) {
        android.view.View monthView = calendar.getChildAt(1);
        // the month view learns its cell width when it is drawn, as on a screen
        monthView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                monthView.getWidth(), monthView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int index = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY + day - 1;
        float cellWidth = monthView.getWidth() / 7f;
        float cellHeight = monthView.getHeight() / 6f;
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
                (index % 7 + 0.5f) * cellWidth, (index / 7 + 0.5f) * cellHeight, 0);
        monthView.dispatchTouchEvent(up);
    }

    /**
     * Delivers a push of the given type for the logged-in user's school and taps its notification,
     * the way the notification's click reaches PushMsgHelper; returns the screen it starts.
     */
    static android.content.Intent tapPush(int targetType, int schoolId, long targetId) {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String extra = "{\"targetType\":\"" + targetType + "\",\"schoolId\":\"" + schoolId
                + "\",\"targetId\":\"" + targetId + "\"}";
        String msgId = "m" + targetType + "-" + targetId;
        com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper.startIntent(context, msgId, "New", extra, true, 7);
        com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper.startIntent(context, msgId, "New", extra, false, 7);
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
