// Stand-in for the unserved MPAndroidChart (v3.0.x API): written from this app's callers; only the members they use.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A radar (spider) chart: one spoke per entry, the first pointing up and the rest clockwise, a
 * web of rings for the y axis steps, and one polygon per data set. Spoke labels come from the
 * x axis formatter, value texts from each data set's formatter, and the legend lists the data
 * sets below the chart. It does not rotate or highlight on touch.
 */
public class RadarChart extends View {

    private static final int WEB_COLOR = Color.rgb(122, 122, 122);

    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();
    private final Legend mLegend = new Legend();
    /**
     * The description is kept only so callers can configure it; onDraw never draws it, unlike
     * MPAndroidChart, which draws the description text when it is enabled.
     */
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData mData;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    /**
     * The chart never rotates by touch here, whatever is set.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Only stores the reference: the spoke count and value range are worked out again on every
     * onDraw, whereas MPAndroidChart works them out in setData through notifyDataSetChanged.
     */
    public void setData(RadarData data) {
        mData = data;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (mData == null) {
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        int count = 0;
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (IRadarDataSet set : mData.getDataSets()) {
            count = Math.max(count, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                dataMin = Math.min(dataMin, set.getEntryForIndex(i).getY());
                dataMax = Math.max(dataMax, set.getEntryForIndex(i).getY());
            }
        }
        if (count == 0) {
            return;
        }
        float min = mYAxis.getAxisMinimum() != null ? mYAxis.getAxisMinimum() : Math.min(0f, dataMin);
        float max = mYAxis.getAxisMaximum() != null ? mYAxis.getAxisMaximum() : dataMax;
        if (max <= min) {
            max = min + 1f;
        }

        float legendHeight = mLegend.isEnabled() ? legendHeight() : 0f;
        float labelRoom = mXAxis.isEnabled() ? dp(mXAxis.getTextSize()) * 2.5f : dp(10);
        float cx = getWidth() / 2f;
        float cy = (getHeight() - legendHeight) / 2f;
        float radius = Math.min(cx, cy) - labelRoom;
        if (radius <= 0) {
            return;
        }
        mViewPortHandler.getContentRect().set(cx - radius, cy - radius, cx + radius, cy + radius);
        float step = 360f / count;

        // The web: spokes, then a ring per y axis step.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(WEB_COLOR);
        mPaint.setAlpha(150);
        mPaint.setStrokeWidth(dp(1));
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, pointX(cx, radius, step * i), pointY(cy, radius, step * i), mPaint);
        }
        int rings = mYAxis.getLabelCount() - 1;
        for (int r = 1; r <= rings; r++) {
            canvas.drawPath(polygon(cx, cy, radius * r / rings, count, step), mPaint);
        }

        if (mYAxis.isEnabled()) {
            mTextPaint.setTextSize(dp(mYAxis.getTextSize()));
            mTextPaint.setColor(mYAxis.getTextColor());
            int last = mYAxis.isDrawTopYLabelEntryEnabled() ? rings : rings - 1;
            for (int r = 0; r <= last; r++) {
                float value = min + (max - min) * r / rings;
                String text = mYAxis.getValueFormatter() != null
                        ? mYAxis.getValueFormatter().getFormattedValue(value, mYAxis) : trim(value);
                canvas.drawText(text, cx + dp(mYAxis.getXOffset()), cy - radius * r / rings, mTextPaint);
            }
        }

        // The data sets, each as a closed polygon through its values.
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            IRadarDataSet set = mData.getDataSets().get(s);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float r = radius * (set.getEntryForIndex(i).getY() - min) / (max - min);
                float x = pointX(cx, r, step * i);
                float y = pointY(cy, r, step * i);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(85);
                canvas.drawPath(path, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);

            if (set.isDrawValuesEnabled()) {
                mTextPaint.setTextSize(dp(mData.getValueTextSize()));
                mTextPaint.setColor(Color.BLACK);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    RadarEntry entry = set.getEntryForIndex(i);
                    float r = radius * (entry.getY() - min) / (max - min);
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(entry.getY(), entry, s, mViewPortHandler)
                            : trim(entry.getY());
                    canvas.drawText(text, pointX(cx, r, step * i), pointY(cy, r, step * i) - dp(5), mTextPaint);
                }
            }
        }

        // Spoke labels just outside the web.
        if (mXAxis.isEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            float labelRadius = radius + dp(mXAxis.getTextSize()) * 1.2f;
            for (int i = 0; i < count; i++) {
                String text = mXAxis.getValueFormatter() != null
                        ? mXAxis.getValueFormatter().getFormattedValue(i, mXAxis) : String.valueOf(i);
                float x = pointX(cx, labelRadius, step * i) + dp(mXAxis.getXOffset());
                float y = pointY(cy, labelRadius, step * i) + dp(mXAxis.getYOffset())
                        + mTextPaint.getTextSize() / 3f;
                canvas.drawText(text, x, y, mTextPaint);
            }
        }

        if (mLegend.isEnabled()) {
            drawLegend(canvas, getHeight() - legendHeight);
        }
    }

    private float legendHeight() {
        float line = dp(mLegend.getTextSize()) * 1.6f;
        int lines = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL ? mData.getDataSets().size() : 1;
        return line * lines + dp(mLegend.getYOffset());
    }

    private void drawLegend(Canvas canvas, float top) {
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        float size = dp(mLegend.getTextSize());
        float line = size * 1.6f;
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;

        float[] widths = new float[mData.getDataSets().size()];
        float total = 0;
        float widest = 0;
        for (int s = 0; s < widths.length; s++) {
            String label = mData.getDataSets().get(s).getLabel();
            widths[s] = size * 1.5f + mTextPaint.measureText(label == null ? "" : label);
            total += widths[s] + (s > 0 ? dp(mLegend.getXEntrySpace()) : 0);
            widest = Math.max(widest, widths[s]);
        }
        float blockWidth = vertical ? widest : total;
        float x;
        if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = getWidth() - dp(mLegend.getXOffset()) - blockWidth;
        } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER) {
            x = (getWidth() - blockWidth) / 2f;
        } else {
            x = dp(mLegend.getXOffset());
        }
        float y = top;
        for (int s = 0; s < widths.length; s++) {
            IRadarDataSet set = mData.getDataSets().get(s);
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, y + (line - size) / 2f, x + size, y + (line + size) / 2f, mPaint);
            String label = set.getLabel();
            canvas.drawText(label == null ? "" : label, x + size * 1.5f, y + line / 2f + size / 3f, mTextPaint);
            if (vertical) {
                y += line;
            } else {
                x += widths[s] + dp(mLegend.getXEntrySpace());
            }
        }
    }

    private static Path polygon(float cx, float cy, float r, int count, float step) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                path.moveTo(pointX(cx, r, 0), pointY(cy, r, 0));
            } else {
                path.lineTo(pointX(cx, r, step * i), pointY(cy, r, step * i));
            }
        }
        path.close();
        return path;
    }

    /**
     * Angles are in degrees clockwise from straight up.
     */
    private static float pointX(float cx, float r, float angle) {
        return (float) (cx + r * Math.sin(Math.toRadians(angle)));
    }

    private static float pointY(float cy, float r, float angle) {
        return (float) (cy - r * Math.cos(Math.toRadians(angle)));
    }

    private static String trim(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
