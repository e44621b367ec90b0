package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Highlight;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's BarChart: one slot per x index, the data sets' bars side by
 * side in it; a tap on a slot picks the bar of the data set under the finger.
 */
public class BarChart extends BarLineChartBase<BarData> {

    /** Bars run left to right, slots top to bottom (HorizontalBarChart). */
    protected boolean mHorizontal;

    public BarChart(Context context) {
        // Lifting a finger only reports a tap; MPAndroidChart also drags, zooms or rotates on
        // gestures.
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas, RectF r) {
        List<BarDataSet> sets = mData.getDataSets();
        int n = slots(), k = sets.size();
        DecimalFormat format = new DecimalFormat("0.##");
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(mData.getValueTextSize()));
        for (int j = 0; j < k; j++) {
            BarDataSet set = sets.get(j);
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry e = set.getYVals().get(i);
                float t0 = (e.getXIndex() + 0.1f + 0.8f * j / k) / n;
                float t1 = (e.getXIndex() + 0.1f + 0.8f * (j + 1) / k) / n;
                float base = scale(0f), top = scale(e.getVal());
                RectF bar = toRect(r, t0, t1, Math.min(base, top), Math.max(base, top));
                mPaint.setColor(set.getColor(i));
                // A tapped bar is not drawn any differently, unlike MPAndroidChart, which
                // highlights it.
                canvas.drawRect(bar, mPaint);
                if (mData.isDrawValuesEnabled()) {
                    // Values always draw in dark gray, ignoring the data set's value text colour,
                    // which MPAndroidChart uses.
                    mPaint.setColor(Color.DKGRAY);
                    String text = format.format(e.getVal());
                    if (mHorizontal) canvas.drawText(text, bar.right + dp(2), bar.centerY(), mPaint);
                    else canvas.drawText(text, bar.left, bar.top - dp(2), mPaint);
                }
            }
        }
    }

    /** Slot span t0..t1 and value span v0..v1, as fractions of the content area, to a rectangle. */
    private RectF toRect(RectF r, float t0, float t1, float v0, float v1) {
        if (mHorizontal) {
            return new RectF(r.left + v0 * r.width(), r.top + t0 * r.height(),
                    r.left + v1 * r.width(), r.top + t1 * r.height());
        }
        return new RectF(r.left + t0 * r.width(), r.bottom - v1 * r.height(),
                r.left + t1 * r.width(), r.bottom - v0 * r.height());
    }

    @Override
    protected Highlight getHighlight(RectF r, float x, float y) {
        float t = mHorizontal ? (y - r.top) / r.height() : (x - r.left) / r.width();
        if (t < 0f || t >= 1f) return null;
        int n = slots(), k = mData.getDataSets().size();
        int slot = (int) (t * n);
        int set = (int) ((t * n - slot - 0.1f) / 0.8f * k);
        return new Highlight(slot, Math.max(0, Math.min(k - 1, set)));
    }
}
