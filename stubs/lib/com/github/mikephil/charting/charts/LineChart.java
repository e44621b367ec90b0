package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's LineChart: each data set a line through its points, one slot
 * per x index; a tap on a slot picks the nearest point in it.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return mData;
    }

    private float px(RectF r, Entry e) {
        return r.left + (e.getXIndex() + 0.5f) / slots() * r.width();
    }

    private float py(RectF r, Entry e) {
        return r.bottom - scale(e.getVal()) * r.height();
    }

    @Override
    protected void drawData(Canvas canvas, RectF r) {
        mPaint.setStrokeWidth(dp(2));
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            // Circles take the line's colour and no values are drawn, unlike MPAndroidChart, which
            // has separate circle colours and value labels.
            mPaint.setColor(set.getColor(0));
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i > 0) {
                    Entry p = entries.get(i - 1);
                    canvas.drawLine(px(r, p), py(r, p), px(r, e), py(r, e), mPaint);
                }
                canvas.drawCircle(px(r, e), py(r, e), dp(3), mPaint);
            }
        }
    }

    @Override
    protected Highlight getHighlight(RectF r, float x, float y) {
        float t = (x - r.left) / r.width();
        if (t < 0f || t >= 1f) return null;
        int slot = (int) (t * slots());
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        List<LineDataSet> sets = mData.getDataSets();
        for (int j = 0; j < sets.size(); j++) {
            Entry e = sets.get(j).getEntryForXIndex(slot);
            if (e != null && Math.abs(py(r, e) - y) < bestDist) {
                bestDist = Math.abs(py(r, e) - y);
                best = new Highlight(slot, j);
            }
        }
        return best;
    }
}
