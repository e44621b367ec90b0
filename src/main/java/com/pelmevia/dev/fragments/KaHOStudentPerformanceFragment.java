/*
 * Shows one student's assessment results as two bar charts: marks per subject for a chosen
 * assessment, and the student's marks over time in one subject. Loading runs as a chain of
 * callbacks. The assessment list fills the spinner, a spinner selection requests the subject
 * chart, and that response picks the first subject and requests the trend chart. Tapping a subject
 * bar requests the trend again for that subject. The subject and assessment fields and mSubjectArr
 * are shared between these callbacks, and initializeData resets them and shows the progress bar
 * before each new assessment loads.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObGraph;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views come from the inflated layout in onCreateView, and mContext is inherited. Each of the
 * three requests goes through the KaHObGraph instance and hands a JSONObject to a
 * KaHOViewInterface callback.
 */
public class KaHOStudentPerformanceFragment extends KaHOGraphFragment {
    private KaHOTextView mTxtTitle, mTxtTrend, mTxtNoData;
    private Spinner mAssmntSpinner;
    private BarChart mBarChartSubject, mBarChartTrend;
    private KaHOIFragmentItemClickListener mListener;
    private ProgressBar mProgressbar;
    /**
     * First entry of the app controller's selected-students list; its student code is sent with
     * each of the three requests.
     */
    private KaHOStudentModel mStudentModel;
    /**
     * mAssmntArray backs the spinner, so a spinner position is used directly as an index into it.
     * mSubjectArr holds the rows of the current subject chart and is indexed by a tapped bar's
     * x-index.
     */
    private JSONArray mAssmntArray, mSubjectArr, mTrendArr;
    /**
     * mSubjectCode and mSubjectName name the subject whose trend is shown. They are set from the
     * first subject row or from a tapped bar, and initializeData resets all four to empty strings.
     */
    private String mSelectedAssmntId, mStudentCode, mSubjectCode, mSubjectName;
    private LinearLayout mGraphLayout;

    /**
     * On Load Flag
     */

