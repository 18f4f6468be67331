/*
 * A list view that can size itself to show every row at once, so it fits inside a scrolling
 * parent. setListViewHeightBasedOnChildren switches on the expanded measure mode and sets the
 * layout height to the sum of the row heights plus the dividers.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class DigitalListView extends XListView {
	public DigitalListView(Context context) {
		super(context);
	}

	public DigitalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DigitalListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private boolean isOverrideHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Once the flag is set, height is measured AT_MOST with the largest size a MeasureSpec can
		// hold (its size field has 30 bits), so all rows get laid out.
		if(isOverrideHeight) {
			//重写该方法，达到使ListView适应ScrollView的效果
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		}
	}

	public int mListStartIndex;

	public void setListViewHeightBasedOnChildren() {
		ListAdapter listAdapter;
		// The flag is set before the null check, so expanded measuring applies even without an
		// adapter.
		isOverrideHeight = true;
		listAdapter = this.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, this);
			// A 0 spec is UNSPECIFIED with size 0, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Worked example: three rows of 100px and a 2px divider give 300 + 2 × 2 = 304px; dividers
		// sit only between rows, hence count − 1.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + (this.getDividerHeight() * (listAdapter.getCount() - 1));
		this.setLayoutParams(params);
	}
}
