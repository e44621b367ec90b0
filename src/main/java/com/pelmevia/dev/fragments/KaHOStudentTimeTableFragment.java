/*
 * Shows a student's timetable for one chosen date. The section's whole weekly timetable is fetched
 * once, a numbered header row is built from Monday's period count, and the day named by the
 * selected date is shown as a grid of subject cells. onCreateView wires the views, sets the date
 * to today and starts getTimeTable. Its response callback fills mTimetableArr and mPeriodCnt, then
 * calls generatePeriods and getWeekDayArr. Picking a new date only calls getWeekDayArr again,
 * reusing the fetched array without another request, so getWeekDayArr and setAdapter rely on the
 * fetch having finished first.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTimetable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOStudentTimeTableFragment extends KaHOFragment {

    private LinearLayout mTimeTableLayout;
    private LinearLayout mWeekDayLayout;
    private LinearLayout mPeriodLayout;
    private KaHObTimetable mBTimetable;
    /**
     * Holds the response's GetTimeTable array. Only element 0 is read, as an object keyed by full
     * weekday names such as "Monday", each mapping to that day's array of period objects.
     */
    private JSONArray mTimetableArr;
    private String mSelectedDate;
    private KaHOEditText mTxtDate;
    private Calendar mCalendar;
    private KaHOTextView mTxtWeekDay;
    private RecyclerView mRecyclerView;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    private ProgressBar mPBar;
    private TimetableAdapter mAdapter;
    /**
     * Number of periods per day, taken from Monday's array; it sets both the header cell count and
     * the grid column count.
     */
    private int mPeriodCnt;



    @Override
    public void onAttach(Context context) {
        Log.d("here", "onAttach");
        // The host context must implement KaHOIFragmentItemClickListener; any other host throws
        // ClassCastException here.
        mListener = (KaHOIFragmentItemClickListener) context;
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("here", "create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_student_time_table, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.timetableList);
        mTxtDate = (KaHOEditText) view.findViewById(R.id.txtDate);
        mTxtWeekDay = (KaHOTextView) view.findViewById(R.id.weekDayName);
        mPeriodLayout = (LinearLayout) view.findViewById(R.id.periodNumLayout);
        mWeekDayLayout = (LinearLayout) view.findViewById(R.id.weekDaysLayout);
        mTimeTableLayout = (LinearLayout)view.findViewById(R.id.tlayout);
        // Kept hidden until getWeekDayArr first runs, so no empty table shows while loading.
        mTimeTableLayout.setVisibility(View.GONE);
        mPBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        mBTimetable = new KaHObTimetable();

        // Removing the key listener makes the date field read-only; the date can only change
        // through the picker.
        mTxtDate.setKeyListener(null);
        mCalendar = Calendar.getInstance();

        mSelectedDate = DateUtility.getCurrentDate();
        mTxtDate.setText(mSelectedDate);

        initializeData();


        // Returning true consumes every touch, so the field never takes focus or opens the
        // keyboard, and the picker opens once per tap, on finger lift. mOnDateSetListener is
        // assigned further down in this same method, before any touch can arrive.
        mTxtDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    DateUtility.openDatePickerDialog(mContext, mOnDateSetListener, mCalendar);
                }

                return true;
            }
        });

        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The calendar is moved to the picked day so the next picker opens on it.
                // mSelectedDate is then re-read from the formatted label, which is the string
                // getWeekDayArr parses.
                try{
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    DateUtility.updateDateLabel(mContext, mTxtDate, mCalendar);
                    mSelectedDate = mTxtDate.getText().toString();
                    getWeekDayArr();

                }catch (Exception e){

                }
            }
        };

        // The spinner is hidden in the response callback, or in the catch below if the request
        // fails to start.
        mPBar.setVisibility(View.VISIBLE);
        getTimeTable();

        return view;
    }

    private void initializeData(){

        mTimetableArr = new JSONArray();
    }

    public void getTimeTable(){

        try{
            HashMap<String, String> params;
            params = new HashMap<String, String>();
            // An empty teacher code together with the child's section code is what this request
            // sends for the section timetable.
            params.put("Teacher_Code","");
            params.put("Section_AY_Code",KaHOAppController.getKidSectionAYCode());

            mBTimetable.getTimetable(params,mContext,new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        JSONObject res = (JSONObject) viewResponse;

                        String msg = res.getString("msg");
                        res.getString("code");

                        // Only msg decides success. Reading "code" still throws JSONException if
                        // that key is absent, which the outer catch logs.
                        if(msg.equals("Success")){
                            try{
                                mTimetableArr = res.getJSONArray("GetTimeTable");

                                // The period count comes from Monday alone. For example, 8 Monday
                                // entries give 8 header cells and 8 grid columns for every day.
                                JSONArray jsArr = mTimetableArr.getJSONObject(0).getJSONArray("Monday");

                                mPeriodCnt = jsArr.length();

                                generatePeriods();
                                getWeekDayArr();
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e ){
                        KaHOUtility.writeDebug("dateExp", e.getMessage());
                    }

                }//viewHandler
            });


        } catch (Exception e){
            e.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }
    }//getTimeTable

    private void getWeekDayArr(){
        try{
            // The table is made visible before the lookup. If mTimetableArr is still the empty
            // array from initializeData, getJSONObject(0) throws and only the stack trace is
            // printed.
            mTimeTableLayout.setVisibility(View.VISIBLE);

            JSONObject jObject = mTimetableArr.getJSONObject(0);
            String day = DateUtility.getWeekDayFullNameFromDate(mSelectedDate);
            // The label shows the first three letters of the full name, e.g. "Wednesday" gives
            // "Wed"; the full name itself is the key for the lookup below.
            mTxtWeekDay.setText(day.substring(0,3));
            JSONArray jArr = jObject.optJSONArray(day);
            // optJSONArray returns null when the response has no key for that day, and the grid is
            // then hidden instead of showing the previous day's cells.
            if(jArr == null){
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                setAdapter(jArr);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void setAdapter(JSONArray jArr){
        try{
            int numOfColumns = mPeriodCnt;
            mAdapter = new TimetableAdapter(jArr);
            // Grid columns equal mPeriodCnt so each grid row lines up with the numbered period
            // header above it.
            LayoutUtility.setRecyclerGridView(mRecyclerView, mContext, numOfColumns);
            mRecyclerView.setAdapter(mAdapter);

        } catch (Exception e){
        }
    }

    private void generatePeriods(){
        // The weight sum is twice the count and each cell has weight 2, so the cells split the
        // width equally. For example, 8 periods give a sum of 16 and each cell 2/16 = 1/8 of the
        // row.
        mPeriodLayout.setWeightSum(mPeriodCnt*2);
        for(int i=0; i< mPeriodCnt; i++){

            KaHOTextView txtPeriod = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font);
            txtPeriod.setTextColor(getResources().getColor(R.color.colorContent));
            txtPeriod.setTextSize(13);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
            txtPeriod.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txtPeriod.setLayoutParams(param);
            txtPeriod.setPadding(10,10,10,10);

            // Labels are 1-based: period index 0 is shown as "1".
            txtPeriod.setText(String.valueOf(i+1));

            mPeriodLayout.addView(txtPeriod);
        }
    }

    private void setWeekDay(String name){
        LinearLayout llayout = (LinearLayout) mWeekDayLayout.getChildAt(1);
        KaHOTextView tv = (KaHOTextView)llayout.getChildAt(0);
        tv.setText(name);
        tv.setTextColor(getResources().getColor(R.color.colorHighlight));
    }

    /**
     * Binds one day's period array to grid cells, one cell per array element, each showing an
     * abbreviated subject.
     */
    public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.MyViewHolder> {

        public JSONArray mJSONArr;

        public TimetableAdapter(JSONArray jArr) {
            mJSONArr = jArr;
        }

        public void setData(JSONArray jArr){
            mJSONArr = jArr;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtSubject;

            public MyViewHolder(View view) {
                super(view);
                txtSubject = (KaHOTextView)view.findViewById(R.id.txtSubject);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_student_time_table, parent, false);

            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            try{
                String text = "";
                // Any error reading the element or its "Subject" key is swallowed, leaving the
                // cell with whatever text the recycled holder held before.
                String sub = mJSONArr.getJSONObject(position).getString("Subject");
                int len = sub.length();
                // At most the first three letters of the subject are shown, e.g. "English" becomes
                // "Eng". Empty text is shown as "-".
                if(len>3){
                    text = sub.substring(0, 3);
                } else {
                    text = sub;
                }

                if(text.equals("") || text.equals("null")){
                    holder.txtSubject.setText("-");
                }else{
                    holder.txtSubject.setText(text);
                }

            }catch(Exception e){

            }


        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }
    }
}
