/*
 * Builds a dashboard screen from four JSON arrays filled with fixed values inside onCreateView.
 * Two arrays feed lists of names with counts and comments, and two feed bar charts of per-title
 * percentages. The numbers array goes through processSubjectValue into the chart passed in. The
 * status array goes through processSectionSubjectValue, which always draws into the mStatus field,
 * so that field must be assigned first. The list arrays are handed by reference to two inner
 * RecyclerView adapters, which read one JSON object per row by position. JSON and number errors
 * are printed and swallowed, leaving an empty or partly filled widget rather than a crash.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHODBParentalFragment extends KaHOFragment {

    private RecyclerView mParentalList;
    private RecyclerView mCommentsList;
    private BarChart mNumbers, mStatus;
    /**
     * Every value in these arrays is a string, including the numbers, which are parsed to float
     * only when charted. Keys are name/count for parentalArray, name/comment1/comment2 for
     * commentsArray, title/percentage for numbersArray and title/percentage/percentage1 for
     * statusArray.
     */
    private JSONArray parentalArray, commentsArray, numbersArray, statusArray;
    private ParentalListAdapter mParentalAdapter;
    private CommentListAdapter mCommentAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_db_parential, container, false);

        // Only JSONException is caught here; if one is thrown, every step after it (remaining
        // arrays, charts, adapters) is skipped and the bare inflated view is returned.
        try {
            mParentalList = (RecyclerView) view.findViewById(R.id.parentalTraction);
            mCommentsList = (RecyclerView) view.findViewById(R.id.comments);
            mNumbers = (BarChart) view.findViewById(R.id.numbers);
            mStatus = (BarChart) view.findViewById(R.id.status);

            // With nested scrolling off, each list takes no part in nested scrolling with its
            // parent views.
            mParentalList.setNestedScrollingEnabled(false);
            mCommentsList.setNestedScrollingEnabled(false);

            //Parential Traction
            parentalArray = new JSONArray();

            JSONObject duty1 = new JSONObject();
            JSONObject duty2 = new JSONObject();
            JSONObject duty3 = new JSONObject();
            JSONObject duty4 = new JSONObject();
            JSONObject duty5 = new JSONObject();

            duty1.put("name", "Arjun");
            duty2.put("name", "Kiran");
            duty3.put("name", "Priya");
            duty4.put("name", "Rahul");
            duty5.put("name", "Deepa");

            // Counts stay strings because the adapter reads them with getString and puts them
            // straight into a text view.
            duty1.put("count", "25");
            duty2.put("count", "25");
            duty3.put("count", "20");
            duty4.put("count", "30");
            duty5.put("count", "25");

            parentalArray.put(duty1);
            parentalArray.put(duty2);
            parentalArray.put(duty3);
            parentalArray.put(duty4);
            parentalArray.put(duty5);


            //Comments

            commentsArray = new JSONArray();

            JSONObject cmt1 = new JSONObject();
            JSONObject cmt2 = new JSONObject();
            JSONObject cmt3 = new JSONObject();
            JSONObject cmt4 = new JSONObject();

            cmt1.put("name", "Arjun 10-E");
            cmt2.put("name", "Kiran 10-C");
            cmt3.put("name", "Priya 8-A");
            cmt4.put("name", "Rahul 9-B");

            cmt1.put("comment1", "Sleeping in class room");
            cmt2.put("comment1", "Not writing notes");
            cmt3.put("comment1", "Home work not finished");
            cmt4.put("comment1", "Not listening class");

            cmt1.put("comment2", "Home work not finished");
            // An empty comment2 is what makes CommentListAdapter hide the second comment line for
            // that row.
            cmt2.put("comment2", "");
            cmt3.put("comment2", "");
            cmt4.put("comment2", "Sleeping in class room");

            commentsArray.put(cmt1);
            commentsArray.put(cmt2);
            commentsArray.put(cmt3);
            commentsArray.put(cmt4);

            //Numbers

            numbersArray = new JSONArray();

            JSONObject obj1 = new JSONObject();
            JSONObject obj2 = new JSONObject();
            JSONObject obj3 = new JSONObject();
            JSONObject obj4 = new JSONObject();
            JSONObject obj5 = new JSONObject();

            obj1.put("title", "Eng");
            obj2.put("title", "MCQ");
            obj3.put("title", "Res");
            obj4.put("title", "Comp");
            obj5.put("title", "Obs");

            // Each percentage becomes one bar height; for example "42" is parsed to 42f and
            // plotted at x index 0 under the label "Eng".
            obj1.put("percentage", "42");
            obj2.put("percentage", "38");
            obj3.put("percentage", "76");
            obj4.put("percentage", "61");
            obj5.put("percentage", "85");

            numbersArray.put(obj1);
            numbersArray.put(obj2);
            numbersArray.put(obj3);
            numbersArray.put(obj4);
            numbersArray.put(obj5);


            //Status

            statusArray = new JSONArray();

            JSONObject sts1 = new JSONObject();
            JSONObject sts2 = new JSONObject();
            JSONObject sts3 = new JSONObject();
            JSONObject sts4 = new JSONObject();
            JSONObject sts5 = new JSONObject();

            sts1.put("title", "Eng");
            sts2.put("title", "MCQ");
            sts3.put("title", "Res");
            sts4.put("title", "Comp");
            sts5.put("title", "Obs");

            // percentage feeds the "Total" series and percentage1 the "Seen" series, so each title
            // gets a pair of bars; for example Eng shows 46 and 38 side by side at x index 0.
            sts1.put("percentage", "46");
            sts2.put("percentage", "78");
            sts3.put("percentage", "32");
            sts4.put("percentage", "69");
            sts5.put("percentage", "54");

            sts1.put("percentage1", "38");
            sts2.put("percentage1", "54");
            sts3.put("percentage1", "22");
            sts4.put("percentage1", "60");
            sts5.put("percentage1", "47");

            statusArray.put(sts1);
            statusArray.put(sts2);
            statusArray.put(sts3);
            statusArray.put(sts4);
            statusArray.put(sts5);

            // processSectionSubjectValue takes no chart argument and writes to mStatus, so it
            // depends on the findViewById calls above having already run.
            processSubjectValue(mNumbers, numbersArray);
            processSectionSubjectValue(statusArray);


            // The adapters keep these array references rather than copies, so later edits to
            // parentalArray or commentsArray show up on the next bind.
            mParentalAdapter = new ParentalListAdapter(parentalArray);
            LayoutUtility.setRecyclerListView(mParentalList, mContext);
            mParentalList.setAdapter(mParentalAdapter);

            mCommentAdapter = new CommentListAdapter(commentsArray);
            LayoutUtility.setRecyclerListView(mCommentsList, mContext);
            mCommentsList.setAdapter(mCommentAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Turns each element's title into an x-axis label and its percentage into a bar at x index i,
     * then sets one dataset labelled "Status" on the given chart and redraws it. A missing key
     * skips that element through the inner catch. A percentage that is not a number escapes to the
     * outer catch and leaves the chart without new data.
     */
    public void processSubjectValue(BarChart chartObj, JSONArray pJSONArr) {
        try {
            ArrayList<BarEntry> Marks = new ArrayList<>();

            JSONObject jsonObject = null;
            ArrayList<String> labelsArr = new ArrayList<String>();
            for (int i = 0; i < pJSONArr.length(); i++) {
                try {
                    jsonObject = pJSONArr.getJSONObject(i);
                    String strLabels = jsonObject.getString("title");
                    labelsArr.add(strLabels);
                    String marks = jsonObject.getString("percentage");
                    // The x index is the array position, which is how BarData matches this bar to
                    // entry i of labelsArr.
                    Marks.add(new BarEntry(Float.parseFloat(marks), i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            BarDataSet barDataMarks = new BarDataSet(Marks, "Status");
            GraphUtility.setBarDataSetColors(barDataMarks, mContext);
            ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
            barDataSets.add(barDataMarks);

            BarData lValue = new BarData(labelsArr, barDataSets);
            chartObj.setData(lValue);
            GraphUtility.setBarChartStyle(chartObj, mContext);

            // invalidate forces a redraw so the new data appears.
            chartObj.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds two datasets over the same x indexes so the chart groups a "Total" bar and a "Seen"
     * bar for each title. Both keys are read before either entry is added, so an element that
     * lacks one of them adds its label but no bars.
     */
    public void processSectionSubjectValue(JSONArray p_Array) {
        try {
            JSONObject jsonObject = null;
            ArrayList<String> labelsArr = new ArrayList<String>();

            ArrayList<BarEntry> MinMarksArr = new ArrayList<BarEntry>();
            ArrayList<BarEntry> AvgMarksArr = new ArrayList<BarEntry>();

            for (int i = 0; i < p_Array.length(); i++) {
                try {
                    jsonObject = p_Array.getJSONObject(i);
                    String sectionCode = jsonObject.getString("title");
                    labelsArr.add(sectionCode);
                    String minMarks = jsonObject.getString("percentage");
                    String avgMarks = jsonObject.getString("percentage1");

                    MinMarksArr.add(new BarEntry(Float.parseFloat(minMarks), i));
                    AvgMarksArr.add(new BarEntry(Float.parseFloat(avgMarks), i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Each series gets its own resource color here, unlike the single dataset in
            // processSubjectValue, which GraphUtility colors.
            BarDataSet barDataMin = new BarDataSet(MinMarksArr, "Total");
            barDataMin.setColor(mContext.getResources().getColor(R.color.colorSeries3));

            BarDataSet barDataAvg = new BarDataSet(AvgMarksArr, "Seen");
            barDataAvg.setColor(mContext.getResources().getColor(R.color.colorSeries2));


            ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
            barDataSets.add(barDataMin);
            barDataSets.add(barDataAvg);

            BarData lSectionSubjectValue = new BarData(labelsArr, barDataSets);
            mStatus.setData(lSectionSubjectValue);
            GraphUtility.setBarChartStyle(mStatus, mContext);
            mStatus.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds one row per element of mJSONArr, showing its name and count; the array is the
     * fragment's own object, not a copy.
     */
    public class ParentalListAdapter extends RecyclerView.Adapter<ParentalListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public com.pelmevia.dev.customclasses.KaHOTextView txtTitle, txtCount;

            public ViewHolder(View view) {
                super(view);

                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtCount = (KaHOTextView) view.findViewById(R.id.txtCount);
            }
        }

        public ParentalListAdapter(JSONArray pArray) {
            mJSONArr = pArray;
        }

        /**
         * Only swaps the reference; nothing here tells the RecyclerView, so it keeps its current
         * rows until it is notified of a change.
         */
        public void setData(JSONArray pArray) {
            mJSONArr = pArray;
        }

        @Override
        public ParentalListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_db_parental, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KaHODBParentalFragment.ParentalListAdapter.ViewHolder holder, int position) {

            try {
                // position runs from 0 to getItemCount() minus one, so it indexes the array
                // directly. If a key is missing, the error is printed and a recycled holder keeps
                // whatever text it showed before.
                JSONObject jObj = mJSONArr.getJSONObject(position);

                holder.txtTitle.setText(jObj.getString("name"));
                holder.txtCount.setText(jObj.getString("count"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count is read from the array each time RecyclerView asks; an empty array
            // gives an empty list.
            return mJSONArr.length();
        }

    }

    /**
     * Follows the same pattern as ParentalListAdapter, but each row shows a name and up to two
     * comment lines.
     */
    public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public com.pelmevia.dev.customclasses.KaHOTextView txtTitle, txtCmt1, txtCmt2;

            public ViewHolder(View view) {
                super(view);

                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtCmt1 = (KaHOTextView) view.findViewById(R.id.txtCmt1);
                txtCmt2 = (KaHOTextView) view.findViewById(R.id.txtCmt2);
            }
        }

        public CommentListAdapter(JSONArray pArray) {
            mJSONArr = pArray;
        }

        /**
         * Swaps the reference only and sends no change notification.
         */
        public void setData(JSONArray pArray) {
            mJSONArr = pArray;
        }

        @Override
        public KaHODBParentalFragment.CommentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_db_parental_comments, parent, false);
            return new KaHODBParentalFragment.CommentListAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KaHODBParentalFragment.CommentListAdapter.ViewHolder holder, int position) {

            try {
                // A row whose object lacks name, comment1 or comment2 stops at the first missing
                // key and keeps the older text from then on.
                JSONObject jObj = mJSONArr.getJSONObject(position);

                holder.txtTitle.setText(jObj.getString("name"));
                holder.txtCmt1.setText(jObj.getString("comment1"));
                holder.txtCmt2.setText(jObj.getString("comment2"));

                // Hide the second comment line when it is empty; recycled holders must show it again
                if (jObj.getString("comment2").isEmpty()) {
                    holder.txtCmt2.setVisibility(View.GONE);
                } else {
                    holder.txtCmt2.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // An empty commentsArray shows no rows.
            return mJSONArr.length();
        }

    }
}
