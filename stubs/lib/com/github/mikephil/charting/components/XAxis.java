package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x's XAxis. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    private int mSpaceBetweenLabels = 4;
    private boolean mAdjustXLabels = true;

    /**
     * Only BOTTOM exists here; the library also has TOP and others.
     */
    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public void setSpaceBetweenLabels(int space) {
        mSpaceBetweenLabels = space;
    }

    public void setAdjustXLabels(boolean enabled) {
        mAdjustXLabels = enabled;
    }
}
