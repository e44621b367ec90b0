/*
 * Shows a bar chart of average points per month and, below it, a child points fragment that
 * reloads when a bar is tapped. onCreateView adds the child fragment with the argument From set to
 * Achievement, registers the bar tap listener, then requests the averages. The reply fills
 * mAvgPointsArray, and populateAveragePoints turns each row into one bar labelled with its short
 * month name. A tapped bar's x index selects the same row of mAvgPointsArray, whose Month_Number
 * is handed to the child fragment before it reloads.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOAchievementFragment extends KaHOFragment {

    private BarChart mPointsChart;

    /**
     * Empty until a bar is tapped, then holds the Month_Number of the last tapped month.
     */
    private String mMonthNumber = "";

    /**
     * Row i of this array backs bar i and x-axis label i.
     */
    private JSONArray mAvgPointsArray;

    private JSONArray mGetPointsForMonth;

    /**
     * Short month names used as x-axis labels. They are cleared and rebuilt each time the chart is
     * populated.
     */
    private ArrayList<String> mMonthArray;

    private KaHOTeacherKaHOPointsFragment mPerformFragment;

    private FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_achievement, container, false);

        try {

            mPointsChart = (BarChart) view.findViewById(R.id.pChart);

            // The child fragment manager places the points fragment inside this fragment's layout,
            // in the container with id performance.
            mFragmentManager = getChildFragmentManager();

            mMonthArray = new ArrayList<String>();

            mAvgPointsArray = new JSONArray();

            FragmentTransaction fragTransaction = mFragmentManager.beginTransaction();

            mPerformFragment = new KaHOTeacherKaHOPointsFragment();

            // To send the model via bundle
            Bundle bundle = new Bundle();
            bundle.putString("From", "Achievement");
            mPerformFragment.setArguments(bundle);

            fragTransaction.add(R.id.performance, mPerformFragment);

            fragTransaction.commit();

            mPointsChart.
                    setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                        @Override
                        public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                            try {

                                // The bar's x index equals the array index used when the entries
                                // were built. For example, tapping the third bar reads row 2.
                                JSONObject mainObj = mAvgPointsArray.getJSONObject(e.getXIndex());

                                mMonthNumber = mainObj.getString("Month_Number");
                                // The month is set on the child's field before getKaHOPoints is
                                // called, so that call comes after the child holds the new month.
                                mPerformFragment.mMonthNumber = mMonthNumber;
                                mPerformFragment.getKaHOPoints();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

            // Requested after the listener is registered, so bars drawn from the reply are already
            // tappable.
            getAvgAchievements();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return view;
    }

    private void getAvgAchievements() {

        HashMap<String, String> params = new HashMap<>();

        // Sends no parameters. "GetAvgKaHOPoints" is passed as the second argument and is also the
        // key read from the reply.
        KaHObTeacher.getKaHObTeacherInstance(mContext).getAveragePoint(params,
                "GetAvgKaHOPoints", mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {

                        try {

                            JSONObject jsonResponse = (JSONObject) viewResponse;

                            String message = jsonResponse.getString("msg");
                            String code = jsonResponse.getString("code");

                            // Requires both msg "Success" and code "SUC001". Any other reply
                            // leaves the chart and mAvgPointsArray as they were.
                            if (message.equals("Success")
                                    && code.equals("SUC001")) {

                                mAvgPointsArray = jsonResponse.getJSONArray("GetAvgKaHOPoints");

                                populateAveragePoints();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private void populateAveragePoints() {

        try {

            // Cleared so labels from an earlier reply do not stay ahead of the new ones.
            mMonthArray.clear();
            ArrayList< BarEntry> entries = new ArrayList<BarEntry>();
            ArrayList< BarDataSet> dataSet = new ArrayList< BarDataSet>();

            for (int iCount = 0; iCount < mAvgPointsArray.length(); iCount++) {

                JSONObject mainObj = mAvgPointsArray.getJSONObject(iCount);

                mMonthArray.add(mainObj.getString("Month_Short_Name"));
                // Points arrives as a string and is parsed to a float. For example, row 0 with
                // Points "12.5" becomes a bar of height 12.5 at x 0. A non-numeric value throws,
                // and the catch skips setData, leaving the old chart data in place.
                entries.add(new BarEntry(Float.parseFloat(mainObj.getString("Points")), iCount));
            }

            BarDataSet bDataSet = new BarDataSet(entries, "KaHO Points");
            GraphUtility.setBarDataSetColors(bDataSet, mContext);
            dataSet.add(bDataSet);

            // Labels and entries share one index order, so label i sits under bar i.
            BarData data = new BarData(mMonthArray, dataSet);

            mPointsChart.getXAxis().setAdjustXLabels(false);
            mPointsChart.getLegend().setEnabled(false);
            mPointsChart.setData(data);

            GraphUtility.setBarChartStyle(mPointsChart, mContext);

            // Redraws the chart with the new data and style.
            mPointsChart.invalidate();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
