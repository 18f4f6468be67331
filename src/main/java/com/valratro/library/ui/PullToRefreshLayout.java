package com.valratro.library.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valratro.library.xinterface.CustomerPullable;
import com.valratro.library.xinterface.OnXRefreshListener;

/**
 * 下拉刷新、上拉加载布局
 * <p>
 * Holds one content view from XML, which must implement CustomerPullable to be pullable. A header
 * above it and a footer below it are added in code. Pulling the content down past the header
 * height and releasing calls onRefresh; pulling it up past the footer height calls onLoadMore.
 * The header or footer stays open until refreshFinish or loadmoreFinish is called.
 */
public class PullToRefreshLayout extends RelativeLayout {
    /**
     * Arguments for refreshFinish and loadmoreFinish; any value other than SUCCEED shows the
     * failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Only finish() sets STATE_DONE. The closing animation returns the layout to STATE_INIT once
     * the offset reaches 0.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_RELEASE_TO_LOAD = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_DONE = 5;

    // Finger travel is divided by this, so the content moves slower than the finger.
    private static final float RESISTANCE = 2f;
    // How long the finished text stays before the header or footer closes.
    private static final int DONE_DELAY = 1000;
    /**
     * Length in milliseconds of every slide, whether it opens to the bar height or closes to 0.
     */
    private static final int ANIMATION_DURATION = 200;

    private int mState = STATE_INIT;
    private OnXRefreshListener mListener;

    private View mContentView;
    private LinearLayout mHeaderView;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private LinearLayout mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    // Offset of the content: positive while pulled down, negative while pulled up.
    private float mPullY;
    private float mLastY;
    private ValueAnimator mAnimator;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnXRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the only child from XML. Header and footer are appended after it, so
        // index 0 stays the content.
        mContentView = getChildAt(0);

        mHeaderView = createBar();
        // These indexes follow createBar's order: the progress bar first, then the text.
        mHeaderProgress = (ProgressBar) mHeaderView.getChildAt(0);
        mHeaderText = (TextView) mHeaderView.getChildAt(1);
        addView(mHeaderView);

        mFooterView = createBar();
        mFooterProgress = (ProgressBar) mFooterView.getChildAt(0);
        mFooterText = (TextView) mFooterView.getChildAt(1);
        addView(mFooterView);

        // Sets the idle texts on both bars before the first draw.
        changeState(STATE_INIT);
    }

    private LinearLayout createBar() {
        Context context = getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        // The bar height is also the pull distance that arms refresh or load.
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        bar.addView(progress);

        TextView text = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        bar.addView(text, lp);
        return bar;
    }

    /**
     * Shows the result on the header, then closes it after a short delay.
     */
    public void refreshFinish(int refreshResult) {
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    /**
     * Shows the result on the footer, then closes it after a short delay.
     */
    public void loadmoreFinish(int refreshResult) {
        mFooterProgress.setVisibility(View.GONE);
        mFooterText.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    private void finish() {
        // Moves are ignored in this state until the close has finished, so a new pull cannot start
        // over the result text.
        mState = STATE_DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, DONE_DELAY);
    }

    private void changeState(int state) {
        mState = state;
        switch (state) {
            case STATE_INIT:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText("下拉刷新");
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText("上拉加载更多");
                break;
            case STATE_RELEASE_TO_REFRESH:
                mHeaderText.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText("正在刷新...");
                break;
            case STATE_RELEASE_TO_LOAD:
                mFooterText.setText("释放立即加载");
                break;
            case STATE_LOADING:
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterText.setText("正在加载...");
                break;
        }
    }

    /**
     * Slides the content to the given offset; at 0 the layout is ready for the next pull.
     */
    private void animateTo(final float target) {
        // Cancelling the previous slide keeps two animators from writing mPullY at once. The new
        // one starts from wherever the old one stopped.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mPullY, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // onLayout reads mPullY, so each frame needs a new layout pass.
                mPullY = (Float) animation.getAnimatedValue();
                requestLayout();
                // Only a close that follows finish() resets the texts. A release that never armed
                // is already in STATE_INIT.
                if (target == 0 && mPullY == 0 && mState == STATE_DONE) {
                    changeState(STATE_INIT);
                }
            }
        });
        mAnimator.start();
    }

    private boolean canPullDown() {
        return mContentView instanceof CustomerPullable
                && ((CustomerPullable) mContentView).canPullDown();
    }

    private boolean canPullUp() {
        return mContentView instanceof CustomerPullable
                && ((CustomerPullable) mContentView).canPullUp();
    }

    /**
     * Watches every touch before the content does. While a pull is under way the content gets a
     * cancel instead of the move, so it does not scroll at the same time.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger's travel is halved, so a 100px move gives a 50px pull. mLastY is
                // updated even when the move is ignored, so a later pull does not jump.
                float dy = (ev.getY() - mLastY) / RESISTANCE;
                mLastY = ev.getY();
                // While refreshing, loading or done, the move passes to the content unchanged.
                if (mState != STATE_INIT && mState != STATE_RELEASE_TO_REFRESH
                        && mState != STATE_RELEASE_TO_LOAD) {
                    break;
                }
                // A pull that is already open continues in either direction. A new one starts only
                // from 0, and only when the content is at that edge. Clamping at 0 keeps one move
                // from turning a down pull into an up pull.
                if (mPullY > 0 || (mPullY == 0 && dy > 0 && canPullDown())) {
                    mPullY = Math.max(0, mPullY + dy);
                    // A 50dp bar at density 2 is 100px, so the finger must travel 200px to arm
                    // refresh.
                    changeState(mPullY >= mHeaderView.getMeasuredHeight()
                            ? STATE_RELEASE_TO_REFRESH : STATE_INIT);
                } else if (mPullY < 0 || (mPullY == 0 && dy < 0 && canPullUp())) {
                    mPullY = Math.min(0, mPullY + dy);
                    changeState(-mPullY >= mFooterView.getMeasuredHeight()
                            ? STATE_RELEASE_TO_LOAD : STATE_INIT);
                } else {
                    break;
                }
                requestLayout();
                // The content gets a cancel so that it drops its own press or scroll. obtain makes
                // a copy of the event, and recycle returns that copy.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so a gesture taken away by a parent still triggers
                // the action or closes the bar.
                if (mState == STATE_RELEASE_TO_REFRESH) {
                    changeState(STATE_REFRESHING);
                    // Opens exactly to the bar height, so the header shows in full while the
                    // listener works.
                    animateTo(mHeaderView.getMeasuredHeight());
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (mState == STATE_RELEASE_TO_LOAD) {
                    changeState(STATE_LOADING);
                    animateTo(-mFooterView.getMeasuredHeight());
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (mState == STATE_INIT && mPullY != 0) {
                    // Released before reaching the threshold, so the bar slides back closed.
                    animateTo(0);
                }
                break;
        }
        // Every event except a consumed pull move still reaches the children. Returning true keeps
        // the whole gesture coming here.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * The header sits right above the content and the footer right below it; all three move
     * together by the pull offset.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Truncated to whole pixels. The header's bottom edge meets the content's top, and the
        // footer's top meets the content's bottom.
        int offset = (int) mPullY;
        int contentHeight = mContentView.getMeasuredHeight();
        mHeaderView.layout(0, offset - mHeaderView.getMeasuredHeight(), width, offset);
        mContentView.layout(0, offset, width, offset + contentHeight);
        mFooterView.layout(0, offset + contentHeight, width,
                offset + contentHeight + mFooterView.getMeasuredHeight());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
