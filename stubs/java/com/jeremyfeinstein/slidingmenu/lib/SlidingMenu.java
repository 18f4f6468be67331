// Stand-in for the unserved SlidingMenu library (jfeinstein10): written from this app's callers; only the members they use.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content view above one or two menu views. Showing a menu moves the content aside by
 * the menu's width (the view's width less the behind offset), uncovering the menu under it; a
 * tap on the uncovered part of the content goes back to the content. Menus open only through
 * showMenu, showSecondaryMenu and toggle: swiping is not supported.
 * In LEFT mode the menu is on the left, in RIGHT mode on the right; LEFT_RIGHT puts the menu on
 * the left and the secondary menu on the right.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_NONE = 2;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;

    private final FrameLayout mMenuFrame;
    private final FrameLayout mSecondaryFrame;
    private final GradientDrawable mShadow;
    private final Paint mFadePaint = new Paint();
    private View mContent;

    private int mMode = LEFT;
    private int mBehindOffset;
    private int mShadowWidth;
    private float mFadeDegree;
    private int mShowing = SHOWING_CONTENT;

    public SlidingMenu(Context context) {
        super(context);
        mMenuFrame = new FrameLayout(context);
        mSecondaryFrame = new FrameLayout(context);
        addView(mMenuFrame);
        addView(mSecondaryFrame);
        // Clear away from the content, darkest at the content's edge.
        mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x00000000, 0x40000000});
        updateFrames();
    }

    public void setMode(int mode) {
        // Any value is accepted and acts as LEFT unless it is RIGHT or LEFT_RIGHT, while the
        // library throws for an unknown mode.
        mMode = mode;
        updateFrames();
    }

    /**
     * Only TOUCHMODE_NONE is supported, which is what every mode gives: the content cannot be
     * swiped to open a menu.
     */
    public void setTouchModeAbove(int mode) {
    }

    /**
     * How much of the content stays in view while a menu shows.
     */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        updateFrames();
    }

    /**
     * Width of the shadow drawn along the content's edge while a menu shows.
     */
    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /**
     * How far (0 to 1) the uncovered content part is darkened while a menu shows.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    public void setMenu(View view) {
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int layoutResId) {
        mSecondaryFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryFrame, true);
    }

    public void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyShowing();
    }

    public void showContent() {
        mShowing = SHOWING_CONTENT;
        applyShowing();
    }

    public void showMenu() {
        mShowing = SHOWING_MENU;
        applyShowing();
    }

    /**
     * Shows the secondary menu in LEFT_RIGHT mode; in the other modes there is none and the
     * content stays.
     */
    public void showSecondaryMenu() {
        if (mMode == LEFT_RIGHT) {
            mShowing = SHOWING_SECONDARY;
            applyShowing();
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * True while either menu shows.
     */
    public boolean isMenuShowing() {
        return mShowing != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return mShowing == SHOWING_SECONDARY;
    }

    private void updateFrames() {
        LayoutParams menu = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mMode == RIGHT) {
            menu.gravity = Gravity.RIGHT;
            menu.leftMargin = mBehindOffset;
        } else {
            menu.gravity = Gravity.LEFT;
            menu.rightMargin = mBehindOffset;
        }
        mMenuFrame.setLayoutParams(menu);
        LayoutParams secondary = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        secondary.gravity = Gravity.RIGHT;
        secondary.leftMargin = mBehindOffset;
        mSecondaryFrame.setLayoutParams(secondary);
        applyShowing();
    }

    /**
     * The content's shift for the current state: positive moves it right, uncovering a left menu.
     */
    private int contentShift() {
        int menuWidth = Math.max(0, getWidth() - mBehindOffset);
        if (mShowing == SHOWING_SECONDARY || (mShowing == SHOWING_MENU && mMode == RIGHT)) {
            return -menuWidth;
        }
        return mShowing == SHOWING_MENU ? menuWidth : 0;
    }

    /**
     * The content jumps at once, while the library slides it aside with an animation.
     */
    private void applyShowing() {
        mMenuFrame.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : INVISIBLE);
        mSecondaryFrame.setVisibility(mShowing == SHOWING_SECONDARY ? VISIBLE : INVISIBLE);
        if (mContent != null) {
            mContent.setTranslationX(contentShift());
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mContent != null) {
            mContent.setTranslationX(contentShift());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int shift = contentShift();
        if (mContent == null || shift == 0) {
            return;
        }
        // The content's uncovered strip lies between its shifted edge and the view's far edge.
        int left = shift > 0 ? shift : 0;
        int right = shift > 0 ? getWidth() : getWidth() + shift;
        if (mFadeDegree > 0) {
            mFadePaint.setColor(Color.argb((int) (mFadeDegree * 255), 0, 0, 0));
            canvas.drawRect(left, 0, right, getHeight(), mFadePaint);
        }
        // Drawn from the width alone, while the library draws no shadow until a shadow drawable is
        // set.
        if (mShadowWidth > 0) {
            if (shift > 0) {
                mShadow.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
            } else {
                mShadow.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                mShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
            }
            mShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isMenuShowing() && onContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isMenuShowing()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && onContent(ev)) {
            showContent();
        }
        return true;
    }

    private boolean onContent(MotionEvent ev) {
        int shift = contentShift();
        return shift > 0 ? ev.getX() >= shift : ev.getX() < getWidth() + shift;
    }
}
