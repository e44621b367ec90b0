package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/** Stand-in for MPAndroidChart 2.x's BarLineChartBase: x slots, a value scale and the axes. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected int mGridBackgroundColor = Color.rgb(240, 240, 240);
    protected boolean mDrawGridBackground = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * Only the grid background is drawn, with no axis lines, labels or grid lines, unlike
     * MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(getContentRect(), mPaint);
        }
        super.onDraw(canvas);
    }

    protected int slots() {
        return Math.max(1, mData.getXValCount());
    }

    protected float yMin() {
        return mData.getYMin();
    }

    /** The left axis maximum where one was set, else the data's. */
    protected float yMax() {
        // The right axis and any axis minimum are never read, unlike MPAndroidChart.
        float max = Float.isNaN(mAxisLeft.getAxisMaxValue()) ? mData.getYMax() : mAxisLeft.getAxisMaxValue();
        return max > yMin() ? max : yMin() + 1f;
    }

    /** A value as a fraction of the scale, 0 at its bottom and 1 at its top. */
    protected float scale(float val) {
        float f = (val - yMin()) / (yMax() - yMin());
        return Math.max(0f, Math.min(1f, f));
    }
}
