package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/** Stand-in for MPAndroidChart 2.x's PieData: one data set, one slice per entry. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return mDataSets.get(0);
    }
}
