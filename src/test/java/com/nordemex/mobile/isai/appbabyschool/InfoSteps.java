package com.nordemex.mobile.isai.appbabyschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

/**
 * Steps the information and media job tests share: opening a side-menu item, the intent a push
 * tap starts, and finding a list row by what it shows.
 */
public final class InfoSteps {

    private InfoSteps() {
    }

    /** Opens the side-menu item whose fragment is the given class, as a user taps it. */
    public static Fragment openMenu(AppDriver app, MainActivity main, Class<?> fragment) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (fragment.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError("no menu item " + fragment.getName());
    }

    /** The intent PushMsgHelper starts when a push for the given screen is tapped. */
    public static Intent pushed(Class<?> screen, int schoolId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("EXTRA_NAME_SCHOOL_ID", schoolId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /** The newest intent with the given action that the screen started, or null. */
    public static Intent started(Activity screen, String action) {
        Intent found = null;
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (action.equals(next.getAction())) {
                found = next;
            }
        }
        return found;
    }

    /** Taps the positive button of the dialog on screen, whichever AlertDialog class it is. */
    public static void confirm(AppDriver app) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        app.settle();
    }

    /** Picks the entry shown as text in a SearchableSpinner's dialog, as a user does. */
    public static void pick(AppDriver app, Spinner spinner, String text) {
        spinner.performClick();
        app.settle();
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the list whose item satisfies the test, as a user taps it. */
    public static <T> T tapRow(AppDriver app, AdapterView<?> list, Class<T> type, Predicate<T> which) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (type.isInstance(item) && which.test(type.cast(item))) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, i);
                app.settle();
                return type.cast(item);
            }
        }
        throw new AssertionError("no such row");
    }
}
