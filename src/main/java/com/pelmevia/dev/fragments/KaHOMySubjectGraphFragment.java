/*
 * Drives a drill-down of a teacher's assessment results. It loads assessments into a spinner; each
 * selection fetches class-and-subject marks, then section marks, then a grade-bucket pie, then
 * per-student marks, each response calling the next request. Taps on the class bars, section bars
 * or pie slices re-enter that chain one level lower. The selection fields (class, subject,
 * section-year code, range) carry context between these async callbacks. Each request reads them
 * when it is built, so a step must finish seeding them before the next call. initializeData shows
 * the progress bar, and the student step or any failure hides it again.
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
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObGraph;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, generatePieChart and generateBarChart are not declared here, so they are inherited
 * from the superclass.
 */
public class KaHOMySubjectGraphFragment extends KaHOGraphFragment
{

    private PieChart mPieChart;
    private Spinner mSpinner;
    /**
     * An empty string means "nothing chosen yet" and is sent to the server as-is. For example,
     * mRange stays "" after a class or section tap, so the student request carries an empty Range.
     */
    private String mSAYCode, mClassCode, mSubjectCode, mSelectedAssmntId,mRange ,mSubjectName ,mClassName,mClassSection;
    private BarChart mBarChartClass, mBarChartSection, mBarChartStudent;
    private KaHOTextView mTxtBucket, mTxtNoData, mTxtClass, mTxtSection , mTxtStudent;
    /**
     * Each array's row order matches its chart's x index, so the chart listeners turn a tapped
     * entry's x index straight into a row here.
     */
    private JSONArray mSubjectArr, mSectionArr, mRangeArr, mAssmntArray;
    private ProgressBar mProgressbar ;
    private RelativeLayout mGraphLayout;
    /**
     * Stays true until the first subject-graph response is parsed; getDataOnLoad fetches
     * assessments only while it is true.
     */
    private boolean mOnLoad;
    /**
     * Shared by all three chart listeners; it holds the x index of the most recent tap on any
     * chart.
     */
    int mSelectedDataSetIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_subject_graph,
                container, false);

        try {
            mSpinner = (Spinner) view.findViewById(R.id.assessmentSpinner);
            mTxtClass = (KaHOTextView) view.findViewById(R.id.txtClassAnalysis);
            mTxtSection = (KaHOTextView) view.findViewById(R.id.txtSectionAnalysis);
            mTxtBucket = (KaHOTextView) view.findViewById(R.id.txtBucketAnalysis);
            mTxtStudent = (KaHOTextView) view.findViewById(R.id.txtStudentAnalysis);
            mBarChartClass = (BarChart) view.findViewById(R.id.classchart);
            mBarChartSection = (BarChart) view.findViewById(R.id.sectionchart);
            mPieChart = (PieChart) view.findViewById(R.id.gradechart);
            mBarChartStudent = (BarChart) view.findViewById(R.id.markchart);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mGraphLayout = (RelativeLayout) view.findViewById(R.id.graphLayout);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            // Set before getDataOnLoad runs at the end of onCreateView, so the first load fetches
            // the assessment list.
            mOnLoad = true ;
            // Must follow the findViewById calls, because initializeData touches mProgressbar and
            // mGraphLayout.
            initializeData();
            // Starts empty, so a selection that fires before assessments arrive makes
            // getJSONObject throw; the empty catch below swallows that, and no request is sent.
            mAssmntArray = new JSONArray();
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Each new assessment clears every selection code first. The subject-graph request
                // therefore goes out with empty class and subject codes, and the first row of its
                // response then seeds them.
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        initializeData();
                        JSONObject selectedAssmntObject = mAssmntArray.getJSONObject(position);
                        // This value becomes the AssessmentID sent by every later request, until
                        // the next spinner selection.
                        mSelectedAssmntId = selectedAssmntObject.getString("Option_Value");
                        getMySubjectGraphData();

                    } catch (Exception ex) {

                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap on the class chart selects one class-and-subject row and restarts the chain from
        // the section level.
        mBarChartClass.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                mSelectedDataSetIndex = e.getXIndex();
                // Guards against an index past the data. With 3 rows, 2 >= index admits 0 through
                // 2 and rejects 3. While a reload is pending the array is empty, so -1 rejects
                // every tap.
                if ((mSubjectArr.length() - 1) >= mSelectedDataSetIndex) {


                    try {

                        JSONObject subObject = mSubjectArr.getJSONObject(mSelectedDataSetIndex);
                        mClassCode = subObject.getString("Class_Code");

                        mSubjectCode = subObject.getString("Subject_Code");
                        mClassName = subObject.getString("Class_Name");

                        mSubjectName =subObject.getString("Subject_Name");

                        // The section code is cleared here, but the section response overwrites it
                        // from its first row. The range stays empty, so the student chart that
                        // follows is unfiltered by bucket.
                        mRange = "";

                        mSAYCode = "";

                        getSectionData();



                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // A tap on the section chart skips the section reload and goes straight to the grade
        // buckets and students of the tapped section.
        mBarChartSection.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                mSelectedDataSetIndex = e.getXIndex();
                if ((mSectionArr.length() - 1) >= mSelectedDataSetIndex) {


                    try {

                        JSONObject sectObject = mSectionArr.getJSONObject(mSelectedDataSetIndex);
                        String sectionCode = sectObject.getString("Section_Code");
                        String classCode = sectObject.getString("Class_Code");
                        mSAYCode = sectObject.getString("Section_AY_Code");
                        // Concatenated with no separator, so it matches the bar label built in
                        // processSectionSubjectValue, e.g. "10" + "A" gives "10A".
                        mClassSection = classCode +sectionCode ;
                        mRange ="";
                        getSectionBCData();



                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // A tap on a pie slice reloads only the student chart, filtered by that slice's bucket
        // label; the pie and both bar charts stay as they are.
        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    // The slice's x index is used as the row of mRangeArr, and the bounds check
                    // below rejects anything past its end.
                    mSelectedDataSetIndex = e.getXIndex();
                    if ((mRangeArr.length() - 1) >= mSelectedDataSetIndex) {


                        JSONObject jsonObject = mRangeArr.getJSONObject(mSelectedDataSetIndex);
                        mRange =  jsonObject.getString("Labels");
                        getSectionStudentData();


                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });




        // Runs after all listeners are attached, so the responses find the charts ready.
        getDataOnLoad();
        return view;
    }

    /**
     * Public entry point for reloading. After the first subject-graph response sets mOnLoad to
     * false, calls do nothing.
     */
    public void getDataOnLoad() {
        if(mOnLoad) {
            getAssessment();
        }
    }

    /**
     * Resets only the selection codes; mSubjectName and mSelectedAssmntId keep their values. It
     * also shows the spinner-wait state by revealing the progress bar and hiding the graph area.
     */
    private void initializeData() {
        mSubjectCode = "";
        mRange = "";
        mClassCode = "";
        mSAYCode ="";
        mClassSection="";
        mClassName="";
        mProgressbar.setVisibility(View.VISIBLE);
        mGraphLayout.setVisibility(View.GONE);
    }

    /**
     * Sends an empty parameter map. A response counts as success only when msg is "Success" and
     * code is "SUC001". Within this class, getMySubjectGraphData is reached only through the
     * spinner listener, so the graph chain starts once the filled spinner reports a selection.
     */
    public void getAssessment() {
        try {
            HashMap params = new HashMap();

            KaHObGraph.getKaHObGraphInstance(mContext).getAssessmentForTeacher(params, "GetAssessmentForTeacher", mContext, new KaHOViewInterface() {
                public void viewHandler(Object viewResponse) {
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try {
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mAssmntArray = jsonObject.getJSONArray("GetAssessmentForTeacher");
                            LayoutUtility.createSpinnerWithObj(mAssmntArray, mSpinner, mContext);
                            // With no assessments there is nothing to select, so the progress bar
                            // would otherwise stay visible forever; the no-data text replaces it.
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
            e.printStackTrace();
        }
    }

    /**
     * Requests per-class-and-subject min, average and max marks for the selected assessment. On
     * success it draws the class chart, shows the graph area and chains to getSectionData. mOnLoad
     * turns false after any parsed reply, success or not, but not when parsing throws.
     */
    public void getMySubjectGraphData() {
        try {
            HashMap map = new HashMap();
            map.put("AssessmentID", mSelectedAssmntId);
            map.put("Class_Code", mClassCode);
            map.put("Subject_Code", mSubjectCode);
            // Emptied before the async call, so taps made while the request is in flight fail the
            // bounds check in the class-chart listener.
            mSubjectArr = new JSONArray();
            KaHObGraph.getKaHObGraphInstance(mContext).getSubjectGraphData(map, "GetTeacherSubjectGraph", mContext, new KaHOViewInterface() {
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject mSubjectObject = (JSONObject) viewResponse;
                        String msg = mSubjectObject.getString("msg");
                        String code = mSubjectObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mTxtNoData.setVisibility(View.GONE);
                            mSubjectArr = mSubjectObject.getJSONArray("GetTeacherSubjectGraph");
                            // Must run before getSectionData, because it seeds mClassCode and
                            // mSubjectCode from row 0, and getSectionData reads those fields to
                            // build its request.
                            processClassSubjectObjectValue(mSubjectArr);
                            mGraphLayout.setVisibility(View.VISIBLE);
                            getSectionData();
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mProgressbar.setVisibility(View.GONE);
                        }
                        mOnLoad = false;
                    } catch (Exception e) {
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds three bar series (min, average, max) whose x index is the row number i, with labels
     * "Class_Name Subject_Name". The try wraps the whole loop, so a bad row stops the loop there;
     * rows before it are still charted. For example, a row with MinMarks "12", AvgMarks "30.5" and
     * MaxMarks "48" yields bars 12, 30.5 and 48 at x 0.
     */
    public void processClassSubjectObjectValue(JSONArray subArr) {
        try {
            ArrayList<String> labelsArr = new ArrayList<String>();
            ArrayList<BarEntry> MinMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> AvgMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> MaxMarksArr = new ArrayList<BarEntry>();

            try {
                for (int i = 0; i < subArr.length(); i++) {

                    JSONObject jsonObject = subArr.getJSONObject(i);
                    String subjectCode = jsonObject.getString("Subject_Code");
                    String classCode = jsonObject.getString("Class_Code");
                    String subjectName = jsonObject.getString("Subject_Name");
                    String clsName = jsonObject.getString("Class_Name");
                    labelsArr.add(clsName + " " + subjectName);

                    // Row 0 becomes the default selection, so the section, bucket and student
                    // steps describe the first bar until the user taps another.
                    if(i==0)
                    {
                        mClassCode = classCode ;
                        mSubjectName = subjectName;
                        mSubjectCode = subjectCode;
                        mClassName = clsName ;

                    }
                    String minMarks = jsonObject.getString("MinMarks");
                    String avgMarks = jsonObject.getString("AvgMarks");
                    String maxMarks = jsonObject.getString("MaxMarks");

                    // Marks arrive as strings; a non-numeric value makes Float.parseFloat throw
                    // NumberFormatException, which the catch below the loop handles.
                    MinMarksArr.add(new BarEntry(Float.parseFloat(minMarks), i));
                    AvgMarksArr.add(new BarEntry(Float.parseFloat(avgMarks), i));
                    MaxMarksArr.add(new BarEntry(Float.parseFloat(maxMarks), i));


                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();

            BarDataSet barDataMin = new BarDataSet(MinMarksArr, "Min Mark");
            barDataMin.setColor(mContext.getResources().getColor(R.color.colorSeries1));
            BarDataSet barDataAvg = new BarDataSet(AvgMarksArr, "Avg Mark");
            barDataAvg.setColor(mContext.getResources().getColor(R.color.colorSeries2));
            BarDataSet barDataMax = new BarDataSet(MaxMarksArr, "Max Mark");
            barDataMax.setColor(mContext.getResources().getColor(R.color.colorSeries3));

            barDataSets.add(barDataMin);
            barDataSets.add(barDataAvg);
            barDataSets.add(barDataMax);

            // Labels and entries share the index i, so label k sits under the three bars at x k.
            BarData lClassSubjectValue = new BarData(labelsArr, barDataSets);
            mBarChartClass.setData(lClassSubjectValue);
            GraphUtility.setBarChartStyle(mBarChartClass, mContext);
            mBarChartClass.invalidate();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests section-level marks for the current class and subject. On success it draws the
     * section chart and chains to getSectionBCData; any failure hides the progress bar and ends
     * the chain.
     */
    public void getSectionData() {
        try {
            HashMap map = new HashMap();
            map.put("AssessmentID", mSelectedAssmntId);
            map.put("Class_Code", mClassCode);
            map.put("Subject_Code", mSubjectCode);
            // Emptied before the request, so section taps during loading are rejected by the
            // listener's bounds check.
            mSectionArr = new JSONArray();
            KaHObGraph.getKaHObGraphInstance(mContext).getSectionGraphData(map, "GetTeacherSubjectGraphSection", mContext, new KaHOViewInterface() {
                public void viewHandler(Object viewResponse) {
                    if (Const.__DEBUG) {
                        Log.d("Response: ", viewResponse.toString());
                    }
                    try {
                        JSONObject sectionObject = (JSONObject) viewResponse;
                        String msg = sectionObject.getString("msg");
                        String code = sectionObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mSectionArr = sectionObject.getJSONArray("GetTeacherSubjectGraphSection");
                            processSectionSubjectValue(mSectionArr);
                            getSectionBCData();
                        } else {
                            mProgressbar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        mProgressbar.setVisibility(View.GONE);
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
     * Here the try sits inside the loop, so a JSONException skips only that row and the loop
     * continues, leaving a gap in the x indices. A NumberFormatException is not a JSONException,
     * so it escapes to the outer catch and the chart is not updated.
     */
    public void processSectionSubjectValue(JSONArray p_Array) {
        try {
            ArrayList<String> labelsArr = new ArrayList<String>();
            ArrayList<BarEntry> MinMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> AvgMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> MaxMarksArr = new ArrayList<BarEntry>();

            for (int i = 0; i < p_Array.length(); i++) {
                try {
                    JSONObject jsonObject = p_Array.getJSONObject(i);
                    String sectionCode = jsonObject.getString("Section_Code");
                    String classCode = jsonObject.getString("Class_Code");
                    String sayCode = jsonObject.getString("Section_AY_Code");
                    String clsSection = classCode + sectionCode ;
                    labelsArr.add(clsSection);

                    // Row 0 seeds the section-year code and label, so the bucket request that
                    // follows targets the first section.
                    if(i==0)
                    {
                        mSAYCode = sayCode;
                        mClassSection = clsSection ;
                    }
                    String minMarks = jsonObject.getString("MinMarks");
                    String avgMarks = jsonObject.getString("AvgMarks");
                    String maxMarks = jsonObject.getString("MaxMarks");

                    MinMarksArr.add(new BarEntry(Float.parseFloat(minMarks), i));
                    AvgMarksArr.add(new BarEntry(Float.parseFloat(avgMarks), i));
                    MaxMarksArr.add(new BarEntry(Float.parseFloat(maxMarks), i));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Uses mClassName, which comes from row 0 of the class data or from the class-chart
            // tap.
            mTxtSection.setText("Class " + mClassName + " Section Analysis ");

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

            BarData lSectionSubjectValue = new BarData(labelsArr, barDataSets);
            mBarChartSection.setData(lSectionSubjectValue);
            GraphUtility.setBarChartStyle(mBarChartSection, mContext);
            mBarChartSection.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the count of students per grade bucket for the current section-year code and
     * subject. On success it draws the pie and chains to the student step with whatever mRange
     * holds, which is empty on every path into this method.
     */
    public void getSectionBCData() {
        try {
            HashMap map = new HashMap();
            map.put("AssessmentID", mSelectedAssmntId);
            map.put("SAY_Code", mSAYCode);
            map.put("Subject_Code", mSubjectCode);
            // Emptied before the request, so pie taps during loading are rejected by the bounds
            // check in the pie listener.
            mRangeArr = new JSONArray();
            KaHObGraph.getKaHObGraphInstance(mContext).getSectionGraphBCData(map, "TeacherSubjectGraphSectionBC", mContext, new KaHOViewInterface() {
                public void viewHandler(Object viewResponse) {
                    if (Const.__DEBUG) {
                        Log.d("Response: ", viewResponse.toString());
                    }
                    try {
                        JSONObject sectionGraphBCObject = (JSONObject) viewResponse;
                        String msg = sectionGraphBCObject.getString("msg");
                        String code = sectionGraphBCObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mRangeArr = sectionGraphBCObject.getJSONArray("TeacherSubjectGraphSectionBC");
                            // Labels and Cnt are the field names in each bucket row, handed to
                            // generatePieChart. The pie listener reads the same Labels field back
                            // from mRangeArr.
                            ArrayList<String> keys = new ArrayList<String>();
                            keys.add("Labels");
                            keys.add("Cnt");
                            // mClassSection and mSubjectName must already be set by the section
                            // and class steps, or the title shows stale or empty text.
                            mTxtBucket.setText("No of Students Vs Grade in " + mClassSection + "-" + mSubjectName);

                            generatePieChart(mPieChart, mRangeArr, keys, "");

                            getSectionStudentData();

                        }
                        else
                        {
                            mProgressbar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last step of the chain: it charts each student's marks for the section and subject,
     * limited to a grade bucket when mRange is not empty.
     */
    public void getSectionStudentData() {
        try {
            HashMap map = new HashMap();
            map.put("AssessmentID", mSelectedAssmntId);
            map.put("SAY_Code", mSAYCode);
            map.put("Subject_Code", mSubjectCode);
            // Empty after class or section taps and after the automatic chain. It holds the
            // slice's Labels value only after a pie tap.
            map.put("Range", mRange);
            KaHObGraph.getKaHObGraphInstance(mContext).getSectionGraphStudentData(map, "TeacherSubjectGraphStudent", mContext, new KaHOViewInterface() {
                public void viewHandler(Object viewResponse) {
                    if (Const.__DEBUG) {
                        Log.d("Response: ", viewResponse.toString());
                    }
                    try {
                        // Hidden before parsing, so the wait indicator ends even if the reply is
                        // not a success. In that case the student chart keeps its previous data.
                        mProgressbar.setVisibility(View.GONE);
                        JSONObject sectionStudentObject = (JSONObject) viewResponse;
                        String msg = sectionStudentObject.getString("msg");
                        String code = sectionStudentObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            JSONArray mStudentMarksArray;

                            mStudentMarksArray = sectionStudentObject.getJSONArray("TeacherSubjectGraphStudent");
                            ArrayList<String> keys = new ArrayList<String>();
                            // Student_Code and Marks are the field names in each student row,
                            // handed to generateBarChart.
                            keys.add("Student_Code");
                            keys.add("Marks");
                            generateBarChart(mBarChartStudent, mStudentMarksArray, keys, "");
                            // Set after generateBarChart, so this overrides whatever legend state
                            // that call leaves.
                            mBarChartStudent.getLegend().setEnabled(false);
                            // With an empty mRange the title starts with a space, e.g. " Student
                            // Analysis for Class 10A"; after a pie tap it starts with the bucket
                            // label.
                            mTxtStudent.setText( mRange + " Student Analysis for Class " + mClassSection);
                        }
                    } catch (Exception e) {
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
