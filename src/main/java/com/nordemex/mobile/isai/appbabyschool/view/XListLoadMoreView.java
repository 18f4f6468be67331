/*
 * Footer shown at the end of a list to invite or signal loading more items. It inflates a
 * container holding a progress bar and hint text. Callers switch its look with setState or the
 * simpler normal and loading calls. They change its size with hide, show, setVisiableHeight and
 * setBottomMargin, each of which edits the container's LinearLayout params.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

public class XListLoadMoreView extends LinearLayout {
    /**
     * Values accepted by setState. Any other value hides the container but keeps its space.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    public final static int STATE_DISABLE = 3;
    private Context mContext;

    private LinearLayout mContainer;
    private View mProgressBar;
    private TextView mHintView;


    /**
     * When isHeightIsZero is true, the container starts collapsed at zero height and grows later
     * through setVisiableHeight or show.
     */
    public XListLoadMoreView(Context context, boolean isHeightIsZero) {
        super(context);
        initView(context, isHeightIsZero);
    }

    public XListLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, false);
    }

    /**
     * Resets all three views first so each state shows only its own parts. READY and NORMAL show
     * the hint with their own text, LOADING shows only the spinner, and DISABLE removes the
     * container from layout.
     */
    public void setState(int state) {
        mContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHintView.setVisibility(View.INVISIBLE);

        if (state == STATE_READY) {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_NORMAL) {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_footer_hint_normal);
        } else if (state == STATE_DISABLE) {
            mContainer.setVisibility(View.GONE);
        }
        else
            mContainer.setVisibility(View.INVISIBLE);
    }
    
    public void setBottomMargin(int bottomMargin) {
        // A negative margin is ignored and the previous margin is kept.
        if (bottomMargin < 0) return;
        // The cast holds because initView added the container with LinearLayout params.
        LayoutParams lp = (LayoutParams) mContainer
                .getLayoutParams();
        lp.bottomMargin = bottomMargin;
        mContainer.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContainer
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Unlike setState, these calls use GONE and do not change the hint text.
     */
    public void normal() {
        mHintView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }


    public void loading() {
        mHintView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) mContainer
                .getLayoutParams();
        lp.height = 0;
        mContainer.setLayoutParams(lp);
    }


    public void show() {
        LayoutParams lp = (LayoutParams) mContainer
                .getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContainer.setLayoutParams(lp);
    }


    private void initView(Context context, boolean isHeightIsZero) {
        mContext = context;
        LayoutParams lp;
        if(isHeightIsZero)
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        else
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated without a parent so that the params built above from isHeightIsZero are the
        // ones applied when it is added.
        mContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, null);
        addView(mContainer, lp);

        mProgressBar = mContainer.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) mContainer.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public int getVisiableHeight() {
        // Returns the laid-out height, which reads 0 before the first layout pass.
        return mContainer.getHeight();
    }


    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, so a drag offset of -15 collapses the footer.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

}
