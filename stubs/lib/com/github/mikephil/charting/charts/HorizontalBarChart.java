package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for MPAndroidChart 2.x's HorizontalBarChart: a BarChart with its bars lying down. */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
        mHorizontal = true;
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontal = true;
    }
}
