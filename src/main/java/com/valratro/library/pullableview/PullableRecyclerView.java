/*
 * RecyclerView that tells a pull-to-refresh container, through CustomerPullable, whether it sits
 * at its top or bottom edge.
 */
package com.valratro.library.pullableview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.valratro.library.xinterface.CustomerPullable;

/**
 * Recycleview刷新控件
 */

public class PullableRecyclerView extends RecyclerView implements CustomerPullable {
    public PullableRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PullableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When the content is shorter than the view, it cannot scroll either way, so canPullDown and
     * canPullUp both return true, including for an empty list.
     */
    @Override
    public boolean canPullDown() {
        // 不能再向上滚动即已到顶部
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // 不能再向下滚动即已到底部
        return !canScrollVertically(1);
    }
}
