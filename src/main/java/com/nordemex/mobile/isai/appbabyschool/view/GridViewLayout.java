/*
 * Wraps a grid, inflated from a layout resource, together with a "no data" panel and switches
 * which one is visible. initView, run by each constructor, looks up both children and starts in
 * the data state. Callers get the grid from getGridView to set its adapter. They call setEmptyView
 * or resetView when the data becomes empty or present again.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordemex.mobile.isai.appbabyschool.R;

public class GridViewLayout extends RelativeLayout {

	//上下文
    private Context mContext;
    
    private GridView gridView;

    private LinearLayout linearLayout;

    public GridView getGridView() {
		return gridView;
	}

	public GridViewLayout(Context context) {
		super(context);
		initView(context);
	}

	public GridViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public GridViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
	   super(context, attrs, defStyleAttr);
	   initView(context);
    }
	
    private void initView(Context context){
    	mContext = context;
    	// Inflating with this as the root attaches the children directly, so findViewById can find
    	// them right after.
    	LayoutInflater.from(context).inflate(R.layout.custom_gridview_layout, this);
     	gridView = (GridView)findViewById(R.id.custom_gridview);
     	linearLayout = (LinearLayout)findViewById(R.id.custom_listview_nodata_layout);
     	// Starts showing the grid and hiding the empty panel.
     	resetView();
    }
    
    /**
     * 设置页面为数据为空时页面样式
     */
    public void setEmptyView(){
    	// GONE rather than INVISIBLE, so the hidden view takes no space and the empty panel lays
    	// out alone.
    	gridView.setVisibility(GONE);
 		linearLayout.setVisibility(VISIBLE);
    }
    
    /**
     * 恢复为显示数据时的页面样式
     */
    public void resetView(){
    	gridView.setVisibility(VISIBLE);
 		linearLayout.setVisibility(GONE);
    }
}
