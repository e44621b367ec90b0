/*
 * Shows a drill-down for one class, grade and assessment, read from the JSON string in the
 * graphObject argument. onCreateView fills a pie chart of sections from one server request.
 * Tapping a slice stores that section's code and name and requests a subject bar chart. Tapping a
 * subject bar stores the subject and requests a bar chart of student marks. The three JSONArray
 * fields hold the rows of the latest responses, so a chart's tapped x index can be mapped back to
 * its row. The stored section and subject strings feed both the later request parameters and the
 * chart titles.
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
 *-----------------------------------------------------------------------------------------------------
 * The <code>KaHOSchoolDoingClassWiseDetailFragment</code> used to show the school doing class wise detail fragment with the section, subject and student graphs
 * -----------------------------------------------------------------------------------------------------
 */
public class KaHOSchoolDoingClassWiseDetailFragment extends KaHOGraphFragment {

    /**
     * Rows of the latest section response; the pie listener maps a slice's x index to the row at
     * the same position here.
     */
    private JSONArray mClsSecArr;
    private PieChart mSectionChart;
    /**
     * Parsed graphObject argument; the class code, class name, assessment id and grade read from
     * it stay fixed for the fragment's life.
     */
    private JSONObject mSelObj;
    private String mStrAssessmentID;
    private String mStrClassCode;
    private String mStrClassName;
    private String mStrGradeCode;
    /**
     * Section and subject strings are empty until a slice or bar is tapped; they are then sent as
     * request parameters and appended to the chart titles.
     */
    private String mStrSectionCode;
    private String mStrSectionName;
    private String mStrSubjectCode;
    private String mStrSubjectName;
    /**
     * Rows of the latest student response, kept only as the data handed to the student chart.
     */
    private JSONArray mStudentArr;
    private BarChart mStudentChart;
    /**
     * Shown only after a Success response for its chart and hidden again whenever a new section is
     * tapped.
     */
    private LinearLayout mStudentLayout;
    private JSONArray mSubArr;
    private LinearLayout mSubLayout;
    private BarChart mSubjectChart;
    private KaHOTextView mTxtTitle1;
    private KaHOTextView mTxtTitle2;
    private KaHOTextView mTxtTitle3;

