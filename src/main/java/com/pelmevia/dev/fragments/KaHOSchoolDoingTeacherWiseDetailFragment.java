/*
 * Shows a three-level drill-down of assessment results for one teacher, subject, grade and
 * assessment taken from the "graphObject" argument. The first level is a pie chart of students per
 * class. Tapping a slice loads a bar chart of students per section for that class, and tapping a
 * section bar loads a bar chart of each student's marks. Each level sends a KaHObGraph request
 * that carries all the codes chosen so far. Its callback stores the returned rows in a field, and
 * the tap listener reads that field to map the tapped entry back to a class or section code. A
 * section can therefore only be requested after a class has been chosen.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObGraph;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chart builders generatePieChart and generateBarChart and the mContext used for requests are
 * not declared here, so they come from KaHOGraphFragment.
 */
public class KaHOSchoolDoingTeacherWiseDetailFragment extends KaHOGraphFragment {

    private PieChart mClassChart;
    private BarChart mSectionChart;
    private BarChart mStudentChart;
    private KaHOTextView mTxtTitle1, mTxtTitle2, mTxtTitle3;
    private LinearLayout mSectionLayout;
    private LinearLayout mStudentLayout;
    /**
     * Parsed from the "graphObject" argument string; its fields fix the teacher, subject, grade
     * and assessment for every request this fragment makes.
     */
    private JSONObject mSelObj;
    private String mStrTeachCode, mStrTeachName, mStrSubjectCode, mStrSubjectName, mStrAssessmentID;
    private String mStrClassCode, mStrClassName, mStrSectionCode, mStrSectionName;
    private String mStrGradeCode;
    /**
     * Rows from the latest response at each level. The tap listeners treat an entry's x-index as a
     * position in these arrays.
     */
    private JSONArray mClassArr, mClassSecArr, mStudentArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myV = inflater.inflate(R.layout.fragment_school_doing_teacher_wise_detail, container, false);
        try {
            mClassChart = (PieChart) myV.findViewById(R.id.peiChart);
            mSectionChart = (BarChart) myV.findViewById(R.id.barChart1);
            mStudentChart = (BarChart) myV.findViewById(R.id.barChart2);
            mTxtTitle1 = (KaHOTextView) myV.findViewById(R.id.txtPieGraphTitle);
            mTxtTitle2 = (KaHOTextView) myV.findViewById(R.id.txtBarGraphTitle1);
            mTxtTitle3 = (KaHOTextView) myV.findViewById(R.id.txtBarGraphTitle2);
            mSectionLayout = (LinearLayout) myV.findViewById(R.id.sectionLayout);
            mStudentLayout = (LinearLayout) myV.findViewById(R.id.studentLayout);
            // Runs before any request or listener, so the length checks in the listeners see empty
            // arrays rather than null until a response arrives.
            initializeData();

            Bundle args = getArguments();
            mSelObj = new JSONObject(args.getString("graphObject"));

            // If any of these keys is missing, getString throws and the catch below skips the rest
            // of setup. The charts then get no tap listeners and the first graph is never
            // requested.
            mStrTeachCode = mSelObj.getString("Teacher_Code");
            mStrTeachName = mSelObj.getString("Teacher_Name");
            mStrSubjectCode = mSelObj.getString("Subject_Code");
            mStrSubjectName = mSelObj.getString("Subject_Name");
            mStrAssessmentID = mSelObj.getString("Assessment_Id");
            mStrGradeCode = mSelObj.getString("Grade");

            mTxtTitle1.setText("Grade " + mStrGradeCode + " analysis in subject " + mStrSubjectName + " in all classes");
            getTeacherSubjectClasswiseGraph();

            mClassChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                    try {
                        // The x-index is the slice position and is used as the row position in
                        // mClassArr.
                        int mSelectedDataSetIndex = e.getXIndex();

                        // Ignores taps with no matching row. With 3 rows, indexes 0 to 2 pass;
                        // before the first response the length is 0, so 0 - 1 >= index fails for
                        // every tap.
                        if (mClassArr.length() - 1 >= mSelectedDataSetIndex) {
                            // Hides both lower levels so a new class choice never shows sections
                            // or students from the previous class. The section layout only
                            // reappears when the new request succeeds.
                            mSectionLayout.setVisibility(View.GONE);
                            mStudentLayout.setVisibility(View.GONE);
                            JSONObject inObj = mClassArr.getJSONObject(mSelectedDataSetIndex);
                            mStrClassName = inObj.getString("Class_Name");
                            mStrClassCode = inObj.getString("Class_Code");
                            // Relies on mStrClassCode and mStrClassName having just been set from
                            // the tapped row.
                            getTeacherSubjectClassSectionwiseGraph();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });

            mSectionChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                    try {
                        int mSelectedDataSetIndex = e.getXIndex();

                        // Same bounds rule as the class chart, applied to the section rows of the
                        // currently chosen class.
                        if (mClassSecArr.length() - 1 >= mSelectedDataSetIndex) {
                            JSONObject inObj = mClassSecArr.getJSONObject(mSelectedDataSetIndex);
                            mStrSectionCode = inObj.getString("Section_Code");
                            mStrSectionName = inObj.getString("Section_Name");
                            // Sends the class code from the earlier pie selection together with
                            // this section code.
                            getTeacherSubjectClassSectionStudentGraph();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The view is returned even when argument parsing failed, so the screen still shows, but
        // with empty charts.
        return myV;
    }

    /**
     * Resets the arrays and selection strings to empty values so nothing is null before the first
     * selection.
     */
    private void initializeData() {

        mStudentArr = new JSONArray();
        mClassArr = new JSONArray();
        mClassSecArr = new JSONArray();
        mStrSectionCode = "";
        mStrSectionName = "";
        mStrClassCode = "";
        mStrClassName = "";
    }

    public void getTeacherSubjectClasswiseGraph() {
        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("Teacher_Code", mStrTeachCode);
            params.put("Subject_Code", mStrSubjectCode);
            params.put("Grade", mStrGradeCode);
            params.put("Assessment_Id", mStrAssessmentID);
            KaHObGraph kGraph = KaHObGraph.getKaHObGraphInstance(mContext);
            kGraph.getTeacherSubjectClasswiseGraph(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject mainObj = (JSONObject) viewResponse;
                    try {
                        // All three keys are read, although only msg is tested. A response missing
                        // code or cusmsg throws, is only logged, and leaves the chart undrawn.
                        String msg = mainObj.getString("msg");
                        String code = mainObj.getString("code");
                        String cusmsg = mainObj.getString("cusmsg");

                        // Only an exact "Success" draws the chart; any other message leaves the
                        // previous chart data in place.
                        if (msg.equals("Success")) {

                            mClassArr = mainObj.getJSONArray("GetTeacherSubjectClasswiseGraph");
                            ArrayList<String> mKeyArr = new ArrayList<String>();
                            mKeyArr.add("Class_Name");
                            mKeyArr.add("Students");

                            // The first key gives each slice's label and the second gives its
                            // value. The empty final argument is passed where the bar charts pass
                            // an axis description.
                            generatePieChart(mClassChart, mClassArr, mKeyArr, "");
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

    public void getTeacherSubjectClassSectionwiseGraph() {
        try {

            // The title is set before the request, so it changes even if the request fails, while
            // the layout holding it may stay hidden.
            mTxtTitle2.setText("Grade " + mStrGradeCode + " section analysis in class " + mStrClassName + " for " + mStrSubjectName);

            HashMap<String, String> params = new HashMap<>();
            params.put("Teacher_Code", mStrTeachCode);
            params.put("Subject_Code", mStrSubjectCode);
            params.put("Grade", mStrGradeCode);
            params.put("Assessment_Id", mStrAssessmentID);
            params.put("Class_Code", mStrClassCode);
            KaHObGraph kGraph = KaHObGraph.getKaHObGraphInstance(mContext);
            kGraph.getTeacherSubjectClassSectionwiseGraph(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject mainObj = (JSONObject) viewResponse;
                    try {
                        String msg = mainObj.getString("msg");
                        String code = mainObj.getString("code");
                        String cusmsg = mainObj.getString("cusmsg");

                        if (msg.equals("Success")) {
                            // Shows the section level only on success. The student layout stays
                            // hidden until a section is tapped and its request succeeds.
                            mSectionLayout.setVisibility(View.VISIBLE);
                            mClassSecArr = mainObj.getJSONArray("GetTeacherSubjectClassSectionwiseGraph");
                            ArrayList<String> mKeyArr = new ArrayList<String>();
                            mKeyArr.add("Section_Name");
                            mKeyArr.add("Students");

                            generateBarChart(mSectionChart, mClassSecArr, mKeyArr, "No of Students");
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

    public void getTeacherSubjectClassSectionStudentGraph() {
        try {

            // Class and section names are joined with no separator, so class "10" and section "A"
            // read as "10A".
            mTxtTitle3.setText("Grade " + mStrGradeCode + " Student analysis in class " + mStrClassName + mStrSectionName + " Subject " + mStrSubjectName);

            HashMap<String, String> params = new HashMap<>();
            params.put("Teacher_Code", mStrTeachCode);
            params.put("Subject_Code", mStrSubjectCode);
            params.put("Grade", mStrGradeCode);
            params.put("Assessment_Id", mStrAssessmentID);
            params.put("Class_Code", mStrClassCode);
            // The student request uses the full chain of teacher, subject, grade, assessment,
            // class and section codes.
            params.put("Section_Code", mStrSectionCode);
            KaHObGraph kGraph = KaHObGraph.getKaHObGraphInstance(mContext);
            kGraph.getTeacherSubjectClassSectionStudentGraph(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject mainObj = (JSONObject) viewResponse;
                    try {
                        String msg = mainObj.getString("msg");
                        String code = mainObj.getString("code");
                        String cusmsg = mainObj.getString("cusmsg");

                        if (msg.equals("Success")) {
                            mStudentLayout.setVisibility(View.VISIBLE);
                            // Stored like the other levels, but no tap listener is attached to the
                            // student chart, so nothing reads these rows after drawing.
                            mStudentArr = mainObj.getJSONArray("GetTeacherSubjectClassSectionStudentGraph");
                            ArrayList<String> mKeyArr = new ArrayList<String>();
                            mKeyArr.add("Student_Name");
                            mKeyArr.add("Marks");

                            // Each student name labels a bar whose height is that student's marks.
                            generateBarChart(mStudentChart, mStudentArr, mKeyArr, "Marks");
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
