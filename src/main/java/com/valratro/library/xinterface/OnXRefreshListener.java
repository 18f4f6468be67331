/*
 * Pull-to-refresh callbacks, one for refresh and one for loading more, each given the
 * PullToRefreshLayout that triggered it.
 */
package com.valratro.library.xinterface;

import com.valratro.library.ui.PullToRefreshLayout;

public interface OnXRefreshListener {

        /**
         * 刷新操作
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 加载操作
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
