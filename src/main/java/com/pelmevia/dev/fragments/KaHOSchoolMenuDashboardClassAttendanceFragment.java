/*
 * Shows a scrollable list of class attendance rows from a JSONArray, with a no-data label and a
 * progress bar inflated alongside it. onCreateView builds the inner adapter over an initially
 * empty array that the fragment also holds. It attaches a touch listener that opens
 * KaHODMBlockWiseSchoolDetailActivity when a row holding a JSON object is tapped. Rows are bound
 * by position from the adapter's array, while taps index the fragment's own array, so both must
 * refer to the same array for positions to agree.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHODMBlockWiseSchoolDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;

import org.json.JSONArray;

public class KaHOSchoolMenuDashboardClassAttendanceFragment extends KaHOFragment {


    private RecyclerView mList;
    /**
     * Backing data for the list. The same instance is handed to the adapter, so items added here
     * appear in the adapter once it is notified.
     */
    private JSONArray mListArray;
    private KaHOSchoolMenuDashboardClassAttendanceFragmentAdapter mAdapter;
    private KaHOTextView mTxtNoData;
    private ProgressBar mPBar;
    public KaHOSchoolMenuDashboardClassAttendanceFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_menu_dashboard_class_attendance, container, false);

        // Any failure while wiring the views, such as an id missing from the layout, is printed,
        // and the partly set up root view is still returned.
        try
        {
            this.mList = (RecyclerView)rootView.findViewById(R.id.list);
            this.mTxtNoData = (KaHOTextView)rootView.findViewById(R.id.txtNoData);
            this.mPBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
            this.mListArray = new JSONArray();
            this.mAdapter = new KaHOSchoolMenuDashboardClassAttendanceFragmentAdapter(mListArray);
            LayoutUtility.setRecyclerListView(this.mList,this.mContext);
            this.mList.setAdapter(this.mAdapter);
            this.mList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),this.mList,new KaHOIRecyclerViewItemClickListener()
            {
                @Override
                public void onClick(View view, int position)
                {
                    try
                    {
                        // Throws JSONException when the position is outside the array or the
                        // element is not a JSONObject. That skips the launch below, and the empty
                        // catch ignores the tap.
                        mListArray.getJSONObject(position);
                        Intent myIntent = new Intent(mContext, KaHODMBlockWiseSchoolDetailActivity.class);
                        // Request code 1 identifies this launch when a result comes back to the
                        // fragment.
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
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return rootView;
    }

    public void applyFilter(Object obj)
    {

    }

    public class KaHOSchoolMenuDashboardClassAttendanceFragmentAdapter extends RecyclerView.Adapter<KaHOSchoolMenuDashboardClassAttendanceFragmentAdapter.ViewHolder> {


        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtClass;
            public KaHOTextView txtPercentage;
            public ViewHolder(View view) {
                super(view);
                txtClass = (KaHOTextView)view.findViewById(R.id.txtClass);
                txtPercentage = (KaHOTextView) view.findViewById(R.id.txtPercentage);

            }
        }

        public KaHOSchoolMenuDashboardClassAttendanceFragmentAdapter(JSONArray jsonArr)
        {
            mJSONArr = jsonArr;
        }

        /**
         * Swaps the array reference only. The list redraws only after the caller calls
         * notifyDataSetChanged, and the fragment's mListArray keeps pointing at the earlier array.
         */
        public void setData(JSONArray jArray)
        {
            mJSONArr = jArray;
        }
        @Override
        public KaHOSchoolMenuDashboardClassAttendanceFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_school_menu_dashboard_class_attendance, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KaHOSchoolMenuDashboardClassAttendanceFragmentAdapter.ViewHolder holder, int position) {
            try
            {
                // Throws for a position outside the array or a non-object element. The catch
                // prints it and skips the setText calls, so a recycled holder keeps its earlier
                // text.
                mJSONArr.getJSONObject(position);
                holder.txtClass.setText("");
                holder.txtPercentage.setText("");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The item count follows the array length, so the initial empty array shows no rows.
            return mJSONArr.length();
        }
    }
}
