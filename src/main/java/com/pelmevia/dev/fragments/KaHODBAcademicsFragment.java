/*
 * Builds an academics dashboard screen with two bar charts and two lists, filled from four
 * dashboard requests made through the KaHObDashboard singleton. The requests are chained rather
 * than parallel: each response callback draws its own part and then starts the next request, in
 * the order portion completion, teacher reflection, topic non-coverage, input percentage. The four
 * JSONArray fields are the state shared between the callbacks and the two inner adapters. The
 * callbacks replace these arrays, and the adapters read them by position each time a row is bound.
 * A JSONException thrown inside a callback ends the chain, so every later section stays empty.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObDashboard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the chart and list views and the response arrays; the two adapters are inner
 * (non-static) classes so they can read those arrays and call generateView directly.
 */
public class KaHODBAcademicsFragment extends KaHOFragment {
    private HorizontalBarChart mPortionCompletion;
    private BarChart mTeacherReflection;
    private RecyclerView mTopicNonCoverageList, mObservationList;
    private KaHODBAcademicsTopicNonCoverageFragmentAdapter mTopicAdapter;
    private KaHODBAcademicsInputPercentageFragmentAdapter mInputPercentageAdapter;
    private KaHOTextView mTopicNoData, mObsNoData;
    /**
     * Set to true by initialize and cleared in the first response callback, whatever that
     * response's msg is.
     */
    private boolean mOnLoad;

