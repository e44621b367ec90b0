/*
 * Shows a pie chart and a line chart for teacher attendance and the same pair for student
 * attendance, all found in the inflated layout. No chart data is set here. Selecting a value in
 * either pie chart starts the attendance view activity for a result with request code 11,
 * whichever slice was picked. The line charts get no listeners.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHOSchoolMenuDashboardAttendanceViewActivity;
import com.pelmevia.dev.activities.R;

public class KaHOSchoolMenuDashboardAttendanceFragment extends KaHOFragment {
    private PieChart mTeacherPieChart;
    private LineChart mTeacherLineChart;
    private PieChart mStudentPieChart;
    private LineChart mStudentLineChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_menu_dashboard_attendance, container, false);

        try {
            mTeacherPieChart = view.findViewById(R.id.teacherPieChart);
            mTeacherLineChart = view.findViewById(R.id.teacherLineChart);
            mStudentPieChart = view.findViewById(R.id.studentPieChart);
            mStudentLineChart = view.findViewById(R.id.studentLineChart);

            // The selected entry, data-set index and highlight are not used, so every slice opens
            // the same screen. Clearing the selection does nothing.
            mTeacherPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    try {
                        Intent intent = new Intent(mContext, KaHOSchoolMenuDashboardAttendanceViewActivity.class);
                        startActivityForResult(intent, 11);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });

            // Handled like the teacher pie, with the same request code 11, so both charts start
            // the view activity the same way.
            mStudentPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    try {
                        Intent intent = new Intent(mContext, KaHOSchoolMenuDashboardAttendanceViewActivity.class);
                        startActivityForResult(intent, 11);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    public void applyFilter(Object obj) {

    }
}