    /**
     * Creates a view for the fragment layout from its XML specifications to be displayed
     * Get the view from the fragment_school_doing_class_wise_detail.xml file
     * Initialize all the views present on the fragment_school_doing_class_wise_detail.xml file
     * In the arguments it will get the <code>graphObject</code> JSON string holding the selected class, grade and assessment.
     *
     * @param inflater           The <code>LayoutInflater</code> object that can be used to inflate any views in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.  The fragment should not add the view itself, but this can be used to generate layout parameters.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     * @return View The main view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_doing_class_wise_detail, container,
                false);

        try {

            mSectionChart = (PieChart) view.findViewById(R.id.peiChart);
            mSubjectChart = (BarChart) view.findViewById(R.id.barChart1);
            mStudentChart = (BarChart) view.findViewById(R.id.barChart2);

            mTxtTitle1 = (KaHOTextView) view.findViewById(R.id.txtPieGraphTitle);
            mTxtTitle2 = (KaHOTextView) view.findViewById(R.id.txtBarGraphTitle1);
            mTxtTitle3 = (KaHOTextView) view.findViewById(R.id.txtBarGraphTitle2);

            mSubLayout = (LinearLayout) view.findViewById(R.id.subLayout);
            mStudentLayout = (LinearLayout) view.findViewById(R.id.studentLayout);

            Bundle bundle = getArguments();

            // If any of the four keys below is missing, getString throws JSONException and control
            // jumps to the catch at the end; the section request is then never made and no tap
            // listeners are attached.
            mSelObj = new JSONObject(bundle.getString("graphObject"));

            mStrClassCode = mSelObj.getString("Class_Code");
            mStrClassName = mSelObj.getString("Class_Name");
            mStrAssessmentID = mSelObj.getString("Assessment_Id");
            mStrGradeCode = mSelObj.getString("Grade");

            // For grade "5" and class name "A" the title reads "Grade 5 analysis in class A".
            mTxtTitle1.setText("Grade "+mStrGradeCode+" analysis in class "+mStrClassName);

            // Resets the arrays to empty before the first request, so a tap that arrives before
            // the response compares against an empty array rather than a null field.
            initializeData();
            getClassSectionwiseGraph();
            mSectionChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                // Section will show in the Pie Chart
                @Override
                public void onValueSelected(Entry entry, int x_axis, Highlight highlight) {

                    try {
                        // The x index of the tapped slice is taken as the row position in
                        // mClsSecArr.
                        int mSelectedDataSetIndex = entry.getXIndex();

                        // With three sections, indices 0 to 2 pass; with an empty array the bound
                        // is -1, so every tap is ignored.
                        if ((mClsSecArr.length() - 1) >= mSelectedDataSetIndex) {
                            // Hides both lower charts so results for a previously chosen section
                            // disappear. The student chart stays hidden until a subject bar is
                            // tapped for the new section.
                            mSubLayout.setVisibility(View.GONE);
                            mStudentLayout.setVisibility(View.GONE);
                            JSONObject jsonObject = mClsSecArr.getJSONObject(mSelectedDataSetIndex);
                            mStrSectionCode = jsonObject.getString("Section_Code");
                            mStrSectionName = jsonObject.getString("Section_Name");
                            // The section code and name must be stored first, because the subject
                            // request and its title read them.
                            getClassSectionSubjectwiseGraph();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected() {

                }
            });

            mSubjectChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                @Override
                public void onValueSelected(Entry entry, int x_axis, Highlight highlight) {

                    try {
                        // The x index of the tapped bar is taken as the row position in mSubArr,
                        // which holds the latest subject response.
                        int mSelectedDataSetIndex = entry.getXIndex();

                        if ((mSubArr.length()-1) >= mSelectedDataSetIndex) {

                            JSONObject jsonObject = mSubArr.getJSONObject(mSelectedDataSetIndex);
                            mStrSubjectCode = jsonObject.getString("Subject_Code");
                            mStrSubjectName = jsonObject.getString("Subject_Name");
                            // Subject code and name are stored before the student request, which
                            // sends them along with the section chosen earlier.
                            getClassSectionStudentwiseGraph();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }catch (JSONException e){

            e.printStackTrace();
        }
        return view;
    }

    /**
     * initialize all the variable
     */
    private void initializeData(){

        mStudentArr = new JSONArray();
        mClsSecArr = new JSONArray();
        mSubArr = new JSONArray();
        mStrSectionCode = "";
        mStrSectionName = "";
        mStrSubjectCode = "";
        mStrSubjectName = "";
    }

