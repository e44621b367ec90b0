package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart 2.x's PieDataSet. */
public class PieDataSet extends DataSet<Entry> {

    private float mSliceSpace;
    private float mSelectionShift;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Stored as is; the library caps it at 45.
     */
    public void setSliceSpace(float degrees) {
        mSliceSpace = degrees;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }
}
