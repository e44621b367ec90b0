/*
 * Shows a month grid of attendance with counts of present, absent, leave and working days, and
 * moves between months with the previous and next controls or a horizontal swipe on the grid.
 * mCalendar holds the month on screen and is passed to MyAttendanceAdapter, which builds the day
 * cells from it. Each move changes mCalendar, refreshes the title and adapter, then posts
 * calendarUpdater. calendarUpdater empties the day lists and refills them through setAttendance
 * only for today's month, so other months show zero counts. setAdapter pushes the four lists to
 * the adapter and to the count labels.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.MyAttendanceAdapter;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.models.CalendarEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOMyAttendanceCalendarFragment extends KaHOFragment
{
    private ViewGroup mMainLayout;
    private GridView mCalendarGridView;
    private MyAttendanceAdapter mCalendarAdapter;
    private Calendar mCalendar;
    private ViewGroup mPrevlayout;
    private ViewGroup mNextlayout;
    private ArrayList<String> mEvents;
    /**
     * Minimum horizontal travel, in the pixel units of MotionEvent.getX, that a touch must cover
     * between down and up to count as a month swipe.
     */
    static final int mMin_distance = 50;

    private Handler mHandler;
    private KaHOTextView mTxtTitle;
    private KaHOTextView mTxtPDays;
    private KaHOTextView mTxtNoWorkDays;
    private KaHOTextView mTxtAbsentDays;
    private KaHOTextView mTxtLeaves;
    private JSONArray mCombinedArr;

    private boolean mOnLoad;

    private ArrayList<CalendarEvents> mEventsObject;
    private KaHOCalendarFragment.ExpandableListAdapter mEventListAdapter;

    private ArrayList<JSONObject> mSelectedDateEventsList;
    private ArrayList<JSONObject> mSelectedDateMeetingsList;
    ArrayList mEventListDataHeader;
    HashMap mEventAllListItem;

    private boolean mIsCurrentMonth;

    /**
     * Touch x positions at ACTION_DOWN and ACTION_UP, shared by the grid's touch listener and
     * onTouchEvent.
     */
    private float x1,x2;
    private String mStrUserCode;
    /**
     * Day-of-month numbers, as strings, for each attendance kind in the month on screen; the
     * counts shown are the sizes of these lists.
     */
    private ArrayList<String> mPresents,mAbsents,mHoliday,mLeaves;
    private HashMap<String,JSONArray> mEventsMap;

    public KaHOMyAttendanceCalendarFragment()
    {
        mEventListDataHeader = new ArrayList();
        mEventAllListItem= new HashMap();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_my_attendance_calendar, container, false );
        try
        {
            mPrevlayout = (ViewGroup)view.findViewById(  R.id.previouslayout);
            mNextlayout = (ViewGroup)view.findViewById(R.id.nextlayout);
            mMainLayout = (ViewGroup)view.findViewById(R.id.cal);
            mTxtTitle = (KaHOTextView)view.findViewById(R.id.title);
            mTxtNoWorkDays = (KaHOTextView)view.findViewById(R.id.txtWorkingDays);
            mTxtAbsentDays = (KaHOTextView)view.findViewById(R.id.txtAbsentDays);
            mTxtPDays = (KaHOTextView)view.findViewById(R.id.txtPresentDays);
            mTxtLeaves = (KaHOTextView)view.findViewById(R.id.txtLeaveDays);
            mCalendarGridView = (GridView)view.findViewById(R.id.gridview);

            // Starts on today's month; nextMonth and previousMonth move this instance, which is
            // also passed to the adapter below.
            mCalendar = Calendar.getInstance();

            mOnLoad = true;
            mIsCurrentMonth = true;


            // The lists must exist before the adapter and setAttendance use them.
            initializeCalendar();
            mCalendarAdapter = new MyAttendanceAdapter(mContext,mCalendar);
            mCalendarGridView.setAdapter(mCalendarAdapter);
            mTxtTitle.setText(getTitle());


            mNextlayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    nextMonth(mNextlayout);
                }
            });
            mPrevlayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    previousMonth(mPrevlayout);
                }
            });
            // A swipe to the right, where x grows, goes back a month and a swipe to the left goes
            // forward. Example: down at 300 and up at 200 gives deltaX of -100, which passes 50,
            // and x2 < x1, so nextMonth runs; a 40-pixel move does nothing.
            mCalendarGridView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            x1 = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            x2 = event.getX();
                            float deltaX = x2 - x1;
                            if (Math.abs(deltaX) > mMin_distance)
                            {
                                if (x2 > x1)
                                {
                                    previousMonth(v);
                                }
                                else
                                {
                                    nextMonth(v);
                                }
                            }
                            break;
                    }
                    // Returning false leaves the event to the grid, so its own scrolling and item
                    // taps still work alongside the swipe.
                    return false;
                }
            });

            // Loads today's month once the adapter is in place; initializeCalendar has just made
            // empty lists, so nothing is counted twice.
            setAttendance();

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void initializeCalendar()
    {
        mEventsObject = new ArrayList<CalendarEvents>();
        mEventsMap = new HashMap<String, JSONArray>();
        mEvents = new ArrayList<>();
        mHoliday = new ArrayList<>();
        mAbsents = new ArrayList<>();
        mPresents = new ArrayList<>();
        mLeaves = new ArrayList<>();
        // The Handler is bound to the looper of the thread running onCreateView, so
        // calendarUpdater posted to it runs on that thread later.
        mHandler = new Handler();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.setActivityTag( getActivity().getLocalClassName() );
        mOnLoad = false;

        // Only request code 1 with RESULT_OK reloads: fresh lists replace the old ones, and
        // setAttendance fills them and hands them to the adapter through setAdapter.
        if( requestCode == 1 )
        {
            if( resultCode == Activity.RESULT_OK )
            {
                initializeCalendar();
                setAttendance();
            }
        }
    }

    public void nextMonth(View viewGroup)
    {
        try
        {
            // In the last month the year goes up and the day is reset to 1, so December of year Y
            // becomes January 1 of Y+1. Other months keep their day, which add caps at the new
            // month's length, so day 31 moving into a 30-day month becomes 30.
            if(mCalendar.get(Calendar.MONTH) == mCalendar.getActualMaximum(Calendar.MONTH))
            {
                mCalendar.set((mCalendar.get(Calendar.YEAR) + 1), mCalendar.getActualMinimum(Calendar.MONTH), 1);
            }
            else
            {
                mCalendar.add(Calendar.MONTH, 1);
            }
            // refreshCalendar only posts calendarUpdater, so the updater runs after
            // showCurrentDateEvent below has set mIsCurrentMonth for the new month; that order
            // decides whether attendance is loaded.
            refreshCalendar();

            showCurrentDateEvent();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext,R.string.internal_error);
        }
    }

    public void previousMonth(View viewGroup)
    {
        try
        {
            // Mirrors nextMonth: January of year Y becomes December 1 of Y-1, and other months
            // step back one with add.
            if(mCalendar.get(Calendar.MONTH) == mCalendar.getActualMinimum(Calendar.MONTH))
            {
                mCalendar.set((mCalendar.get(Calendar.YEAR) - 1), mCalendar.getActualMaximum(Calendar.MONTH), 1);
            }
            else
            {
                mCalendar.add(Calendar.MONTH, -1);
            }
            refreshCalendar();

            showCurrentDateEvent();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext,R.string.internal_error);
        }

    }

    /**
     * Uses the same swipe rule as the grid listener but moves relative to mMainLayout; it acts
     * only when a caller passes it a touch event, and it always returns false.
     */
    public boolean onTouchEvent(MotionEvent touchEvent)
    {
        try
        {
            switch (touchEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    x1 = touchEvent.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    x2 = touchEvent.getX();
                    float deltaX = x2 - x1;
                    if (Math.abs(deltaX) > mMin_distance)
                    {
                        if (x2 > x1)
                        {
                            previousMonth(mMainLayout);
                        }
                        else
                        {
                            nextMonth(mMainLayout);
                        }
                    }
                    break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext,R.string.internal_error);
        }
        return false;
    }

    /**
     * Gives the month name, two spaces and the year from mCalendar; the zero-based Calendar.MONTH
     * value goes to DateUtility.getMonthName unchanged. Returns an empty string if that throws.
     */
    private String getTitle()
    {
        String title = "";
        try
        {
            int month = mCalendar.get(Calendar.MONTH);
            int year = mCalendar.get(Calendar.YEAR);

            String name = DateUtility.getMonthName(month);
            title = name+"  "+year;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return title;
    }

    private void addEventsToArr(JSONArray jsonArray, String type)
    {
        for ( int i = 0; i < jsonArray.length(); i++)
        {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject( i );
                jsonObject.put("Type", type);
                jsonObject.put("IsClick", "true");
                mCombinedArr.put(jsonObject);
            }
            catch( JSONException e  )
            {
                e.printStackTrace();
            }
        }
    }

    private void showCurrentDateEvent()
    {
        Calendar current = Calendar.getInstance();

        int currentYear = current.get(Calendar.YEAR);
        int currentMonth = current.get(Calendar.MONTH);
        int currentDate = current.get(Calendar.DAY_OF_MONTH);

        // True only when both year and month match today's; the updater uses this to choose
        // between loading attendance and showing empty lists.
        if(mCalendar.get(Calendar.YEAR) == currentYear && mCalendar.get(Calendar.MONTH) == currentMonth)
        {
            mIsCurrentMonth = true;
        }
        else
        {
            mIsCurrentMonth = false;
        }
    }

    public void refreshCalendar()
    {
        try
        {
            mOnLoad = false;
            mTxtTitle.setText(getTitle());
            // The adapter recomputes its day cells from mCalendar here; the attendance update is
            // posted rather than run here, for the reason given in nextMonth.
            if( mCalendarAdapter != null )
            {
                mCalendarAdapter.refreshDays();
                mCalendarAdapter.notifyDataSetChanged();

            }

            mHandler.post(calendarUpdater);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }



    public Runnable calendarUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Emptying first stops setAttendance's appends from piling onto the previous month's
            // entries; mEvents is left as it is.
            mHoliday.clear();
            mPresents.clear();
            mAbsents.clear();
            mLeaves.clear();
            // For any month other than today's, setAdapter publishes the empty lists, so every
            // count reads 0.
            if(mIsCurrentMonth)
            {
                setAttendance();
            }
            else
            {
                setAdapter();
            }
        }
    };

    /**
     * Appends fixed day numbers for the four kinds and publishes them. It never clears the lists,
     * so callers empty them first, either through initializeCalendar or calendarUpdater.
     */
    private void setAttendance()
    {
        try
        {
            mHoliday.add("15");
            mHoliday.add("22");
            mAbsents.add("2");
            mAbsents.add("3");
            mLeaves.add("7");
            mLeaves.add("8");
            mPresents.add("1");
            mPresents.add("4");
            mPresents.add("6");
            mPresents.add("9");
            mPresents.add("10");
            mPresents.add("11");
            mPresents.add("13");
            mPresents.add("14");
            mPresents.add("16");
            mPresents.add("17");
            mPresents.add("18");
            mPresents.add("20");
            mPresents.add("21");
            setAdapter();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setText()
    {
        try {
            mTxtPDays.setText(String.valueOf(mPresents.size()));
            mTxtAbsentDays.setText(String.valueOf(mAbsents.size()));
            mTxtLeaves.setText(String.valueOf(mLeaves.size()));
            // Working days count present, absent and leave days but not holidays. With
            // setAttendance's lists this is 13 + 2 + 2 = 17.
            int noOfWkDays = mPresents.size()+mAbsents.size()+mLeaves.size();
            String strWk = String.valueOf(noOfWkDays);
            mTxtNoWorkDays.setText(strWk);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    private void setAdapter()
    {
        try {


            // Labels come first, then the adapter gets the lists and redraws; after
            // initializeCalendar, this is where the adapter receives the new list objects.
            setText();
            mCalendarAdapter.setItems(mEvents);
            mCalendarAdapter.setHoliday(mHoliday,mPresents,mAbsents,mLeaves);
            mCalendarAdapter.notifyDataSetChanged();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setCurrentDaay(Date start,String isHoliday)
    {
        int year = mCalendar.get(Calendar.YEAR);
        int mon = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar calStartGet = Calendar.getInstance();
        calStartGet.setTime(start);

        int psYear = calStartGet.get(Calendar.YEAR);
        int psMonth = calStartGet.get(Calendar.MONTH);
        int psDay = calStartGet.get(Calendar.DAY_OF_MONTH);

        if(year == psYear && mon == psMonth)
        {
            mEvents.add(Integer.toString(psDay));
            if(isHoliday.equals("1"))
            {
                mHoliday.add(Integer.toString(psDay));
            }
        }
    }


    private void clearEventListView()
    {
        mEventListDataHeader = new ArrayList();
        mEventAllListItem= new HashMap();

        mSelectedDateEventsList = new ArrayList<JSONObject>();
        mSelectedDateMeetingsList = new ArrayList<JSONObject>();

        mEventListDataHeader.add(mContext.getResources().getString(R.string.show_events));
        mEventListDataHeader.add(mContext.getResources().getString(R.string.show_meetings));

        mEventAllListItem.put(mEventListDataHeader.get(0), mSelectedDateEventsList);
        mEventAllListItem.put(mEventListDataHeader.get(1), mSelectedDateMeetingsList);
    }

    private void setBackground(View v)
    {
        RelativeLayout rl;
        for(int i=0;i<mCalendarGridView.getChildCount();i++)
        {
            rl = (RelativeLayout)mCalendarGridView.getChildAt(i);
            RelativeLayout r1 = (RelativeLayout)rl.getChildAt(0);

            r1.setBackgroundColor(Color.TRANSPARENT);
        }
        RelativeLayout mainLayout = (RelativeLayout) v;
        RelativeLayout curLayout = (RelativeLayout) mainLayout.getChildAt(0);
        curLayout.setBackgroundResource(R.drawable.calendar_date_click_background);
    }

}
