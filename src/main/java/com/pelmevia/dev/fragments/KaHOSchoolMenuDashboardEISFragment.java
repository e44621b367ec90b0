/*
 * Shows two lists on the EIS dashboard tab, events and inspections, each driven by its own adapter
 * over a JSONArray, plus labels for teachers, students, enrollment and dropouts. onCreateView
 * looks up every view, gives each list a fresh empty array and adapter, and attaches one touch
 * listener per list. Tapping an event row launches KaHOCalendarActivity with request code 1, and
 * tapping an inspection row launches KaHOInspectionDetailActivity with request code 2. The two
 * adapters follow the same pattern and differ only in their row layout and the number of text
 * fields bound.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOCalendarActivity;
import com.pelmevia.dev.activities.KaHOInspectionDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;

import org.json.JSONArray;

public class KaHOSchoolMenuDashboardEISFragment extends KaHOFragment {


    private RecyclerView mEventList;
    private RecyclerView mInspectionList;
    private KaHOTextView mTxtTeachers;
    private KaHOTextView mTxtStudents;
    private KaHOTextView mTxtEnrollment;
    private KaHOTextView mTxtDropouts;
    private KaHOTextView mTxtEventNoData;
    private KaHOTextView mTxtInspectionNoData;
    private ProgressBar mProgressbar;

    /**
     * Each array is shared by reference with its adapter at creation. The click listeners index
     * these fields, so a row position maps to the same element in both places only while that
     * sharing holds.
     */
    private JSONArray mEventsArray;
    private JSONArray mInspectionArray;

    private FragmentManager mFragmentManager;
    private KaHOEventsAdapter mEventAdapter;
    private KaHOInspectionAdapter mInspectionAdapter;
    public KaHOSchoolMenuDashboardEISFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_menu_dashboard_eis, container, false);

        this.mEventList = (RecyclerView)rootView.findViewById(R.id.eventList);
        this.mInspectionList = (RecyclerView)rootView.findViewById(R.id.inspectionList);

        this.mTxtEventNoData = (KaHOTextView)rootView.findViewById(R.id.txtEventNoData);
        this.mTxtInspectionNoData = (KaHOTextView)rootView.findViewById(R.id.txtInspectionNoData);

        this.mTxtTeachers = (KaHOTextView)rootView.findViewById(R.id.txtTeachers);
        this.mTxtStudents = (KaHOTextView)rootView.findViewById(R.id.txtStudents);
        this.mTxtEnrollment = (KaHOTextView)rootView.findViewById(R.id.txtEnrollment);
        this.mTxtDropouts = (KaHOTextView)rootView.findViewById(R.id.txtDropouts);
        this.mProgressbar = (ProgressBar)rootView.findViewById(R.id.progress_bar);

        this.mEventsArray = new JSONArray();
        this.mInspectionArray = new JSONArray();

        // For each list, LayoutUtility.setRecyclerListView runs before setAdapter, so both lists
        // are fully set up before any touch listener is added below.
        this.mEventAdapter = new KaHOEventsAdapter(mEventsArray);
        LayoutUtility.setRecyclerListView(this.mEventList,this.mContext);
        this.mEventList.setAdapter(this.mEventAdapter);

        this.mInspectionAdapter = new KaHOInspectionAdapter(mInspectionArray);
        LayoutUtility.setRecyclerListView(this.mInspectionList,this.mContext);
        this.mInspectionList.setAdapter(this.mInspectionAdapter);

        this.mEventList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),this.mEventList,new KaHOIRecyclerViewItemClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                try
                {
                    // Throws JSONException for a position outside mEventsArray or a non-object
                    // element, which skips the launch. The empty catch drops the tap without
                    // logging.
                    mEventsArray.getJSONObject(position);
                    Intent myIntent = new Intent(mContext, KaHOCalendarActivity.class);
                    // Request code 1 marks results coming back from the calendar screen.
                    startActivityForResult(myIntent,1);
                }
                catch (Exception ex)
                {

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        this.mInspectionList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),this.mInspectionList,new KaHOIRecyclerViewItemClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                try
                {
                    // Same guard as the event list, applied to mInspectionArray.
                    mInspectionArray.getJSONObject(position);
                    Intent myIntent = new Intent(mContext, KaHOInspectionDetailActivity.class);
                    // Request code 2 differs from the event list's 1, so results from the two
                    // screens can be told apart.
                    startActivityForResult(myIntent,2);
                }
                catch (Exception ex)
                {

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return rootView;
    }


    public void applyFilter(Object obj)
    {

    }
    /**
     * Adapter for event rows. Each row binds a name field and a date field from
     * R.layout.template_school_menu_dashboard_events.
     */
    public class KaHOEventsAdapter extends RecyclerView.Adapter<KaHOEventsAdapter.ViewHolder> {


        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtName;
            public KaHOTextView txtDate;

            public ViewHolder(View view) {
                super(view);
                txtName = (KaHOTextView)view.findViewById(R.id.txtName);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
            }
        }

        public KaHOEventsAdapter(JSONArray jsonArr)
        {
            mJSONArr = jsonArr;
        }

        /**
         * Replaces the array reference without notifying the RecyclerView, so callers must call
         * notifyDataSetChanged. The fragment's mEventsArray still refers to the earlier array.
         */
        public void setData(JSONArray jArray)
        {
            mJSONArr = jArray;
        }
        @Override
        public KaHOEventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_school_menu_dashboard_events, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KaHOEventsAdapter.ViewHolder holder, int position) {
            try
            {
                // Throws for an out-of-range position or a non-object element. The catch prints
                // the trace and skips the setText calls, so a recycled holder keeps its earlier
                // text.
                mJSONArr.getJSONObject(position);
                holder.txtName.setText("");
                holder.txtDate.setText("");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The row count is the array length, so the initial empty array shows nothing.
            return mJSONArr.length();
        }
    }

    /**
     * Adapter for inspection rows, with the same structure as KaHOEventsAdapter plus a remarks
     * field in each row.
     */
    public class KaHOInspectionAdapter extends RecyclerView.Adapter<KaHOInspectionAdapter.ViewHolder> {


        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtName;
            public KaHOTextView txtDate;
            public KaHOTextView txtRemarks;

            public ViewHolder(View view) {
                super(view);
                txtName = (KaHOTextView)view.findViewById(R.id.txtName);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                txtRemarks = (KaHOTextView) view.findViewById(R.id.txtRemarks);
            }
        }

        public KaHOInspectionAdapter(JSONArray jsonArr)
        {
            mJSONArr = jsonArr;
        }

        /**
         * Same rule as KaHOEventsAdapter.setData: only the reference changes, no change
         * notification is sent, and the fragment's mInspectionArray is left untouched.
         */
        public void setData(JSONArray jArray)
        {
            mJSONArr = jArray;
        }
        @Override
        public KaHOInspectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_school_menu_dashboard_inspection, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KaHOInspectionAdapter.ViewHolder holder, int position) {
            try
            {
                // Same guard as the event adapter. A failure here leaves name, date and remarks
                // unchanged on a recycled holder.
                mJSONArr.getJSONObject(position);
                holder.txtName.setText("");
                holder.txtDate.setText("");
                holder.txtRemarks.setText("");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }
    }
}
