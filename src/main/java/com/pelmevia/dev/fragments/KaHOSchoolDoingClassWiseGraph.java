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
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHOSchoolDoingClassWiseDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOGradeLabelAdapter;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObGraph;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *-----------------------------------------------------------------------------------------------------
 * The <code>KaHOSchoolDoingClassWiseGraph</code> used to show the school doing class wise graph fragment which holds a pie chart per class in a grid
 * -----------------------------------------------------------------------------------------------------
 */
public class KaHOSchoolDoingClassWiseGraph extends KaHOGraphFragment implements KaHOIApplyFilterClickListener {

    private RecyclerView mClsGridView,mGradeLabelGridView;
    public JSONObject mSelectedObj;
    private JSONArray mGradeArr,mClsArr;
    private ProgressBar mPBar;
    private FragmentManager mFragmentManager;
    private KaHOSchoolDoingFilterDialog mFilterDialog;
    /**
     * This is true until the grade list has loaded once. It gates getGradesLabel so grades and
     * their colors are fetched only while it is still true.
     */
    private boolean mOnLoad;
    private ClassWiseGraphAdapter mGraphAdapter;
    private KaHOGradeLabelAdapter mAdapter;
    private String mSelClasses,mSelGrades,mSelectedAssement;
    private ArrayList<Integer> mColors;
    private HashMap<String,Integer> mGradesColorMap;
    KaHOGradesLabelFragment mGradesLabelFragment;
    private KaHOIApplyFilterClickListener mAttachDialog;

    /**
     * Creates a view for the fragment layout from its XML specifications to be displayed
     * Get the view from the fragment_school_doing_class_wise_graph.xml file
     * Initialize all the views present on the fragment_school_doing_class_wise_graph.xml file
     *
     * @param inflater           The <code>LayoutInflater</code> object that can be used to inflate any views in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.  The fragment should not add the view itself, but this can be used to generate layout parameters.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     * @return View The main view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_school_doing_class_wise_graph, container,
                false);

        try{

            mFragmentManager = getFragmentManager();

            mGradeLabelGridView = (RecyclerView) view.findViewById(R.id.indicationList);
            mClsGridView = (RecyclerView)view.findViewById(R.id.graphList);
            mPBar = (ProgressBar)view.findViewById(R.id.progress_bar);
            mGradeArr = new JSONArray();
            mGradesColorMap = new HashMap<>();
            // The colors are assigned to grades by index, so the palette must have at least as
            // many entries as there are grades. Otherwise mColors.get throws in getGrades, mOnLoad
            // stays true and the class graph is never requested.
            mColors = GraphUtility.AddColor(mContext);
            mAdapter = new KaHOGradeLabelAdapter(mGradeArr, mColors);
            // The grade legend is a grid of 8 columns.
            LayoutUtility.setRecyclerGridView(mGradeLabelGridView, mContext, 8);
            mGradeLabelGridView.setAdapter(mAdapter);
            // This must run before the graph adapter is built, because it creates mClsArr. The
            // adapter would otherwise hold null and getItemCount would throw.
            initializeView();

            mGraphAdapter =  new ClassWiseGraphAdapter(mClsArr);
            // The class pies are laid out two per row.
            LayoutUtility.setRecyclerGridView(mClsGridView,mContext,2);
            mClsGridView.setAdapter(mGraphAdapter);

            // This comes after both adapters are attached, because the grade response writes into
            // mAdapter and then fills mGraphAdapter.
            getGradesLabel();

        }catch (Exception e){

            e.printStackTrace();
        }

        return view;
    }

    /**
     * checked weather from is first time load or not
     * from the getGrades() get the Grade details and shown the Grade details on the KaHOGradeLabelAdapter's recycler view
     */
    public void getGradesLabel(){

        if(mOnLoad) {
            getGrades();
        }
    }

    /**
     * initialize all the variable
     */
    private void initializeView(){

        mClsGridView.setVisibility(View.GONE);
        mPBar.setVisibility(View.VISIBLE);
        mClsArr = new JSONArray();
        mSelClasses = "";
        mSelGrades = "";
        mOnLoad = true;
        mSelectedObj = new JSONObject();
        mSelectedAssement = "";
    }