    public boolean mOnLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_performance,
                container, false);
        try {
            mTxtTitle = (KaHOTextView) view.findViewById(android.support.v4.R.id.title);
            mTxtTrend = (KaHOTextView) view.findViewById(R.id.txtTrend);
            mAssmntSpinner = (Spinner) view.findViewById(R.id.assessmentSpinner);
            mBarChartSubject = (BarChart) view.findViewById(R.id.analysisChart);
            mBarChartTrend = (BarChart) view.findViewById(R.id.trendChart);
            mProgressbar=(ProgressBar)view.findViewById(R.id.progress_bar);
            mGraphLayout=(LinearLayout)view.findViewById(R.id.graphLayout);
            mTxtNoData=(KaHOTextView)view.findViewById(R.id.txtNoData);
            // Set before getDataOnLoad, which only acts while this flag is true.
            mOnLoad=true;
            // initializeData shows the progress bar and hides the graph layout, so the views above
            // must be found first.
            initializeData();

            // Starts empty so the spinner listener has an array before the list arrives; a lookup
            // on it throws and is caught.
            mAssmntArray = new JSONArray();
            getDataOnLoad();

            mBarChartSubject
                    .setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                        @Override
                        public void onValueSelected(Entry e, int dataSetIndex,Highlight h) {
                            try{
                                // Bar entries were built with the subject's row index as their
                                // x-index, so this is a row of mSubjectArr; for example, tapping
                                // the third subject gives 2.
                                int indx = e.getXIndex();
                                // With 3 rows, indexes 0 to 2 pass this check and anything larger
                                // is ignored.
                                if (mSubjectArr.length()-1 >= indx) {
                                    JSONObject jsonObject = mSubjectArr.getJSONObject(indx);
                                    mSubjectCode = jsonObject.getString("Subject_Code");
                                    mSubjectName=jsonObject.getString("Subject_Name");
                                    // Only the trend chart is reloaded; the subject chart keeps
                                    // its data.
                                    getTrend();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onNothingSelected() {
                        }
                    });

            mAssmntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        // Clears the previous subject and arrays and brings the progress bar back
                        // before the new assessment loads.
                        initializeData();
                        // Position i is used as an index into mAssmntArray, so the spinner items
                        // must keep that array's order.
                        JSONObject selectedAssmntObject=mAssmntArray.getJSONObject(i);
                        // The chosen item's Option_Value is sent as AssessmentID by
                        // getAssessmentGraph.
                        mSelectedAssmntId=selectedAssmntObject.getString("Option_Value");
                        getAssessmentGraph();
                    }catch (Exception ex){

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Resets the per-assessment state and switches the screen to its loading state. Because
     * mSelectedAssmntId is cleared here, callers set it afterwards.
     */
    private void initializeData(){
        mSubjectCode="";
        mSubjectName="";
        mSelectedAssmntId="";
        mSubjectArr=new JSONArray();
        mTrendArr=new JSONArray();
        mProgressbar.setVisibility(View.VISIBLE);
        mGraphLayout.setVisibility(View.GONE);
    }
    /**
     * Loads the first student in the app controller's selection, titles the screen and requests
     * the assessment list. An empty selection throws, which is caught and leaves the screen
     * unchanged.
     */
    public void getDataOnLoad() {
        if (mOnLoad) {
            try {
                mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);
                mStudentCode = mStudentModel.getmStudentCode();
                // For example, a student name X gives the title "X's Performance".
                mTxtTitle.setText(mStudentModel.getStudentName() + "'s " + "Performance");
                getStudentAssessment();
            } catch (Exception e) {

            }
        }
    }

    /*Get Student Assessment*/

    public void getStudentAssessment() {
        try {
            // Requests the student's assessments; on success, the response fills the spinner
            // through LayoutUtility.
            HashMap params = new HashMap();
            params.put("StudentCode", mStudentCode);
            KaHObGraph.getKaHObGraphInstance(mContext).getAssessmentForStudent
                    (params, "GetAssessmentListForStudent",
                            mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            JSONObject jsonObject = (JSONObject) viewResponse;
                            try {
                                String msg = jsonObject
                                        .getString("msg");
                                String code = jsonObject
                                        .getString("code");
                                String cusMsg = jsonObject
                                        .getString("cusmsg");
                                // Both msg and code must match for success. All three keys must be
                                // present, or getString throws and the callback changes no views.
                                if (msg.equals("Success") && code.equals("SUC001")) {
                                    mAssmntArray = jsonObject
                                            .getJSONArray("GetAssessmentListForStudent");
                                    // The spinner is filled before the empty check, so with no
                                    // assessments it is still set, just empty.
                                    LayoutUtility.createSpinnerWithObj(mAssmntArray, mAssmntSpinner, mContext);
                                    // With no assessments there is nothing to select, so the
                                    // no-data text replaces the progress bar.
                                    if (mAssmntArray.length() == 0) {
                                        mTxtNoData.setVisibility(View.VISIBLE);
                                        mProgressbar.setVisibility(View.GONE);
                                    }
                                }
                                else{
                                    // A non-success response shows the no-data view without
                                    // changing its text; getAssessmentGraph instead puts the
                                    // server's cusmsg there.
                                    mTxtNoData.setVisibility(View.VISIBLE);
                                    mProgressbar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // This catch covers only errors raised while the request is made; errors inside the
            // callback are handled there.
            e.printStackTrace();
            mProgressbar.setVisibility(View.GONE);
        }
    }
    /*Get Assessment Graph*/

    public void getAssessmentGraph() {
        try {
            // Requests per-subject marks for the selected assessment and this student.
            HashMap hashMap = new HashMap();
            hashMap.put("AssessmentID", mSelectedAssmntId);
            hashMap.put("StudentCode", mStudentCode);
            KaHObGraph.getKaHObGraphInstance(mContext).getStudentAssessmentGraphData
                    (hashMap,
                            "GetStudentAssessmentGraph", mContext, new KaHOViewInterface() {
                                @Override
                                public void viewHandler(Object viewResponse) {
                                    JSONObject jsonObject = (JSONObject) viewResponse;
                                    try {
                                        String msg = jsonObject
                                                .getString("msg");
                                        String code = jsonObject
                                                .getString("code");
                                        String cusMsg = jsonObject
                                                .getString("cusmsg");
                                        // On success, the subject chart is drawn and the trend for
                                        // its first subject is requested.
                                        if (msg.equals("Success") && code.equals("SUC001")) {
                                            mTxtNoData.setVisibility(View.GONE);
                                           mSubjectArr = jsonObject
                                                    .getJSONArray("GetStudentAssessmentGraph");
                                            // Must run before getTrend, because it sets
                                            // mSubjectCode and mSubjectName from the first row;
                                            // getTrend sends that code, and the trend title uses
                                            // that name.
                                            processStudentAssessmentGraph(mSubjectArr);
                                            getTrend();
                                        }
                                        else{
                                            // The server's cusmsg replaces the no-data text, and
                                            // the graph layout stays hidden as initializeData left
                                            // it.
                                            mTxtNoData.setVisibility(View.VISIBLE);
                                            mTxtNoData.setText(cusMsg);
                                            mProgressbar.setVisibility(View.GONE);
                                        }
                                        // Cleared whether or not the load succeeded, so a later
                                        // getDataOnLoad call no longer reloads the student.
                                        mOnLoad = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
        } catch (Exception e) {
            mProgressbar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /*Get Student Assessment Trend*/

    public void getTrend() {
        try {
            // Requests this student's marks over time in the subject named by mSubjectCode.
            HashMap hashMap = new HashMap();
            hashMap.put("StudentCode", mStudentCode);
            hashMap.put("Subject_Code", mSubjectCode);
            KaHObGraph.getKaHObGraphInstance(mContext).getStudentAssessmentTrend
                    (hashMap, "GetStudentSubjectTrend", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            JSONObject jsonObject = (JSONObject) viewResponse;
                            // The graph layout is shown and the progress bar hidden as soon as any
                            // trend response arrives, before its status is checked, so the subject
                            // chart appears even when the trend request fails.
                            mGraphLayout.setVisibility(View.VISIBLE);
                            mProgressbar.setVisibility(View.GONE);
                            try {
                                String msg = jsonObject
                                        .getString("msg");
                                String code = jsonObject
                                        .getString("code");
                                String cusMsg = jsonObject
                                        .getString("cusmsg");
                                if (msg.equals("Success") && code.equals("SUC001")) {
                                    // Trend rows are passed straight to
                                    // processStudentAssessmentTrend and not kept in a field.
                                    JSONArray mStudentMarksArray = jsonObject
                                            .getJSONArray("GetStudentSubjectTrend");
                                    processStudentAssessmentTrend(mStudentMarksArray);
                                }
                                else{
                                    mProgressbar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            mProgressbar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /*Process and display the student assessment JSON response*/

    public void processStudentAssessmentGraph(JSONArray p_Array) {
        try {
            // Builds three bar series from the subject rows: the student's marks, the section
            // average and the class average, with one group per subject labelled by its name.
            ArrayList<String> labelsArr = new ArrayList<String>();
            ArrayList<BarEntry> studentMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> secAvgMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> clsAvgMarksArr = new ArrayList<BarEntry>();
            for (int i = 0; i < p_Array.length(); i++) {
                try {
                    JSONObject jsonObject = p_Array.getJSONObject(i);

                    String subjectName = jsonObject
                            .getString("Subject_Name");
                    labelsArr.add(subjectName);
                    // The first row becomes the default subject for the trend chart; an empty
                    // array leaves mSubjectCode empty, as initializeData set it.
                    if(i==0){
                        mSubjectCode=jsonObject.getString("Subject_Code");
                        mSubjectName=jsonObject.getString("Subject_Name");
                    }

                    String studentMarks = jsonObject
                            .getString("Marks");
                    String sectionAvg = jsonObject
                            .getString("Section_Avg");
                    String classAvg = jsonObject
                            .getString("Class_Avg");

                    // A non-numeric value throws NumberFormatException, which is caught below so
                    // only that row is skipped.
                    studentMarksArr.add(new BarEntry(Float
                            .parseFloat(studentMarks), i));
                    secAvgMarksArr.add(new BarEntry(Float
                            .parseFloat(sectionAvg), i));
                    clsAvgMarksArr.add(new BarEntry(Float
                            .parseFloat(classAvg), i));

                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Series order and colours are student marks in colorSeries1, section average in
            // colorSeries2 and class average in colorSeries3; the trend chart uses the same order.
            BarDataSet studentMarksSet = new BarDataSet(studentMarksArr,
                    "Student Mark");
            studentMarksSet.setColor(mContext.getResources().getColor(
                    R.color.colorSeries1));
            BarDataSet sectionAvgSet = new BarDataSet(secAvgMarksArr,
                    "Section Avg");
            sectionAvgSet.setColor(mContext.getResources().getColor(
                    R.color.colorSeries2));
            BarDataSet classAvgSet = new BarDataSet(clsAvgMarksArr,
                    "Class Avg");
            classAvgSet.setColor(mContext.getResources().getColor(
                    R.color.colorSeries3));
            ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();

            barDataSets.add(studentMarksSet);
            barDataSets.add(sectionAvgSet);
            barDataSets.add(classAvgSet);
            // The label list names the x positions in the same order as the entries' x-index. For
            // example, a row at index 2 with Marks "78.5" becomes a bar of height 78.5 above the
            // third label.
            BarData lSubjectValue = new BarData(labelsArr, barDataSets);
            mBarChartSubject.setData(lSubjectValue);
            // Styling is applied after setData and before invalidate, which redraws the chart.
            GraphUtility.setBarChartStyle(mBarChartSubject,
                    mContext);
            mBarChartSubject.invalidate();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
    /*Process and display student trend data*/

    public void processStudentAssessmentTrend(JSONArray p_Array) {
        try {
            // Builds the same three series as the subject chart, but with one group per trend row
            // labelled by its Conducted_Date as the server sends it.
            ArrayList<String> labelsArr = new ArrayList<String>();
            ArrayList<BarEntry> studentMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> secAvgMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> clsAvgMarksArr = new ArrayList<BarEntry>();
            for (int i = 0; i < p_Array.length(); i++) {
                try {
                    JSONObject jsonObject = p_Array.getJSONObject(i);

                    String date = jsonObject
                            .getString("Conducted_Date");
                    labelsArr.add(date);

                    String studentMarks = jsonObject
                            .getString("Marks");
                    String sectionAvg = jsonObject
                            .getString("Section_Avg");
                    String classAvg = jsonObject
                            .getString("Class_Avg");

                    // Values are parsed in turn; a NumberFormatException stops the row at that
                    // value and is caught below, keeping any entries already added for the row.
                    studentMarksArr.add(new BarEntry(Float
                            .parseFloat(studentMarks), i));
                    secAvgMarksArr.add(new BarEntry(Float
                            .parseFloat(sectionAvg), i));
                    clsAvgMarksArr.add(new BarEntry(Float
                            .parseFloat(classAvg), i));

                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            BarDataSet studentMarksSet = new BarDataSet(studentMarksArr,
                    "Student Mark");
            studentMarksSet.setColor(mContext.getResources().getColor(
                    R.color.colorSeries1));
            BarDataSet sectionAvgSet = new BarDataSet(secAvgMarksArr,
                    "Section Avg");
            sectionAvgSet.setColor(mContext.getResources().getColor(
                    R.color.colorSeries2));
            BarDataSet classAvgSet = new BarDataSet(clsAvgMarksArr,
                    "Class Avg");
            classAvgSet.setColor(mContext.getResources().getColor(
                    R.color.colorSeries3));
            ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
            barDataSets.add(studentMarksSet);
            barDataSets.add(sectionAvgSet);
            barDataSets.add(classAvgSet);
            BarData lSubjectValue = new BarData(labelsArr, barDataSets);
            mBarChartTrend.setData(lSubjectValue);
            GraphUtility.setBarChartStyle(mBarChartTrend,
                    mContext);
            // The title uses mSubjectName, set either from the first subject row or from a tapped
            // bar.
            mTxtTrend.setText("Trend Analysis in " + mSubjectName);
            mBarChartTrend.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
