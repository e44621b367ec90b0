package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart 2.x's LineData. */
public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
