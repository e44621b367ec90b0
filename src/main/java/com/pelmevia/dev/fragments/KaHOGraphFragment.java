/*
 * Base fragment with helpers that turn a JSONArray of objects into pie, bar or line chart data
 * with the MPAndroidChart library. Each generate method reads two keys from every object:
 * keys.get(0) gives the axis label, and keys.get(1) gives a value stored as a string and parsed to
 * float. The loop index becomes the entry's x index, so labels and values line up by position.
 * GraphUtility supplies the colours and styling. The gesture callbacks only write to the log, and
 * the value-selection callbacks do nothing.
 */
package com.pelmevia.dev.fragments;

import android.util.Log;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.helpers.GraphUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOGraphFragment extends KaHOFragment implements OnChartValueSelectedListener, OnChartGestureListener {

    /**
     * Selecting a value or clearing the selection has no effect in this class.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Each gesture callback logs the MotionEvent under a tag named for the gesture.
     */
    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("longpress", me.toString());
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("doubletap", me.toString());
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("tap", me.toString());
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        // Only the first of the two fling events is logged; the velocities are ignored.
        Log.i("fling", me1.toString());
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("scale", me.toString());
    }


    /**
     * Example: objects {"Name":"A","Count":"3"} and {"Name":"B","Count":"5"} with keys
     * ["Name","Count"] give labels [A, B] and entries (3, x 0) and (5, x 1). keys must hold at
     * least two names; with fewer, get throws, the outer catch logs it, and the chart keeps its
     * old data.
     */
    public void generatePieChart(PieChart pieChart, JSONArray graphArray, ArrayList<String> keys, String datasetName) {
        try {

            ArrayList<Entry> yVals = new ArrayList<Entry>();
            ArrayList<String> labelsArr = new ArrayList<String>();
            String strLabels, count;
            for (int i = 0; i < graphArray.length(); i++) {
                // Only JSONException is caught per element. A missing value key skips that entry
                // but leaves its label already added, and later entries keep their original index
                // i.
                try {
                    JSONObject jsonObject = graphArray.getJSONObject(i);
                    strLabels = jsonObject.getString(keys.get(0));
                    labelsArr.add(strLabels);
                    count = jsonObject.getString(keys.get(1));
                    // A value that parseFloat rejects throws NumberFormatException, which this
                    // inner catch doesn't handle, so the outer catch aborts the whole chart.
                    yVals.add(new Entry(Float.parseFloat(count), i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            PieDataSet pieDatSet = new PieDataSet(yVals, datasetName);
            // The colours are applied to the slices in order.
            pieDatSet.setColors(GraphUtility.AddColor(mContext));
            PieData lValue = new PieData(labelsArr, pieDatSet);

            // Styling is applied before setData here; invalidate then redraws with the new data.
            GraphUtility.setPieChartStyle(pieChart, pieDatSet, mContext);
            pieChart.setData(lValue);
            pieChart.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a single bar data set the same way as the pie helper, with the same label, index and
     * parse rules. This version applies the style after setData.
     */
    public void generateBarChart(BarChart barChart, JSONArray graphArray, ArrayList<String> keys, String datasetName) {
        try {

            ArrayList<BarEntry> Marks = new ArrayList<>();
            ArrayList<String> labelsArr = new ArrayList<>();
            String strLabels, marks;
            for (int i = 0; i < graphArray.length(); i++) {
                try {
                    JSONObject jsonObject = graphArray.getJSONObject(i);
                    strLabels = jsonObject.getString(keys.get(0));
                    labelsArr.add(strLabels);
                    marks = jsonObject.getString(keys.get(1));
                    // parseFloat accepts strings such as "72.5"; an empty string throws and ends
                    // up in the outer catch, so no data is set.
                    Marks.add(new BarEntry(Float.parseFloat(marks), i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            BarDataSet barDataMarks = new BarDataSet(Marks, datasetName);
            GraphUtility.setBarDataSetColors(barDataMarks, mContext);
            ArrayList<BarDataSet> barDataSets = new ArrayList<>();
            barDataSets.add(barDataMarks);
            BarData lValue = new BarData(labelsArr, barDataSets);
            barChart.setData(lValue);
            GraphUtility.setBarChartStyle(barChart, mContext);
            barChart.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same extraction as the bar helper, producing a single line data set.
     */
    public void generateLineChart(LineChart lineChart, JSONArray graphArray, ArrayList<String> keys, String datasetName) {
        try {

            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> labelsArr = new ArrayList<>();
            String strLabels, marks;
            for (int i = 0; i < graphArray.length(); i++) {
                try {

                    JSONObject jsonObject = graphArray.getJSONObject(i);
                    strLabels = jsonObject.getString(keys.get(0));
                    labelsArr.add(strLabels);
                    marks = jsonObject.getString(keys.get(1));
                    // BarEntry is a subclass of Entry, so the line data set accepts these entries.
                    entries.add(new BarEntry(Float.parseFloat(marks), i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            LineDataSet lineDataSet = new LineDataSet(entries, datasetName);
            GraphUtility.setLineDataSetColors(lineDataSet, mContext);

            ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(lineDataSet);
            LineData IValues = new LineData(labelsArr, lineDataSets);
            lineChart.setData(IValues);
            // Unlike the pie and bar style helpers, this one takes no context.
            GraphUtility.setLineChartStyle(lineChart);
            lineChart.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
