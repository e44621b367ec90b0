/*
 * Shows one card per block for the date in the "SelObj" argument, with school counts and a two-bar
 * Present/Absent percentage chart of teacher attendance. onCreateView binds the views, resets
 * state through initialize, reads the date and calls getBlockwiseTeachersGraphList. That method's
 * callback stores the "GetAttendanceSummaryBlockwise" array and hands it to the adapter through
 * showList. applyFilter repeats the reset and the request with a new date. The adapter reads rows
 * straight from the shared JSONArray, and tapping a bar on a card opens
 * KaHODMBlockWiseListActivity for that block with the current date attached.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHODMBlockWiseListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObManagement;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DM BlockWise Teachers Graph Fragment
 */
public class KaHODMBlockWiseTeachersGraphFragment extends KaHOFragment {

    /**
     * Rows of the last successful response; the whole array is replaced on each success and handed
     * to the adapter by reference.
     */
    private JSONArray mListArray;
    private JSONObject mSelFilterObj, mJsonObject;
    private RecyclerView mList;
    private KaHODMBlockWiseTeachersFragmentAdapter mAdapter;
    private ProgressBar mProgressBar;
    private KaHOTextView mTxtNoData, mTxtDate;
    /**
     * Sent as the "Date" request parameter, shown in mTxtDate, and copied into a row as "SelDate"
     * when its chart is tapped; it comes from "SelDate" in the arguments or from "Date" in a
     * filter object.
     */
    private String mStrDate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dm_blockwise_teachers_graph,
                container, false);
        try {
            mList = (RecyclerView) view.findViewById(R.id.list);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);

            // Must run after the views are bound, because it hides mList and mTxtNoData.
            initialize();

            Bundle bundle = getArguments();
            // The caller must supply "SelObj" as a JSON string; if it is missing or cannot be
            // parsed, the exception is printed and the view is returned with no adapter and no
            // request.
            mJsonObject = new JSONObject(bundle.getString("SelObj"));
            mStrDate = mJsonObject.optString("SelDate");

            // The adapter starts on the empty array from initialize, so the list stays empty until
            // a response arrives.
            mAdapter = new KaHODMBlockWiseTeachersFragmentAdapter(mListArray);
            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);

            getBlockwiseTeachersGraphList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /*
    
    Initialize the data and layout
    
     */
    private void initialize() {
        // Resets to an empty list with both the list and the no-data text hidden; the adapter
        // keeps its previous array until showList runs again.
        mListArray = new JSONArray();
        mList.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mSelFilterObj = new JSONObject();
    }


     /*
        API call to get blockwise teachers graph list
     */
    private void getBlockwiseTeachersGraphList() {
        try {

            mTxtDate.setText(mStrDate);
            mProgressBar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<>();
            params.put("Type", "Teacher");
            params.put("Date", mStrDate);

            KaHObManagement kaHOBManagement = KaHObManagement.getKaHOBManagementInstance(mContext);
            kaHOBManagement.getBlockwiseTeachersGraphList(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Hidden first so the spinner stops whichever branch or exception follows.
                        mProgressBar.setVisibility(View.GONE);

                        JSONObject jsonObject = (JSONObject) viewResponse;
                        // getString throws when "msg" or "code" is absent, which sends the
                        // response to the catch below with neither the list nor the no-data text
                        // shown.
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.optString("cusmsg");
                        String code = jsonObject.getString("code");

                        // Both values must match; any other combination shows the server's
                        // "cusmsg" text instead of the list.
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mList.setVisibility(View.VISIBLE);
                            // getJSONArray throws if this key is missing, which also lands in the
                            // catch below.
                            mListArray = jsonObject.getJSONArray("GetAttendanceSummaryBlockwise");
                            showList();
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Only failures while building or sending the request reach here; errors inside the
            // callback are caught there and show no snackbar.
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /*
    Update the changes in recycler List.
     */
    public void showList() {
        // The adapter holds a reference rather than a copy, so the new array must be set before
        // notifyDataSetChanged redraws every row.
        mAdapter.setData(mListArray);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads List after applying filter
     */
    public void applyFilter(Object object) {
        try {
            initialize();
            // The filter must be a JSONObject whose date key is "Date", unlike "SelDate" in the
            // arguments; any other type throws ClassCastException, which is printed, and no
            // request is made.
            mSelFilterObj = (JSONObject) object;
            mStrDate = mSelFilterObj.optString("Date");
            getBlockwiseTeachersGraphList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   Adapter class for Blockwise
    */
    public class KaHODMBlockWiseTeachersFragmentAdapter extends RecyclerView.Adapter<KaHODMBlockWiseTeachersFragmentAdapter.ViewHolder> {
        /**
         * Same array object as the fragment's mListArray; getItemCount calls length() on it, so it
         * must not be null.
         */
        public JSONArray mJSONArr;

        public KaHODMBlockWiseTeachersFragmentAdapter(JSONArray jsonarray) {
            this.mJSONArr = jsonarray;
        }

        public void setData(JSONArray jsonarray) {
            this.mJSONArr = jsonarray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dm_blockwise_graph_teachers,
                            parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KaHODMBlockWiseTeachersFragmentAdapter.ViewHolder holder, int position) {

            try {
                // Holders are recycled, so the chart is cleared first; otherwise a row whose graph
                // is skipped below would still show a previous row's bars.
                holder.barChart.clear();
                holder.barChart.invalidate();

                final JSONObject obj = mJSONArr.optJSONObject(position);
                String totalReg = obj.optString("Total_Schools", "0");
                String nullVal = ValidateUtility.checkStringIsNull(totalReg, "0");
                String totalSubmit = obj.optString("Total_Updated", "0");
                String nullVal1 = ValidateUtility.checkStringIsNull(totalSubmit, "0");
                // Not-updated schools are derived as total minus updated, so 40 and 25 give 15; a
                // non-numeric value throws NumberFormatException, which ends the bind early before
                // the tap listener is set.
                String notSubmiited = String.valueOf(Integer.parseInt(nullVal) - Integer.parseInt(nullVal1));
                holder.txtTitle.setText(obj.optString("Block_Name"));
                holder.txtTotal.setText(nullVal);
                holder.txtUpdated.setText(nullVal1);
                holder.txtNotUpdated.setText(notSubmiited);

                // The chart is drawn only when the updated count is not the string "0"; otherwise
                // it stays cleared.
                if (!nullVal1.equals("0")) {
                    generateGraph(mJSONArr, holder.barChart, position);
                }

                holder.barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry entry, int i, Highlight highlight) {
                        try {

                            // This writes the date into the row object held in mJSONArr itself and
                            // then sends that row as "SelObj"; the tapped entry is not used, so
                            // either bar opens the same block.
                            obj.put("SelDate", mStrDate);
                            Intent nextIntent = new Intent(mContext, KaHODMBlockWiseListActivity.class);
                            nextIntent.putExtra("SelObj", obj.toString());
                            nextIntent.putExtra("From", "Teachers");
                            // Request code 11 identifies this launch to any result handling.
                            startActivityForResult(nextIntent, 11);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle, txtTotal, txtUpdated, txtNotUpdated;
            public BarChart barChart;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtTotal = (KaHOTextView) view.findViewById(R.id.txtTotal);
                txtUpdated = (KaHOTextView) view.findViewById(R.id.txtUpdated);
                txtNotUpdated = (KaHOTextView) view.findViewById(R.id.txtNotUpdated);
                barChart = (BarChart) view.findViewById(R.id.barChart);
            }
        }

        /**
         * Builds the chart for the row at pos from Total_Present and Total_Absent, independent of
         * the school counts shown on the card.
         */
        private void generateGraph(JSONArray listArray, BarChart barChart, int pos) {

            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Float> perVal = new ArrayList<>();
            ArrayList<BarEntry> yVals = new ArrayList<>();
            ArrayList<BarDataSet> barDataSets = new ArrayList<>();

            JSONObject obj = listArray.optJSONObject(pos);
            xVals.add("Present");
            xVals.add("Absent");

            String totalReg = obj.optString("Total_Users", "0");
            String nullVal = ValidateUtility.checkStringIsNull(totalReg, "0");
            String totalSubmit = obj.optString("Total_Present", "0");
            String nullVal1 = ValidateUtility.checkStringIsNull(totalSubmit, "0");
            String notSubmiited = obj.optString("Total_Absent", "0");
            String nullVal2 = ValidateUtility.checkStringIsNull(notSubmiited, "0");

            // Percentages are based on present plus absent; when both are zero the method returns
            // and leaves the chart empty.
            int total = Integer.parseInt(nullVal1) + Integer.parseInt(nullVal2);
            if (total == 0)
                return;
            // Integer division: the percentage is truncated to a whole number
            float val1 = (Integer.parseInt(nullVal1) * 100) / total;
            // Example: 7 present and 2 absent give 700 / 9 = 77, so Absent is 100 - 77 = 23;
            // deriving Absent this way keeps the two bars summing to 100 despite the truncation.
            float val2 = (100 - val1);

            perVal.add(val1);
            perVal.add(val2);

            // Each percentage becomes a bar whose x index matches its label in xVals: 0 for
            // Present, 1 for Absent.
            for (int i = 0; i < perVal.size(); i++) {
                Float val = perVal.get(i);
                BarEntry barEntry = new BarEntry(val, i);
                yVals.add(barEntry);
            }

            BarDataSet barDatSet = new BarDataSet(yVals, "Percentage");
            GraphUtility.setBarDataSetColors(barDatSet, mContext);
            barDataSets.add(barDatSet);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setAdjustXLabels(false);
            BarData lValue = new BarData(xVals, barDataSets);
            barChart.setData(lValue);
            GraphUtility.setBarChartStyle(barChart, mContext);
            // Applied after the style helper so value labels on the bars are on regardless of what
            // that helper sets.
            barChart.getBarData().setDrawValues(true);
            barChart.invalidate();
        }
    }
}
