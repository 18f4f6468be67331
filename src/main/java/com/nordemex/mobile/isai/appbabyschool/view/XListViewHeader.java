/*
 * Builds a pull-to-refresh header entirely in code; the owning list then drives it through two
 * calls. setVisiableHeight resizes the outer container as the finger moves. setState switches the
 * indicator and the hint among three looks. A caller can compare getVisiableHeight with
 * getContentHeight to choose between normal and ready. The time line changes only through setTime.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

/**
 * Pull-down header of XListView, built in code. The container starts at height 0 and grows with
 * the pull; its content keeps a fixed height and sticks to the bottom edge, so it slides into
 * view as the container gets taller.
 */
public class XListViewHeader extends LinearLayout {
    /**
     * Values for setState; any value other than STATE_REFRESHING or STATE_READY is shown as
     * normal.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private ImageView mArrowView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private TextView mTimeView;
    /**
     * Fixed 60dp row height, in pixels; it is set once in initView and never changed.
     */
    private int mContentHeight;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Computed first because the content row's layout params below depend on it.
        mContentHeight = dp(60);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(VERTICAL);
        mContainer.setGravity(Gravity.BOTTOM);
        // With bottom gravity, the 60dp row overflows upward, so at a container height of 30dp
        // only the lower half of the row shows.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        mContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));

        // The arrow and the progress bar share one slot; only one of them shows at a time.
        FrameLayout indicator = new FrameLayout(context);
        // A 28dp square slot: the arrow fills it and the progress bar is centred in it.
        content.addView(indicator, new LayoutParams(dp(28), dp(28)));

        mArrowView = new ImageView(context);
        mArrowView.setImageResource(android.R.drawable.arrow_down_float);
        mArrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        indicator.addView(mArrowView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Hidden at start, so the first look matches STATE_NORMAL.
        mProgressBar.setVisibility(View.INVISIBLE);
        indicator.addView(mProgressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams textsLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Gap between the indicator slot and the text column.
        textsLp.leftMargin = dp(10);
        content.addView(texts, textsLp);

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The normal hint is set here, so no setState call is needed before the first pull.
        mHintView.setText(R.string.xlistview_header_hint_normal);
        texts.addView(mHintView);

        mTimeView = new TextView(context);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(mTimeView);
    }

    /**
     * Refreshing hides the arrow and shows the spinner; ready and normal show the arrow pointing
     * up or down, with the matching hint. Calling it again with the same state reapplies the same
     * look.
     */
    public void setState(int state) {
        if (state == STATE_REFRESHING) {
            mArrowView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            mArrowView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            if (state == STATE_READY) {
                mArrowView.setImageResource(android.R.drawable.arrow_up_float);
                mHintView.setText(R.string.xlistview_header_hint_ready);
            } else {
                mArrowView.setImageResource(android.R.drawable.arrow_down_float);
                mHintView.setText(R.string.xlistview_header_hint_normal);
            }
        }
    }

    /**
     * The "last refreshed" line under the hint; the text comes ready-made from the caller.
     */
    public void setTime(String time) {
        mTimeView.setText(time);
    }

    /**
     * Full height of the content; a pull past it is a request to refresh.
     */
    public int getContentHeight() {
        return mContentHeight;
    }

    public int getVisiableHeight() {
        // Reads the layout-param height, which is the last value given to setVisiableHeight, not a
        // measured height; it is 0 before any pull.
        return mContainer.getLayoutParams().height;
    }

    public void setVisiableHeight(int height) {
        // A request such as -15 is stored as 0, which just closes the header.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        // Setting the params back requests a relayout; changing lp.height alone would not.
        mContainer.setLayoutParams(lp);
    }

    /**
     * Converts dp to pixels for the display density and truncates; for example, 60dp at density
     * 2.0 gives 120.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
