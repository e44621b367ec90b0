/*
 * Builds the day cells for one month's calendar grid and colors each day by attendance status. The
 * constructor sets the given calendar to the first of its month, keeps a clone of the original
 * date as the highlighted day, and fills days through refreshDays. setItems and setHoliday then
 * supply day-of-month strings, padding them to two digits so getView can match them against its
 * own padded cell text. getView resets each recycled cell, highlights the selected day, and
 * applies status colors in a fixed order where the later match wins.
 */
package com.pelmevia.dev.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;

import java.util.ArrayList;
import java.util.Calendar;

/*
    Attendance Adapter both for student & staff
 */
public class MyAttendanceAdapter extends BaseAdapter {

    /**
     * Holds the caller's own Calendar object, so setting its day to 1 in the constructor also
     * changes the caller's calendar.
     */
    private Calendar mMonth;
    private Calendar mSelectedDate;
    public String[] days;
    private Context mContext;
    private ArrayList<String> mItems;   // container to store day with event
    private ArrayList<String> mHolidays;   // container to store day with Holidays
    private ArrayList<String> mLeaves;   // container to store day with Leaves
    private ArrayList<String> mAbsent;   // container to store day with Absent
    private ArrayList<String> mPresent;   // container to store day with Present

    public MyAttendanceAdapter(Context c, Calendar monthCalendar) {

        mMonth = monthCalendar;
        // The clone is taken before the day is reset to 1, so it keeps the caller's original day,
        // month and year for the highlight check in getView.
        mSelectedDate = (Calendar) monthCalendar.clone();
        mContext = c;

        mMonth.set(Calendar.DAY_OF_MONTH, 1);

        // The lists must exist before refreshDays runs, because it clears mItems.
        mItems = new ArrayList<>();
        mHolidays = new ArrayList<>();
        mLeaves = new ArrayList<>();
        mAbsent = new ArrayList<>();
        mPresent = new ArrayList<>();

        refreshDays();
    }

    /*
        To find the dates with events
     */
    public void setItems(ArrayList<String> items) {
        // Pads in place and keeps the caller's list itself, so "5" becomes "05" in that list too;
        // a null list throws here.
        for (int i = 0; i != items.size(); i++) {

            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }

        mItems = items;
    }

