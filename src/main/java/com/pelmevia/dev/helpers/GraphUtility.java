/*
 * Applies one shared look to MPAndroidChart bar, horizontal bar, pie and line charts, and builds
 * colour lists from app resources for their data sets. The style methods set axis placement, grid
 * lines, legend, font and touch handling on a chart passed in. The bar, horizontal bar and line
 * variants also reach into the chart's current data, so data must be attached before they are
 * called. The colour helpers either return fresh lists (AddColor, addSeriesColor) or write colours
 * straight onto data sets, and the list overload of setBarDataSetColors takes its palette from
 * addSeriesColor.
 */
package com.pelmevia.dev.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.pelmevia.dev.activities.R;

import java.util.ArrayList;

public class GraphUtility {

    //To add color to a Array
    public static ArrayList<Integer> AddColor(Context context) {
        // A new list is built on each call, holding the twelve palette colours in resource order,
        // so a caller can change it without affecting later calls.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(context.getResources().getColor(R.color.color1));
        colors.add(context.getResources().getColor(R.color.color2));
        colors.add(context.getResources().getColor(R.color.color3));
        colors.add(context.getResources().getColor(R.color.color4));
        colors.add(context.getResources().getColor(R.color.color5));
        colors.add(context.getResources().getColor(R.color.color6));
        colors.add(context.getResources().getColor(R.color.color7));
        colors.add(context.getResources().getColor(R.color.color8));
        colors.add(context.getResources().getColor(R.color.color9));
        colors.add(context.getResources().getColor(R.color.color10));
        colors.add(context.getResources().getColor(R.color.color11));
        colors.add(context.getResources().getColor(R.color.color12));
        return colors;
    }

    //To add color with respective to values
    public static void AddColorToGrade(String Grades, ArrayList<Integer> colors) {
        // Appends exactly one colour per call, so calling it once per grade in order keeps colours
        // aligned with entries; matching is exact and case-sensitive, so "a+" or any unlisted
        // grade gets the default colour, and a null grade throws NullPointerException from the
        // string switch.
        switch (Grades) {
            case "A+":
                colors.add(Color.parseColor("#7bc675"));
                break;
            case "A":
                colors.add(Color.parseColor("#ffdb99"));
                break;
            case "B":
                colors.add(Color.parseColor("#c06969"));
                break;
            case "C":
                colors.add(Color.parseColor("#00adef"));
                break;
            case "D":
                colors.add(Color.parseColor("#8ab671"));
                break;
            case "E":
                colors.add(Color.parseColor("#ff0586"));
                break;
            default:
                colors.add(Color.parseColor("#ffff4c"));
                break;
        }
    }

    //Style for Bar Chart
    public static void setBarChartStyle(BarChart barChart, Context context) {

        // The font is looked up by the name stored in a string resource and reused for axis and
        // legend text.
        String fontName = context.getString(R.string.kaho_segoeui_regular_font);
        Typeface typeface = LayoutUtility.getTypeface(fontName, context);


        XAxis xAxis=barChart.getXAxis();

        // X labels sit under the bars, with no vertical grid lines.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setTypeface(typeface);
        xAxis.setTextColor(context.getResources().getColor(R.color.colorContent));

        // dont want to draw it at right
        YAxis yAxisRight = barChart.getAxisRight();
        // The right axis is switched off entirely, so only the left axis shows values.
        yAxisRight.setDrawLabels(false);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setTypeface(typeface);
        yAxisRight.setEnabled(false);

        barChart.setGridBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        // Grid lines are turned off on both Y axes; together with the X setting above, the plot
        // has no grid lines at all.
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);

        YAxis yAxisLeft = barChart.getAxisLeft();
        // The left axis top is fixed at 100 whatever the data holds; the horizontal variant below
        // leaves it automatic.
        yAxisLeft.setAxisMaxValue(100f);
        yAxisLeft.setTypeface(typeface);

        Legend l = barChart.getLegend();
        yAxisLeft.setTextColor(context.getResources().getColor(R.color.colorContent));

        // The legend is centred under the chart with small square keys.
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(7f);
        l.setTypeface(typeface);
        l.setTextSize(13f);
        l.setTextColor(context.getResources().getColor(R.color.colorContent));
        l.setXEntrySpace(4f);

