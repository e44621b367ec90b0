/*
 * Shows homework submission statistics for a subject chosen in a spinner, either for a class or
 * for a single student. The "From" argument sets the scope: "Class" sends the selected
 * section-year code with an empty student code, and any other value sends the first selected
 * student's code with an empty section code. When the view is created, the subject list is loaded
 * into the spinner. Each selection then fetches the submitted/total count, and that response
 * handler goes on to request the monthly trend, which is drawn as a bar chart. Count and trend are
 * chained, so the trend request is sent only after the count response has been handled.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObHomework;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentHomeWorkAnalysisFragment extends KaHOGraphFragment {

    /**
     * mSubArr backs the spinner, so a spinner position is an index into it; the other two hold the
     * latest count and trend responses.
     */
    private JSONArray mSubArr, mHWAnalysisArr, mHWCntArr;
    private Spinner mSubjectSpinner;
    private String mStrSAYCode, mStrStudentCode, mStrFrom;
    private String mStrSelSubject;
    private KaHOTextView mTxtPercentage, mTxtHeading;
    private BarChart mBarChartAnalysis;
    /**
     * True until the subject list response is handled.
     */
    private boolean mOnLoad;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_student_homework_analysis, container,
                false);
        try {

            mTxtPercentage = (KaHOTextView) view.findViewById(R.id.txtPercentage);
            mTxtHeading = (KaHOTextView) view.findViewById(R.id.txtAnalysis);
            mBarChartAnalysis = (BarChart) view.findViewById(R.id.analysisChart);
            mSubjectSpinner = (Spinner) view.findViewById(R.id.subjectSpinner);
            Bundle bundle = this.getArguments();
            // The arguments must carry "From"; if the bundle is missing, the exception is caught
            // below and initialization, loading and the spinner listener are all skipped.
            mStrFrom = bundle.getString("From");

            // initialize reads mStrFrom, so it has to run after the argument is read.
            initialize();
            getDataOnLoad();

            mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The spinner position is used as an index into mSubArr, whose first entry
                        // is the "All" item added in getSubjectBySAY.
                        JSONObject selectedSubjectObject = mSubArr.getJSONObject(position);
                        // The selected Option_Value is sent as Subject_Code by both the count and
                        // trend requests.
                        mStrSelSubject = selectedSubjectObject.getString("Option_Value");
                        getHWUpdateCount();

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    //METHOD TO INITIALIZE THE VARIABLES
    private void initialize() {
        mSubArr = new JSONArray();
        mOnLoad = true;
        mStrSelSubject = "";
        // Only an exact "Class" selects class scope; a null "From" throws here.
        if (mStrFrom.equals("Class")) {
            mStrSAYCode = KaHOAppController.getSelectedSAYCode();
            mStrStudentCode = "";

        } else {
            mStrSAYCode = "";
            // Only the first selected student is used in student scope.
            KaHOStudentModel mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);
            mStrStudentCode = mStudentModel.getmStudentCode();
        }
    }

    //METHOD TO LOAD THE DATA, ONLOAD ONCE
    public void getDataOnLoad() {
        // mOnLoad is cleared only in the subject response handler, so a second call made before
        // that response arrives sends another request.
        if (mOnLoad) {
            getSubjectBySAY();
        }
    }

    //METHOD TO GET THE SUBJECT LIST
    private void getSubjectBySAY() {
        try {
            mSubArr = LayoutUtility.addFirstItemToArr(mSubArr, "All");

            HashMap<String, String> params = new HashMap<String, String>();
            String say = "";
            // The subject list's section-year code depends on the login type rather than on
            // mStrSAYCode, so student scope still gets a subject list.
            if (KaHOAppController.getLoggedInUserType().equals("PARENT")) {
                say = KaHOAppController.getKidSectionAYCode();
            } else {
                say = KaHOAppController.getSelectedSAYCode();
            }
            params.put("Section_AY_Code", say);
            params.put("IsMine", "0");

            final KaHOViewInterface subListHandler = new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        // On a failed response the spinner is still built, from whatever mSubArr
                        // holds.
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("GetSubjectListBySAY");
                            mSubArr = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mSubArr);
                        }
                        LayoutUtility.createSpinnerWithObj(mSubArr, mSubjectSpinner, getActivity());
                        mOnLoad = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            KaHObSubject.getKaHObSubjectInstance(mContext).getSubjectListBySAY(params, mContext, subListHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getHWUpdateCount() {
        try {
            mHWCntArr = new JSONArray();
            // The old result is cleared before the request, so a failed response leaves the field
            // blank.
            mTxtPercentage.setText("");

            HashMap<String, String> params = new HashMap<String, String>();
            // Exactly one of the student code and the section code is non-empty, depending on the
            // scope chosen in initialize.
            params.put("selectedStudentCode", mStrStudentCode);
            params.put("Section_AY_Code", mStrSAYCode);
            params.put("Subject_Code", mStrSelSubject);

            final KaHOViewInterface hwUpdateCntHandler = new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String cusMsg = jsonObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            mHWCntArr = jsonObject.getJSONArray("GetHomeWorkUpdateCount");
                            // Only the first element is read; for example, Submitted "18",
                            // Total_Pushed "20" and Percent_Submitted "90" display as "18/20  (90
                            // %)".
                            String percentage = mHWCntArr.getJSONObject(0).getString("Percent_Submitted");
                            String total = mHWCntArr.getJSONObject(0).getString("Total_Pushed");
                            String submisson = mHWCntArr.getJSONObject(0).getString("Submitted");
                            String updateResult = submisson + "/" + total + "  (" + percentage + " %)";
                            mTxtPercentage.setText(updateResult);
                        }
                        // Runs even when msg is not "Success", as long as both strings were read;
                        // a missing cusmsg throws first and skips the trend request.
                        getHWTrend();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            KaHObHomework.getKaHObHW(mContext).getHWUpdateCount(params, mContext, hwUpdateCntHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getHWTrend() {
        try {
            mHWAnalysisArr = new JSONArray();
            // The chart stays hidden unless the trend response succeeds.
            mBarChartAnalysis.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("selectedStudentCode", mStrStudentCode);
            params.put("Section_AY_Code", mStrSAYCode);
            params.put("Subject_Code", mStrSelSubject);

            final KaHOViewInterface hwAnalysisHandler = new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String cusMsg = jsonObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            mBarChartAnalysis.setVisibility(View.VISIBLE);
                            //Generating trend graph
                            mHWAnalysisArr = jsonObject.getJSONArray("GetHomeWorkTrend");
                            // The key names are passed to generateBarChart in this order, together
                            // with the series title.
                            ArrayList<String> keys = new ArrayList<String>();
                            keys.add("Month_Short_Name");
                            keys.add("Submission_Percentage");
                            generateBarChart(mBarChartAnalysis, mHWAnalysisArr, keys,
                                    "Submission Percentage");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            KaHObHomework.getKaHObHW(mContext).getHWTrend(params, mContext, hwAnalysisHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
