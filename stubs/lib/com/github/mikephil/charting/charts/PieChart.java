package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's PieChart: one slice per entry, clockwise from the rotation
 * angle (degrees, 0 at three o'clock); a tap on a slice picks its entry.
 */
public class PieChart extends Chart<PieData> {

    /**
     * Never read, so slices stay unlabelled, unlike MPAndroidChart, which writes their x values on
     * them.
     */
    private boolean mDrawSliceText = true;
    private boolean mDrawHole = true;
    /**
     * Starts at 0, so no hole shows until set, unlike MPAndroidChart's default of half the radius.
     */
    private float mHoleRadius;
    /**
     * Kept but never drawn, unlike MPAndroidChart's translucent ring around the hole.
     */
    private float mTransparentCircleRadius;
    private float mRotationAngle = 270f;
    /**
     * Kept but a drag never turns the pie, unlike MPAndroidChart.
     */
    private boolean mRotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    private float total() {
        float sum = 0f;
        for (Entry e : mData.getDataSet().getYVals()) sum += Math.abs(e.getVal());
        return sum;
    }

    private float radius(RectF r) {
        return Math.min(r.width(), r.height()) / 2f;
    }

    private float holeRadius(RectF r) {
        return mDrawHole ? radius(r) * mHoleRadius / 100f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas, RectF r) {
        float total = total();
        if (total <= 0f) return;
        float rad = radius(r);
        RectF oval = new RectF(r.centerX() - rad, r.centerY() - rad, r.centerX() + rad, r.centerY() + rad);
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        mPaint.setStyle(Paint.Style.FILL);
        float start = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, mPaint);
            start += sweep;
        }
        if (holeRadius(r) > 0f) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(r.centerX(), r.centerY(), holeRadius(r), mPaint);
        }
    }

    @Override
    protected Highlight getHighlight(RectF r, float x, float y) {
        float total = total();
        double dist = Math.hypot(x - r.centerX(), y - r.centerY());
        if (total <= 0f || dist > radius(r) || dist < holeRadius(r)) return null;
        double angle = Math.toDegrees(Math.atan2(y - r.centerY(), x - r.centerX())) - mRotationAngle;
        angle = (angle % 360 + 360) % 360;
        float end = 0f;
        for (Entry e : mData.getDataSet().getYVals()) {
            end += Math.abs(e.getVal()) / total * 360f;
            if (angle < end) return new Highlight(e.getXIndex(), 0);
        }
        return null;
    }
}
