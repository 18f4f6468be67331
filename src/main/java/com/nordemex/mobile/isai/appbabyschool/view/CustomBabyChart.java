/*
 * Draws a rounded band split into four equal quarters, tints the quarters named by a parent and a
 * teacher score range, marks each range with a dot bitmap, then adds three labelled dividers at
 * the quarter boundaries. setScoreRange stores the two range strings, decides which quarters to
 * tint and requests a redraw. onDraw recomputes every coordinate from the measured width on each
 * pass and writes the dot X positions that drawScore then reads. setScoreRange must run with
 * non-null strings before the first draw, since drawScore switches on the stored strings and a
 * switch on a null String throws NullPointerException.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;

public class CustomBabyChart extends View {
    private Paint mChartDefaultBgPaint = new Paint();
    private Paint mChartOrangeBgPaint = new Paint();
    private Paint mChartRedBgPaint = new Paint();
    private Paint mChartYellowBgPaint = new Paint();
    private Paint mChartAvgLinePaint = new Paint();
    private Paint mChartLinePaint = new Paint();
    private Paint mAvgLineTextPaint = new Paint();
    private Paint mLineTextPaint = new Paint();
    /**
     * Half the parent dot bitmap's width. Both dots are offset by it, so the teacher bitmap is
     * placed as if it had the same size.
     */
    private int radius;
    private Bitmap bmpP;
    private Bitmap bmpT;
    /**
     * True when the parent or teacher range names that quarter; only those quarters get a tint.
     */
    private boolean needDrawR1, needDrawR2, needDrawR3, needDrawR4;
    /**
     * Left edges of a dot centred in each quarter, rewritten by every onDraw before drawScore
     * reads them.
     */
    private int range1X, range2X, range3X, range4X;
    private String mParentRange, mTeacherRange;


    public CustomBabyChart(Context context) {
        super(context);
        initPaint();
    }

    public CustomBabyChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomBabyChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mChartDefaultBgPaint.setAntiAlias(true);
        mChartDefaultBgPaint.setStyle(Paint.Style.FILL);
        mChartDefaultBgPaint.setColor(getContext().getResources().getColor(R.color.baby_trait_dev_chart_default_bg));
        mChartOrangeBgPaint.setAntiAlias(true);
        mChartOrangeBgPaint.setStyle(Paint.Style.FILL);
        mChartOrangeBgPaint.setColor(getContext().getResources().getColor(R.color.baby_trait_dev_chart_orange_bg));
        mChartRedBgPaint.setAntiAlias(true);
        mChartRedBgPaint.setStyle(Paint.Style.FILL);
        mChartRedBgPaint.setColor(getContext().getResources().getColor(R.color.baby_trait_dev_chart_red_bg));
        mChartYellowBgPaint.setAntiAlias(true);
        mChartYellowBgPaint.setStyle(Paint.Style.FILL);
        mChartYellowBgPaint.setColor(getContext().getResources().getColor(R.color.baby_trait_dev_chart_yellow_bg));
        mChartAvgLinePaint.setAntiAlias(true);
        mChartAvgLinePaint.setStyle(Paint.Style.FILL);
        mChartAvgLinePaint.setColor(getContext().getResources().getColor(R.color.baby_trait_dev_chart_avg_line));
        mChartAvgLinePaint.setStrokeWidth(7);
        mChartLinePaint.setAntiAlias(true);
        mChartLinePaint.setStyle(Paint.Style.FILL);
        mChartLinePaint.setColor(getContext().getResources().getColor(R.color.baby_trait_dev_chart_line));
        mChartLinePaint.setStrokeWidth(3);
        mAvgLineTextPaint.setTextSize(dipToPx(getContext(), 12));
        mAvgLineTextPaint.setAntiAlias(true);
        mAvgLineTextPaint.setTextAlign(Paint.Align.CENTER);
        mAvgLineTextPaint.setColor(getContext().getResources().getColor(R.color.baby_trait_dev_chart_avg_line_text_color));
        mLineTextPaint.setTextSize(dipToPx(getContext(), 12));
        mLineTextPaint.setAntiAlias(true);
        mLineTextPaint.setTextAlign(Paint.Align.CENTER);
        mLineTextPaint.setColor(Color.BLACK);
        bmpP = BitmapFactory.decodeResource(this.getResources(), R.drawable.baby_trait_parent_score_dot);
        bmpT = BitmapFactory.decodeResource(this.getResources(), R.drawable.baby_trait_teacher_score_dot);
        radius = bmpP.getWidth() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measuredHeight(heightMeasureSpec));
    }

    /**
     * Returns the spec's size whatever the mode, so the width is exactly what the parent offers.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int mode = MeasureSpec.getMode(pWidthMeasureSpec);
        return MeasureSpec.getSize(pWidthMeasureSpec);
    }

    /**
     * Both branches return the spec size, so height, like width, ignores the measure mode.
     */
    private int measuredHeight(int pHeightMeasureSpec) {
        int mode = MeasureSpec.getMode(pHeightMeasureSpec);
        int size = MeasureSpec.getSize(pHeightMeasureSpec);
        return mode == MeasureSpec.EXACTLY ? size : MeasureSpec.getSize(pHeightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Context context = getContext();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Quarter width in whole pixels. For a width of 803 it is 200; the band and the fourth
        // tint run to the full width, so the 3 leftover pixels fall in the fourth quarter.
        int avgSection = width / 4;
        int chartHeight = dipToPx(context, 50);
        int chartVerMargin = dipToPx(context, 30);
        int chartHorMargin = dipToPx(context, 10);
        // Top of each dot bitmap, set so the parent dot's centre sits 45dp down and the teacher's
        // 65dp down, both inside the band that spans 30dp to 80dp.
        int parentDotY = dipToPx(context, 45) - radius;
        int teacherDotY = dipToPx(context, 65) - radius;
        // Example: width 800 and radius 12 give avgSection 200 and X positions 88, 288, 488 and
        // 688, so each dot's centre lands at 100, 300, 500 or 700.
        range1X = avgSection / 2 - radius;
        range2X = avgSection + avgSection / 2 - radius;
        range3X = avgSection * 2 + avgSection / 2 - radius;
        range4X = avgSection * 3 + avgSection / 2 - radius;
        canvas.drawARGB(0, 255, 255, 255);
        // Tints and dots go into an offscreen layer so that SRC_ATOP below blends only against the
        // rounded background drawn into this layer, not against whatever the window already holds.
        final int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        RectF rectF = new RectF(0, chartVerMargin, width, chartVerMargin + chartHeight);
        canvas.drawRoundRect(rectF, 20, 20, mChartDefaultBgPaint);
        if (needDrawR1){
            // SRC_ATOP keeps the tint only where the layer already has pixels, so the square
            // quarter rectangles take on the rounded corners of the background.
            mChartYellowBgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawRect(0, chartVerMargin, avgSection, chartVerMargin + chartHeight, mChartYellowBgPaint);
        }
        if (needDrawR2){
            mChartOrangeBgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawRect(avgSection, chartVerMargin, avgSection * 2, chartVerMargin + chartHeight, mChartOrangeBgPaint);
        }
        if (needDrawR3){
            mChartOrangeBgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawRect(avgSection * 2, chartVerMargin, avgSection * 3, chartVerMargin + chartHeight, mChartOrangeBgPaint);
        }
        if (needDrawR4){
            mChartRedBgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawRect(avgSection * 3, chartVerMargin, width, chartVerMargin + chartHeight, mChartRedBgPaint);
        }

        //bitmaps
        drawScore(canvas, mParentRange, bmpP, parentDotY);
        drawScore(canvas, mTeacherRange, bmpT, teacherDotY);
        // Restoring composites the layer onto the view. The dividers and labels drawn after it sit
        // on top and are untouched by SRC_ATOP.
        canvas.restoreToCount(saveCount);
        // Clears the transfer modes so the paints stay in plain drawing mode between passes; each
        // onDraw sets them again only for the quarters it tints.
        mChartYellowBgPaint.setXfermode(null);
        mChartOrangeBgPaint.setXfermode(null);
        mChartRedBgPaint.setXfermode(null);
        // The thick centre divider runs from 20dp to the bottom edge. The two thin dividers at the
        // first and third boundaries start at 25dp and stop 5dp short of the bottom.
        canvas.drawLine(avgSection * 2, dipToPx(context, 20), avgSection * 2, height, mChartAvgLinePaint);
        canvas.drawLine(avgSection, dipToPx(context, 25), avgSection, height - dipToPx(context, 5), mChartLinePaint);
        canvas.drawLine(avgSection * 3, dipToPx(context, 25), avgSection * 3, height - dipToPx(context, 5),  mChartLinePaint);
        // Labels are centred on their dividers with the text baseline at half the top margin,
        // 15dp.
        canvas.drawText("平均值", avgSection * 2, chartVerMargin / 2, mAvgLineTextPaint);
        canvas.drawText("-標準值", avgSection, chartVerMargin / 2, mLineTextPaint);
        canvas.drawText("+標準值", avgSection * 3, chartVerMargin / 2, mLineTextPaint);
    }

    /**
     * A range other than "1" to "4" matches no case and draws nothing for that dot.
     */
    private void drawScore(Canvas canvas, String range, Bitmap bmp, int dotY){
        switch (range){
            case "1":
                canvas.drawBitmap(bmp, range1X, dotY, null);
                break;
            case "2":
                canvas.drawBitmap(bmp, range2X, dotY, null);
                break;
            case "3":
                canvas.drawBitmap(bmp, range3X, dotY, null);
                break;
            case "4":
                canvas.drawBitmap(bmp, range4X, dotY, null);
                break;
        }
    }

    /**
     * Both arguments must be non-null, since equals is called on each. When parent and teacher
     * share a range, only that one quarter is tinted.
     */
    public void setScoreRange(String parentRange, String teacherRange){
        mParentRange = parentRange;
        mTeacherRange = teacherRange;
        needDrawR1 = parentRange.equals("1") || teacherRange.equals("1");
        needDrawR2 = parentRange.equals("2") || teacherRange.equals("2");
        needDrawR3 = parentRange.equals("3") || teacherRange.equals("3");
        needDrawR4 = parentRange.equals("4") || teacherRange.equals("4");
        invalidate();
    }

    /**
     * Rounds by adding 0.5 before truncation: 45dp at density 1.5 gives 67.5 + 0.5 = 68 pixels.
     */
    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
