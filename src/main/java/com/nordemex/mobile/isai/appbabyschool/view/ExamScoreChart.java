/*
 * Draws a horizontal score bar. A grey track runs between 40dp margins from 0 to the total score,
 * a yellow fill reaches the score, a red line marks the average, a bitmap bubble above shows the
 * score, and a PR bitmap below shows the rank. setValue stores the four numbers and triggers a
 * redraw. onDraw maps each score to an x offset by chartWidth / mTotalScore and picks label rows
 * so the average text and score bubble stay apart. initPaint, called by each constructor after
 * creating the paints, prepares the bitmaps and dp sizes once.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.text.DecimalFormat;

public class ExamScoreChart extends View {
    private Paint mBorder;
    private Paint mDefaultBg;
    private Paint mYellowBg;
    private Paint mBlackPaint;
    private Paint mRedPaint;
    private Paint mWhitePaint;

    /**
     * Bitmaps are scaled once to 40×30dp (score) and 50×30dp (PR); onDraw offsets them by dp20 and
     * dp25, half their widths, so each is centred on the score position.
     */
    private Bitmap scoreBmp;
    private Bitmap prBmp;

    private int dp5;
    private int dp40;
    private int dp50;
    private int dp60;
    private int dp70;
    private int dp90;
    private int dp25;
    private int dp30;
    private int dp20;

    /**
     * These are set only through setValue; before that call, all are zero.
     */
    private float mTotalScore;
    private float mScore;
    private float mAvg;
    private int mPr;

    /**
     * Value 0 puts the average text at a 65dp baseline just above the bar; value 1 raises it to
     * 45dp. onDraw writes this before choosing the score bubble's row.
     */
    private int mAvgPosition;

    /**
     * Prints up to two decimals and drops trailing zeros, so 72.5 gives "72.5" and 80 gives "80".
     */
    public DecimalFormat mDf = new DecimalFormat("##.##");

    public ExamScoreChart(Context context) {
        super(context);
        mBorder = new Paint();
        mDefaultBg = new Paint();
        mYellowBg = new Paint();
        mBlackPaint = new Paint();
        mRedPaint = new Paint();
        mWhitePaint = new Paint();
        initPaint();
    }

    public ExamScoreChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mBorder = new Paint();
        mDefaultBg = new Paint();
        mYellowBg = new Paint();
        mBlackPaint = new Paint();
        mRedPaint = new Paint();
        mWhitePaint = new Paint();
        initPaint();
    }

    public ExamScoreChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorder = new Paint();
        mDefaultBg = new Paint();
        mYellowBg = new Paint();
        mBlackPaint = new Paint();
        mRedPaint = new Paint();
        mWhitePaint = new Paint();
        initPaint();
    }

    private void initPaint() {
        Resources res = getContext().getResources();
        final Context context = getContext();
        mBorder.setAntiAlias(true);
        mBorder.setStyle(Paint.Style.STROKE);
        // Stroke widths here are raw pixels; text sizes are converted from dp.
        mBorder.setStrokeWidth(4);

        mDefaultBg.setAntiAlias(true);
        mDefaultBg.setStyle(Paint.Style.FILL_AND_STROKE);
        mDefaultBg.setColor(res.getColor(R.color.exam_chart_gray));

        mYellowBg.setAntiAlias(true);
        mYellowBg.setStyle(Paint.Style.FILL);
        mYellowBg.setColor(res.getColor(R.color.exam_chart_yellow));

        mBlackPaint.setAntiAlias(true);
        mBlackPaint.setTextSize(Tool.transDP2PX(getContext(), 14));
        // Centre alignment makes every drawText x the label's centre, so "0分" is centred on the
        // bar's left end.
        mBlackPaint.setTextAlign(Paint.Align.CENTER);
        mBlackPaint.setStrokeWidth(4);
        mBlackPaint.setColor(Color.BLACK);

        mRedPaint.setAntiAlias(true);
        mRedPaint.setTextSize(Tool.transDP2PX(getContext(), 14));
        mRedPaint.setTextAlign(Paint.Align.CENTER);
        mRedPaint.setStrokeWidth(4);
        mRedPaint.setColor(Color.RED);

        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setTextSize(Tool.transDP2PX(getContext(), 16));
        mWhitePaint.setTextAlign(Paint.Align.CENTER);
        mWhitePaint.setColor(Color.WHITE);

        scoreBmp = BitmapFactory.decodeResource(getResources(), R.drawable.exam_chart_score);
        scoreBmp = Bitmap.createScaledBitmap(scoreBmp, Tool.transDP2PX(context, 40), Tool.transDP2PX(context, 30), false);
        prBmp = BitmapFactory.decodeResource(getResources(), R.drawable.exam_chart_pr);
        prBmp = Bitmap.createScaledBitmap(prBmp, Tool.transDP2PX(context, 50), Tool.transDP2PX(context, 30), false);

        dp5 = Tool.transDP2PX(context, 5);
        dp20 = Tool.transDP2PX(context, 20);
        dp25 = Tool.transDP2PX(context, 25);
        dp30 = Tool.transDP2PX(context, 30);
        dp40 = Tool.transDP2PX(context, 40);
        dp50 = Tool.transDP2PX(context, 50);
        dp60 = Tool.transDP2PX(context, 60);
        dp70 = Tool.transDP2PX(context, 70);
        dp90 = Tool.transDP2PX(context, 90);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions come straight from the spec sizes, whatever the mode.
        setMeasuredDimension(this.measureWidth(widthMeasureSpec),
                this.measuredHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Context context = getContext();
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        // The 40dp margin on each side leaves room for the centred end labels and bitmaps at the
        // bar's ends.
        final int chartWidth = w - dp40 * 2;

        // Worked example at density 1 with w = 1000: chartWidth = 920; total 100 and average 60
        // give avgX = 9.2 × 60 = 552.
        final int avgX = (int)((chartWidth / mTotalScore) * mAvg);
        // With a negative score, only the track, border, end labels, average line and average text
        // are drawn, and the method returns before the fill and labels.
        final int scoreX = (int)((chartWidth / mTotalScore) * mScore);

        //Canvas画布透明
        canvas.drawARGB(0, 255, 255, 255);

        //当mScore小于0的时候 不绘制分数
        if (mScore < 0) {
            //绘制默认的背景
            canvas.drawRect(dp40, dp70, w - dp40, dp90,
                    mDefaultBg);
            //绘制黑色边框
            canvas.drawRect(dp40, dp70, w - dp40, dp90,
                    mBorder);
            //绘制底部文字
            canvas.drawText("0分", dp40, dp70 - dp5, mBlackPaint);
            //绘制顶部文字
            canvas.drawText((int)mTotalScore + "分", w - dp40, dp70 - dp5, mBlackPaint);
            //绘制平均线(d)
            canvas.drawLine(dp40 + avgX, dp70, dp40 + avgX, dp90, mRedPaint);
            //绘制平均分数文字
            if (avgX > dp50 && chartWidth - avgX > dp60) {
                //进行绘制到上方

                mAvgPosition = 0;
                // The text stays just above the bar only when avgX is past 50dp from the left and
                // more than 60dp from the right, clear of the end labels; otherwise it is raised
                // to 45dp.
                canvas.drawText("平均:" + mDf.format(mAvg), dp40 + avgX, dp70 - dp5, mRedPaint);
            } else {
                //进行绘制到下方
                mAvgPosition = 1;
                canvas.drawText("平均:" + mDf.format(mAvg), dp40 + avgX, dp50 - dp5, mRedPaint);
            }
            return;
        }

        //绘制默认的背景
        canvas.drawRect(dp40, dp70, w - dp40, dp90,
                mDefaultBg);
        //绘制黄色
        canvas.drawRect(dp40, dp70, dp40 + scoreX, dp90,
                mYellowBg);
        //绘制黑色边框
        canvas.drawRect(dp40, dp70, w - dp40, dp90,
                mBorder);
        //绘制底部文字
        canvas.drawText("0分", dp40, dp70 - dp5, mBlackPaint);
        //绘制顶部文字
        canvas.drawText((int)mTotalScore + "分", w - dp40, dp70 - dp5, mBlackPaint);
        //绘制平均文字(不需要考虑分数和平均分数的距离了)
        //绘制平均分数文字
        if (avgX > dp50 && chartWidth - avgX > dp60) {
            //进行绘制到上方

            mAvgPosition = 0;
            // Same rule as the negative-score branch; the mAvgPosition written here drives the
            // bubble row choice below.
            canvas.drawText("平均:" + mDf.format(mAvg), dp40 + avgX, dp70 - dp5, mRedPaint);
        } else {
            //进行绘制到下方
            mAvgPosition = 1;
            canvas.drawText("平均:" + mDf.format(mAvg), dp40 + avgX, dp50 - dp5, mRedPaint);
        }

        //进行绘制分数文字
        if (scoreX > dp30 && chartWidth - scoreX > dp40) {
            //可以进行 1或2或3 防重叠
            if (Math.abs(scoreX - avgX) > dp60) {
                // Rows are 1 (top 0), 2 (top 20dp) and 3 (top 40dp, touching the bar). Row 3 is
                // used only away from both ends, when the average text is low and the score is
                // more than 60dp from it. Example: avgX 552, score 90 gives scoreX 828; 828 > 30
                // and 920 − 828 = 92 > 40; |828 − 552| = 276 > 60, so row 3.
                if (mAvgPosition == 0) {
                    drawScore(context, canvas, scoreX, 3);
                } else {
                    drawScore(context, canvas, scoreX, 2);
                }
            } else {
                if (mAvgPosition == 0) {
                    drawScore(context, canvas, scoreX, 2);
                } else {
                    drawScore(context, canvas, scoreX, 1);
                }
            }
        } else {
            //靠左边或者右边
            if (Math.abs(scoreX - avgX) > dp60) {
                // Near either end the result depends only on mAvgPosition (row 2 or row 1), so the
                // bubble stays one row above the average text.
                if (mAvgPosition == 0) {
                    drawScore(context, canvas, scoreX, 2);
                } else {
                    drawScore(context, canvas, scoreX, 1);
                }
            } else {
                if (mAvgPosition == 0) {
                    drawScore(context, canvas, scoreX, 2);
                } else {
                    drawScore(context, canvas, scoreX, 1);
                }
            }
        }

        //绘制图标和文字(底部绘制pr)
        canvas.drawBitmap(prBmp, dp40 + scoreX - dp25, dp90, null);
        // The PR text baseline is 7dp above the view's bottom edge, so the view's height decides
        // where it sits relative to the PR bitmap at 90dp. The score and average lines are drawn
        // after this, over the fill and border.
        canvas.drawText("PR:" + mPr, dp40 + scoreX, h - Tool.transDP2PX(context, 7), mWhitePaint);

        //绘制分数的竖型(d)
        canvas.drawLine(dp40 + scoreX, dp70, dp40 + scoreX, dp90, mBlackPaint);
        //绘制平均分数的线型
        canvas.drawLine(dp40 + avgX, dp70, dp40 + avgX, dp90, mRedPaint);
    }

    /**
     * index 1, 2 and 3 put the bubble's top at 0, 20dp and 40dp. The score text baseline sits 18dp
     * below each top, centred on the score x.
     */
    public void drawScore(Context context, Canvas canvas, int scoreX, int index) {
        if (index == 1) {
            //绘制第一个
            canvas.drawBitmap(scoreBmp, dp40 + scoreX - dp20, 0, null);
            canvas.drawText((int)mScore + "分", dp40 + scoreX, Tool.transDP2PX(context, 18), mWhitePaint);
        } else if (index == 2) {
            //绘制第二个
            canvas.drawBitmap(scoreBmp, dp40 + scoreX - dp20, dp20, null);
            canvas.drawText((int)mScore + "分", dp40 + scoreX, Tool.transDP2PX(context, 38), mWhitePaint);
        } else {
            //绘制第三个
            canvas.drawBitmap(scoreBmp, dp40 + scoreX - dp20, dp40, null);
            canvas.drawText((int)mScore + "分", dp40 + scoreX, Tool.transDP2PX(context, 58), mWhitePaint);
        }
    }

    /**
     * No checks are made on the values; invalidate schedules onDraw with the new values.
     */
    public void setValue(float totalScore, float score, float avg, int pr) {
        mTotalScore = totalScore;
        mScore = score;
        mAvg = avg;
        mPr = pr;
        invalidate();
    }

    /**
     * Returns the spec size in every mode, so an AT_MOST spec makes the view fill the offered
     * width.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        return specSize;
    }

    private int measuredHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Both paths return the spec size.
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }

        return MeasureSpec.getSize(measureSpec);
    }
}
