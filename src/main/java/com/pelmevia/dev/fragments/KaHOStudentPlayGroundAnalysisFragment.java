/*
 * Shows playground reflection figures as two bar charts, for either a class section or one
 * student, depending on the "From" argument. On load, the monthly chart is requested, followed by
 * a summary count that fills the percentage text. Tapping a month's bar stores its month number,
 * renames the second heading and requests the count and the weekly chart for that month. The
 * section and student codes go with every request and the month number with the count and weekly
 * ones, so initialize must set them before getDataOnLoad runs.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObMCQ;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Charts are drawn by the inherited generateBarChart, which is given a chart, the row array, two
 * JSON keys and a series name.
 */
public class KaHOStudentPlayGroundAnalysisFragment extends KaHOGraphFragment {
    private KaHOTextView mTxtHeading1, mTxtHeading2;
    private BarChart mBarChartAnalysis, mBarChartTrend;
    /**
     * mMCQAnalysisArr holds the monthly rows and is indexed by a tapped bar's x-index; mMCQCntArr
     * holds the count response.
     */
    private JSONArray mMCQAnalysisArr, mMCQtrendArr, mMCQCntArr;
    private KaHOTextView mTxtPercentage;
    private boolean mOnLoad;
    /**
     * initialize sets one of mStrSAYCode and mStrStudentCode from the app controller and the other
     * to an empty string, chosen by mStrFrom. mStrMonthNum stays "0" until a month bar is tapped.
     */
    private String mStrSAYCode, mStrFrom, mStrMonthNum, mStrStudentCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_student_playground_analysis, container, false);
        try {
            mTxtPercentage = (KaHOTextView) view.findViewById(R.id.txtPercentage);
            mTxtHeading1 = (KaHOTextView) view.findViewById(R.id.txtAnalysis);
            mBarChartAnalysis = (BarChart) view.findViewById(R.id.analysisChart);
            mTxtHeading2 = (KaHOTextView) view.findViewById(R.id.txtTrend);
            mBarChartTrend = (BarChart) view.findViewById(R.id.trendChart);
            // The arguments must hold a "From" string; otherwise this throws, the exception is
            // caught, and the view is returned with no data requested.
            mStrFrom = getArguments().getString("From");
            initialize();
            getDataOnLoad();

            mBarChartAnalysis
                    .setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                        @Override
                        public void onValueSelected(Entry e, int dataSetIndex,
                                                    Highlight h) {

                            // The bar's x-index is taken as a row of mMCQAnalysisArr; for example,
                            // with 4 months, indexes 0 to 3 pass the check below.
                            int mSelectedDataSetIndex = e.getXIndex();
                            if (mMCQAnalysisArr.length() - 1 >= mSelectedDataSetIndex) {
                                try {
                                    JSONObject sectObject = mMCQAnalysisArr
                                            .getJSONObject(mSelectedDataSetIndex);
                                    mStrMonthNum = sectObject
                                            .getString("Month_Number");
                                    String monthName = sectObject
                                            .getString("Month_Name");
                                    mTxtHeading2
                                            .setText("Playground trend analysis for "
                                                    + monthName);
                                    // Both requests read mStrMonthNum, so it is set before either
                                    // is made.
                                    getMCQUpdateCount();
                                    getMCQTrendForMonth();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Only the exact string "Class" selects section mode; any other value uses the first selected
     * student, and an empty selection throws.
     */
    private void initialize() {
        mOnLoad = true;
        mStrMonthNum = "0";
        if (mStrFrom.equals("Class")) {
            mStrSAYCode = KaHOAppController.getSelectedSAYCode();
            mStrStudentCode = "";
        } else {
            mStrSAYCode = "";
            KaHOStudentModel mStudentModel = KaHOAppController
                    .getSelectedStudentsModel().get(0);
            mStrStudentCode = mStudentModel.getmStudentCode();
        }

    }

    /**
     * Requests the monthly trend while mOnLoad is true, as initialize leaves it.
     */
    public void getDataOnLoad() {
        if (mOnLoad) {

            getMCQTrend();

        }
    }

    /**
     * Get MCQ trend
     */

    private void getMCQTrend() {
        try {

            // The array is emptied and both charts and the weekly heading are hidden before the
            // request, so a tap before the response finds no rows.
            mMCQAnalysisArr = new JSONArray();
            mBarChartAnalysis.setVisibility(View.GONE);
            mBarChartTrend.setVisibility(View.GONE);
            mTxtHeading2.setVisibility(View.GONE);
            HashMap params = new HashMap();
            params.put("selectedStudentCode", mStrStudentCode);
            params.put("Section_AY_Code", mStrSAYCode);

            KaHObMCQ.getKaHObMCQ(mContext).getMCQTrend(params, mContext,
                    new KaHOViewInterface() {

                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");
                                // Only msg is checked here, but cusmsg must still be present, or
                                // getString throws and the callback stops before the count
                                // request.
                                if (msg.equals("Success")) {
                                    mBarChartAnalysis.setVisibility(View.VISIBLE);
                                    mMCQAnalysisArr = jsonObject
                                            .getJSONArray("GetMCQTrend");
                                    ArrayList<String> heads = new ArrayList<String>();
                                    heads.add("Month_Short_Name");
                                    heads.add("Reflection");

                                    generateBarChart(mBarChartAnalysis,
                                            mMCQAnalysisArr, heads, "Reflection");

                                }

                                // Runs for any parsed response, success or not, with the month
                                // number at its current value, which is "0" on first load.
                                getMCQUpdateCount();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Get playground update count
     */
    private void getMCQUpdateCount() {
        try {
            mMCQCntArr = new JSONArray();
            // The old text is cleared first, so a failed count leaves the field empty instead of
            // showing the previous month.
            mTxtPercentage.setText("");
            HashMap params = new HashMap();
            params.put("selectedStudentCode", mStrStudentCode);
            params.put("Section_AY_Code", mStrSAYCode);
            params.put("Month_Number", mStrMonthNum);

            KaHObMCQ.getKaHObMCQ(mContext).getMCQCount(params, mContext,
                    new KaHOViewInterface() {

                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");
                                if (msg.equals("Success")) {

                                    mMCQCntArr = jsonObject
                                            .getJSONArray("GetMCQDetailCount");
                                    // Only the first row is read; for example, Taken "12", Total
                                    // "20" and Reflection "60" are shown as "12/20  (60 %)".
                                    String percentage=mMCQCntArr.getJSONObject(0).getString("Reflection");
                                    String total=mMCQCntArr.getJSONObject(0).getString("Total");
                                    String submisson=mMCQCntArr.getJSONObject(0).getString("Taken");
                                    mTxtPercentage.setText(submisson+"/"+total+"  ("+percentage+" %)");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Get MCQ trend for month
     */

    private void getMCQTrendForMonth() {
        try {

            // Requests the weekly figures for mStrMonthNum; on success, the chart is labelled by
            // Week_Name.
            mMCQtrendArr = new JSONArray();
            HashMap params = new HashMap();
            params.put("selectedStudentCode", mStrStudentCode);
            params.put("Section_AY_Code", mStrSAYCode);
            params.put("Month_Number", mStrMonthNum);

            KaHObMCQ.getKaHObMCQ(mContext).getMCQTrendForMonth(params, mContext,
                    new KaHOViewInterface() {

                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");
                                if (msg.equals("Success")) {

                                    // The heading text was set when the bar was tapped; here the
                                    // heading and the chart are only made visible.
                                    mBarChartTrend.setVisibility(View.VISIBLE);
                                    mTxtHeading2.setVisibility(View.VISIBLE);
                                    mMCQtrendArr = jsonObject
                                            .getJSONArray("GetMCQTrendForMonth");
                                    ArrayList<String> heads = new ArrayList<String>();
                                    heads.add("Week_Name");
                                    heads.add("Reflection");

                                    generateBarChart(mBarChartTrend,
                                            mMCQtrendArr, heads, "Reflection");

                                }

                                else {
                                    // The heading is cleared and the trend chart is hidden so
                                    // another month's weeks are not shown.
                                    mTxtHeading2.setText("");
                                    mBarChartTrend.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
