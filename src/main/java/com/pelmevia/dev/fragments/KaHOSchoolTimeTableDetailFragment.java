/*
 * Loads a timetable for either a teacher or a class and shows it as a list of subject cells.
 * onCreateView finds the views, resets state and shows the progress bar through initializeData,
 * reads the selection from the TimeTableObject argument, then calls getTimeTable. Its
 * KaHObTimetable callback builds a numbered header from Monday's length, appends every day's
 * entries through processResp and installs TimeTabelAdapter through setAdapter. mTimetableArr is
 * the single flat list the adapter draws.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTimetable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOSchoolTimeTableDetailFragment extends KaHOFragment {

    private KaHObTimetable mBTimetable;

    private RecyclerView mRecyclerView;
    private LinearLayout mTimeTableLayout;
    private KaHOTextView mTxtNoData;
    private ProgressBar mPBar;
    private JSONArray mTimetableArr;
    /**
     * One of the two codes is filled from Option_Value and the other is set to an empty string;
     * with no arguments both stay null and go into the request map as null values.
     */
    private String mIsTeacher, mOptionText, mStrTeacherCode, mStrClassCode;
    private int mPeriodCnt;

    private Toolbar mToolbar;

    public FragmentManager mFragmentManager;

    public KaHOSchoolTimeTableDetailFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_school_time_table_detail, container, false);

        try {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.timetableList);
            mTimeTableLayout = (LinearLayout) rootView.findViewById(R.id.tlayout);
            mTxtNoData = (KaHOTextView) rootView.findViewById(R.id.txtNoData);
            mPBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

            mBTimetable = new KaHObTimetable();

            // Must follow the lookups above because it changes view visibility; called earlier it
            // would throw on the null progress bar and skip the rest of setup.
            initializeData();

            // A missing key or malformed JSON is swallowed by this inner catch, leaving whichever
            // codes were set before the failure, and getTimeTable still runs.
            try {
                Bundle bundle = getArguments();

                if (bundle != null) {
                    JSONObject strTimetableObj = new JSONObject(bundle.getString("TimeTableObject"));
                    mOptionText = strTimetableObj.getString("Option_Text");
                    mIsTeacher = strTimetableObj.getString("IsTeacher");

                    // Only the exact string "1" selects the teacher path; "0" or any other value
                    // is treated as a class. Example: Option_Text "7A", IsTeacher "0",
                    // Option_Value "S12" sets class code S12, an empty teacher code and the title
                    // "7A - Timetable".
                    if (mIsTeacher.equals("1")) {
                        // Teacher Selected
                        mStrTeacherCode = strTimetableObj.getString("Option_Value");
                        mStrClassCode = "";
                        setToolBarTitle(mToolbar, mOptionText + "'s Timetable");
                    } else {
                        // Class Selected
                        mStrClassCode = strTimetableObj.getString("Option_Value");
                        setToolBarTitle(mToolbar, mOptionText + " - Timetable");
                        mStrTeacherCode = "";
                    }
                }
            }catch (Exception e) {}

            getTimeTable();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void initializeData() {
        mPeriodCnt = 0;
        // Resetting matters because the header and all day entries are appended to this array;
        // running getTimeTable again without it would append a second header and timetable after
        // the first.
        mTimetableArr = new JSONArray();

        mPBar.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);
        mTimeTableLayout.setVisibility(View.GONE);
    }

    public void getTimeTable() {

        try {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("Teacher_Code", mStrTeacherCode);
            parameters.put("Section_AY_Code", mStrClassCode);

            mBTimetable.getTimetable(parameters, mContext, new KaHOViewInterface() {

                @Override
                public void viewHandler(Object obj) {

                    String msg = "";

                    try {
                        // Hidden before the response is inspected, so the bar disappears on
                        // success, on a non-success message and when reading the keys fails.
                        mPBar.setVisibility(View.GONE);

                        JSONObject object = (JSONObject) obj;
                        msg = object.getString("msg");
                        // The value is discarded, but a response without "code" throws here and
                        // goes to the debug log, so neither the timetable nor the no-data text is
                        // shown.
                        object.getString("code");

                        if (msg.equals("Success")) {

                            try {

                                mTimeTableLayout.setVisibility(View.VISIBLE);
                                JSONArray arr = object.getJSONArray("GetTimeTable");
                                // Only the first element is read; a response without Monday throws
                                // JSONException, leaving the layout visible but with no adapter.
                                JSONObject colObj = arr.getJSONObject(0);

                                JSONArray monArr = colObj.getJSONArray("Monday");

                                // Example: a Monday with 8 entries gives mPeriodCnt 8 and header
                                // cells whose Period and Subject are "1" through "8", so the
                                // adapter shows them through the same Subject field as real
                                // entries.
                                mPeriodCnt = monArr.length();

                                // Header row: one cell per period, numbered from 1
                                for (int i = 0; i < monArr.length(); i++) {
                                    JSONObject pObj = new JSONObject();
                                    String strPrd = String.valueOf(i + 1);
                                    pObj.put("Period", strPrd);
                                    pObj.put("Subject", strPrd);
                                    mTimetableArr.put(pObj);
                                }

                               processResp(arr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTimeTableLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        KaHOUtility.writeDebug("dateExp", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }
    }

    private void processResp(JSONArray arrData) {

        try {
            JSONObject json = arrData.getJSONObject(0);

            Iterator<String> keysToCopyIterator = json.keys();

            // Every key of the first element, Monday included, is treated as a day whose value is
            // an array of objects, appended in the order keys() returns them. A value that is not
            // an array throws, stops the loop and skips setAdapter, so nothing is drawn.
            while (keysToCopyIterator.hasNext()) {
                String key = keysToCopyIterator.next();

                JSONArray wArr = json.getJSONArray(key);

                // Entries of all days go into one flat list after the header cells, with no
                // separator between days.
                for (int i=0; i<wArr.length(); i++) {

                    JSONObject wkObj = wArr.getJSONObject(i);
                    mTimetableArr.put(wkObj);
                }
            }

            setAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {

        try {
            TimeTabelAdapter mTimeTableAdapter = new TimeTabelAdapter(mTimetableArr);
            // The adapter gets the same array the fetch filled, and the Monday length goes to the
            // grid setup; a failure here is swallowed and the list stays without an adapter.
            LayoutUtility.setRecyclerGridView(mRecyclerView, mContext, mPeriodCnt);
            mRecyclerView.setAdapter(mTimeTableAdapter);
        } catch (Exception e) {}
    }

    public class TimeTabelAdapter extends RecyclerView.Adapter<TimeTabelAdapter.MyViewHolder> {

        public JSONArray mArr;

        public TimeTabelAdapter(JSONArray inpArr) {
            mArr = inpArr;
        }

        @Override
        public TimeTabelAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_fragment_school_time_table_detail, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, int position) {

            try {
                JSONObject obj = mArr.getJSONObject(position);

                // Header and timetable cells are read the same way; an entry without Subject
                // throws and the holder keeps its previous text, since the catch only logs.
                String strSubject = obj.getString("Subject");

                viewHolder.mTxtName.setText(strSubject);
                ValidateUtility.checkEmptyStringWithHTML(viewHolder.mTxtName, strSubject);
            } catch (Exception e) {
                Log.d("Exception", "");
            }
        }

        @Override
        public int getItemCount() {
            return mArr.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView mTxtName;

            public MyViewHolder(View v) {
                super(v);
                mTxtName = (KaHOTextView) v.findViewById(R.id.txtName);
            }
        }
    }
}
