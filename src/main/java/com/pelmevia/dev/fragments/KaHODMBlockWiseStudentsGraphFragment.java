/*
 * Fetches a student attendance summary for each block on a chosen date and shows one row per
 * block, with counts and a present/absent percentage bar chart. onCreateView reads the "SelObj"
 * argument, attaches an adapter over an empty array and starts the request. The response callback
 * stores the returned array, and showList pushes it into the adapter. Tapping a bar opens
 * KaHODMBlockWiseListActivity for that block. applyFilter resets the screen through initialize and
 * repeats the request with the filter's date.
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

public class KaHODMBlockWiseStudentsGraphFragment extends KaHOFragment
{
    /**
     * Date shown in the header and sent as "Date" in the request. It comes from the "SelDate"
     * argument at creation and from a filter's "Date" key after applyFilter.
     */
    private String mStrDate;
    private JSONArray mListArray;

    private KaHOTextView mTxtNoData, mTxtDate;
    private ProgressBar mProgressBar;
    private RecyclerView mList;
    private KaHODMBlockWiseStudentsFragmentAdapter mAdapter;
    private JSONObject mSelFilterObj, mJsonObject;

    public KaHODMBlockWiseStudentsGraphFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater pInflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = pInflater.inflate(R.layout.fragment_dm_blockwise_students_graph, container, false);

        try
        {
            mList = (RecyclerView) view.findViewById(R.id.list);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);

            // initialize has to run before the adapter is built, because it creates the empty
            // mListArray the adapter starts with. It also hides the list and the no-data text
            // until a response arrives.
            initialize();

            Bundle bundle = this.getArguments();
            // "SelObj" holds a JSON string. If it is missing or malformed, the exception is caught
            // below and the inflated view is returned without an adapter or a request.
            mJsonObject = new JSONObject(bundle.getString("SelObj"));
            mStrDate = mJsonObject.optString("SelDate");

            mAdapter = new KaHODMBlockWiseStudentsFragmentAdapter(mListArray);
            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);

            getBlockwiseStudentsGraphList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Puts the screen back into its waiting state. It runs on creation and before every filtered
     * reload, so neither the previous list nor an earlier no-data message stays visible while the
     * new request is pending.
     */
    private void initialize()
    {
        mListArray = new JSONArray();
        mList.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mSelFilterObj = new JSONObject();
    }

    private void getBlockwiseStudentsGraphList()
    {
        try
        {
            mTxtDate.setText(mStrDate);
            mProgressBar.setVisibility(View.VISIBLE);

            HashMap<String, String> map = new HashMap<>();
            map.put("Type", "Student");
            map.put("Date", mStrDate);

            // The request is asynchronous and its result arrives only through viewHandler. Every
            // visibility change after the spinner is shown happens inside that callback.
            KaHObManagement.getKaHOBManagementInstance(mContext).
                    getBlockwiseStudentsGraphList(map, mContext, new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject responseObj = (JSONObject) viewResponse;

                        // getString throws when "msg" or "code" is missing. The catch below then
                        // hides the spinner, leaving both the list and the no-data text hidden.
                        String msg = responseObj.getString("msg");
                        String cusmsg = responseObj.optString("cusmsg");
                        String code = responseObj.getString("code");

                        // Success needs both msg "Success" and code "SUC001". Any other
                        // combination shows the server's "cusmsg" instead of the list.
                        if (msg.equals("Success") && code.equals("SUC001"))
                        {
                            mList.setVisibility(View.VISIBLE);
                            mListArray = responseObj.optJSONArray("GetAttendanceSummaryBlockwise");
                            showList();
                        }
                        else
                        {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    }
                    catch (Exception e){
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * setData only swaps the adapter's array reference. notifyDataSetChanged is what makes the
     * RecyclerView rebind its rows.
     */
    public void showList()
    {
        mAdapter.setData(mListArray);
        mAdapter.notifyDataSetChanged();
    }

    public class KaHODMBlockWiseStudentsFragmentAdapter extends RecyclerView.Adapter<KaHODMBlockWiseStudentsFragmentAdapter.ViewHolder>
    {
        public JSONArray mJSONArr;

        public KaHODMBlockWiseStudentsFragmentAdapter(JSONArray pJSONArr)
        {
            mJSONArr = pJSONArr;
        }

        public void setData(JSONArray pJSONArr)
        {
            mJSONArr = pJSONArr;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public KaHOTextView txtTitle, txtTotal, txtUpdated, txtNotUpdated;
            public BarChart barChart;

            public ViewHolder(View view)
            {
                super(view);

                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtTotal = (KaHOTextView) view.findViewById(R.id.txtTotal);
                txtUpdated = (KaHOTextView) view.findViewById(R.id.txtUpdated);
                txtNotUpdated = (KaHOTextView) view.findViewById(R.id.txtNotUpdated);
                barChart = (BarChart) view.findViewById(R.id.barChart);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dm_blockwise_graph_teachers, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int pos)
        {
            try
            {
                // A holder may be recycled from another block's row. Clearing the chart first
                // keeps that block's bars from remaining when this row draws no graph.
                holder.barChart.clear();
                holder.barChart.invalidate();

                final JSONObject obj = mJSONArr.optJSONObject(pos);

                // Counts arrive as strings with "0" as the fallback. The not-updated figure is
                // total minus updated, for example 12 schools with 9 updated gives 3. A
                // non-numeric count throws here, and the catch at the end of this method handles
                // it.
                String total = ValidateUtility.checkStringIsNull(obj.optString("Total_Schools", "0"),"0");
                String updated = ValidateUtility.checkStringIsNull(obj.optString("Total_Updated", "0"),"0");
                String notUpdated = String.valueOf(Integer.parseInt(total)-Integer.parseInt(updated));

                holder.txtTitle.setText(obj.optString("Block_Name"));
                holder.txtTotal.setText(total);
                holder.txtUpdated.setText(updated);
                holder.txtNotUpdated.setText(notUpdated);

                // The chart is drawn only when the updated count is not "0". The chart itself is
                // built from Total_Present and Total_Absent, not from the school counts.
                if(!updated.equals("0"))
                    generateGraph(mJSONArr, holder.barChart, pos);

                holder.barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
                {
                    @Override
                    public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
                    {
                        try
                        {
                            // This writes the date into the row object held in mListArray. The
                            // launched activity therefore receives the block row plus "SelDate"
                            // under "SelObj", the same keys the schools-list fragment reads from
                            // its arguments.
                            obj.put("SelDate", mStrDate);

                            Intent intent = new Intent(mContext, KaHODMBlockWiseListActivity.class);
                            intent.putExtra("SelObj", obj.toString());
                            intent.putExtra("From", "Students");
                            // The activity is started from the fragment with request code 11.
                            startActivityForResult(intent, 11);
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected()
                    {
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            return mJSONArr.length();
        }
    }

    /**
     * The filter object must be a JSONObject. Its "Date" replaces mStrDate, and the list stays
     * hidden until the new response succeeds.
     */
    public void applyFilter(Object pObject)
    {
        try
        {
            initialize();
            mSelFilterObj = (JSONObject) pObject;
            mStrDate = mSelFilterObj.optString("Date");
            getBlockwiseStudentsGraphList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-bar chart for the row at pos, indexed 0 for "Present" and 1 for "Absent".
     */
    private void generateGraph(JSONArray graphArr, BarChart barChart, int pos)
    {
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Float> perVal = new ArrayList<Float>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();

        JSONObject obj = graphArr.optJSONObject(pos);

        labels.add("Present");
        labels.add("Absent");

        ValidateUtility.checkStringIsNull(obj.optString("Total_Users", "0"), "0");
        String pres = ValidateUtility.checkStringIsNull(obj.optString("Total_Present", "0"), "0");
        String abs = ValidateUtility.checkStringIsNull(obj.optString("Total_Absent", "0"), "0");

        int present = Integer.parseInt(pres);
        int absent = Integer.parseInt(abs);
        int users = present + absent;
        // Returning when both counts are zero avoids dividing by zero below. The chart is then
        // left as cleared by onBindViewHolder.
        if (users == 0)
            return;

        // The percentage uses integer division before it becomes a float. For example, 2 present
        // and 1 absent gives 200/3 = 66, so the absent bar is 34 and the two bars always sum to
        // 100.
        float pPer = ((present*100)/users);
        float aPer = 100-pPer;

        perVal.add(pPer);
        perVal.add(aPer);

        for (int i = 0; i < perVal.size(); i++)
        {
            Float values = perVal.get(i);
            // The loop index is the bar's x index, so each value lines up with the label at the
            // same position in labels.
            BarEntry barEntry = new BarEntry(values, i);
            yVals.add(barEntry);
        }

        BarDataSet barDatSet = new BarDataSet(yVals, "Percentage");
        GraphUtility.setBarDataSetColors(barDatSet, mContext);
        barDataSets.add(barDatSet);
        barChart.getXAxis().setAdjustXLabels(false);

        BarData lValue = new BarData(labels, barDataSets);
        barChart.setData(lValue);
        GraphUtility.setBarChartStyle(barChart, mContext);
        // This is set after the shared chart style is applied, so the value labels are drawn
        // whatever that style sets.
        barChart.getBarData().setDrawValues(true);
        barChart.invalidate();
    }
}
