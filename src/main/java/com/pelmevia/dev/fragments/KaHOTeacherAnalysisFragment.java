/*
 * Charts a month's points per teacher as a horizontal bar chart and, when a bar is tapped, shows
 * that teacher's points by category. onCreateView binds the views, resets the counters, reads the
 * current month and registers the spinner and chart listeners, then getMonths fills the month
 * spinner. A spinner selection runs getKaHOPoints, then generateModel, then
 * populateHorizontalChart. A bar tap runs getIndividualPoints, then showMonthlyPoints. The methods
 * share mMonthNumber, the selected teacher's code and total, and mPointsModelList, whose order
 * must match the chart's bar indexes.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObTeacher;
import com.pelmevia.dev.models.KaHOPointsModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * KaHO Teacher analysis Fragment
 */
public class KaHOTeacherAnalysisFragment extends KaHOFragment {

    private HorizontalBarChart mPointsChart;
    private FragmentManager mFragmentManager;
    private Spinner mSpnMonth;
    private TextView mTxtImplementation, mTxtPlanning, mTxtEffectiveness, mTxtAttention, mTxtAppreciation;
    private KaHOTextView mTotalPoints;
    /**
     * mMonthNumber starts empty, then holds the current month, then the Option_Value of the chosen
     * spinner item; both point requests send it as Month_Number. mStrSelTeacherCode is the code of
     * the tapped bar's teacher.
     */
    private String mMonthNumber = "", mStrSelTeacherCode;
    /**
     * mMonthArray backs the spinner row for row; mAvgPointsArray and mIndPointsArr hold the raw
     * rows of the chart request and the breakdown request.
     */
    private JSONArray mMonthArray, mGetPointsForMonth, mAvgPointsArray, mIndPointsArr;
    /**
     * Holds one model per teacher, in bar order, so a bar's x-index is its position in this list.
     */
    private ArrayList<KaHOPointsModel> mPointsModelList;
    /**
     * Total of the tapped teacher, taken from the merged model rather than from the breakdown
     * response.
     */
    private String mStrTotalPoints;
    private LinearLayout mPerfLayout;
    private boolean mOnload;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle onSaveInstance) {

        View view = inflator.inflate(R.layout.fragment_teacher_analysis, container, false);

        try {
            mPointsChart = (HorizontalBarChart) view.findViewById(R.id.pChart);
            mFragmentManager = getChildFragmentManager();
            mSpnMonth = (Spinner) view.findViewById(R.id.spnMonth);
            mPerfLayout = (LinearLayout) view.findViewById(R.id.pointLayout);
            mTxtImplementation = (TextView) view.findViewById(R.id.implementpoints);
            mTxtPlanning = (TextView) view.findViewById(R.id.planpoints);
            mTxtEffectiveness = (TextView) view.findViewById(R.id.effectivepoints);
            mTxtAttention = (TextView) view.findViewById(R.id.indivattentionpoints);
            mTxtAppreciation = (TextView) view.findViewById(R.id.parentappreciationpoints);
            mTotalPoints = (KaHOTextView) view.findViewById(R.id.totalPoints);
            mMonthArray = new JSONArray();
            mPointsModelList = new ArrayList<>();
            // Zeroes the counters and hides the breakdown panel before any data arrives, so
            // nothing shows until a bar is tapped.
            setDefaults();

            mOnload = true;

            //get current month number for rendering default view
            mMonthNumber = DateUtility.getCurrentMonthNumber(getActivity());
            // Positions line up because the spinner is built from mMonthArray, so item n of the
            // spinner is object n of the array. Any exception here is swallowed without a trace.
            mSpnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        setDefaults();
                        // Position 2, for example, reads Option_Value from the third object in
                        // mMonthArray and reloads the chart for that month.
                        mMonthNumber = ((JSONObject) mMonthArray.get(position)).getString("Option_Value");
                        getKaHOPoints();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // A bar's x-index is the index i given to its BarEntry in populateHorizontalChart, so
            // it maps straight back to mPointsModelList.
            mPointsChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                    try {
                        setDefaults();
                        // Must come after setDefaults, which hides this panel; in the other order
                        // a tapped teacher's panel would stay hidden.
                        mPerfLayout.setVisibility(View.VISIBLE);
                        KaHOPointsModel pointsModel = mPointsModelList.get(e.getXIndex());
                        mStrSelTeacherCode = pointsModel.getTeacherCode();
                        mStrTotalPoints = pointsModel.getTotalPoints();
                        getIndividualPoints();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });


            //get months for spinner
            getMonths();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Set default points

     */

    private void setDefaults() {
        // Resets all five category counters and the total to "0", hides the panel and clears the
        // selection. It runs on creation, on every month change and on every bar tap, so values
        // from an earlier selection never show under a new one.
        mTxtImplementation.setText("0");
        mTxtAttention.setText("0");
        mTxtPlanning.setText("0");
        mTxtAppreciation.setText("0");
        mTxtEffectiveness.setText("0");
        mTotalPoints.setText("0");
        mPerfLayout.setVisibility(View.GONE);
        mStrSelTeacherCode = "";
        mStrTotalPoints = "0";
    }

    /**
     * Get months for populating spinner
     */

    private void getMonths() {

        try {
            // The month list request takes no parameters, so the map stays empty.
            HashMap<String, String> hMap = new HashMap<String, String>();
            KaHObCommon.getKaHObCommonInstance(mContext).getMonths(hMap, "GetMonths", mContext,
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object obj) {

                            try {
                                JSONObject response = (JSONObject) obj;
                                String strMsg = response.getString("msg");
                                String strCode = response.getString("code");
                                // Only a msg of "Success" fills the spinner; any other reply
                                // leaves it empty and no chart is loaded.
                                if (strMsg.equals("Success")) {
                                    mMonthArray = response.getJSONArray("GetMonths");
                                    LayoutUtility.createSpinnerWithObj(mMonthArray, mSpnMonth, getActivity());
                                    // Selects the item whose value matches mMonthNumber, which at
                                    // this point is still the current month.
                                    LayoutUtility.setSpinnerItemPosition(mSpnMonth, mMonthArray, mMonthNumber);
                                    mOnload = false;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get KAHO points
     */

    private void getKaHOPoints() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Month_Number", mMonthNumber);
        // IsHierarchy "1" asks for the rows of every teacher; getIndividualPoints sends "0" with a
        // Teacher_Code for one teacher's breakdown.
        params.put("IsHierarchy", "1");
        mAvgPointsArray = new JSONArray();
        KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherPointsForMonth(params, "KaHOPointsGet", mContext,
                new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object obj) {

                        try {

                            JSONObject response = (JSONObject) obj;
                            String strMsg = response.getString("msg");
                            String strCode = response.getString("code");
                            mOnload = false;
                            if (strMsg.equals("Success")) {
                                mAvgPointsArray = response.getJSONArray("KaHOPointsGet");
                                generateModel();
                            } else {
                                //hide KAHO performance layout when the points request does not succeed
                                mPerfLayout.setVisibility(View.GONE);
                                // Clears the list along with the chart, so a tap can never index
                                // teachers from an earlier month.
                                mPointsModelList = new ArrayList<>();
                                mPointsChart.clear();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Generate Points Model
     */

    private void generateModel() {

        try {

            mPointsModelList = new ArrayList<>();
            // Merges rows by Teacher_Code and sums their Points, skipping the logged-in user. Rows
            // A 10, B 5, A 7 give the list [A 17, B 5], in first-seen order. Each row does a
            // linear search of the list built so far. A Points value that is not an integer
            // throws, ends the loop, and the chart is not rebuilt.
            for (int index = 0; index < mAvgPointsArray.length(); index++) {
                KaHOPointsModel pointsModel = new KaHOPointsModel();
                boolean isUserExist = false;
                JSONObject object = mAvgPointsArray.getJSONObject(index);
                String teacherCode = object.getString("Teacher_Code");
                //exclude logged in teacher in bar chart
                if (!teacherCode.equals(KaHOAppController.getLoggedInUserCode())) {
                    int totalPts = Integer.parseInt(object.getString("Points"));
                    if (mPointsModelList.size() > 0) {
                        for (int i = 0; i < mPointsModelList.size(); i++) {
                            KaHOPointsModel tempModel = mPointsModelList.get(i);

                            // On a match, the new row's points are added to the total already
                            // stored for that teacher.
                            if (tempModel.getTeacherCode().equals(teacherCode)) {
                                totalPts = totalPts + Integer.parseInt(tempModel.getTotalPoints());
                                isUserExist = true;
                                // Reuses the stored model, so it is updated in place; isUserExist
                                // keeps it from being added twice. Its name and month come from
                                // the latest row for that teacher.
                                pointsModel = mPointsModelList.get(i);
                                break;
                            }
                        }
                    }

                    pointsModel.setTeacherName(object.getString("Teacher_Name"));
                    pointsModel.setMonth(object.getString("MonthOfYear"));
                    pointsModel.setTeacherCode(teacherCode);
                    pointsModel.setTotalPoints(String.valueOf(totalPts));
                    if (!isUserExist)
                        mPointsModelList.add(pointsModel);

                }
            }

            //Bar chart construction
            populateHorizontalChart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * KaHO Points horizontal bar chart
     */

    private void populateHorizontalChart() {
        try {
            ArrayList<String> yValArr = new ArrayList<>();
            ArrayList<BarEntry> yValObArray = new ArrayList<>();
            ArrayList<BarDataSet> allBarSet = new ArrayList<>();
            // Bar i gets its label from the same index in yValArr, so each name sits beside its
            // own total.
            for (int i = 0; i < mPointsModelList.size(); i++) {
                KaHOPointsModel pointsModel = mPointsModelList.get(i);

                yValArr.add(pointsModel.getTeacherName());
                // The summed total is stored as text and parsed back here, for example "17"
                // becomes 17f at x-index i.
                BarEntry barEntryObject = new BarEntry(Float.parseFloat(pointsModel.getTotalPoints()), i);
                yValObArray.add(barEntryObject);
            }

            BarDataSet barDataSet = new BarDataSet(yValObArray, "KaHO Points");
            GraphUtility.setBarDataSetColors(barDataSet, mContext);
            allBarSet.add(barDataSet);
            BarData allBarData = new BarData(yValArr, allBarSet);
            // The chart labels every row, since automatic label thinning is turned off, and the
            // legend is hidden because there is only one data set.
            mPointsChart.getXAxis().setAdjustXLabels(false);
            mPointsChart.getLegend().setEnabled(false);
            mPointsChart.setData(allBarData);
            GraphUtility.setHorizontalChartStyle(mPointsChart, mContext);
            // Redraws the chart with the new data and style.
            mPointsChart.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get individual teacher points
     */

    private void getIndividualPoints() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Month_Number", mMonthNumber);
        params.put("Teacher_Code", mStrSelTeacherCode);
        params.put("IsHierarchy", "0");
        // Shows the tapped bar's merged total at once; the breakdown counters stay at "0" until
        // the reply arrives.
        mTotalPoints.setText(mStrTotalPoints);
        mIndPointsArr = new JSONArray();
        KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherPointsForMonth(params, "KaHOPointsGet", mContext,
                new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object obj) {

                        try {

                            JSONObject response = (JSONObject) obj;
                            String strMsg = response.getString("msg");
                            String strCode = response.getString("code");
                            // The total is set again only when msg is "Success"; otherwise the
                            // panel keeps the total from the tap and the counters stay at "0".
                            mOnload = false;

                            if (strMsg.equals("Success")) {
                                mTotalPoints.setText(mStrTotalPoints);
                                mIndPointsArr = response.getJSONArray("KaHOPointsGet");
                                showMonthlyPoints();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Show monthly points
     */

    private void showMonthlyPoints() {
        // Each row's KaHO_Name picks the counter its Points fill: Execution fills the
        // implementation view and ParentalAttention fills the appreciation view. Unknown names are
        // ignored, and a repeated name is overwritten by the later row. A category missing from
        // the reply keeps the "0" from setDefaults.
        for (int i = 0; i < mIndPointsArr.length(); i++) {
            // The try sits inside the loop, so one bad row is skipped without stopping the rows
            // after it.
            try {
                JSONObject pointJsonObject = mIndPointsArr.getJSONObject(i);
                String kahoName = pointJsonObject.getString("KaHO_Name");

                switch (kahoName) {
                    case "Execution":
                        mTxtImplementation.setText(pointJsonObject.getString("Points"));
                        break;
                    case "IndividualAttention":
                        mTxtAttention.setText(pointJsonObject.getString("Points"));
                        break;
                    case "Planning":
                        mTxtPlanning.setText(pointJsonObject.getString("Points"));
                        break;
                    case "ParentalAttention":
                        mTxtAppreciation.setText(pointJsonObject.getString("Points"));
                        break;
                    case "Effectiveness":
                        mTxtEffectiveness.setText(pointJsonObject.getString("Points"));
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
