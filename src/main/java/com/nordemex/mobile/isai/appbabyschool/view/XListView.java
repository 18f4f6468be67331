/*
 * Finger moves change the header's visible height or the footer's bottom margin directly.
 * Releasing decides whether to fire a callback, then starts a Scroller animation back.
 * computeScroll applies that animation frame by frame to whichever view mScrollBack names.
 * mPullRefreshing and mPullLoading block repeat callbacks until stopRefresh or stopLoadMore clears
 * them. Both are also checked by the touch handling, so these flags must be reset for the next
 * pull to work.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with pull-down refresh and load-more. The header is always row 0, so callers subtract 1
 * from item positions; the load-more footer is the last row. Pulling the header past its content
 * height and releasing calls onRefresh. Pulling up at the bottom past PULL_LOAD_MORE_DELTA,
 * scrolling to the bottom, or tapping the footer calls onLoadMore while pull-load is enabled.
 */
public class XListView extends ListView {

    /**
     * Callbacks for the two gestures; stopRefresh and stopLoadMore end them.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * One Scroller is shared, so starting a footer reset replaces a running header reset;
     * mScrollBack records which view the current animation drives.
     */
    private final static int SCROLL_BACK_HEADER = 0;
    private final static int SCROLL_BACK_FOOTER = 1;
    private final static int SCROLL_DURATION = 400;
    // Finger travel is divided by this, so the rows move slower than the finger while pulling.
    private final static float OFFSET_RADIO = 1.8f;
    /**
     * Compared against the footer's bottom margin in pixels.
     */
    private final static int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener mListViewListener;
    private Scroller mScroller;
    private int mScrollBack;
    /**
     * -1 means no gesture is being tracked; onTouchEvent reseeds from the next raw Y.
     */
    private float mLastY = -1;

    private XListViewHeader mHeaderView;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private XListLoadMoreView mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());

        // Neither row is selectable, so a tap on them never reaches the item click listeners.
        mHeaderView = new XListViewHeader(context);
        // Added here so the header is row 0 and the footer the last row for any adapter set later.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new XListLoadMoreView(context, false);
        addFooterView(mFooterView, null, false);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Load-more starts disabled; callers turn it on with setPullLoadEnable(true).
        mFooterView.setState(XListLoadMoreView.STATE_DISABLE);

        // A caller's own setOnScrollListener would replace this listener and with it the load-more
        // on reaching the bottom.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll by the user loads more, not the layout pass after new data.
                if (scrollState == SCROLL_STATE_IDLE
                        && getLastVisiblePosition() == getCount() - 1) {
                    // startLoadMore checks the enable and loading flags, so repeated idle states
                    // at the bottom fire only once.
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Clearing the flag lets the next load start even if the previous one was never
            // stopped.
            mPullLoading = false;
            mFooterView.setState(XListLoadMoreView.STATE_NORMAL);
        } else {
            mFooterView.setState(XListLoadMoreView.STATE_DISABLE);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderView.setTime(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // Cleared before the reset so resetHeaderHeight slides the header fully closed instead
            // of stopping at the content height.
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            // If pull-load was disabled meanwhile, the footer keeps its DISABLE state.
            mPullLoading = false;
            if (mEnablePullLoad) {
                mFooterView.setState(XListLoadMoreView.STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            // Seeds the last Y when an event arrives without an ACTION_DOWN since the last
            // release, so the first delta is not measured from -1.
            mLastY = ev.getRawY();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger travel is divided before use: a 36 px drag down grows the header by 36 /
                // 1.8 = 20 px.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch wins when both could apply. A visible header also shrinks on
                // an upward drag, because its height is above 0.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && !mPullLoading
                        && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // Negated so that an upward drag (negative delta) grows the footer margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // On release, refresh fires only if the header was pulled past its content height
                // and no refresh is running. Either way the header then slides back.
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // A margin of 60 starts loading; 40 only slides back. Both cases reset the
                    // footer.
                    if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Every event still goes to the ListView, so normal scrolling and flinging keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation ends, which stops the postInvalidate loop that calls
        // computeScroll again.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (!mPullRefreshing) {
            if (mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()) {
                // READY shows that releasing now would refresh. While refreshing, the header keeps
                // its REFRESHING state.
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the growing header pinned to the top instead of letting the list scroll.
        setSelection(0);
    }

    /**
     * Slides the header back: fully closed, or, while refreshing, down to the content height.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // A refreshing header already at or below its content height stays where it is.
        if (mPullRefreshing && height <= mHeaderView.getContentHeight()) {
            return;
        }
        int finalHeight = 0;
        if (mPullRefreshing) {
            finalHeight = mHeaderView.getContentHeight();
        } else {
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
        }
        mScrollBack = SCROLL_BACK_HEADER;
        // A header at 150 px with content 100 while refreshing scrolls by -50 to 100. When not
        // refreshing, it scrolls by -150 to 0.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (height > PULL_LOAD_MORE_DELTA) {
            mFooterView.setState(XListLoadMoreView.STATE_READY);
        } else {
            mFooterView.setState(XListLoadMoreView.STATE_NORMAL);
        }
        // setBottomMargin ignores negative values, so the margin is clamped at 0 here.
        mFooterView.setBottomMargin(Math.max(height, 0));
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // Animates the margin from its current value down to 0.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // The footer tap, the idle scroll and the release all come through here, so one load runs
        // at a time until stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListLoadMoreView.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }
}