    /**
     * get class section graph data
     * <p>
     * Note:api method call getClassSectionwiseGraph under KaHObGraph class
     * and this api param <b>mStrClassCode,mStrGradeCode,mStrAssessmentID</b>.
     */
    public void getClassSectionwiseGraph(){
        try{

            HashMap<String,String> params = new HashMap<>();
            // The first request needs only the fixed selection from the argument; section and
            // subject are not sent yet.
            params.put("Class_Code",mStrClassCode);
            params.put("Grade",mStrGradeCode);
            params.put("Assessment_Id",mStrAssessmentID);

            KaHObGraph.getKaHObGraphInstance(mContext).getClassSectionwiseGraph(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewObject) {

                    JSONObject jsonMain = (JSONObject) viewObject;
                    try {

                        // A response missing msg, code or cusmsg throws JSONException here, so
                        // nothing is drawn. Only msg decides what happens next.
                        String msg = jsonMain.getString("msg");
                        String code = jsonMain.getString("code");
                        String cusmsg = jsonMain.getString("cusmsg");

                        // Only an exact "Success" draws the pie. Otherwise mClsSecArr keeps its
                        // earlier contents, which are empty on first load, so slice taps are
                        // ignored.
                        if(msg.equals("Success")) {
                            mClsSecArr = jsonMain.getJSONArray("GetClassSectionwiseGraph");

                            // The row field names for the section label and the student count are
                            // passed with the rows to generatePieChart in KaHOGraphFragment.
                            ArrayList<String> keyArr = new ArrayList<>();
                            keyArr.add("Section_Name");
                            keyArr.add("Num_Students");
                            generatePieChart(mSectionChart, mClsSecArr, keyArr, "");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * get class section wise subject wise graph data
     * <p>
     * Note:api method call getClassSectionSubjectwiseGraph under KaHObGraph class
     * and this api param <b>mStrClassCode,mStrGradeCode,mStrAssessmentID,mStrSectionCode</b>.
     */
    public void getClassSectionSubjectwiseGraph(){

        try{

            // Class and section names are joined without a space: class "A" and section "1" give
            // "...Subject analysis in class A1".
            mTxtTitle2.setText("Grade "+mStrGradeCode+" Subject analysis in class "+mStrClassName+""+mStrSectionName);

            HashMap<String,String> params = new HashMap<>();
            params.put("Class_Code",mStrClassCode);
            params.put("Grade",mStrGradeCode);
            params.put("Assessment_Id",mStrAssessmentID);
            // Besides the fixed selection, this request adds the section code stored by the pie
            // listener.
            params.put("Section_Code",mStrSectionCode);

            KaHObGraph.getKaHObGraphInstance(mContext).getClassSectionSubjectwiseGraph(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewObject) {

                    JSONObject jsonMain = (JSONObject) viewObject;
                    try {

                        String msg = jsonMain.getString("msg");
                        String code = jsonMain.getString("code");
                        String cusmsg = jsonMain.getString("cusmsg");

                        if(msg.equals("Success")) {

                            // The layout is made visible before the chart is filled, undoing the
                            // hide done when the section was tapped.
                            mSubLayout.setVisibility(View.VISIBLE);
                            // Replacing mSubArr keeps the subject listener's index mapping in step
                            // with the bars now drawn.
                            mSubArr = jsonMain.getJSONArray("GetClassSectionSubjectwiseGraph");

                            ArrayList<String> keyArr = new ArrayList<>();
                            keyArr.add("Subject_Name");
                            keyArr.add("Num_Students");

                            generateBarChart(mSubjectChart, mSubArr, keyArr, "");
                        }
                        else
                        {
                            // On a non-Success reply the subject area stays hidden, and mSubArr
                            // still holds the rows of the earlier section.
                            mSubLayout.setVisibility(View.GONE);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * get class section wise student wise graph data
     * <p>
     * Note:api method call getClassSectionStudentGraph under KaHObGraph class
     * and this api param <b>mStrClassCode,mStrGradeCode,mStrAssessmentID,mStrSectionCode, mStrSubjectCode</b>.
     */
    public void getClassSectionStudentwiseGraph(){

        try{

            // For class "A", section "1" and subject "Maths" the title reads "Grade 5 Student
            // analysis in class A1 Maths".
            mTxtTitle3.setText("Grade "+mStrGradeCode+" Student analysis in class "+mStrClassName+mStrSectionName+" "+mStrSubjectName);

            HashMap<String,String> params = new HashMap<>();
            params.put("Class_Code",mStrClassCode);
            params.put("Grade",mStrGradeCode);
            params.put("Assessment_Id",mStrAssessmentID);
            params.put("Section_Code",mStrSectionCode);
            // The subject code joins the section code, so the student request needs both earlier
            // taps.
            params.put("Subject_Code",mStrSubjectCode);

            KaHObGraph.getKaHObGraphInstance(mContext).getClassSectionStudentGraph(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewObject) {

                    JSONObject jsonMain = (JSONObject) viewObject;
                    try {

                        String msg = jsonMain.getString("msg");
                        String code = jsonMain.getString("code");
                        String cusmsg = jsonMain.getString("cusmsg");

                        if(msg.equals("Success")) {
                            mStudentLayout.setVisibility(View.VISIBLE);
                            // Each student row supplies its name as the bar label and its marks as
                            // the value.
                            mStudentArr = jsonMain.getJSONArray("GetClassSectionStudentGraph");

                            ArrayList<String> keyArr = new ArrayList<>();
                            keyArr.add("Student_Name");
                            keyArr.add("Marks");

                            // Unlike the subject chart, which passes an empty string, this call
                            // passes "Marks" as the last argument.
                            generateBarChart(mStudentChart, mStudentArr, keyArr, "Marks");
                        }
                        else
                        {
                            // A non-Success reply hides the student area and leaves mStudentArr
                            // unchanged.
                            mStudentLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
