/*
 * Lays out one month as a grid of cells. refreshDays turns the month calendar into a days array of
 * blank leading cells followed by day numbers, and getView renders one cell per entry. setItems
 * and setHoliday supply day strings padded to two digits: a matching day shows an icon or takes
 * the holiday colour. The cell for the day originally passed in is highlighted. refreshDays clears
 * the item list, so items must be set after it runs.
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

public class KaHOCalendarAdapter extends BaseAdapter {

    /**
     * Subtracted in the blank-cell loop bound; with zero, that bound is the raw DAY_OF_WEEK value.
     */
    static final int FIRST_DAY_OF_WEEK = 0;

    private Context mContext;
    /**
     * Clone taken before the day is moved to 1, so it keeps the original day for the highlight.
     */
    private java.util.Calendar mSelectedDate;
    private ArrayList<String> mItems;
    private ArrayList<String> mHolidays;

    public String[] days;

    private java.util.Calendar mMonth;

    public KaHOCalendarAdapter(Context context, java.util.Calendar monthCalendar)
    {
        mMonth = monthCalendar;
        mSelectedDate = (java.util.Calendar) monthCalendar.clone();
        mContext = context;
        // Mutates the caller's own calendar; the clone above was taken first, so the chosen day
        // survives.
        mMonth.set(java.util.Calendar.DAY_OF_MONTH, 1);

        // Must exist before refreshDays, which clears it.
        mItems = new ArrayList<>();
        mHolidays = new ArrayList<>();
        refreshDays();
    }

    public void setItems(ArrayList<String> items)
    {
        // The caller's list is padded in place and then kept by reference, so ["5","12"] becomes
        // ["05","12"]; a later refreshDays clears that same list. Items must be non-null.
        for(int i = 0; i != items.size(); i++)
        {

            if(items.get(i).length() == 1)
            {
                items.set(i, "0"+items.get(i));
            }
        }
        mItems = items;
    }

    public void setHoliday(ArrayList<String> items)
    {
        // A null list leaves the previous holidays in place.
        if(items == null)
            return;

        for(int i = 0; i != items.size(); i++)
        {
            if(items.get(i).length() == 1)
            {
                items.set(i, "0"+items.get(i));
            }
        }

        mHolidays = items;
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
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.template_calendar, null);

        }

        RelativeLayout childLayout = v.findViewById(android.support.constraint.R.id.parent);

        KaHOTextView dayView = v.findViewById(com.google.android.gms.R.id.date);

        // The normal colour is reset on every bind, so a recycled cell does not keep an earlier
        // holiday colour.
        int clr = mContext.getResources().getColor(R.color.calendarnormalDay);
        dayView.setTextColor(clr);

        if(days[position].equals(""))
        {
            dayView.setClickable(false);
            dayView.setFocusable(false);
            childLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            // mark current day as focused
            if(mMonth.get(java.util.Calendar.YEAR) == mSelectedDate.get(java.util.Calendar.YEAR)
                    && mMonth.get(java.util.Calendar.MONTH) == mSelectedDate.get(java.util.Calendar.MONTH)
                    && days[position].equals("" + mSelectedDate.get(java.util.Calendar.DAY_OF_MONTH))) {
                // Needs year and month to match and the cell's unpadded number to equal the day,
                // e.g. "7" for day 7.
                childLayout.setBackgroundResource(R.drawable.calendar_current_day_background_highlight);
            }
            else {
                childLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        dayView.setText(days[position]);

        // create date string for comparison
        String date = days[position];

        if(date.length()==1)
        {
            // Pads to match the padded item and holiday entries; blank cells stay empty and fail
            // the length checks below.
            date = "0"+date;
        }

        String monthStr = ""+(mMonth.get(java.util.Calendar.MONTH)+1);
        if(monthStr.length()==1)
        {
            monthStr = "0"+monthStr;
        }

        // show icon if date is not empty and it exists in the items array
        ImageView iw = v.findViewById(R.id.date_icon);
        // A padded date such as "05" must appear in the list exactly.
        if(date.length()>0 && mItems != null && mItems.contains(date))
        {
            iw.setVisibility(View.VISIBLE);
        }
        else
        {
            iw.setVisibility(View.INVISIBLE);
        }

        // if date is a holiday, show in different color.
        if(date.length()>0 && mHolidays != null && mHolidays.contains(date))
        {
            clr = mContext.getResources().getColor(R.color.calendarholiday);
            dayView.setTextColor(clr);
        }

        // first column of the week is shown in the holiday color
        if(position % 7 == 0)
        {
            // Indices 0, 7, 14 and so on form the first column, which holds Sundays in
            // refreshDays' layout, so these cells take the holiday colour whatever the holiday
            // list says.
            clr = mContext.getResources().getColor(R.color.calendarholiday);
            dayView.setTextColor(clr);
        }

        return v;
    }

    public void refreshDays()
    {
        // clear items
        mItems.clear();

        int lastDay = mMonth.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int i = 0;

        int dayOfWeek = mMonth.get(java.util.Calendar.DAY_OF_WEEK);

        // The length is the day count plus one blank per weekday before the first: a 31-day month
        // starting on Wednesday (DAY_OF_WEEK 4) gives 31 + 3 = 34 cells.
        if (dayOfWeek == java.util.Calendar.SUNDAY) {
            days = new String[(lastDay + 0)];
        } else {
            days = new String[(lastDay + 0) + (dayOfWeek - 1)];
        }

        if (dayOfWeek > java.util.Calendar.SUNDAY) {
            // Writes dayOfWeek blanks, and numbering then starts at i - 1 and overwrites the last
            // one; for Wednesday, indices 0 to 2 stay blank and index 3 becomes "1".
            for (i = 0; i < (dayOfWeek - FIRST_DAY_OF_WEEK); i++) {
                days[i] = "";
            }
        } else {
            for (i = 0; i < 0; i++) {
                days[i] = "";
            }
            // On a Sunday start, setting i to 1 makes numbering begin at index 0 with no blanks.
            i = 1;
        }

        int dayNumber=1;
        // Runs to the end of the array, so in the 34-cell example index 33 gets "31".
        for (i = i-1; i < days.length; i++) {

            days[i] = ""+(dayNumber);
            dayNumber++;
        }

    }


}