    /*
        To find the dates with attendance
     */
    public void setHoliday(ArrayList<String> items, ArrayList<String> presentVals, ArrayList<String> absentVals, ArrayList<String> onLeaveDates) {
        // With a null holiday list the call changes nothing, not even the other three lists;
        // otherwise the present, absent and leave lists are stored even when null, and getView
        // checks each one for null.
        if (items != null) {
            for (int i = 0; i != items.size(); i++) {

                if (items.get(i).length() == 1) {
                    items.set(i, "0" + items.get(i));
                }
            }
            mHolidays = items;

            if (presentVals != null) {
                for (int i = 0; i != presentVals.size(); i++) {

                    if (presentVals.get(i).length() == 1) {
                        presentVals.set(i, "0" + presentVals.get(i));
                    }
                }
            }

            mPresent = presentVals;

            if (absentVals != null) {
                for (int i = 0; i != absentVals.size(); i++) {

                    if (absentVals.get(i).length() == 1) {
                        absentVals.set(i, "0" + absentVals.get(i));
                    }
                }
            }

            mAbsent = absentVals;

            if (onLeaveDates != null) {
                for (int i = 0; i != onLeaveDates.size(); i++) {

                    if (onLeaveDates.get(i).length() == 1) {
                        onLeaveDates.set(i, "0" + onLeaveDates.get(i));
                    }
                }
            }

            mLeaves = onLeaveDates;
        }
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.template_calendar, null);

        }

        RelativeLayout childLayout = (RelativeLayout) v.findViewById(android.support.constraint.R.id.parent);
        KaHOTextView dayView = (KaHOTextView) v.findViewById(com.google.android.gms.R.id.date);
        // The default color is set first because convertView may be a recycled cell that still has
        // another day's status color.
        dayView.setTextColor(mContext.getResources().getColor(R.color.calendarnormalDay));    // default text color

        // Leading blank cells hold "", and their padded date stays empty, so they also fail every
        // status check below.
        if (days[position].equals("")) {
            dayView.setClickable(false);
            dayView.setFocusable(false);

        } else {
            // mark current day as focused
            if (mMonth.get(Calendar.YEAR) == mSelectedDate.get(Calendar.YEAR) && mMonth.get(Calendar.MONTH) == mSelectedDate.get(Calendar.MONTH)
                    && days[position].equals("" + mSelectedDate.get(Calendar.DAY_OF_MONTH))) {

                // The cell text is unpadded here, so day 5 matches "" + 5 = "5", while the status
                // checks below use the padded "05".
                childLayout.setBackgroundResource(R.drawable.calendar_current_day_background_highlight);
            } else {
                childLayout.setBackgroundColor(Color.TRANSPARENT);

            }
        }

        /*
            To view days in the cell
         */
        dayView.setText(days[position]);

        String date = days[position];
        String monthStr = "" + (mMonth.get(Calendar.MONTH) + 1);
        // Pads "7" to "07" to match the entries padded by setItems and setHoliday; an empty blank
        // cell stays "".
        if (date.length() == 1) {
            date = "0" + date;
        }
        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }

        /*
            To show the attendance based on results
         */
        // show icon if date is not empty and it exists in the items array
        ImageView iw = (ImageView) v.findViewById(R.id.date_icon);
        if (date.length() > 0 && mItems != null && mItems.contains(date)) {
            iw.setVisibility(View.VISIBLE);
        } else {
            iw.setVisibility(View.INVISIBLE);
        }

        // The checks run holiday, absent, leave, present, so a day in several lists shows the last
        // matching color; a day in both absent and present shows the present color.
        if (date.length() > 0 && mHolidays != null && mHolidays.contains(date)) {
            dayView.setTextColor(mContext.getResources().getColor(R.color.calendarholiday));
        }

        if (date.length() > 0 && mAbsent != null && mAbsent.contains(date)) {
            dayView.setTextColor(mContext.getResources().getColor(R.color.calendarAbsentColor));
        }

        if (date.length() > 0 && mLeaves != null && mLeaves.contains(date)) {
            dayView.setTextColor(mContext.getResources().getColor(R.color.calendarLeaveColor));
        }

        if (date.length() > 0 && mPresent != null && mPresent.contains(date)) {
            dayView.setTextColor(mContext.getResources().getColor(R.color.calendarPresentColor));
        }

        // Index 0 of days is a Sunday and each later index is one weekday further, so multiples of
        // 7 are the Sunday cells; their holiday color is set last and overrides any status color.
        if (position % 7 == 0) {

            dayView.setTextColor(mContext.getResources().getColor(R.color.calendarholiday));
        }
        return v;
    }

    /**
     * At 0 the grid starts on Sunday; both the array size and the blank count in refreshDays are
     * built from this value.
     */
    static final int FIRST_DAY_OF_WEEK = 0;

    /**
     * Rebuilds days for mMonth, which must be on day 1 so DAY_OF_WEEK gives the weekday of the
     * first; it also empties the event list, which setItems may share with the caller.
     */
    public void refreshDays() {
        // clear items
        mItems.clear();

        int lastDay = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDay = mMonth.get(Calendar.DAY_OF_WEEK);

        // figure size of the array
        if (firstDay == Calendar.SUNDAY) {
            // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7; a month starting on Sunday needs
            // no blanks, otherwise firstDay - 1 blanks precede day 1, so 30 days starting on
            // Wednesday (4) give 33 cells.
            days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)];
        } else {
            days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
        }

        int j = FIRST_DAY_OF_WEEK;

        // populate empty days before first real day
        if (firstDay > Calendar.SUNDAY) {
            // Marks indices 0 to firstDay - 1 as blank; the fill loop starts at j - 1 and
            // overwrites the last of them with "1", so for Wednesday indices 0 to 2 stay blank and
            // 3 to 32 hold 1 to 30.
            for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
                days[j] = "";
            }
        } else {
            for (j = 0; j < FIRST_DAY_OF_WEEK * 6; j++) {
                days[j] = "";
            }
            j = FIRST_DAY_OF_WEEK * 6 + 1; // sunday => 1, monday => 7
        }

        // populate days
        int dayNumber = 1;
        // Starting at j - 1 puts day 1 at index firstDay - 1 in both branches (index 0 for
        // Sunday), and the array size leaves exactly lastDay cells from there.
        for (int i = j - 1; i < days.length; i++) {
            days[i] = "" + dayNumber;
            dayNumber++;
        }
    }

}
