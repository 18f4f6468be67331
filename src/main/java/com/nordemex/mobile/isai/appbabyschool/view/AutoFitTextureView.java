/*
 * Sizes a TextureView to keep a width:height ratio set through setAspectRatio, filling as much as
 * possible of the space the parent offers. setAspectRatio stores the ratio and asks for a new
 * layout. onMeasure then shrinks one side to match the ratio. Until both ratio values are
 * non-zero, the view takes the full offered size.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    /**
     * Ratio terms, not pixel sizes. Zero in either field turns fitting off.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置预览的长宽比
     *
     * @param width  宽
     * @param height 高
     */
    public void setAspectRatio(int width, int height) {
        // Zero passes this check and switches fitting off.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        // Makes onMeasure run again so the new ratio is applied.
        requestLayout();
    }

    /**
     * 按照长宽比合理缩放预览View的宽高
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures first, and setMeasuredDimension below then replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Checks whether the full height would need more width than is offered. For example,
            // offered 1080x1920 with ratio 3:4 needs 1920*3/4 = 1440, which is more than 1080, so
            // the view becomes 1080 by 1080*4/3 = 1440.
            if (width < height * mRatioWidth / mRatioHeight) {
                // 保证水平最大范围不超宽度
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                // 保证垂直最大范围不超高度
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }
}
