/*
 * Shows one pie chart per teacher and subject, with each slice a grade sized by its student count.
 * When getGradesLabel is called while mOnLoad is set, it fetches the grade list, fills the grade
 * legend and a grade-to-color map, and then requests the teacher-wise graph. That response
 * replaces mTeachGraphArr and the grid adapter redraws from it. Applying the filter dialog comes
 * back through onClick, which resets the view and requests the graph again with the chosen codes,
 * reusing the color map built on load. Tapping a chart opens the detail activity with that chart's
 * first entry.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.pelmevia.dev.activities.KaHOSchoolDoingTeacherWiseDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOGradeLabelAdapter;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObGraph;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOSchoolDoingTeacherWiseGraph extends KaHOGraphFragment implements KaHOIApplyFilterClickListener{

    /**
     * Filter selections sent with the graph request; they start empty and are replaced from the
     * object the filter dialog passes to onClick.
     */
    private String mSelTeachers,mSelSubjects,mSelGrades,mSelectedAssement;

    private RecyclerView mGraphGridView,mGradeLabelGridView;

    /**
     * Latest selection object, either received in the apply callback or copied from the dialog
     * when the filter menu is opened again.
     */
    public JSONObject mSelectedObj;

    /**
     * mTeachGraphArr holds one inner array per chart, and each inner array holds one object per
     * grade slice; mGradeArr is the grade list from the grades response that backs the legend.
     */
    private JSONArray mTeachGraphArr,mGradeArr;

    private FragmentManager mFragmentManager;

    /**
     * True from view creation until a grades response is handled, so later calls to getGradesLabel
     * do nothing.
     */
    private boolean mOnLoad;

    private KaHOIApplyFilterClickListener mAttachDialog;

    private TeacherWiseGraphAdapter mGraphAdapter;

    private KaHOGradeLabelAdapter mAdapter;

    private ArrayList<Integer> mColors;

    /**
     * Maps each grade's Option_Value to the color at the same index in mColors; each slice looks
     * up its Grade here.
     */
    private HashMap<String,Integer> mGradesColorMap;

    /**
     * Created on the first filter tap and reused for every later one.
     */
    private KaHOSchoolDoingFilterDialog mFilterDialog;

    private ProgressBar mPBar;

    KaHOGradesLabelFragment mGradesLabelFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_school_doing_teacher_wise_graph, container, false);

        try {

            mFragmentManager = getFragmentManager();

            mGradeLabelGridView = (RecyclerView) view.findViewById(R.id.indicationList);

            mGraphGridView = (RecyclerView) view.findViewById(R.id.graphList);

            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            // The legend adapter starts on an empty array and is given the real grades once they
            // arrive.
            mGradeArr = new JSONArray();

            mGradesColorMap = new HashMap<>();

            mColors = GraphUtility.AddColor(mContext);

            mAdapter = new KaHOGradeLabelAdapter(mGradeArr,mColors);

            LayoutUtility.setRecyclerGridView(mGradeLabelGridView, mContext,8);

            mGradeLabelGridView.setAdapter(mAdapter);


            // Marks the grades as not yet fetched, so the next getGradesLabel call loads them.
            mOnLoad = true;

            // Must run before the graph adapter is built, because it creates mTeachGraphArr, whose
            // length the adapter's getItemCount reads; it also shows the progress bar in place of
            // the grid until the first response.
            initializeView();

            mGraphAdapter = new TeacherWiseGraphAdapter(mTeachGraphArr);

            LayoutUtility.setRecyclerGridView(mGraphGridView, mContext, 2);

            mGraphGridView.setAdapter(mGraphAdapter);

            mGraphGridView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),mGraphGridView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {

                        // Each grid position is one inner array, and its first object is sent to
                        // the detail screen as a JSON string under graphObject.
                        JSONArray teacherwiseArr = mTeachGraphArr.getJSONArray(position);

                        JSONObject selObj = teacherwiseArr.getJSONObject(0);

                        Intent i = new Intent(getActivity(), KaHOSchoolDoingTeacherWiseDetailActivity.class);

                        i.putExtra("graphObject",selObj.toString());

                        startActivityForResult(i, 100);

                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

        }
        catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Resets to the loading state by hiding the grid, showing progress, and clearing the graph
     * data and every filter selection. The graph adapter keeps the array it was last given until
     * showGraph passes a new one, and the grid stays hidden until then.
     */
    private void initializeView(){

        mGraphGridView.setVisibility(View.GONE);

        mPBar.setVisibility(View.VISIBLE);

        mTeachGraphArr = new JSONArray();

        mSelSubjects = "";

        mSelTeachers = "";

        mSelGrades = "";

        mSelectedObj = new JSONObject();

        mSelectedAssement = "";


    }

    /**
     * Entry point for loading the grades; it does nothing once a grades response has been handled,
     * because mOnLoad is then false.
     */
    public void getGradesLabel(){

        if(mOnLoad){

            getGrades();
        }

    }

    private void getGrades(){

        try{

            HashMap<String,String> params = new HashMap<>();

            KaHObCommon.getKaHObCommonInstance(mContext).getGrades(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {


                    try {

                        // The handler reads msg, cusmsg and code with getString, so a missing key
                        // throws JSONException into the catch, and then mOnLoad is not cleared and
                        // the graph is not requested.
                        JSONObject jsonResponse = (JSONObject) viewResponse;

                        String msg = jsonResponse.getString("msg");

                        String cusMsg = jsonResponse.getString("cusmsg");

                        String code = jsonResponse.getString("code");

                        if(msg.equals("Success")){

                            mGradeArr = jsonResponse.getJSONArray("GetGrades");

                            // Builds the color map by index: for grades X, Y and Z the map becomes
                            // X to mColors.get(0), Y to mColors.get(1) and Z to mColors.get(2).
                            // The legend adapter gets the same list and colors, so its entries
                            // match the slices.
                            for(int i=0; i<mGradeArr.length();i++){

                                JSONObject selObj = mGradeArr.getJSONObject(i);

                                String gradeName = selObj.getString("Option_Value");
                                
                                mGradesColorMap.put(gradeName,mColors.get(i));
                            }

                            mAdapter.setData(mGradeArr,mColors);

                            mAdapter.notifyDataSetChanged();

                        }

                        // Cleared even on a reply that is not Success, so grades are not requested
                        // again for this view.
                        mOnLoad = false;

                        // The graph is requested even when the grades did not load. In that case
                        // mGradesColorMap has no entries and every slice is drawn gray.
                        getTeacherwiseGraph();


                    }
                    catch (Exception e){

                        e.printStackTrace();
                    }


                }
            });

        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Builds the request from the current filter fields, which are empty on the first load and
     * hold the dialog's codes after a filter is applied. Assessment_Id is put on every call, even
     * when it is empty.
     */
    private void getTeacherwiseGraph(){


        try{

            HashMap<String,String> params = new HashMap<>();

            LayoutUtility.addMultiSelectedValuesToMap(params,mSelSubjects,"Subject_Code");

            LayoutUtility.addMultiSelectedValuesToMap(params,mSelTeachers,"Teacher_Code");

            LayoutUtility.addMultiSelectedValuesToMap(params,mSelGrades,"Grade");

            params.put("Assessment_Id",mSelectedAssement);

            KaHObGraph.getKaHObGraphInstance(mContext).getTeacherSubjectwiseGraph(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try{

                        // Hidden before parsing, so the progress bar is gone on both the success
                        // path and the other path.
                        mPBar.setVisibility(View.GONE);

                        JSONObject responseObject = (JSONObject) viewResponse;

                        String cusMsg = responseObject.getString("cusmsg");

                        String msg = responseObject.getString("msg");

                        if(msg.equals("Success")){

                            mGraphGridView.setVisibility(View.VISIBLE);

                            JSONArray jsonArray = responseObject.getJSONArray("GetTeacherSubjectwiseGraph");

                            // Only the first element of GetTeacherSubjectwiseGraph is read, and
                            // its Teacher_Subject array becomes the per-chart data.
                            mTeachGraphArr = jsonArray.getJSONObject(0).getJSONArray("Teacher_Subject");

                            showGraph();
                        }
                        else {

                            // On any other msg the grid stays hidden and no message is shown.
                            mGraphGridView.setVisibility(View.GONE);
                        }

                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            });

        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the filter item from onCreateOptionsMenu appears in the action bar.
        setHasOptionsMenu(true);
    }

    //Create options menu to be displayed in actionbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.

        try{

            switch (item.getItemId()) {

                //Get Filter content values

                case R.id.filter_menu:

                    // The dialog is built once with Type TeacherWise, made non-cancelable,
                    // retained across configuration changes and given this fragment as its apply
                    // listener.
                    if(mFilterDialog == null) {

                        mFilterDialog = new KaHOSchoolDoingFilterDialog();

                        Bundle bundle=new Bundle();
                        bundle.putString("Type", "TeacherWise");
                        mFilterDialog.setArguments(bundle);
                        mFilterDialog.setRetainInstance(true);
                        mFilterDialog.setCancelable(false);

                        mFilterDialog.mApplyBtnClickListener = this;

                        mFilterDialog.show(mFragmentManager, "filterDialog");

                    }
                    else{

                        // Copies the dialog's stored selection into mSelectedObj before showing
                        // the dialog again.
                        mSelectedObj = mFilterDialog.mSelectedObj;

                        mFilterDialog.showDialog();
                    }

                    break;

            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Returns false for every item, including the filter item it handles.
        return false;
    }

    /**
     * Apply callback from the filter dialog. initializeView runs first so progress shows and the
     * old data is cleared. The four getString calls throw if a key is missing; the catch then logs
     * the error and no graph request is sent.
     */
    @Override
    public void onClick(Object object) {


        try{

            initializeView();

            mSelectedObj = (JSONObject) object;

            mSelTeachers = mSelectedObj.getString("Teacher_Code");

            mSelSubjects = mSelectedObj.getString("Subject_Code");

            mSelGrades = mSelectedObj.getString("Grade_Code");

            mSelectedAssement = mSelectedObj.getString("Assessment_Code");

            getTeacherwiseGraph();

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showGraph(){

        try{

            mGraphAdapter.setData(mTeachGraphArr);

            mGraphAdapter.notifyDataSetChanged();

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Hides the dialog whenever the fragment resumes, for example after returning from the
            // detail activity.
            if(mFilterDialog != null){
                mFilterDialog.hideDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter with one pie chart cell per inner array of mJSONArr. setData only swaps the
     * reference, so callers must call notifyDataSetChanged afterwards, as showGraph does.
     */
    public class TeacherWiseGraphAdapter extends RecyclerView.Adapter<TeacherWiseGraphAdapter.ViewHolder> {

        public JSONArray mJSONArr;


        public TeacherWiseGraphAdapter(JSONArray _arr) {

            mJSONArr = _arr;
        }


        public void setData(JSONArray _arr) {
            mJSONArr = _arr;
        }


        @Override
        public TeacherWiseGraphAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_school_doing_class_wise_graph, parent, false);

            TeacherWiseGraphAdapter.ViewHolder vh = new TeacherWiseGraphAdapter.ViewHolder(v);

            return vh;

        }


        @Override
        public void onBindViewHolder(TeacherWiseGraphAdapter.ViewHolder holder, int position) {

            try {

                // A fresh list on every bind, so a recycled holder does not carry colors from its
                // previous chart.
                holder.colorsList = new ArrayList<>();

                JSONArray teachArr = mJSONArr.getJSONArray(position);

                try{

                    ArrayList<Entry> yVals = new ArrayList<Entry>();

                    ArrayList<String> labelsArr = new ArrayList<>();

                    // Builds three parallel lists, values, labels and colors, where index i in
                    // each refers to row i of teachArr. For example, a row with Grade B and
                    // Students "12" adds Entry(12f, i), the label B and the color mapped to B.
                    for(int i=0; i<teachArr.length(); i++){

                        try {

                            JSONObject jsonObject = teachArr.getJSONObject(i);

                            String grade = jsonObject.getString("Grade");

                            String teachName = jsonObject.getString("Teacher_Name");

                            String subjectName = jsonObject.getString("Subject_Name");

                            // Set on every row, so the title shown comes from the last row read.
                            holder.txtTitle.setText(teachName + " - " + subjectName);

                            labelsArr.add(grade);

                            // Gray when this grade was not in the grades response.
                            Integer color = mGradesColorMap.get(grade);

                            if(color == null){
                                color = Color.GRAY;
                            }

                            holder.colorsList.add(color);

                            String count = jsonObject.getString("Students");

                            // A Students value that does not parse throws NumberFormatException,
                            // which this JSONException catch does not handle; it reaches the outer
                            // catch and the chart is not set.
                            yVals.add(new Entry(Float.parseFloat(count), i));
                        }
                        catch (JSONException e){

                            e.printStackTrace();
                        }



                    }

                    PieDataSet pieDatSet = new PieDataSet(yVals,"");
                    pieDatSet.setColors(holder.colorsList);
                    PieData lValue = new PieData(labelsArr,pieDatSet);
                    GraphUtility.setPieChartStyle(holder.pieChart, pieDatSet, mContext);
                    holder.pieChart.setData(lValue);
                    // The legend is turned off after the shared style is applied; grade colors are
                    // shown by the separate grade label grid.
                    holder.pieChart.getLegend().setEnabled(false);



                    holder.pieChart.invalidate();

                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
            catch (Exception e){

                e.printStackTrace();

            }


        }

        @Override
        public int getItemCount() {
            // Read on every layout, so mJSONArr must not be null; it starts as the array that
            // initializeView created.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public PieChart pieChart;

            public ArrayList<Integer> colorsList;

            public KaHOTextView txtTitle;

            public ViewHolder(View itemView) {
                super(itemView);

                txtTitle = (KaHOTextView) itemView.findViewById(R.id.txtTitle);

                pieChart = (PieChart) itemView.findViewById(R.id.pieChart);
            }
        }

    }

}
