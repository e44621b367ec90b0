/*
 * Shows attendance as a bar chart of present percentage per month, a present/total summary line,
 * and, after a month bar is tapped, a weekly chart for that month. The "From" argument picks the
 * scope: "Class" sends the selected SAY code with an empty student code, anything else sends the
 * first selected student's code with an empty SAY code. Loading runs initialize, getDataOnLoad,
 * then getAttTrend, whose callback draws the monthly chart and requests the summary. A tap stores
 * that month's number and reissues the summary and weekly requests. Results arrive through
 * KaHOViewInterface callbacks; only a "msg" of "Success" updates a chart or the summary.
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
import com.pelmevia.dev.managerclasses.KaHObAttendence;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentAttendanceAnalysisFragment extends KaHOGraphFragment {

    //Private Variables
    private BarChart mBarChartAnalysis;
    private BarChart mBarChartTrend;

    private JSONArray mAttCntArr;
    /**
     * Monthly rows last received; bar x indexes from a chart tap are looked up here, so it has to
     * be the array the monthly chart was drawn from.
     */
    private JSONArray mAttAnalysisArr;
    private JSONArray mAttTrendArr;

    private String mStrSAYCode;
    private String mStrStudentCode;
    private String mStrFrom;
    /**
     * Sent as "Month_Number": "0" after initialize, then the "Month_Number" of the last tapped
     * month.
     */
    private String mStrMonthNum;

    private KaHOTextView mTxtHeading1;
    private KaHOTextView mTxtHeading2;
    private KaHOTextView mTxtPercentage;

    /**
     * Set true by initialize and not cleared anywhere in this class, so each getDataOnLoad call,
     * including those the tabs fragment makes on page selection, refetches the monthly trend.
     */
    private boolean mOnLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_attendance_analysis,container,false);

        try {

            mTxtPercentage = (KaHOTextView) view.findViewById(R.id.txtPercentage);

            mTxtHeading1 = (KaHOTextView) view.findViewById(R.id.txtAnalysis);
            mBarChartAnalysis = (BarChart) view.findViewById(R.id.analysisChart);

            mTxtHeading2 = (KaHOTextView) view.findViewById(R.id.txtTrend);
            mBarChartTrend = (BarChart) view.findViewById(R.id.trendChart);

            Bundle bundle = getArguments();

            // A missing "From" makes initialize throw on equals; the catch then skips loading and
            // the chart listener.
            mStrFrom = bundle.getString("From");

            // Must come before getDataOnLoad, which sends the codes that initialize chooses.
            initialize();

            getDataOnLoad();

            mBarChartAnalysis.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                    int mSelectedDataSetIndex = e.getXIndex();

                    // Ignores taps beyond the rows held: with 12 months, index 11 passes since 12
                    // - 1 >= 11, while index 12 is dropped.
                    if (mAttAnalysisArr.length() - 1 >= mSelectedDataSetIndex) {

                        try {

                            JSONObject sectObject = mAttAnalysisArr.getJSONObject(mSelectedDataSetIndex);
                            mStrMonthNum = sectObject.getString("Month_Number");

                            String monthName = sectObject.getString("Month_Name");

                            mTxtHeading2.setText("Attendance trend analysis for " + monthName);

                            // Both requests read the mStrMonthNum just set, so the summary and the
                            // weekly chart describe the same month.
                            getAttUpdateCount();

                            getAttTrendForMonth();

                        } catch (Exception e1) {
                            e1.printStackTrace();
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

    private void initialize() {

        mOnLoad = true;

        mStrMonthNum = "0";

        // Exact, case-sensitive match; "class" would fall through to the student branch.
        if(mStrFrom.equals("Class")) {

            mStrSAYCode = KaHOAppController.getSelectedSAYCode();
            mStrStudentCode = "";

        } else {

            mStrSAYCode = "";

            // Uses only the first selected student; an empty list throws here.
            KaHOStudentModel mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);
            mStrStudentCode = mStudentModel.getmStudentCode();

        }

    }

    public void getDataOnLoad() {

        if(mOnLoad){

            getAttTrend();

        }

    }

    private void getAttTrend() {

        try {

            // Emptied, and both charts plus the weekly heading hidden, until a response arrives,
            // so nothing stale stays on screen while loading.
            mAttAnalysisArr = new JSONArray();

            mBarChartAnalysis.setVisibility(View.GONE);
            mBarChartTrend.setVisibility(View.GONE);
            mTxtHeading2.setVisibility(View.GONE);

            HashMap<String,String> params = new HashMap<>();

            params.put("selectedStudentCode",mStrStudentCode);
            params.put("Section_AY_Code", mStrSAYCode);

            KaHObAttendence.getKaHObAttendance(mContext).getAttendanceTrend(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {

                        JSONObject jsonObject = (JSONObject) viewResponse;

                        String msg = jsonObject.getString("msg");
                        // The value is unused, but a response without "cusmsg" throws here and
                        // skips the rest of the handler, including the summary request.
                        jsonObject.getString("cusmsg");

                        if(msg.equals("Success")) {

                            mBarChartAnalysis.setVisibility(View.VISIBLE);

                            mAttAnalysisArr  = jsonObject.getJSONArray("GetAttendanceTrend");

                            ArrayList<String> keys = new ArrayList<>();

                            keys.add("Month_Short_Name");
                            keys.add("Present_Percentage");

                            generateBarChart(mBarChartAnalysis,mAttAnalysisArr,keys,"Present Percentage");

                        }

                        // Runs whether or not msg was "Success", as long as parsing got this far;
                        // it uses the current month number, "0" on first load or the last tapped
                        // month on a later reload.
                        getAttUpdateCount();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void getAttUpdateCount() {

        try {

            mAttCntArr = new JSONArray();
            // Cleared first, so a failed or non-success response leaves the summary blank rather
            // than showing the previous month's figures.
            mTxtPercentage.setText("");

            HashMap<String,String> params = new HashMap<>();

            params.put("selectedStudentCode",mStrStudentCode);
            params.put("Section_AY_Code", mStrSAYCode);
            params.put("Month_Number",mStrMonthNum);

            KaHObAttendence.getKaHObAttendance(mContext).getAttendanceCount(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {

                        JSONObject jsonObject = (JSONObject) viewResponse;

                        String msg = jsonObject.getString("msg");
                        jsonObject.getString("cusmsg");

                        if(msg.equals("Success")) {

                            mAttCntArr = jsonObject.getJSONArray("GetAttendanceCount");

                            // Only row 0 is read, and an empty array throws, leaving the text
                            // blank. Example: Present "18", Total "20" and Present_Percentage "90"
                            // give "18/20 (90 %)".
                            String percentage = mAttCntArr.getJSONObject(0).getString("Present_Percentage");
                            String total = mAttCntArr.getJSONObject(0).getString("Total");
                            String present = mAttCntArr.getJSONObject(0).getString("Present");

                            mTxtPercentage.setText(present + "/" + total + " (" + percentage + " %)");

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

    private void getAttTrendForMonth() {

        try {

            mAttTrendArr = new JSONArray();

            HashMap<String,String> params = new HashMap<>();

            params.put("selectedStudentCode",mStrStudentCode);
            params.put("Section_AY_Code", mStrSAYCode);
            params.put("Month_Number",mStrMonthNum);

            KaHObAttendence.getKaHObAttendance(mContext).getAttendanceTrendForMonth(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {

                        JSONObject jsonObject = (JSONObject) viewResponse;

                        String msg = jsonObject.getString("msg");
                        jsonObject.getString("cusmsg");

                        if(msg.equals("Success")) {

                            mBarChartTrend.setVisibility(View.VISIBLE);
                            mTxtHeading2.setVisibility(View.VISIBLE);

                            mAttTrendArr = jsonObject.getJSONArray("GetAttendanceTrendForMonth");

                            ArrayList<String> keys = new ArrayList<>();

                            // Same two-key layout as the monthly chart, with week names in place
                            // of short month names.
                            keys.add("Week_Name");
                            keys.add("Present_Percentage");

                            generateBarChart(mBarChartTrend,mAttTrendArr,keys,"Present Percentage");

                        } else {
                            // On a non-success response the weekly chart is hidden and the heading
                            // text blanked; the heading's visibility is left as it was.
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
