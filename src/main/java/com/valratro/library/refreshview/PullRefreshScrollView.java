/*
 * Compound view that inflates a layout holding a PullToRefreshLayout into itself and relays that
 * layout's refresh and load-more events to one outside listener. Every constructor runs initView,
 * so the inner layout exists as soon as the view is built. The relay reads refreshListener when
 * each event arrives, so the listener can be set or replaced after construction, and events that
 * arrive while it is null are dropped.
 */
package com.valratro.library.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valratro.library.R;
import com.valratro.library.ui.PullToRefreshLayout;
import com.valratro.library.xinterface.OnXRefreshListener;

/**
 * 刷新控件
 */

public class PullRefreshScrollView extends RelativeLayout {
    private Context mContext;
    private PullToRefreshLayout mRefreshLayout; // 刷新
    private OnXRefreshListener refreshListener;

    public void setRefreshListener(OnXRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public PullRefreshScrollView(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullRefreshScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.pullrefresh_scrollview_layout,this);
        // The inflated layout must contain a PullToRefreshLayout with id refresh_layout; the cast
        // depends on it.
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);

        mRefreshLayout.setOnRefreshListener(new OnXRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    if(refreshListener != null){
                        // The inner PullToRefreshLayout itself is passed on, so the outside
                        // listener acts on that instance.
                        refreshListener.onRefresh(pullToRefreshLayout);
                    }
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    if(refreshListener != null){
                        refreshListener.onLoadMore(pullToRefreshLayout);
                    }
                }
            });
    }
}
