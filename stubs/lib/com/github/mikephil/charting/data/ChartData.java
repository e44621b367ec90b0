package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/** Stand-in for MPAndroidChart 2.x's ChartData: x labels and the data sets drawn over them. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected List<String> mXVals;
    protected List<T> mDataSets;
    protected boolean mDrawValues = true;
    protected float mValueTextSize = 10f;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /** Slots on the x axis: the labels, or more if an entry's x index lies past them. */
    public int getXValCount() {
        // MPAndroidChart counts labels only; here 3 labels and an entry at index 5 give 6.
        int n = mXVals.size();
        for (T set : mDataSets) {
            for (Entry e : set.getYVals()) n = Math.max(n, e.getXIndex() + 1);
        }
        return n;
    }

    public float getYMin() {
        // Starting at 0 caps this at 0; MPAndroidChart returns the data's true minimum.
        float min = 0f;
        for (T set : mDataSets) {
            for (Entry e : set.getYVals()) min = Math.min(min, e.getVal());
        }
        return min;
    }

    public float getYMax() {
        float max = 0f;
        for (T set : mDataSets) {
            for (Entry e : set.getYVals()) max = Math.max(max, e.getVal());
        }
        return max;
    }

    public Entry getEntryForHighlight(Highlight h) {
        return mDataSets.get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }
}
