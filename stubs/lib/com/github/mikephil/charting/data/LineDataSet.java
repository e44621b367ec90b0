package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart 2.x's LineDataSet. */
public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
