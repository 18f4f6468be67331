/*
 * Holds a DigitalListView and an empty-state layout, both inflated from clistview_layout.
 * setEmptyView and resetView switch which one is visible, and the list starts visible. On each
 * finger-down, a touch listener on the list sets its refresh-time text from mLastRefreshTime,
 * which callers supply through setmLastRefreshTime.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;

public class CListView extends RelativeLayout {
    private DigitalListView listView;
    private LinearLayout linearLayout;
    private Context mContext;
    /**
     * Epoch milliseconds of the last refresh. 0 means unset and shows the just-now text.
     */
    private long mLastRefreshTime;

    public DigitalListView getListView() {
        return listView;
    }

    /**
     * The time must come from the same clock as System.currentTimeMillis, because the touch
     * listener subtracts it from that value.
     */
    public void setmLastRefreshTime(long time) {
        mLastRefreshTime = time;
    }

    public CListView(Context context) {
        super(context);
        initView(context);
    }

    public CListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Passing this as the root attaches the inflated children here, so the two findViewById
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.clistview_layout, this);
        listView = (DigitalListView) findViewById(R.id.custom_listview);
        linearLayout = (LinearLayout) findViewById(R.id.custom_listview_nodata_layout);
        resetView();
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long nowTime = System.currentTimeMillis();
                    // No time set, or less than one minute elapsed, gives the just-now string. For
                    // example, 150000 ms elapsed gives 150000/60000 = 2 in the minutes-ago format,
                    // because integer division drops the remainder.
                    if (mLastRefreshTime != 0 && nowTime - mLastRefreshTime >= (1000 * 60)) {
                        listView.setRefreshTime(mContext.getString(R.string.xlistview_header_before_minutes_ago_format, (nowTime - mLastRefreshTime) / (1000 * 60)));
                    } else {
                        listView.setRefreshTime(mContext.getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false leaves the event unconsumed, so the list still handles scrolling
                // and pulling itself.
                return false;
            }
        });
    }

    /**
     * 显示空视图
     */
    public void setEmptyView() {
        // 隐藏 listView
        listView.setVisibility(View.GONE);
        // 显示空白
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 重置视图
     */
    public void resetView() {
        // 显示 listView
        listView.setVisibility(View.VISIBLE);
        // 隐藏空白
        linearLayout.setVisibility(View.GONE);
    }
}
