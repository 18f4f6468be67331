package com.nordemex.mobile.isai.appbabyschool.academic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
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
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/** What a user does on the academic screens, put in words the tests read. */
final class Steps {

    private static int sPushes;

    private Steps() {
    }

    /**
     * The app against a stand-in server that holds only the main screen's own answers. Its
     * requests run at once on the thread that makes them, so that every answer is back before
     * AppDriver.settle() looks for a quiet server; the answers still reach the screens through
     * the main looper. Pair with {@link #stop}.
     */
    static AppDriver app() throws java.io.IOException {
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        AppDriver app = new AppDriver(new java.io.File("target/no-data"));
        // The app's database helper is a static singleton that would outlive this test's files.
        try {
            java.lang.reflect.Field db = SQLiteHelper.class.getDeclaredField("self");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Screens hand cards over through statics, which a new process starts without.
        ReportCardEditActivity.setReportCard(null);
        ReportCardStudentEditActivity.setReportCard(null);
        ReportCardParentActivity.setExamReportCardChild(null);
        PumpkinCardEditActivity.setPumpkinCard(null);
        PumpkinCardStudentEditActivity.setPumpkinCard(null);
        PumpkinCardParentActivity.setPumpkinCardChild(null);
        PickMsgTargetListFragment.setEnableSelAllClass(false);
        PickMsgTargetListFragment.reloadTarget = true;
        app.server.answer("GET", "UserMainMenu", "[]");
        app.server.answer("GET", "UserMsgStatus", "[]");
        app.server.answer("GET", "CombineMsgList", "{\"unReadCount\":0,\"msgList\":[]}");
        return app;
    }

    static void stop(AppDriver app) {
        app.stop();
        RxJavaHooks.reset();
    }

    /** Opens the side menu item that shows the given fragment and returns the fragment shown. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openMenu(AppDriver app, MainActivity main, Class<T> type) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (type.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not in the side menu");
    }

    /**
     * Starts the screen the given one started, like AppDriver.follow, but hands back its
     * controller so that a test can leave the screen the way the system does (pause, stop,
     * destroy).
     */
    @SuppressWarnings("unchecked")
    static <T extends android.app.Activity> ActivityController<T> launch(AppDriver app, android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
            app.settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Leaves a screen with the back key. */
    static void back(AppDriver app, ActivityController<?> screen) {
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        app.settle();
    }

    /** Sets the date of the latest date picker dialog and confirms it. */
    static void pickDate(AppDriver app, int year, int month, int day) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** Sets the time of the latest time picker dialog and confirms it. */
    static void pickTime(AppDriver app, int hour, int minute) {
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** Picks the item at position in the list of the latest alert dialog. */
    static void pickInDialog(AppDriver app, int position) {
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        app.settle();
    }

    /** Taps the row that shows the adapter's item at position (list headers counted in). */
    static void clickRow(AppDriver app, AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.settle();
    }

    /** Ticks the named target in the PickMsgTargetListFragment on screen and presses its done button. */
    static void pickTarget(AppDriver app, android.app.Activity screen, String name) {
        pickTarget(app, screen.findViewById(R.id.main_menu_content), name);
    }

    /** Ticks the named target in the PickMsgTargetListFragment under root and presses its done button. */
    static void pickTarget(AppDriver app, android.view.View root, String name) {
        ListView targets = (ListView) root.findViewById(android.R.id.list);
        for (int i = 0; i < targets.getCount(); i++) {
            if (name.equals(((MsgTarget) targets.getItemAtPosition(i)).targetName)) {
                targets.getAdapter().getView(i, null, targets).performClick();
                app.click(root.findViewById(R.id.pick_menu_done_btn));
                return;
            }
        }
        throw new AssertionError(name + " is not in the target list");
    }

    /** Answers the latest alert dialog with its positive button. */
    static void yes(AppDriver app) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** Presses the confirm button of the latest BaseActivity.showCommonAlertDialog. */
    static void confirm(AppDriver app) {
        app.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    /**
     * A push reaches the app the way Firebase hands it over; the user taps its notification, whose
     * intent PushMsgHelper handles. Returns the screen intent PushMsgHelper starts.
     */
    static Intent tapPush(AppDriver app, int targetType, long targetId, String targetNo, int schoolId) {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("alert", "New " + targetType);
        data.put("targetType", String.valueOf(targetType));
        data.put("targetId", String.valueOf(targetId));
        data.put("schoolId", String.valueOf(schoolId));
        if (targetNo != null) {
            data.put("targetNo", targetNo);
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").setMessageId("m" + (++sPushes)).setData(data).build());
        app.settle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // What PushMsgHelper.onHandleIntent does with the tap.
        PushMsgHelper.startIntent(context, tap.getStringExtra("msgId"), tap.getStringExtra("msg"),
                tap.getStringExtra("extra"), false, tap.getIntExtra("notifyId", 0));
        app.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