        // An empty description removes the chart's default description label.
        barChart.setDescription("");
        // Bar data must already be set on the chart, since value labels are hidden on the data
        // object itself.
        barChart.getBarData().setDrawValues(false);
        barChart.setTouchEnabled(true);
        // The slide_down view animation is replayed on every call, so styling again after a data
        // refresh animates again.
        Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        barChart.startAnimation(animFadeIn);
    }
    //Style for Horizontal Chart
    public static void setHorizontalChartStyle(HorizontalBarChart barChart, Context context) {

        // Same settings as setBarChartStyle except that the left axis maximum is not fixed, so the
        // value axis scales to the data.
        String fontName = context.getString(R.string.kaho_segoeui_regular_font);
        Typeface typeface = LayoutUtility.getTypeface(fontName, context);

        XAxis xAxis=barChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setTypeface(typeface);
        xAxis.setTextColor(context.getResources().getColor(R.color.colorContent));

        // dont want to draw it at right
        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setDrawLabels(false);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setTypeface(typeface);
        yAxisRight.setEnabled(false);

        barChart.setGridBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setTypeface(typeface);

        Legend l = barChart.getLegend();
        yAxisLeft.setTextColor(context.getResources().getColor(R.color.colorContent));

        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(7f);
        l.setTypeface(typeface);
        l.setTextSize(13f);
        l.setTextColor(context.getResources().getColor(R.color.colorContent));
        l.setXEntrySpace(4f);

        barChart.setDescription("");
        // As in the vertical version, bar data must already be attached here.
        barChart.getBarData().setDrawValues(false);
        barChart.setTouchEnabled(true);

        Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        barChart.startAnimation(animFadeIn);
    }

    //Set Color for single chart (Bar chart)
    public static void setBarDataSetColors(BarDataSet barDataSet,Context context){
        // With one colour in the list, every bar of this set is drawn in colorSeries4; the list
        // overload below gives each set its own colour instead.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(context.getResources().getColor(R.color.colorSeries4));
        barDataSet.setColors(colors);
    }

    //Set color for single chart (Line chart)
    public static void setLineDataSetColors(LineDataSet lineDataSet, Context context) {
        // Likewise every line and point of this set is drawn in colorSeries4.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(context.getResources().getColor(R.color.colorSeries4));
        lineDataSet.setColors(colors);
    }

    //Add color to multiple Bars in Bar Chart
    public static void setBarDataSetColors(ArrayList<BarDataSet> barDataSets,Context context) {
        // Any exception, such as a null list, is printed and swallowed; sets coloured before the
        // failure keep their colours.
        try {
            ArrayList<Integer> colors = addSeriesColor(context);
            // For five sets the indices 0 to 4 map to colours 0, 1, 2, 0, 1, so the fourth and
            // fifth sets reuse colorSeries1 and colorSeries2.
            for (int i = 0; i < barDataSets.size(); i++) {
                BarDataSet barDataSet = barDataSets.get(i);
                // Colours are given by index, and only three series colours exist, so they repeat
                // from the first when there are more data sets.
                barDataSet.setColor(colors.get(i % colors.size()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Add color to array
    public static ArrayList<Integer> addSeriesColor(Context context) {
        // A fresh three-colour list per call; its size is the cycle length used by
        // setBarDataSetColors.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(context.getResources().getColor(R.color.colorSeries1));
        colors.add(context.getResources().getColor(R.color.colorSeries2));
        colors.add(context.getResources().getColor(R.color.colorSeries3));
        return colors;
    }

    //Set style for Pie chart
    public static void setPieChartStyle(PieChart mChart,PieDataSet dataSet,Context context){
        // Unlike the bar styles this never touches chart data, so it can run before data is set;
        // the data set is styled directly instead.
        String fontName = context.getString(R.string.kaho_segoeui_regular_font);
        Typeface typeface = LayoutUtility.getTypeface(fontName, context);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        // Circle keys with a larger form and smaller text than the bar legends.
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setTypeface(typeface);
        l.setXEntrySpace(4f);

        // entry label styling
        mChart.setDrawSliceText(false);

        mChart.setDescription("");
        // Zero slice space makes slices touch, and a selected slice is shifted outward by 10.
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(10f);

        // The hole is enabled but given zero radius and no transparent ring, so the chart draws as
        // a solid pie.
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleRadius(0);
        mChart.setTransparentCircleRadius(0f);

        // Starts at angle 0 and lets the user spin it by touch.
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);
    }

    //Style for Line chart
    public static void setLineChartStyle(LineChart chart) {
        // No font, colours or animation are applied here, unlike the bar styles.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1);

        // Only labels and grid of the right axis are hidden; the axis itself stays enabled, unlike
        // the bar styles which disable it.
        YAxis yAxis = chart.getAxisRight();
        yAxis.setDrawLabels(false);
        yAxis.setDrawGridLines(false);

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        chart.setDescription("");
        chart.setDrawGridBackground(false);
        // Line data must already be attached, as value labels are hidden on it directly.
        chart.getLineData().setDrawValues(false);
        chart.setTouchEnabled(true);
    }

}
