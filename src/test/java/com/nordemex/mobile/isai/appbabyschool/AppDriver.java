package com.nordemex.mobile.isai.appbabyschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.LoginActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardStudentEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardStudentEditActivity;
import com.nordemex.mobile.isai.appbabyschool.fcm.MyFirebaseMessagingService;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import stubs.server.SchoolServer;

/**
 * Drives the app the way a user does: starts activities from the intents the app sends, lets the
 * stand-in server's answers arrive, opens side-menu items, delivers and taps pushes, and draws
 * screens to PNG files.
 */
public class AppDriver {

    public final SchoolServer server;

    /**
     * The app against a stand-in server serving dataDir, started as a new process would start it.
     * Requests run at once on the thread that makes them, so that every answer is back before
     * settle() looks for a quiet server; the answers still reach the screens through the main
     * looper. Pair with {@link #stop}.
     */
    public AppDriver(File dataDir) throws IOException {
        // What the manifest's FirebaseInitProvider does on a device; Robolectric starts no providers.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        // Robolectric gives each test fresh preferences and folders, but the app's statics outlive a
        // test: the users, the database helper, FileProvider's roots and the cards screens hand over.
        try {
            field(ZyoSharePrefence.class, "userRef").set(null, null);
            field(SQLiteHelper.class, "self").set(null, null);
            ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        BaseActivity.APP_VERSION_CHECKED = false;
        ReportCardEditActivity.setReportCard(null);
        ReportCardStudentEditActivity.setReportCard(null);
        ReportCardParentActivity.setExamReportCardChild(null);
        PumpkinCardEditActivity.setPumpkinCard(null);
        PumpkinCardStudentEditActivity.setPumpkinCard(null);
        PumpkinCardParentActivity.setPumpkinCardChild(null);
        PickMsgTargetListFragment.setEnableSelAllClass(false);
        PickMsgTargetListFragment.reloadTarget = true;
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        server = new SchoolServer(18080, dataDir);
        server.start();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public void stop() {
        server.stop();
        RxJavaHooks.reset();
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

    /** Lets the app run until the condition holds (or about half a minute has passed). */
    public void until(BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Leaves the screen for good: the system pauses, stops and destroys it. */
    public static void leave(Activity screen) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnStop(screen);
        host.callActivityOnDestroy(screen);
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

    /** Delivers the result of the finished screen to the one that started it, as the system does. */
    public void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Logs in through the login screen; the server answers the account with usersJson. It waits on
     * while the main screen is not started yet: on a busy machine the login's answer can come after
     * settle() has found the server quiet.
     */
    public MainActivity login(String account, String usersJson) {
        server.answer("GET", "UserLogin", "mobileNo=" + account, usersJson);
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("pw-" + account);
        click(login.findViewById(R.id.login_login_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
            // an account of several schools: the first one is picked
            ListView schools = ((AlertDialog) dialog).getListView();
            schools.performItemClick(schools.getChildAt(0), 0, 0);
            settle();
        }
        Activity main = follow(login);
        for (int i = 0; i < 20 && main == null; i++) {
            settle();
            main = follow(login);
        }
        return (MainActivity) main;
    }

    /** Answers the main screen's own requests (pinned items, unread counts, latest messages) with none. */
    public void emptyMainScreen() {
        server.answer("GET", "UserMainMenu", "[]");
        server.answer("GET", "UserMsgStatus", "[]");
        server.answer("GET", "CombineMsgList", "{\"unReadCount\":0,\"msgList\":[]}");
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

    /** Taps the side-menu item that shows the given fragment and returns the fragment shown. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T openMenu(MainActivity main, Class<T> fragment) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (fragment.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                settle();
                return (T) content(main);
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " is not in the side menu");
    }

    /** The fragment the main screen shows. */
    public static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    public void click(View view) {
        view.performClick();
        settle();
    }

    /** Taps the row that shows the adapter's item at position (list headers counted in). */
    public void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Taps the positive button of the dialog on screen, whichever AlertDialog class it is. */
    public void yes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    /** The text the TextView of that id under root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The on-screen row (or grid cell) of the adapter's item at position (list headers skipped). */
    public static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        return list.getChildAt(position + headers - list.getFirstVisiblePosition());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The newest request of this method to /api/name, or null. */
    public SchoolServer.Request last(String method, String name) {
        List<SchoolServer.Request> all = all(method, name);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Every request of this method to /api/name, oldest first. */
    public List<SchoolServer.Request> all(String method, String name) {
        List<SchoolServer.Request> found = new ArrayList<>();
        for (SchoolServer.Request r : server.requests()) {
            if (r.method.equals(method) && r.path.equals("/api/" + name)) {
                found.add(r);
            }
        }
        return found;
    }

    private static int sPushes;

    /**
     * Delivers a push the way Firebase hands it over and returns the intent its notification
     * starts when tapped (see {@link #tap}); targetNo may be null.
     */
    public Intent push(int targetType, int schoolId, long targetId, String targetNo, String alert) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m" + (++sPushes))
                .addData("alert", alert)
                .addData("targetType", String.valueOf(targetType))
                .addData("schoolId", String.valueOf(schoolId))
                .addData("targetId", String.valueOf(targetId));
        if (targetNo != null) {
            message.addData("targetNo", targetNo);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        settle();
        Context context = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    /** Taps a notification: runs the PushMsgHelper service it starts and returns the screen it opens, or null. */
    public Intent tap(Intent tapIntent) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap are not the tap's
        }
        IntentServiceController.of(new PushMsgHelper(), tapIntent).create().handleIntent();
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A push of that type for the school, and the screen its tap opens. */
    public Intent tapPush(int targetType, int schoolId, long targetId) {
        return tap(push(targetType, schoolId, targetId, null, "New"));
    }

    /** An upload token as getQiniuUpToken returns it; the SDK reads its scope and deadline. */
    public static String qiniuToken() {
        String policy = "{\"scope\":\"isai\",\"deadline\":4102444800}";
        return "{\"token\":\"ak:sig:" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    /** Puts one photo (a copy of an app drawable) into the device gallery, as MediaStore image 1. */
    public static File galleryPhoto() throws IOException {
        File photo = new File("target/gallery/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/btn_stick.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return photo;
    }

    /** The device gallery: one image and one video, with the columns the app asks for. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.getPath().contains("/video/");
            if (video || uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA)
                            ? new File(video ? "target/gallery/VID_0005.mp4" : "target/gallery/IMG_0001.jpg").getAbsolutePath()
                            : projection[i].equals(MediaStore.MediaColumns._ID) ? (video ? 5L : 1L) : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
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
