// Stand-in for the unserved SlidingMenu library (jfeinstein10): written from this app's callers; only the members they use.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Does the SlidingMenu work for an activity. Create it in onCreate before any content is set,
 * pass the content view to registerAboveContentView and the menu to setBehindContentView, and
 * call onPostCreate from the activity's onPostCreate: that is when the content is moved into the
 * SlidingMenu, which takes its place in the window. Menu views can be found by id through
 * findViewById from the start.
 */
public class SlidingActivityHelper {

    private static final String KEY_MENU = "SlidingActivityHelper.menu";
    private static final String KEY_SECONDARY = "SlidingActivityHelper.secondary";

    private final Activity mActivity;
    private final SlidingMenu mSlidingMenu;
    private View mViewAbove;
    private boolean mSlidingActionBarEnabled;

    public SlidingActivityHelper(Activity activity) {
        mActivity = activity;
        mSlidingMenu = new SlidingMenu(activity);
    }

    /**
     * Nothing to set up here: the SlidingMenu already exists, and a saved menu state is put back
     * in onPostCreate, once the content is in place.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
        View above = mSlidingActionBarEnabled
                ? ((ViewGroup) mActivity.getWindow().getDecorView()).getChildAt(0) : mViewAbove;
        // Without a content view, above is null and this throws NullPointerException; the library
        // checks first and throws IllegalStateException when the content or menu view was never
        // set.
        ViewGroup parent = (ViewGroup) above.getParent();
        int index = parent.indexOfChild(above);
        parent.removeView(above);
        mSlidingMenu.setContent(above);
        parent.addView(mSlidingMenu, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_SECONDARY)) {
            mSlidingMenu.showSecondaryMenu();
        } else if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU)) {
            mSlidingMenu.showMenu();
        }
    }

    /**
     * When enabled before onPostCreate, the whole window content, title or action bar included,
     * slides; otherwise only the activity's content view does.
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mSlidingActionBarEnabled = slidingActionBarEnabled;
    }

    /**
     * Finds a view in the menus (or, after onPostCreate, anywhere in the SlidingMenu); null when
     * there is none.
     */
    public View findViewById(int id) {
        return mSlidingMenu.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU, mSlidingMenu.isMenuShowing() && !mSlidingMenu.isSecondaryMenuShowing());
        outState.putBoolean(KEY_SECONDARY, mSlidingMenu.isSecondaryMenuShowing());
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mViewAbove = view;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        mSlidingMenu.showSecondaryMenu();
    }

    /**
     * Back closes an open menu; returns true when it did.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return false;
    }
}
