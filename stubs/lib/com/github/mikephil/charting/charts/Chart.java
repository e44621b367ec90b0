package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

/**
 * Stand-in for MPAndroidChart 2.x's Chart: a View that keeps the data it is given, draws it
 * plainly and reports a tap on a drawn value to its OnChartValueSelectedListener.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected final Legend mLegend = new Legend();
    protected String mDescription = "";
    protected boolean mTouchEnabled = true;
    protected OnChartValueSelectedListener mSelectionListener;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    /** Redraws after the data was changed in place. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * The legend is handed out for setup but never drawn, unlike MPAndroidChart, which draws it
     * beside the chart.
     */
    public Legend getLegend() {
        return mLegend;
    }

    /**
     * The text is kept but never drawn, unlike MPAndroidChart, which draws it on the chart.
     */
    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /** The area values are drawn in: the view less its padding and a small margin. */
    protected RectF getContentRect() {
        float m = 8 * getResources().getDisplayMetrics().density;
        return new RectF(getPaddingLeft() + m, getPaddingTop() + m,
                getWidth() - getPaddingRight() - m, getHeight() - getPaddingBottom() - m);
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = getContentRect();
        if (mData != null && r.width() > 0 && r.height() > 0) drawData(canvas, r);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mSelectionListener != null) {
            RectF r = getContentRect();
            Highlight h = r.width() > 0 && r.height() > 0 ? getHighlight(r, event.getX(), event.getY()) : null;
            Entry e = h == null ? null : mData.getEntryForHighlight(h);
            if (e == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
        }
        return true;
    }

    protected abstract void drawData(Canvas canvas, RectF r);

    /** The value drawn at (x, y), or null. */
    protected abstract Highlight getHighlight(RectF r, float x, float y);
}
