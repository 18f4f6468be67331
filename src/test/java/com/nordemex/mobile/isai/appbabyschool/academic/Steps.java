package com.nordemex.mobile.isai.appbabyschool.academic;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on the academic screens, put in words the tests read. */
final class Steps {

    private Steps() {
    }

    /** The app against a stand-in server that holds only the main screen's own answers. */
    static AppDriver app() throws java.io.IOException {
        AppDriver app = new AppDriver(new java.io.File("target/no-data"));
        app.emptyMainScreen();
        return app;
    }

    /**
     * Starts the screen the given one started, like AppDriver.follow, but hands back its
     * controller so that a test can leave the screen the way the system does (pause, stop,
     * destroy).
     */
    @SuppressWarnings("unchecked")
    static <T extends android.app.Activity> ActivityController<T> launch(AppDriver app, android.app.Activity from) {
        // Robolectric takes the intent it returns off the queue, so each started screen can be
        // launched only once. If nothing was started, next is null and the lookup below throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The cast is unchecked. A caller that asks for the wrong type gets a
            // ClassCastException where it first uses the screen, not here.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            // setup() takes the screen through create, start and resume. Then settle runs the work
            // those steps posted.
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
        // onBackPressed runs no lifecycle callbacks itself, so the controller drives them in the
        // system's order.
        screen.pause().stop().destroy();
        app.settle();
    }

    /** Sets the date of the latest date picker dialog and confirms it. */
    static void pickDate(AppDriver app, int year, int month, int day) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 0 means January.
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

    /** Ticks the named target in the PickMsgTargetListFragment on screen and presses its done button. */
    static void pickTarget(AppDriver app, android.app.Activity screen, String name) {
        pickTarget(app, screen.findViewById(R.id.main_menu_content), name);
    }

    /** Ticks the named target in the PickMsgTargetListFragment under root and presses its done button. */
    static void pickTarget(AppDriver app, android.view.View root, String name) {
        ListView targets = (ListView) root.findViewById(android.R.id.list);
        for (int i = 0; i < targets.getCount(); i++) {
            // Every item must be a MsgTarget or the cast fails. Only the first item with that name
            // is ticked, and done is pressed once.
            if (name.equals(((MsgTarget) targets.getItemAtPosition(i)).targetName)) {
                targets.getAdapter().getView(i, null, targets).performClick();
                app.click(root.findViewById(R.id.pick_menu_done_btn));
                return;
            }
        }
        // Reached only when no item matches. Done is then never pressed.
        throw new AssertionError(name + " is not in the target list");
    }

    /** Presses the confirm button of the latest BaseActivity.showCommonAlertDialog. */
    static void confirm(AppDriver app) {
        app.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn));
    }

    static String text(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }
}
