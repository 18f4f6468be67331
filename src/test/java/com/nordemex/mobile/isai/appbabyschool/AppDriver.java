package com.nordemex.mobile.isai.appbabyschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.LoginActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.server.SchoolServer;

/**
 * Drives the app the way a user does: starts activities from the intents the app sends, lets the
 * stand-in server's answers arrive, and draws screens to PNG files.
 */
public class AppDriver {

    public final SchoolServer server;

    public AppDriver(File dataDir) throws IOException {
        // What the manifest's FirebaseInitProvider does on a device; Robolectric starts no providers.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        // Robolectric gives each test fresh preferences, but the app's statics outlive a test.
        try {
            java.lang.reflect.Field users = ZyoSharePrefence.class.getDeclaredField("userRef");
            users.setAccessible(true);
            users.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        BaseActivity.APP_VERSION_CHECKED = false;
        server = new SchoolServer(18080, dataDir);
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving on in small steps, until the server has been quiet for
     * a while and no task is due.
     */
    public void settle() {
        int quiet = 0;
        int seen = -1;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            int n = server.requests().size();
            quiet = n == seen && !backgroundBusy() ? quiet + 1 : 0;
            seen = n;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether a thread the app's requests run on is at work (an answer is on its way), so that a
     * slow machine does not end settle() before the answer reaches the main looper.
     */
    private static boolean backgroundBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if ((name.startsWith("RxIoScheduler-") || name.startsWith("RxComputationScheduler-") || name.startsWith("AsyncTask"))
                    && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Starts the app's next screen that the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity follow(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in through the login screen; the server answers the account with usersJson. */
    public MainActivity login(String account, String usersJson) {
        server.answer("GET", "UserLogin", "mobileNo=" + account, usersJson);
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("pw-" + account);
        click(login.findViewById(R.id.login_login_btn));
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null) {
            // an account of several schools: the first one is picked
            ListView schools = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            schools.performItemClick(schools.getChildAt(0), 0, 0);
            settle();
        }
        return (MainActivity) follow(login);
    }

    /** A user as UserLogin returns it, with the given enable… flags on. */
    public static String user(long userId, int userLevel, int schoolId, String schoolName, String... enabled) {
        StringBuilder json = new StringBuilder("{\"userId\":" + userId + ",\"userLevel\":" + userLevel
                + ",\"name\":\"User " + userId + "\",\"schoolId\":" + schoolId + ",\"schoolName\":\"" + schoolName
                + "\",\"apiToken\":{\"token\":\"tk" + userId + "\"}");
        for (String flag : enabled) {
            json.append(",\"").append(flag).append("\":1");
        }
        return json.append('}').toString();
    }

    public void click(View view) {
        view.performClick();
        settle();
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = 480;
        int h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
