/*
 * Drives a teacher's class analysis screen as a chain of server requests, each one feeding the
 * next. Loading fetches the assessments into the spinner. Picking an assessment resets the filters
 * and requests the per-subject graph. That graph draws min, average and max marks per subject,
 * then requests the grade-bucket pie chart, which in turn requests the per-student marks chart.
 * Tapping a subject bar restarts the chain from the pie chart for that subject, and tapping a
 * slice reloads only the student chart for that range. The filter fields mSelectedAssmntId,
 * mSubjectCode and mRange are shared state read by each request, so they must be set before the
 * request that uses them is made.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObGraph;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * generatePieChart and generateBarChart are not declared here and come from KaHOGraphFragment;
 * mContext, used for every request and resource lookup, is likewise not declared in this class.
 */
public class KaHOMyClassGraphFragment extends KaHOGraphFragment {

    private RelativeLayout mGraphLayout;
    private KaHOIFragmentItemClickListener mListener;
    private BarChart mBarChartSubject, mBarChartStudent;
    private KaHOTextView mTxtClass, mTxtBucket, mTxtStudent, mTxtNoData;
    private PieChart mPieChartBucketGrade;
    private ProgressBar mProgressbar;
    /**
     * mSubjectCode is sent empty for the "Total" row, and mRange stays empty until a pie slice is
     * tapped; mSubjectName only chooses the wording of the chart titles.
     */
    private String mRange, mSubjectCode, mSelectedAssmntId, mSubjectName;
    /**
     * Shared by both chart listeners; it holds the x index of whichever bar or slice was tapped
     * last.
     */
    private int mSelectedDataSetIndex;
    /**
     * True from view creation until the first class graph response is handled, so getDataOnLoad
     * fetches assessments only before that point.
     */
    private boolean mOnLoad;
    private Spinner mAssmntSpinner;
    /**
     * mSubjectArr and mRangeArr keep the last server rows so that a tapped entry's x index can be
     * mapped back to its row; mAssmntArray maps spinner positions to assessment ids.
     */
    private JSONArray mSubjectArr, mRangeArr, mAssmntArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_class_graph, container, false);

        try {
            mTxtClass = (KaHOTextView) view.findViewById(R.id.txtClassAnalysis);
            mTxtBucket = (KaHOTextView) view.findViewById(R.id.txtBucketAnalysis);
            mTxtStudent = (KaHOTextView) view.findViewById(R.id.txtStudentAnalysis);
            mAssmntSpinner = (Spinner) view.findViewById(R.id.assessmentSpinner);
            mBarChartSubject = (BarChart) view.findViewById(R.id.subjectchart);
            mPieChartBucketGrade = (PieChart) view.findViewById(R.id.gradechart);
            mBarChartStudent = (BarChart) view.findViewById(R.id.markchart);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mGraphLayout = (RelativeLayout) view.findViewById(R.id.graphLayout);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            // Set before getDataOnLoad runs at the end of this method, so each newly created view
            // requests the assessment list.
            mOnLoad = true;

            // Shows the progress bar and hides the charts until the request chain finishes.
            initializeData();

            // Empty until the assessment response replaces it, after which the spinner listener
            // indexes it by position.
            mAssmntArray = new JSONArray();

            mBarChartSubject.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                    try {
                        // The x index equals the row position in mSubjectArr because
                        // processSubjectValue creates each BarEntry with the loop index i, so the
                        // min, avg and max bars of one subject all map to the same row.
                        mSelectedDataSetIndex = e.getXIndex();

                        // Bounds check on the index: with 4 subject rows, only indexes 0 to 3 are
                        // read and anything larger is ignored.
                        if ((mSubjectArr.length() - 1) >= mSelectedDataSetIndex) {
                            JSONObject jsonObject = mSubjectArr.getJSONObject(mSelectedDataSetIndex);

                            mSubjectCode = jsonObject.getString("Subject_Code");
                            mSubjectName = jsonObject.getString("Subject_Name");

                            // The "Total" row is sent to the server as an empty Subject_Code.
                            if (mSubjectCode.equals("Total"))
                                mSubjectCode = "";

                            // A new subject clears any bucket picked for the previous subject
                            // before the pie chart is rebuilt.
                            mRange = "";

                            // Reloads the pie chart, which in turn reloads the student chart; the
                            // subject chart itself is left as drawn.
                            getClassBCData();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });

            mPieChartBucketGrade.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    try {
                        // The slice's x index is used as a position in mRangeArr, the array the
                        // pie chart was generated from.
                        mSelectedDataSetIndex = e.getXIndex();

                        if ((mRangeArr.length() - 1) >= mSelectedDataSetIndex) {
                            JSONObject jsonObject = mRangeArr.getJSONObject(mSelectedDataSetIndex);

                            // The bucket label becomes the Range filter, while the subject filter
                            // chosen earlier is kept.
                            mRange = jsonObject.getString("Labels");

                            getStudentMarkData();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });


            mAssmntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // Resets every filter and hides the charts, so each new assessment starts
                        // from all subjects and no range.
                        initializeData();

                        JSONObject selectedAssmntObject = mAssmntArray.getJSONObject(position);
                        // The Option_Value of the row at the spinner position is the assessment id
                        // sent with every graph request; this relies on the spinner items being in
                        // mAssmntArray order.
                        mSelectedAssmntId = selectedAssmntObject.getString("Option_Value");

                        getMyClassGraphData();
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


        // Called after the listeners are attached, so once the assessment list fills the spinner,
        // its selection can start the graph chain.
        getDataOnLoad();
        return view;
    }

    /**
     * Called both on view creation and on every assessment change; besides clearing the filters,
     * it puts the screen back into its loading state.
     */
    private void initializeData() {
        // Intialize fields
        mSubjectCode = "";
        mRange = "";
        // Starting at "Total" makes the bucket and student titles read "Total Marks" until a
        // subject bar is tapped.
        mSubjectName = "Total";
        mSelectedAssmntId = "";
        mRangeArr = new JSONArray();
        mSubjectArr = new JSONArray();

        mProgressbar.setVisibility(View.VISIBLE);
        mGraphLayout.setVisibility(View.GONE);
    }

    public void getDataOnLoad() {
        if (mOnLoad) {
            getAssessment();
        }
    }

    public void getAssessment() {
        try {
            // No parameters are sent for the assessment list.
            HashMap params = new HashMap<String, String>();

            KaHObGraph.getKaHObGraphInstance(mContext).getAssessmentForTeacher(params, "GetAssessmentForTeacher", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject jsonObject = (JSONObject) viewResponse;

                    try {
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        String cusmsg = jsonObject.getString("cusmsg");

                        // A response is accepted only when msg is "Success" and code is "SUC001";
                        // any other pair is treated as no data.
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mAssmntArray = jsonObject.getJSONArray("GetAssessmentForTeacher");

                            // Fills the spinner from the assessment rows; the graph requests start
                            // from the spinner's selection listener, not from here.
                            LayoutUtility.createSpinnerWithObj(mAssmntArray, mAssmntSpinner, mContext);
                            // With no assessments nothing can be selected, so loading stops here
                            // and the no data text is shown.
                            if (mAssmntArray.length() == 0) {
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mProgressbar.setVisibility(View.GONE);
                            }
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mProgressbar.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            // Only a failure while setting up the request lands here; errors while parsing the
            // response are caught inside viewHandler.
            e.printStackTrace();
            mProgressbar.setVisibility(View.GONE);
        }


    }

    public void getMyClassGraphData() {
        try {
            HashMap<String, String> urlParams = new HashMap();
            urlParams.put("AssessmentID", mSelectedAssmntId);
            // SAY_Code comes from the app-wide selected class, not from this fragment's state.
            urlParams.put("SAY_Code", KaHOAppController.getSelectedSAYCode());

            KaHObGraph.getKaHObGraphInstance(mContext).getMyClassGraphData(urlParams, "GetTeacherClassGraph", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject jsonObject = (JSONObject) viewResponse;

                    try {
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        String cusmsg = jsonObject.getString("cusmsg");

                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mTxtNoData.setVisibility(View.GONE);

                            // Kept so that subject bar taps can be mapped back to their rows.
                            mSubjectArr = jsonObject.getJSONArray("GetTeacherClassGraph");

                            processSubjectValue(mSubjectArr);

                            // Starts the pie chart request with the filters initializeData left,
                            // an empty subject code and range, so it covers the "Total" case.
                            getClassBCData();

                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            // The server's cusmsg is shown in place of the charts.
                            mTxtNoData.setText(cusmsg);
                            mProgressbar.setVisibility(View.GONE);
                        }

                        // Cleared whatever the status, once msg, code and cusmsg have been read;
                        // later getDataOnLoad calls then do nothing.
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

    public void getClassBCData() {
        try {
            HashMap<String, String> urlParams = new HashMap();
            urlParams.put("AssessmentID", mSelectedAssmntId);
            // Empty after a fresh assessment selection or a tap on the "Total" row.
            urlParams.put("Subject_Code", mSubjectCode);
            urlParams.put("SAY_Code", KaHOAppController.getSelectedSAYCode());

            KaHObGraph.getKaHObGraphInstance(mContext).getClassBCData(urlParams, "GetTeacherClassGraphBC", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject jsonObject = (JSONObject) viewResponse;

                    try {
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        String cusmsg = jsonObject.getString("cusmsg");

                        if (msg.equals("Success") && code.equals("SUC001")) {

                            mRangeArr = jsonObject.getJSONArray("GetTeacherClassGraphBC");

                            // Key names handed to generatePieChart: the label field first, then
                            // the count field.
                            ArrayList<String> keys = new ArrayList<String>();
                            keys.add("Labels");
                            keys.add("Cnt");

                            generatePieChart(mPieChartBucketGrade, mRangeArr, keys, "");

                            // For example, after tapping a subject named Maths, the title reads
                            // "No of Students Vs Grade in Maths".
                            if (mSubjectName.equals("Total")) {
                                mTxtBucket.setText("No of students Vs Grade in Total Marks");
                            } else {
                                mTxtBucket.setText("No of Students Vs Grade in " + mSubjectName);
                            }

                            // mRange was cleared before this pie request, so the student request
                            // goes out with an empty Range.
                            getStudentMarkData();

                        } else {
                            // On a failed pie response the chain stops here, so the layout is
                            // revealed with whatever charts were drawn before.
                            mGraphLayout.setVisibility(View.VISIBLE);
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

    public void getStudentMarkData() {
        try {
            HashMap<String, String> urlParams = new HashMap();
            urlParams.put("AssessmentID", mSelectedAssmntId);
            urlParams.put("Subject_Code", mSubjectCode);
            urlParams.put("SAY_Code", KaHOAppController.getSelectedSAYCode());
            // Empty until a pie slice is tapped.
            urlParams.put("Range", mRange);


            KaHObGraph.getKaHObGraphInstance(mContext).getStudentMarkData(urlParams, "GetTeacherClassGraphStudent", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    // The raw response is logged only when Const.__DEBUG is set.
                    if (Const.__DEBUG) {
                        Log.i("Response: ", viewResponse.toString());
                    }

                    JSONObject jsonObject = (JSONObject) viewResponse;


                    // Revealed before the status check, so the layout appears even if this last
                    // request fails; this request ends every chain that gets this far.
                    mGraphLayout.setVisibility(View.VISIBLE);
                    mProgressbar.setVisibility(View.GONE);

                    try {
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        String cusmsg = jsonObject.getString("cusmsg");

                        if (msg.equals("Success") && code.equals("SUC001")) {
                            JSONArray mStudentMarksArray = jsonObject.getJSONArray("GetTeacherClassGraphStudent");

                            ArrayList<String> keys = new ArrayList<String>();
                            keys.add("Student_Code");
                            keys.add("Marks");

                            // Key names handed to generateBarChart: student code as the label,
                            // marks as the value.
                            generateBarChart(mBarChartStudent, mStudentMarksArray, keys, "");

                            mBarChartStudent.getLegend().setEnabled(false);

                            if (mSubjectName.equals("Total")) {
                                // With an empty mRange the title starts with a space, as in "
                                // Student Analysis in Total Marks"; with a range labelled A and
                                // subject Maths, it reads "A Student Analysis in Maths".
                                mTxtStudent.setText(mRange + " Student Analysis in Total Marks");
                            } else {
                                mTxtStudent.setText(mRange + " Student Analysis in " + mSubjectName);
                            }
                        } else {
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

    /**
     * Builds one grouped bar chart from the subject rows: one label per subject and three data
     * sets (min, avg, max) whose entries share the row index as their x index.
     */
    public void processSubjectValue(JSONArray p_Array) {
        try {
            JSONObject jsonObject;
            ArrayList<BarEntry> MinMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> AvgMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> MaxMarksArr = new ArrayList<BarEntry>();

            ArrayList<String> labelsArr = new ArrayList<String>();

            for (int i = 0; i < p_Array.length(); i++) {
                try {
                    jsonObject = p_Array.getJSONObject(i);

                    // Add to labels
                    String subjectName = jsonObject.getString("Subject_Name");
                    labelsArr.add(subjectName);

                    // Add Min Marks, Avg Marks, Max Marks
                    String minMarks = jsonObject.getString("MinSectionMarks");
                    String avgMarks = jsonObject.getString("AvgSectionMarks");
                    String maxMarks = jsonObject.getString("MaxSectionMarks");

                    // Marks arrive as strings and go through Float.parseFloat; a value it rejects
                    // throws NumberFormatException, which the inner catch does not handle, so the
                    // outer catch ends the whole chart build.
                    MinMarksArr.add(new BarEntry(Float.parseFloat(minMarks), i));
                    AvgMarksArr.add(new BarEntry(Float.parseFloat(avgMarks), i));
                    MaxMarksArr.add(new BarEntry(Float.parseFloat(maxMarks), i));

                } catch (JSONException e) {
                    // A missing key skips the rest of that row, while later rows keep their own i,
                    // so their x indexes still match mSubjectArr positions.
                    e.printStackTrace();
                }
            }

            // The order of the data sets fixes the bar order inside each subject group: min, avg,
            // max, coloured colorSeries1 to colorSeries3.
            BarDataSet barDataMin = new BarDataSet(MinMarksArr, "Min Mark");
            barDataMin.setColor(mContext.getResources().getColor(R.color.colorSeries1));

            BarDataSet barDataAvg = new BarDataSet(AvgMarksArr, "Avg Mark");
            barDataAvg.setColor(mContext.getResources().getColor(R.color.colorSeries2));

            BarDataSet barDataMax = new BarDataSet(MaxMarksArr, "Max Mark");
            barDataMax.setColor(mContext.getResources().getColor(R.color.colorSeries3));

            ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();

            barDataSets.add(barDataMin);
            barDataSets.add(barDataAvg);
            barDataSets.add(barDataMax);

            // The labels serve as x values, one per subject in row order.
            BarData lSubjectValue = new BarData(labelsArr, barDataSets);

            mBarChartSubject.setData(lSubjectValue);
            GraphUtility.setBarChartStyle(mBarChartSubject, mContext);

            mBarChartSubject.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
