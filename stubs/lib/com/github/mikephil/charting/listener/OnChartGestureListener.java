package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/** Stand-in for MPAndroidChart 2.x's OnChartGestureListener (the callbacks the app implements). */
public interface OnChartGestureListener {

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void onChartScale(MotionEvent me, float scaleX, float scaleY);
}
