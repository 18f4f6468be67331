/*
 * Horizontal segmented control built from the comma-separated segment attribute: each label
 * becomes an equally wide TextView with a left, middle or right background. SelectSegment is the
 * single path for changing the selection; clicks, setSegmentIndex and construction all go through
 * it, and it restyles every child and notifies the listener. Views created without attributes have
 * no segments and report index -1.
 */
package com.valratro.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.library.R;

/**
 * Segment切换
 */

public class BaseSegment extends LinearLayout {

    public int getSegmentIndex() {
        return _segmentIndex;
    }

    /**
     * Any value is wrapped by the child count, and the listener is notified even when the index
     * does not change.
     */
    public void setSegmentIndex(int segmentIndex) {
        SelectSegment(segmentIndex);
    }

    //当前选中坐标
    private int _segmentIndex;


    public BaseSegment(Context context) {
        super(context);
        init(null);
    }

    public BaseSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BaseSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Clears children before building, so the child list holds exactly the parsed labels that
        // indexOfChild and SelectSegment rely on.
        removeAllViews();
        if (null != attrs) {
            //获取自定义属性
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseSegment);
            //获得自定义属性赋值
            String segmentstring = typedArray.getString(R.styleable.BaseSegment_segment);
            // Read as a plain integer, 15 when unset, and later applied in dip.
            int textsize = typedArray.getInt(R.styleable.BaseSegment_textsize, 15);

            // The segment attribute is a comma-separated list of labels, one TextView each, for
            // example "A,B,C" gives three. Without segment, no segments are built.
            String[] arry = segmentstring == null ? new String[0] : segmentstring.split(",");
            for (int i = 0; i < arry.length; i++) {
                final TextView view = new TextView(getContext());
                // Zero width with weight 1 splits the row evenly among all segments.
                LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                view.setLayoutParams(layoutParams);
                view.setText(arry[i]);
                view.setGravity(Gravity.CENTER);
                view.setPadding(10, 6, 10, 6);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);

                // A single label takes the left background, since the first branch wins.
                if (i == 0) {
                    view.setSelected(true);
                    view.setBackgroundResource(R.drawable.segment_left);
                } else if (i == arry.length - 1) {
                    view.setBackgroundResource(R.drawable.segment_right);
                } else {
                    view.setBackgroundResource(R.drawable.segment_middle);
                }

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the segment that is already selected does nothing and fires no
                        // callback.
                        if (view.isSelected()) {
                            return;
                        }
                        int pos = indexOfChild(v);
                        SelectSegment(pos);
                    }
                });
                addView(view);

            }

            //回收typedArray
            typedArray.recycle();

        }

        invalidate();
        // Runs during construction, before any listener can be set, so no callback fires; it
        // styles the first segment as selected, or sets -1 when there are no segments.
        SelectSegment(0);
    }

    private void SelectSegment(int index) {

        int count = getChildCount();
        if (count == 0) {
            _segmentIndex = -1;
            return;
        }

        // Wraps out-of-range indexes: with three segments, index 4 selects segment 1.
        _segmentIndex = index % count;

        for (int i = 0; i < count; i++) {

            TextView childAt = (TextView) getChildAt(i);
            if (_segmentIndex == i) {
                childAt.setSelected(true);
                childAt.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                childAt.setSelected(false);
                childAt.setTextColor(getResources().getColor(R.color.colorTabTextSelectColor));
            }
        }
        if (listener != null) {
            // Fires on every selection, including ones made from code.
            listener.onSegmentViewClick(getChildAt(_segmentIndex), _segmentIndex);
        }

    }

    private onSegmentViewClickListener listener;

    //设置Segment点击监听器
    public void setOnSegmentViewClickListener(onSegmentViewClickListener lis) {
        this.listener = lis;
    }

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View view, int position);
    }
}
