package com.nordemex.mobile.isai.appbabyschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

/**
 * Steps the information and media tests share: the intent a push tap starts, the screens a
 * screen started, a SearchableSpinner's pick and finding a list row by what it shows.
 */
public final class InfoSteps {

    private InfoSteps() {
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
        // This drains every intent the screen started and keeps the last one whose action matches.
        // Later calls will not see the drained intents.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (action.equals(next.getAction())) {
                found = next;
            }
        }
        return found;
    }

    /** Picks the entry shown as text in a SearchableSpinner's dialog, as a user does. */
    public static void pick(AppDriver app, Spinner spinner, String text) {
        spinner.performClick();
        app.settle();
        // The spinner's list sits somewhere inside the latest dialog's view tree. If that tree
        // holds no ListView, this line throws.
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared through String.valueOf, so non-string items match on their
            // toString text.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // A fresh row view is built for the click, with the position also passed as the
                // id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /**
     * Depth-first search returning the first ListView found, or null when there is none.
     */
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
            // Items of another type are skipped instead of failing the cast.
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
