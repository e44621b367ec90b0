package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x's Legend (kept, not drawn). */
public class Legend extends ComponentBase {

    public enum LegendPosition { BELOW_CHART_CENTER }

    public enum LegendForm { SQUARE, CIRCLE }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_CENTER;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;

    /**
     * This stub's enum has only BELOW_CHART_CENTER, unlike the library's fuller set.
     */
    public void setPosition(LegendPosition pos) {
        mPosition = pos;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }
}
