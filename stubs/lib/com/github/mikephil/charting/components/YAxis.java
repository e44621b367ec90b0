package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x's YAxis. */
public class YAxis extends AxisBase {

    private float mAxisMaxValue = Float.NaN;

    /** Fixes the top of the value scale; without it the chart scales to its data. */
    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }
}
