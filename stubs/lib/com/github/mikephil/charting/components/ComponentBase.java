/*
 * getXValCount also counts slots past the labels, and getYMin/getYMax include 0, unlike the
 * library, which returns the label count and the data's own extremes.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** Stand-in for MPAndroidChart 2.x's ComponentBase: the text styling shared by axes and legend. */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected Typeface mTypeface;
    protected int mTextColor = Color.BLACK;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /**
     * Stored raw; the library clamps it to 6–24 and converts it to pixels.
     */
    public void setTextSize(float size) {
        mTextSize = size;
    }
}
