package com.nordemex.mobile.isai.appbabyschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import stubs.server.SchoolServer;

/**
 * Steps the health and development job tests share: opening a side-menu item, handing a finished
 * screen's result back to the screen that started it, and drawing on a view.
 */
public final class JobSteps {

    private JobSteps() {
    }

    /**
     * The app against a stand-in server serving dataDir, with a fresh database: the app's
     * database helper is a static singleton that would outlive an earlier test's files, and so
     * would FileProvider's roots. Requests run at once on the thread that makes them, so that
     * every answer is back before AppDriver.settle() looks for a quiet server; the answers still
     * reach the screens through the main looper. Pair with {@link #stop}.
     */
    public static AppDriver app(File dataDir) throws IOException {
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        AppDriver app = new AppDriver(dataDir);
        try {
            Field db = SQLiteHelper.class.getDeclaredField("self");
            db.setAccessible(true);
            db.set(null, null);
            // FileProvider keeps the roots of the first test's data folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return app;
    }

    public static void stop(AppDriver app) {
        app.stop();
        RxJavaHooks.reset();
    }

    /** Clicks the side-menu item that opens the given fragment and returns the fragment shown. */
    public static Fragment openMenu(AppDriver app, MainActivity main, Class<? extends Fragment> fragment) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (fragment.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " is not in the side menu");
    }

    /** Hands the result of a finished screen to the screen that started it for a result. */
    public static void returnResult(AppDriver app, Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        app.settle();
    }

    /** Draws a stroke across the view, as a finger would. */
    public static void draw(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 20, y + (i % 2) * 15, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 210, y, 0));
    }

    /** Taps a row of a list whose rows handle their own clicks. */
    public static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The newest request of that method to /api/name, or null. */
    public static SchoolServer.Request last(AppDriver app, String method, String name) {
        SchoolServer.Request last = null;
        for (SchoolServer.Request r : app.server.requests()) {
            if (r.method.equals(method) && r.path.equals("/api/" + name)) last = r;
        }
        return last;
    }

    public static int count(AppDriver app, String method, String name) {
        int n = 0;
        for (SchoolServer.Request r : app.server.requests()) {
            if (r.method.equals(method) && r.path.equals("/api/" + name)) n++;
        }
        return n;
    }
}
