/*
 * Lists the teachers offered for substitution on a chosen date, which starts as the current date,
 * and opens the substitute screen for one of them. onCreateView wires the read-only date field,
 * the list and the listeners, then getAbsentTeacherList fetches the array for mSelectedDate and
 * showList hands it to the adapter. Picking a date, or returning with RESULT_OK for request 1,
 * resets the view through initializeListView and fetches again. A tap sends that row's JSON, with
 * Selected_Date added, to KaHOSubstituteAddActivity as the "SelectedObject" string.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOSubstituteAddActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacherAttendance;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOSubstituteListFragment extends KaHOFragment {

    /**
     * Replaced on each fetch; the tap handler reads it by position, so it has to match the array
     * the adapter shows.
     */
    private JSONArray mAbsentTeacherListArr;
    private Calendar mCalendar;
    private String mSelectedDate;
    private Boolean mOnLoad;
    private RecyclerView mSubstituteListView;
    private AbsentTeacherListAdapter mAdapter;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtNoData;
    private KaHOEditText mTxtDate;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    private FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_substitute_list, container, false);

        try
        {
            mSubstituteListView = (RecyclerView)rootView.findViewById(R.id.substituteList);
            mProgressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView)rootView.findViewById(R.id.txtNoData);
            mTxtDate = (KaHOEditText)rootView.findViewById(R.id.txtDate);
            mOnLoad = true;
            // With no key listener the field cannot be typed into, so dates come only from the
            // picker.
            mTxtDate.setKeyListener(null);
            mCalendar = Calendar.getInstance();
            mSelectedDate = DateUtility.getCurrentDate();

            // Must run before the adapter is built, because the adapter receives this array and
            // getItemCount calls length() on it.
            initializeListView();

            mTxtDate.setText(mSelectedDate);

            mFragmentManager = getActivity().getSupportFragmentManager();

            mAdapter = new AbsentTeacherListAdapter(mAbsentTeacherListArr);
            LayoutUtility.setRecyclerListView(mSubstituteListView,mContext);
            mSubstituteListView.setAdapter(mAdapter);


            mSubstituteListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mSubstituteListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position)
                {
                    try
                    {
                        // Taps act only when KaHOAppController.mIsSchoolSessionSet is false.
                        if(!KaHOAppController.mIsSchoolSessionSet)
                        {
                            JSONObject selectedTeacherObj = mAbsentTeacherListArr.getJSONObject(position);
                            // put changes the element inside the list's own array, so the date
                            // stays attached to that row's object.
                            selectedTeacherObj.put("Selected_Date", mSelectedDate);
                            String isSubstituted = selectedTeacherObj.getString("IsSubstituted");

                            // Opens for any row on the current date, or for a row already
                            // substituted on any date. For example, a pending "0" row on an
                            // earlier date does nothing, while a "1" row on that date opens the
                            // read-only screen. The check compares date strings for exact
                            // equality.
                            if(mSelectedDate.equals(DateUtility.getCurrentDate()) || !(isSubstituted.equals("0")))
                            {
                                Intent intent = new Intent(mContext, KaHOSubstituteAddActivity.class);
                                intent.putExtra("SelectedObject", selectedTeacherObj.toString());
                                // Request code 1 is matched in onActivityResult to trigger the
                                // refresh.
                                startActivityForResult(intent, 1);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                    }
                }

                @Override
                public void onLongClick(View view, int position)
                {
                }
            }));

            mTxtDate.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reacting only to ACTION_UP opens one dialog per tap, and returning true
                    // consumes every touch event on the field.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // mOnDateSetListener is assigned further down in onCreateView, but touches
                        // arrive only after onCreateView returns, so it is set by then.
                        DateUtility.openDatePickerTillToday(mContext, mOnDateSetListener, mCalendar);
                    }
                    return true;
                }
            });

            mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mTxtDate, mCalendar);

                    // The formatted label is read back, so mSelectedDate always holds the text
                    // updateDateLabel wrote; the tap check compares it with
                    // DateUtility.getCurrentDate().
                    mSelectedDate = mTxtDate.getText().toString();
                    initializeListView();

                    getAbsentTeacherList();
                }
            };
            getAbsentTeacherList();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Gives the fragment a new empty array but leaves the adapter's array unchanged, so old rows
     * stay in the hidden list until the next successful fetch.
     */
    private void initializeListView()
    {
        mAbsentTeacherListArr = new JSONArray();
        mSubstituteListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for every result, whatever the request or result code.
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            initializeListView();
            getAbsentTeacherList();
        }
    }

    /**
     * Posts the selected date. The callback hides the progress bar, then either shows the list and
     * hands over GetTeachersForSubstitute when msg is "Success", or shows cusmsg.
     */
    public void getAbsentTeacherList()
    {
        try
        {
            HashMap<String, String> hmGetAbTeacherList = new HashMap<String, String>();
            hmGetAbTeacherList.put("Date", mSelectedDate);

            KaHObTeacherAttendance.getKaHObTeacherAttendance(mContext).getTeachersForSubstitute(hmGetAbTeacherList, mContext, new KaHOViewInterface() {

                @Override
                public void viewHandler(Object getAbTeachersResponse)
                {
                    try
                    {
                        mProgressbar.setVisibility(View.GONE);
                        JSONObject resultObject = (JSONObject) getAbTeachersResponse;
                        String msg = resultObject.getString("msg");
                        String cusmsg = resultObject.getString("cusmsg");

                        if(msg.equals("Success"))
                        {
                            mSubstituteListView.setVisibility(View.VISIBLE);

                            // After showList, the fragment and the adapter point to this same
                            // array.
                            mAbsentTeacherListArr = resultObject.getJSONArray("GetTeachersForSubstitute");
                            showList();
                        }
                        else
                        {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        }
        catch(Exception e)
        {
            mProgressbar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void showList()
    {
        // The adapter only swaps its reference; the notify call that follows redraws the rows.
        mAdapter.setData(mAbsentTeacherListArr);
        mAdapter.notifyDataSetChanged();
    }


    public class AbsentTeacherListAdapter extends RecyclerView.Adapter<AbsentTeacherListAdapter.ViewHolder> {

        public JSONArray mJSONArr;
        /**
         * arr must not be null, because getItemCount calls length() on it.
         */
        public AbsentTeacherListAdapter(JSONArray arr)
        {
            mJSONArr = arr;
        }

        public void setData(JSONArray arr)
        {
            mJSONArr = arr;
        }

        @Override
        public AbsentTeacherListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_substitute_list, parent, false);
            AbsentTeacherListAdapter.ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(AbsentTeacherListAdapter.ViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            try
            {
                JSONObject obj = mJSONArr.getJSONObject(position);

                holder.txtName.setText(obj.getString("Teacher_Name"));
                String photoURL = obj.getString("Photo_Path");
                LayoutUtility.setNetWorkImage(holder.imageTeach, mContext, photoURL);

                // Only "0" shows the pending icon; any other value shows the completed one.
                if(obj.getString("IsSubstituted").equals("0"))
                {
                    holder.imgSubst.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pending));
                }
                else {
                    holder.imgSubst.setImageDrawable(mContext.getResources().getDrawable(R.drawable.completed));
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the array last given to the constructor or to setData.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar pBar;
            public ImageView imgSubst;
            public KaHOTextView txtName;
            public KaHOCircularImageView imageTeach;

            public ViewHolder(View v) {
                super(v);
                imgSubst = (ImageView)v.findViewById(R.id.img);
                txtName = (KaHOTextView) v.findViewById(R.id.textName);
                imageTeach = (KaHOCircularImageView)v.findViewById(R.id.imgTeachPic);
            }
        }
    }
}
