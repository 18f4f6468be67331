package com.nordemex.mobile.isai.appbabyschool;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

/**
 * Opens a side-menu item the way a user does, for the messaging and push tests.
 */
public class Menus {

    /** Taps the side-menu item of the given fragment and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(AppDriver app, MainActivity main, Class<T> fragment) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (fragment.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " is not in the side menu");
    }
}