    /**
     * Start as empty arrays, so either adapter reports zero rows until its response arrives; each
     * array is replaced as a whole by its callback, never edited in place.
     */
    private JSONArray portionCompletionArray, teacherReflectionArray,topicNonCoverageArray,observationArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework, not here.
        View view = inflater.inflate(R.layout.fragment_db_academics, container, false);
        // A failure while finding views or starting the first request is only printed; the
        // inflated view is still returned, with nothing loaded.
        try {
            // MPAndroidChart init
            mPortionCompletion = (HorizontalBarChart) view.findViewById(R.id.portionGraph);
            mTeacherReflection = (BarChart) view.findViewById(R.id.teacherReflectionGraph);
            mTopicNonCoverageList = (RecyclerView) view.findViewById(R.id.nonCoverageTopicList);
            mObservationList = (RecyclerView) view.findViewById(R.id.observationList);
            mTopicNoData = (KaHOTextView) view.findViewById(R.id.txtNoDataTopicNonCoverage);
            mObsNoData = (KaHOTextView) view.findViewById(R.id.txtNoDataObs);

            // Turns off nested scrolling on both lists, so their scroll is not dispatched to a
            // nested-scrolling parent.
            mTopicNonCoverageList.setNestedScrollingEnabled(false);
            mObservationList.setNestedScrollingEnabled(false);
            //initialize objects
            initialize();
            getPortionCompletion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /*
    * Initalize objects
    * */
    private void initialize() {
        mOnLoad = true;
        portionCompletionArray=new JSONArray();
        teacherReflectionArray=new JSONArray();
        topicNonCoverageArray=new JSONArray();
        observationArray=new JSONArray();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /*
    * Get portion completion data
    * */
    private void getPortionCompletion() {
        try {
            HashMap<String, String> mainMap = new HashMap<>();
            mainMap.put("From_Date", "");
            mainMap.put("To_Date", "");
            mainMap.put("Teacher_Code", "");
            mainMap.put("Class_Code", "");
            mainMap.put("Section_Code", "");
            mainMap.put("Subject_Code", "");
            // The result arrives in viewHandler as an Object that is cast to JSONObject; all
            // drawing and the start of the next request happen inside this callback.
            KaHObDashboard.getKaHObDashboardInstance(mContext).getPortionChatInfo(mainMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject mainObj = (JSONObject) viewResponse;
                        // getString throws JSONException when msg, code or cusmsg is missing,
                        // which skips both the drawing and the call to
                        // getTeacherReflectionChartInfo.
                        String msg = mainObj.getString("msg");
                        String code = mainObj.getString("code");
                        String cusmsg = mainObj.getString("cusmsg");

                        // Only an exact, case-sensitive "Success" draws the chart; any other msg
                        // leaves the chart as it was, but the chain still goes on below.
                        if (msg.equals("Success")) {
                            portionCompletionArray = mainObj.getJSONArray("GetDashboardPortionCompletion");
                            processPortionCompletion(mPortionCompletion, portionCompletionArray);
                        }
                        mOnLoad = false;
                        // The next request starts only here, after this response is handled, which
                        // keeps the four requests one at a time and in a fixed order.
                        getTeacherReflectionChartInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    * Get Teacher Reflection info
    * */
    private void getTeacherReflectionChartInfo() {
        try {
            HashMap<String, String> mainMap = new HashMap<>();
            mainMap.put("From_Date", "");
            mainMap.put("To_Date", "");
            mainMap.put("Teacher_Code", "");
            mainMap.put("Class_Code", "");
            KaHObDashboard.getKaHObDashboardInstance(mContext).getTeacherReflectionInfo(mainMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject mainObj = (JSONObject) viewResponse;
                        String msg = mainObj.getString("msg");
                        String code = mainObj.getString("code");
                        String cusmsg = mainObj.getString("cusmsg");

                        // Same rule as the portion request: a non-Success msg leaves the chart
                        // untouched, but the next request still starts.
                        if (msg.equals("Success")) {
                            teacherReflectionArray = mainObj.getJSONArray("GetDashboardTeacherReflection");
                            //Process Teacher Reflection
                            processTeacherReflection(teacherReflectionArray);
                        }
                       // Reached on any msg value; only a JSONException above stops the chain
                       // here.
                       getTopicNonCoverageInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Get Topic info
    * */
    private void getTopicNonCoverageInfo() {
        try {
            HashMap<String, String> mainMap = new HashMap<>();
            mainMap.put("From_Date", "");
            mainMap.put("To_Date", "");
            mainMap.put("Teacher_Code", "");
            mainMap.put("Class_Code", "");
            mainMap.put("Section_Code", "");
            mainMap.put("Subject_Code", "");

            KaHObDashboard.getKaHObDashboardInstance(mContext).getDashboardTeacherTopicNonCoverage(mainMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject mainObj = (JSONObject) viewResponse;
                        String msg = mainObj.getString("msg");
                        String code = mainObj.getString("code");
                        // optString gives an empty string when cusmsg is absent, so the no-data
                        // label below shows blank text instead of throwing.
                        String cusmsg = mainObj.optString("cusmsg");

                        if (msg.equals("Success")) {
                            JSONArray getInfoArray = mainObj.getJSONArray("GetDashboardTeacherTopicNonCoverage");
                            // The teacher rows are nested as the "Teacher_Code" array of the first
                            // element. An empty outer array makes getJSONObject(0) throw, and the
                            // broad catch below then skips getInputPercentage.
                            topicNonCoverageArray = getInfoArray.getJSONObject(0).getJSONArray("Teacher_Code");
                            //Show Data
                            showTopicNonCoverageData();
                        } else {
                            // On failure the list is hidden and the server's cusmsg is shown in
                            // its place.
                            mTopicNonCoverageList.setVisibility(View.GONE);
                            mTopicNoData.setVisibility(View.VISIBLE);
                            mTopicNoData.setText(cusmsg);
                        }
                        // Runs after either branch, but not when an exception is thrown above,
                        // since the catch here covers every Exception.
                        getInputPercentage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    * Get Observation Info
    * */
    private void getInputPercentage() {
        try {
            HashMap<String, String> mainMap = new HashMap<>();
            mainMap.put("IsAll", "0");
            mainMap.put("IsHierarchy", "1");
            mainMap.put("From_Date", "");
            mainMap.put("To_Date", "");
            mainMap.put("Filter_Type", "");
            mainMap.put("Input_Type", "");
            KaHObDashboard.getKaHObDashboardInstance(mContext).getInputPercentageDataInfo(mainMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject mainObj = (JSONObject) viewResponse;
                        String msg = mainObj.getString("msg");
                        String code = mainObj.getString("code");
                        String cusmsg = mainObj.optString("cusmsg");

                        // Last link in the chain: no further request follows, whether the msg is
                        // Success or not.
                        if (msg.equals("Success")) {
                            observationArray = mainObj.getJSONArray("GetDashboardInputPercentage");
                            showInputPercentageData();
                        } else {
                            mObservationList.setVisibility(View.GONE);
                            mObsNoData.setVisibility(View.VISIBLE);
                            mObsNoData.setText(cusmsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Show Topic Non Coverage Data
    * */
    private void showTopicNonCoverageData() {
        try {
            // A new adapter is built on each successful response. It reads topicNonCoverageArray
            // at bind time, so the field must be assigned before this call. Exceptions here are
            // discarded without logging.
            mTopicAdapter = new KaHODBAcademicsTopicNonCoverageFragmentAdapter();
            LayoutUtility.setRecyclerListView(mTopicNonCoverageList, mContext);
            mTopicNonCoverageList.setAdapter(mTopicAdapter);
        } catch (Exception e) {

        }
    }

    /*
    * Show Input Percentage Data
    * */
    private void showInputPercentageData() {
        try {
            // As with the topic list, the adapter reads observationArray when rows are bound, so
            // the array is assigned first by the caller.
            mInputPercentageAdapter = new KaHODBAcademicsInputPercentageFragmentAdapter();
            LayoutUtility.setRecyclerListView(mObservationList, mContext);
            mObservationList.setAdapter(mInputPercentageAdapter);
        } catch (Exception e) {

        }
    }

    /*
    * Processing Portion completion data
    * */
    public void processPortionCompletion
    (HorizontalBarChart barChart, JSONArray jsonArray) {
        try {
            // Entries and labels are collected in parallel. The loop index i is both the BarEntry
            // x index and the position of the matching label in labelsArr.
            ArrayList<BarEntry> Marks = new ArrayList<BarEntry>();
            String strLabels;
            ArrayList<String> labelsArr = new ArrayList<String>();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    strLabels = jsonObject.getString("Teacher_Name");
                    labelsArr.add(strLabels);
                    String marks = jsonObject.getString("Lagging_Percentage");
                    // For example, record i = 2 with Lagging_Percentage "40" becomes BarEntry(40f,
                    // 2), drawn against labelsArr.get(2). A value that is not a number throws
                    // NumberFormatException, which the inner JSONException catch does not handle.
                    // That error escapes to the outer catch, so no data is set on the chart.
                    Marks.add(new BarEntry(Float.parseFloat(marks), i));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A single data set, coloured through GraphUtility, so each teacher gets one
            // horizontal bar.
            BarDataSet barDataMarks = new BarDataSet(Marks, "Completion");
            GraphUtility.setBarDataSetColors(barDataMarks, mContext);

            ArrayList<BarDataSet> barDataSets = new ArrayList<>();
            barDataSets.add(barDataMarks);
            // The labels list supplies the x-axis names, and setData replaces whatever the chart
            // showed before.
            BarData lValue = new BarData(labelsArr, barDataSets);
            barChart.setData(lValue);
            GraphUtility.setBarChartStyle(barChart, mContext);

            // invalidate makes the chart redraw with the new data instead of waiting for another
            // layout pass.
            barChart.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Process Teacher Reflection
    * */
    public void processTeacherReflection(JSONArray p_Array) {
        try {
            ArrayList<String> labelsArr = new ArrayList<String>();
            ArrayList<BarEntry> MinMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> AvgMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> MaxMarksArr = new ArrayList<BarEntry>();

            for (int i = 0; i < p_Array.length(); i++) {
                try {
                    JSONObject jsonObject = p_Array.getJSONObject(i);
                    String className = jsonObject.getString("Class_Name");
                    String sectionName = jsonObject.getString("Section_Name");
                    // Class and section names are joined with no separator; for example, "5" and
                    // "A" give the label "5A".
                    String clsSection = className + sectionName;
                    labelsArr.add(clsSection);

                    String minMarks = jsonObject.getString("Min_Reflection");
                    String avgMarks = jsonObject.getString("Avg_Reflection");
                    String maxMarks = jsonObject.getString("Max_Reflection");
                    // All three strings are read before any entry is added, so a row missing one
                    // reflection key adds no entries at all. Its label, though, was already added
                    // above.
                    MinMarksArr.add(new BarEntry(Float.parseFloat(minMarks), i));
                    AvgMarksArr.add(new BarEntry(Float.parseFloat(avgMarks), i));
                    MaxMarksArr.add(new BarEntry(Float.parseFloat(maxMarks), i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            BarDataSet barDataMin = new BarDataSet(MinMarksArr, "Min Mark");
            barDataMin.setColor(mContext.getResources().getColor(R.color.colorSeries1));

            BarDataSet barDataAvg = new BarDataSet(AvgMarksArr, "Avg Mark");
            barDataAvg.setColor(mContext.getResources().getColor(R.color.colorSeries2));

            BarDataSet barDataMax = new BarDataSet(MaxMarksArr, "Max Mark");
            barDataMax.setColor(mContext.getResources().getColor(R.color.colorSeries3));

            // The order min, avg, max sets the order of the three bars inside each class-section
            // group and in the legend.
            ArrayList<BarDataSet> barDataSets = new ArrayList<>();
            barDataSets.add(barDataMin);
            barDataSets.add(barDataAvg);
            barDataSets.add(barDataMax);


            BarData lSectionSubjectValue = new BarData(labelsArr, barDataSets);
            mTeacherReflection.setData(lSectionSubjectValue);
            GraphUtility.setBarChartStyle(mTeacherReflection, mContext);

            mTeacherReflection.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    * Generate topic non coverage view
    * */
    public void generateView(LinearLayout mainLayout, JSONObject jsonObject, KaHOTextView textViewCt) {
        try {
            // Fills mainLayout with one topic row per plan, each followed by one row per section
            // that shows the class-section name and its lagging count.
            JSONArray planArr = jsonObject.getJSONArray("Plan_ID");
            // Summed across every section of every plan. For example, plans with Lagging values 3
            // and 2, and 4, give 9 in textViewCt.
            int totalCnt = 0;
            for (int i = 0; i < planArr.length(); i++) {
                JSONObject planOj = planArr.getJSONObject(i);
                String topic = planOj.getString("Whats_Being_Taught");

                LinearLayout topicLayout = LayoutUtility.generateLinearLayout(mContext);
                LinearLayout.LayoutParams tParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                topicLayout.setLayoutParams(tParams);
                tParams.setMargins(0, 0, 0, 5);
                topicLayout.setPadding(5, 5, 5, 5);


                KaHOTextView txtTopic = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorLabel, 13);
                topicLayout.addView(txtTopic);
                ValidateUtility.checkDescIsEmpty(txtTopic, topic);
                mainLayout.addView(topicLayout);

                JSONArray setionArr = planOj.getJSONArray("Section_AY_Code");


                for (int k = 0; k < setionArr.length(); k++) {
                    JSONObject secObj = setionArr.getJSONObject(k);
                    String clsCnt = secObj.getString("Lagging");
                    // A Lagging value that is not an integer throws. The outer catch then ends the
                    // method, so later rows are not added and textViewCt is not updated.
                    int sCnt = Integer.parseInt(clsCnt);
                    totalCnt += sCnt;
                    String cls = secObj.getString("Class_Name") + secObj.getString("Section_Name");

                    LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                    LinearLayout.LayoutParams lparams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Each section row is horizontal with a weight sum of 4, shared by its two
                    // text views.
                    linearLayout.setWeightSum(4);
                    linearLayout.setPadding(10, 10, 10, 10);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    lparams.setMargins(0, 5, 0, 0);
                    linearLayout.setLayoutParams(lparams);

                    KaHOTextView txtCls = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorContent, 13);
                    txtCls.setGravity(Gravity.CENTER);
                    ValidateUtility.checkDescIsEmpty(txtCls, cls);
                    LinearLayout.LayoutParams clsParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2);
                    txtCls.setLayoutParams(clsParams);
                    linearLayout.addView(txtCls);

                    KaHOTextView txtCnt = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorContent, 13);
                    ValidateUtility.checkDescIsEmpty(txtCnt, clsCnt);
                    LinearLayout.LayoutParams cntParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2);
                    txtCnt.setLayoutParams(cntParams);
                    linearLayout.addView(txtCnt);
                    // The class name is centred, while the count is left-aligned within its share
                    // of the row.
                    txtCnt.setGravity(Gravity.LEFT);

                    mainLayout.addView(linearLayout);
                }
            }
            // Set only after every plan and section has been added, so the count matches the rows
            // built above.
            textViewCt.setText(String.valueOf(totalCnt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*Inner adapter class for topic non coverage*/
    public class KaHODBAcademicsTopicNonCoverageFragmentAdapter extends RecyclerView.Adapter<KaHODBAcademicsTopicNonCoverageFragmentAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_db_academics_topic_non_coverage_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                // Holders are recycled, so the rows added by an earlier binding must be cleared
                // first; otherwise section rows from several teachers would pile up in one item.
                holder.clsLayout.removeAllViews();
                JSONObject jsonObject = topicNonCoverageArray.getJSONObject(position);
                String name = jsonObject.getString("Teacher_Name");
                holder.mTxtName.setText(name);
                // generateView builds this teacher's topic and section rows and also writes the
                // lagging total into the holder's count view.
                generateView(holder.clsLayout, jsonObject, holder.mTxtCount);
            } catch (Exception e) {

            }
        }

        @Override
        public int getItemCount() {
            // Reads the field's current length on every call, so it reflects whichever array the
            // latest response assigned.
            return topicNonCoverageArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView mTxtTopicCont;
            public KaHOTextView mTxtName;
            public KaHOTextView mTxtCount;
            /**
             * Container that generateView fills with topic and section rows on each binding.
             */
            public LinearLayout clsLayout;

            public MyViewHolder(View view) {
                super(view);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtName);
                mTxtCount = (KaHOTextView) view.findViewById(R.id.txtCnt);
                clsLayout = (LinearLayout) view.findViewById(R.id.clsLayout);
            }
        }
    }

    /*Inner adapter class for Input Percentage*/
    public class KaHODBAcademicsInputPercentageFragmentAdapter extends RecyclerView.Adapter<KaHODBAcademicsInputPercentageFragmentAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_db_academics_obs_input_percentage, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                JSONObject jsonObject = observationArray.getJSONObject(position);
                // The values are kept on the holder as well as shown in its text views; any
                // exception during binding is discarded, leaving the row's previous text.
                holder.strName = jsonObject.getString("Teacher_Name");
                holder.strPercentage = jsonObject.getString("Input_Percentage");


                holder.mTxtTitle.setText(holder.strName);
                // For example, Input_Percentage "75" shows as "75% children observation done".
                holder.mTxtPercentage.setText(holder.strPercentage + "% children observation done");

            } catch (Exception e) {

            }
        }

        @Override
        public int getItemCount() {
            // Row count follows observationArray, which is empty until a successful input
            // percentage response replaces it.
            return observationArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView mTxtTitle;
            public KaHOTextView mTxtPercentage;
            public String strName, strPercentage;

            public MyViewHolder(View view) {
                super(view);
                mTxtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                mTxtPercentage = (KaHOTextView) view.findViewById(R.id.txtPercentage);

            }
        }
    }
}
