/*
 * Shows a teacher-attendance list in a RecyclerView backed by a JSONArray that the fragment and
 * its inner adapter share by reference. onCreateView looks up the views, creates the empty array,
 * wraps it in the adapter and installs a touch listener. Tapping a row first checks that the row
 * exists in the array and then opens the attendance calendar screen. The adapter's row binding
 * writes the same empty string into every text field of the row template, and applyFilter has an
 * empty body.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOMyAttendanceCalendarActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;

import org.json.JSONArray;

public class KaHOSchoolMenuDashboardTeacherAttendanceFragment extends KaHOFragment {

    private RecyclerView mList;
    private KaHOTextView mTxtNoData;
    private ProgressBar mPBar;
    private KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter mAdapter;

    /**
     * Same instance the adapter holds, so the click handler reads by position from the array the
     * list is drawn from, as long as setData has not swapped the adapter's array.
     */
    private JSONArray mListArray;

    public KaHOSchoolMenuDashboardTeacherAttendanceFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_school_menu_dashboard_teacher_attendance, container, false);

        // A failed lookup or cast lands in the catch below and stops setup at that step. For
        // example, if R.id.list is missing, mList is null, mList.setAdapter throws at the latest,
        // and no adapter or click listener is attached; the inflated view is still returned.
        try {
            mList = (RecyclerView) rootView.findViewById(R.id.list);
            mTxtNoData = (KaHOTextView) rootView.findViewById(R.id.txtNoData);
            mPBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

            // Starts empty, so getItemCount returns 0 and no rows are drawn until entries are
            // added to this array or a new one is passed to setData.
            mListArray = new JSONArray();

            mAdapter = new KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter(mListArray);

            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);

            mList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mList, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {

                    try {

                        // getJSONObject throws JSONException when position is outside the array or
                        // the entry is not an object; the empty catch swallows it and no activity
                        // starts. The returned object itself is not used.
                        mListArray.getJSONObject(position);

                        Intent intent = new Intent(mContext, KaHOMyAttendanceCalendarActivity.class);
                        // The intent carries no extras, so the calendar screen receives nothing
                        // about the tapped row.
                        startActivityForResult(intent, 1);

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    public void applyFilter(Object type) {
    }

    public class KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter extends RecyclerView.Adapter<KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter(JSONArray arr) {
            mJSONArr = arr;
        }

        /**
         * Replaces the array that getItemCount and onBindViewHolder read; the RecyclerView draws
         * the new contents only after it is notified of the change, and the fragment's mListArray
         * still points to the old array.
         */
        public void setData(JSONArray arr) {
            mJSONArr = arr;
        }

        @Override
        public KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_school_menu_dashboard_teacher_attendance, parent, false);
            KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter.ViewHolder vh = new KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(KaHOSchoolMenuDashboardTeacherAttendanceFragmentAdapter.ViewHolder viewHolder, int position) {

            try {
                // Throws for a position past the end or a non-object entry, which skips all
                // binding for that row and leaves the holder's views as they were.
                mJSONArr.getJSONObject(position);

                String var = "";

                viewHolder.txtTeacherName.setText(var);
                viewHolder.txtLeave.setText(var);
                viewHolder.txtMonthCount.setText(var);
                viewHolder.txtWeekCount.setText(var);
                viewHolder.txtTodayCount.setText(var);

                // A new listener is attached on every bind, replacing the one set for the holder's
                // previous position; its body is empty.
                viewHolder.poeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null array passed to setData would make this throw a NullPointerException.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTeacherName;
            public KaHOTextView txtLeave;
            public KaHOTextView txtMonthCount;
            public KaHOTextView txtWeekCount;
            public KaHOTextView txtTodayCount;
            public LinearLayout poeLayout;


            /**
             * Each field is looked up once per inflated row so binding only assigns text; a
             * missing id leaves that field null, and the matching setText in onBindViewHolder
             * throws into its catch.
             */
            public ViewHolder(View v) {

                super(v);

                txtTeacherName = (KaHOTextView) v.findViewById(R.id.txtTeacherName);

                txtLeave = (KaHOTextView) v.findViewById(R.id.txtLeave);
                txtMonthCount = (KaHOTextView) v.findViewById(R.id.txtMonthCount);
                txtWeekCount = (KaHOTextView) v.findViewById(R.id.txtWeekCount);
                txtTodayCount = (KaHOTextView) v.findViewById(R.id.txtTodayCount);

                poeLayout = (LinearLayout) v.findViewById(R.id.poeLayout);
            }
        }
    }
}