    /**
     * get grade details
     * <p>
     * Note:api method call getGrades under KaHObCommon class
     */
    private void getGrades(){

        try{
            HashMap<String,String> params = new HashMap<>();
            KaHObCommon.getKaHObCommonInstance(mContext).getGrades(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewObject) {

                    try {
                        JSONObject jsonMain = (JSONObject) viewObject;
                        String msg = jsonMain.getString("msg");
                        String cusmsg = jsonMain.getString("cusmsg");
                        String code = jsonMain.getString("code");
                        if(msg.equals("Success")){

                            mGradeArr = jsonMain.getJSONArray("GetGrades");

                            for (int i = 0; i < mGradeArr.length(); i++) {
                                String grade = mGradeArr.getJSONObject(i).getString("Option_Value");
                                // The grade at index i gets mColors.get(i), e.g. the third grade
                                // gets the third color. The pies look colors up by this Grade
                                // value.
                                mGradesColorMap.put(grade, mColors.get(i));
                            }
                            // This is cleared only on Success, so a failed grade request leaves
                            // mOnLoad true and the color map empty.
                            mOnLoad = false;
                            mAdapter.setData(mGradeArr,mColors);
                            mAdapter.notifyDataSetChanged();
                        }

                        // The class graph is requested even when the grade response is not
                        // Success. Its slices then fall back to a gray color.
                        getClasswiseGraph();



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
     * get class wise graph data
     * <p>
     * Note:api method call getClasswiseGraph under KaHObGraph class
     * and this api param <b>multi selected mSelClasses,mSelGrades and single mSelectedAssement</b>.
     */
    private void getClasswiseGraph(){

        try{

            HashMap<String, String> params = new HashMap<>();

            // On first load the selections are empty strings and Assessment_Id is sent empty.
            LayoutUtility.addMultiSelectedValuesToMap(params, mSelClasses, "Class_Code");
            LayoutUtility.addMultiSelectedValuesToMap(params, mSelGrades, "Grade");

            params.put("Assessment_Id",mSelectedAssement);

            KaHObGraph.getKaHObGraphInstance(mContext).getClasswiseGraph(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewObject) {

                    try {

                        // The progress bar is hidden for every response that reaches here, whether
                        // or not it is Success.
                        mPBar.setVisibility(View.GONE);
                        JSONObject jsonMain = (JSONObject)viewObject;

                        String cusmsg = jsonMain.getString("cusmsg");
                        String msg = jsonMain.getString("msg");

                        if(msg.equals("Success")) {
                            mClsGridView.setVisibility(View.VISIBLE);
                            JSONArray clsArr = jsonMain.getJSONArray("GetClasswiseGraph");

                            // Only the first element is used. Its Class_Code is an array of
                            // arrays, with one inner array of per-grade rows for each class pie.
                            mClsArr = clsArr.getJSONObject(0).getJSONArray("Class_Code");
                            showGraph();
                        }
                        else
                        {
                            mClsGridView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the filter item is not shown.
        setHasOptionsMenu(true);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     * @param menu You can safely retain a reference to menu (and any items created by it) and modify it later,
     *             until the menu is closed, at which point a new menu will be requested the next time onCreateOptionsMenu() is called.
     * @param inflater inflate the MenuInflater UI
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The filter menu item creates the filter dialog the first time and shows it again afterwards.
     *
     * @param item The menu item that was selected.
     * @return boolean Always false to allow normal menu processing to proceed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            switch (item.getItemId()) {

                case R.id.filter_menu:
                    // The first tap creates a non-cancelable, retained dialog of type ClassWise
                    // that reports back to onClick. Later taps reuse it and copy its current
                    // selection.
                    if(mFilterDialog==null) {
                        mFilterDialog = new KaHOSchoolDoingFilterDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("Type","ClassWise");
                        mFilterDialog.setArguments(bundle);
                        mFilterDialog.setCancelable(false);
                        mFilterDialog.setRetainInstance(true);
                        mFilterDialog.mApplyBtnClickListener = this;
                        mFilterDialog.show(mFragmentManager, "filterDialog");

                    }
                    else
                    {
                        mSelectedObj = mFilterDialog.mSelectedObj;
                        mFilterDialog.showDialog();
                    }
                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    // Applies the filter selected in the filter dialog
    @Override
    public void onClick(Object object) {

        try{
            // This must come before the selections are read, because it clears them. It also hides
            // the grid and shows progress until the new response arrives.
            initializeView();
            mSelectedObj = (JSONObject)object;

            // The dialog's keys differ from the request keys: Grade_Code is sent as Grade, and
            // Assessment_Code is sent as Assessment_Id.
            mSelClasses = mSelectedObj.getString("Class_Code");
            mSelGrades = mSelectedObj.getString("Grade_Code");
            mSelectedAssement = mSelectedObj.getString("Assessment_Code");

            getClasswiseGraph();
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
    * Class wise graph adapter
    * <p>Sets the data to the adapter view</p>
    */
    public class ClassWiseGraphAdapter extends RecyclerView.Adapter<ClassWiseGraphAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public ClassWiseGraphAdapter(JSONArray jsonArray)
        {
            mJSONArr = jsonArray;
        }

        /**
         * Set the data to the model.
         * @param jsonArray Class wise graph data
         */
        public void setData(JSONArray jsonArray){

            mJSONArr = jsonArray;
        }

        /**
         * Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item.
         *
         * This new ViewHolder should be constructed with a new View that can represent the items of the given type.
         * You can either create a new View manually or inflate it from an XML layout file.
         *
         * @param parent The ViewGroup into which the new View will be added after it is bound to an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_school_doing_class_wise_graph, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /**
         * Called by RecyclerView to display the data at the specified position.
         * This method should update the contents of the RecyclerView.ViewHolder.itemView to reflect the item at the given position.
         *
         * get the class array from the json array by the position
         * get the Grade,Class_Name from the class array and assigned the class name to the textview.
         * take the grade color and student count for each grade
         * show this values on the pieChart
         * when a slice of the pieChart is selected, the class wise detail screen is opened
         *
         * @param holder The ViewHolder which should be updated to represent the contents of the item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            try {
                // A fresh list is needed on each bind because holders are recycled and colors
                // would otherwise pile up from earlier positions.
                holder.colorsList = new ArrayList<>();
                // Each position is one class, held as an array of rows, one row per grade.
                final JSONArray clsArr = mJSONArr.getJSONArray(position);

                ArrayList<Entry> yVals = new ArrayList<>();
                ArrayList<String> labelsArr = new ArrayList<>();

                for(int i=0;i<clsArr.length();i++)
                {
                    try {
                        JSONObject jsonObject = clsArr.getJSONObject(i);
                        String grade = jsonObject.getString("Grade");

                        String className = jsonObject.getString("Class_Name");

                        // Every row of one class carries the same Class_Name, so the last row's
                        // value is the one shown.
                        holder.txtTitle.setText("Class " + className);


                        // The label, color and entry are added per row, so index i in each list
                        // refers to row i of clsArr.
                        labelsArr.add(grade);

                        // A grade missing from the color map is drawn in gray.
                        Integer color = mGradesColorMap.get(grade);
                        if (color == null) {
                            color = Color.GRAY;
                        }

                        holder.colorsList.add(color);
                        String count = jsonObject.getString("Num_Students");
                        // Num_Students arrives as a string. A value that is not a number throws
                        // NumberFormatException, which skips this row's catch and stops binding in
                        // the outer catch.
                        yVals.add(new Entry(Float.parseFloat(count), i));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                PieDataSet pieDatSet = new PieDataSet(yVals, "");
                pieDatSet.setColors(holder.colorsList);
                PieData lValue = new PieData(labelsArr, pieDatSet);
                GraphUtility.setPieChartStyle(holder.pieChart, pieDatSet, mContext);
                holder.pieChart.setData(lValue);
                holder.pieChart.getLegend().setEnabled(false);
                holder.pieChart.invalidate();
                // Setting the listener again on each bind replaces the one left by the holder's
                // previous position, so a tap always reads this position's clsArr.
                holder.pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, int x_axis, Highlight highlight) {

                        int mSelectedDataSetIndex = entry.getXIndex();

                        if ((clsArr.length() - 1) >= mSelectedDataSetIndex) {
                            try {
                                JSONObject selObj = clsArr.getJSONObject(mSelectedDataSetIndex);

                                Intent intent = new Intent(getActivity(), KaHOSchoolDoingClassWiseDetailActivity.class);
                                // The whole row is passed as text.
                                // KaHOSchoolDoingClassWiseDetailFragment reads Class_Code,
                                // Class_Name, Assessment_Id and Grade from a graphObject string.
                                intent.putExtra("graphObject", selObj.toString());
                                startActivityForResult(intent, 100);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         * @return The total number of items in this adapter.
         */
        @Override
            public int getItemCount() {

        return mJSONArr.length();

        }


        // Holder the view data
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ArrayList<Integer> colorsList;
            public KaHOTextView txtTitle;
            public PieChart pieChart;

            public ViewHolder(View view) {
                super(view);

                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                pieChart = (PieChart) view.findViewById(R.id.pieChart);
            }
        }
    }

    /**
     * Show the graph in the class list
     */
    private void showGraph(){

        try{

            // notifyDataSetChanged is needed after setData, or the RecyclerView keeps the old item
            // count and views.
            mGraphAdapter.setData(mClsArr);
            mGraphAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the filter dialog, if one was created, when the fragment resumes.
     */
    @Override
    public void onResume() {

        try{

            super.onResume();
            // The dialog exists only after the filter item has been tapped once.
            if(mFilterDialog!=null){

                mFilterDialog.hideDialog();
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }

}
