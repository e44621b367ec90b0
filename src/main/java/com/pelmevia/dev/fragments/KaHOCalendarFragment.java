/*
 * Shows a month grid of calendar events and meetings, fetched per month and cached in a map keyed
 * by month and year, with an expandable list below for the selected day. onCreateView wires taps,
 * arrows and horizontal swipes to month changes; refreshCalendar fetches a month only if it is not
 * cached, and the calendarUpdater runnable turns the cached array into the day numbers the grid
 * adapter marks. Tapping a day runs clearEventListView, then processClickedObj, then
 * showExpandListView, in that order, to rebuild the two list groups. Non-parent users get a menu
 * that opens add screens, and a successful result clears the cache and refetches.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOAddEventsActivity;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOCalendarDetailActivity;
import com.pelmevia.dev.activities.KaHOComposeMeetingActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOCalendarAdapter;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCalendar;
import com.pelmevia.dev.models.CalendarEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state as fields shared between UI callbacks, the fetch callback and the posted
 * runnable, so the grid marks and the day list always read the same cache.
 */
public class KaHOCalendarFragment extends KaHOFragment {
    private ViewGroup mPrevlayout;
    private ViewGroup mNextlayout;
    private ViewGroup mMainLayout;

    /**
     * Key "month/year" (month 1-based) to that month's combined events and meetings array, or null
     * when the server did not answer "Success"; the null still counts as fetched.
     */
    private ArrayList<CalendarEvents> mEventsObject;
    private HashMap<String, JSONArray> mEventsMap;

    private Handler mHandler;
    /**
     * Day-of-month strings for the displayed month that have at least one item; mHoliday holds the
     * subset flagged as holidays.
     */
    private ArrayList<String> mEvents;
    private ArrayList<String> mHoliday;

    private GridView mCalendarGridView;
    private KaHOCalendarAdapter mCalendarAdapter;
    private KaHOTextView mTxtTitle;
    private String mStrUserCode;
    private ExpandableListView mExpandListView;
    private ExpandableListAdapter mEventListAdapter;
    private Calendar mCalendar;
    /**
     * True from view creation until the first refreshCalendar call, which clears it; only while
     * true does a fetch response also fill the day list.
     */
    private boolean mOnLoad;
    private boolean mIsResult;
    private JSONArray mCombinedArr;
    /**
     * Touch-down and touch-up x positions, shared by the grid touch listener and onTouchEvent to
     * measure a swipe.
     */
    private float x1;
    private float x2;
    /**
     * Minimum horizontal travel, in the pixels reported by MotionEvent.getX, before a touch counts
     * as a swipe.
     */
    static final int mMin_distance = 50;

    /**
     * Group titles of the expandable list; index 0 is events and index 1 is meetings, and the
     * adapter looks child lists up by these strings.
     */
    ArrayList mEventListDataHeader = new ArrayList<>();
    HashMap mEventAllListItem = new HashMap<>();
    private ArrayList<JSONObject> mSelectedDateEventsList;
    private ArrayList<JSONObject> mSelectedDateMeetingsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_calendar, container, false);

        try {
            mPrevlayout = (ViewGroup)view.findViewById(R.id.previouslayout);
            mExpandListView = (ExpandableListView) view.findViewById(R.id.eventList);
            mNextlayout = (ViewGroup)view.findViewById(R.id.nextlayout);
            mMainLayout = (ViewGroup)view.findViewById(R.id.cal);
            mTxtTitle = (KaHOTextView)view.findViewById(R.id.title);
            mCalendarGridView = (GridView)view.findViewById(R.id.gridview);
            mCalendar = Calendar.getInstance();
            mOnLoad= true;
            mIsResult= false;

            // Parents act for the selected child, other users for themselves.
            if (KaHOAppController.getLoggedInUserType().equals("PARENT")) {
                mStrUserCode = KaHOAppController.getSelectedKidCode();
            } else {
                mStrUserCode = KaHOAppController.getLoggedInUserCode();
            }

            // initializeCalendar must run before getCalendarEvents because the fetch callback
            // writes into the map and posts to the handler it creates.
            initializeCalendar();
            getCalendarEvents();

            // The adapter shares mCalendar, so moving mCalendar and calling refreshDays changes
            // the grid's month.
            mCalendarAdapter = new KaHOCalendarAdapter(mContext, mCalendar);
            mCalendarGridView.setAdapter(mCalendarAdapter);
            mTxtTitle.setText(getTitle());

            mNextlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextMonth(mNextlayout);
                }
            });

            mPrevlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousMonth(mPrevlayout);
                }
            });

            mCalendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Starts from empty day lists so items from a previously tapped day do not
                    // remain.
                    clearEventListView();
                    try {
                        setBackground(v);

                        KaHOTextView date = (KaHOTextView) v.findViewById(R.id.date);
                        // Only cells with a day number are parsed; a cell with empty text skips
                        // the lookup, and showExpandListView then shows the two placeholders.
                        if (date instanceof TextView && !date.getText().equals("")) {
                            int year = mCalendar.get(Calendar.YEAR);
                            int mon = mCalendar.get(Calendar.MONTH);
                            String cday = date.getText().toString();
                            int day = Integer.parseInt(cday);

                            // mon is the 0-based Calendar month and is compared as such in
                            // processClickedObj.
                            processClickedObj(day, mon, year);
                        }
                        showExpandListView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Returns false so the grid still handles the touch and item clicks keep working.
            // Example: down at x 100 and up at 180 gives 80, above 50, and since x2 > x1 the
            // previous month shows; up at 130 gives 30 and nothing changes.
            mCalendarGridView.setOnTouchListener(new AdapterView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x1 = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            x2 = event.getX();
                            float deltaX = x2 - x1;
                            if (Math.abs(deltaX) > mMin_distance) {
                                // Left to Right swipe action
                                if (x2 > x1) {
                                    previousMonth(v);
                                } else {
                                    nextMonth(v);
                                }
                            }
                            break;
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Only non-parent users get the add event and add meeting menu.
        if (!KaHOAppController.getLoggedInUserType().equals("PARENT")) {
            inflater.inflate(R.menu.calendar_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.event:
                Intent intent = new Intent(mContext, KaHOAddEventsActivity.class);
                // Both menu items use request code 1, which onActivityResult checks before
                // reloading.
                startActivityForResult(intent, 1);
                break;
            case R.id.meeting:
                Intent compIntent = new Intent(mContext, KaHOComposeMeetingActivity.class);
                startActivityForResult(compIntent, 1);
                break;
        }
        return false;
    }

    private void initializeCalendar(){
        mEventsObject = new ArrayList<>();
        mEventsMap = new HashMap<>();
        mEvents = new ArrayList<>();
        mHoliday = new ArrayList<>();
        mHandler = new Handler();
        mExpandListView.setVisibility(View.GONE);
        clearEventListView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Clearing mOnLoad means the refetch below only refreshes the grid marks and does not
        // rebuild the day list.
        mOnLoad= false;

        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Recreating the map drops every cached month, so each month is fetched again when
            // next shown.
            initializeCalendar();
            getCalendarEvents();
        }
    }

    public void nextMonth(View viewGroup) {
        try{
            mExpandListView.setVisibility(View.GONE);

            // In the last month (index 11 in the Gregorian calendar) it jumps to day 1 of the
            // first month of the next year; otherwise add keeps the day, clamped to the new
            // month's length.
            if (mCalendar.get(Calendar.MONTH) == mCalendar.getActualMaximum(Calendar.MONTH)) {
                mCalendar.set((mCalendar.get(Calendar.YEAR) + 1), mCalendar.getActualMinimum(Calendar.MONTH), 1);
            } else {
                mCalendar.add(Calendar.MONTH, 1);
            }

            refreshCalendar();
            // Fills the day list only when the new month is the current real month, using today's
            // day.
            showCurrentDateEvent();
        }catch (Exception e){
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    public void previousMonth(View viewGroup) {
        try{
            mExpandListView.setVisibility(View.GONE);

            // From the first month it goes to day 1 of the last month of the previous year.
            if (mCalendar.get(Calendar.MONTH) == mCalendar.getActualMinimum(Calendar.MONTH)) {
                mCalendar.set((mCalendar.get(Calendar.YEAR) - 1), mCalendar.getActualMaximum(Calendar.MONTH), 1);
            } else {
                mCalendar.add(Calendar.MONTH, -1);
            }

            refreshCalendar();
            showCurrentDateEvent();

        }catch (Exception e){
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * Same swipe rule as the grid's touch listener, with mMainLayout passed as the unused view
     * argument.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try{
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    x2 = event.getX();
                    float deltaX = x2 - x1;
                    if (Math.abs(deltaX) > mMin_distance) {
                        // Left to Right swipe action
                        if (x2 > x1) {
                            previousMonth(mMainLayout);
                        } else {
                            nextMonth(mMainLayout);
                        }
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
        return false;
    }

    private String getTitle(){
        String title = "";
        try{
            int month = mCalendar.get(Calendar.MONTH);
            int year = mCalendar.get(Calendar.YEAR);
            String name = DateUtility.getMonthName(month);
            // Month name, two spaces, then the year; on any exception an empty string is returned.
            title = name + "  " + year;
        }catch (Exception e){
            e.printStackTrace();
        }
        return title;
    }

    public void getCalendarEvents() {
        try{
            HashMap<String, String> map = new HashMap<>();

            // Captured at request time, so the response is stored under the month that was asked
            // for even if the user moves on before it arrives.
            final int year = mCalendar.get(Calendar.YEAR);
            final int month = mCalendar.get(Calendar.MONTH);
            final int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            final String eventKey = getEventKey();

            // Calendar.MONTH is 0-based, so 1 is added for the request, matching getEventKey.
            map.put("Month", String.valueOf(month + 1));
            map.put("Year", String.valueOf(year));
            map.put("userCode", KaHOAppController.getUserCode());

            KaHObCalendar.getKaHObCalendarInstance(mContext).getEvents(map,mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject jsonObject;
                    JSONObject calObject = (JSONObject)viewResponse;
                    try {
                        String msg = calObject.getString("msg");
                        if(msg.equals("Success")){
                            // A new array for each response, so months answered out of order
                            // don't share one.
                            mCombinedArr = new JSONArray();
                            JSONArray jsonArray = calObject.optJSONArray("GetEvents");

                            if(jsonArray != null) {
                                // Only the first element of GetEvents is read; its event and
                                // meeting arrays are tagged by type and merged into one array.
                                jsonObject = jsonArray.optJSONObject(0);
                                JSONObject eventObj = jsonObject.optJSONObject("Calendar_Event_Details");
                                if (eventObj != null) {
                                    JSONArray eventArr = eventObj.optJSONArray("Event_ID");
                                    if (eventArr != null) {
                                        addEventsToArr(eventArr, "Events");
                                    }
                                }
                                JSONObject meetingObj = jsonObject.optJSONObject("Meeting_Request_Details");
                                if (meetingObj != null) {
                                    JSONArray meetingArr = meetingObj.optJSONArray("Meeting_Request_ID");
                                    if (meetingArr != null) {
                                        addEventsToArr(meetingArr, "Meetings");
                                    }
                                }
                            }

                            // Caching under the request's key lets refreshCalendar skip the fetch
                            // next time this month is shown.
                            mEventsMap.put(eventKey, mCombinedArr);

                            if(mOnLoad){
                                // On first load the list is filled for the day mCalendar held at
                                // request time; refreshCalendar here also clears mOnLoad, so later
                                // responses skip this block.
                                processClickedObj(day, month, year);
                                refreshCalendar();
                                showExpandListView();
                            }
                        }else{
                            // A null entry marks the month as fetched, so refreshCalendar will not
                            // request it again; calendarUpdater and processClickedObj skip null
                            // arrays.
                            mEventsMap.put(eventKey, null);
                            if(mOnLoad) {
                                showExpandListView();
                            }
                        }
                        // Posting runs the grid update after this callback returns, on the
                        // handler's thread.
                        mHandler.post(calendarUpdater);
                    } catch (Exception e) {
                        KaHOUtility.writeDebug("exp", e.getMessage());
                    }
                }
            });
        }catch (Exception e){
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    private void addEventsToArr (JSONArray jsonArray, String type) {
        JSONObject jsonObject;
        // Each item gets a Type that later code branches on and IsClick "true" so the list opens
        // its detail screen; an item that is not an object is skipped.
        for(int i = 0; i < jsonArray.length(); i ++){
            try {
                jsonObject = jsonArray.getJSONObject(i);
                jsonObject.put("Type", type);
                jsonObject.put("IsClick", "true");
                // mCombinedArr is replaced on every response, so it holds only the items of one
                // response.
                mCombinedArr.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showCurrentDateEvent () {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Compares only year and month; the day list is rebuilt only when the displayed month
        // holds today.
        if(mCalendar.get(Calendar.YEAR) == year && mCalendar.get(Calendar.MONTH) == month) {
            clearEventListView();
            processClickedObj(day, month, year);
            showExpandListView();
        }
    }

    /**
     * Example: month index 2 gives a key that starts with "3/" followed by the year.
     */
    private String getEventKey(){
        int year = mCalendar.get(Calendar.YEAR);
        int monthNum = mCalendar.get(Calendar.MONTH);
        return String.valueOf(monthNum+1) + "/" + String.valueOf(year);
    }

    public void refreshCalendar()
    {
        try{
            // Any refresh ends the first-load phase.
            mOnLoad= false;
            mTxtTitle.setText(getTitle());
            if(mCalendarAdapter == null){
            }else {
                mCalendarAdapter.refreshDays();
                mCalendarAdapter.notifyDataSetChanged();
            }
            // Unfetched months are requested and their callback posts calendarUpdater; cached
            // months post it directly.
            if (!mEventsMap.containsKey(getEventKey())){
                getCalendarEvents();
            }
            else {
                mHandler.post(calendarUpdater);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the grid's day marks from scratch using only the entry whose key matches the
     * displayed month; other cached months are ignored.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            mEvents.clear();
            mHoliday.clear();
            Iterator<HashMap.Entry<String, JSONArray>> iterator = mEventsMap.entrySet().iterator();

            while (iterator.hasNext()) {
                try {
                    HashMap.Entry thisEntry = iterator.next();

                    String eventKey = thisEntry.getKey().toString(); // Get map key
                    if (eventKey.equals(getEventKey())) {  // Check if that is current key
                        JSONArray eventArray = mEventsMap.get(eventKey); // Get values in EventArray

                        // A missing field in one item throws and is caught per map entry, which
                        // skips the remaining items of that entry.
                        if (eventArray != null) {
                            for (int i = 0; i < eventArray.length(); i++) {
                                JSONObject calEvent = (JSONObject) eventArray.opt(i);
                                if (calEvent != null) {
                                    Date start;
                                    String IsHoliday = "";
                                    String type = calEvent.getString("Type");

                                    if(type.equals("Events")){
                                        start = DateUtility.convertStringToDate(calEvent.getString("Start_Date"));
                                        IsHoliday = calEvent.getString("IsHoliday");
                                        processAdapterData(start, IsHoliday);
                                    }
                                    else if(type.equals("Meetings")){
                                        start = DateUtility.convertStringToDate(calEvent.getString("Meeting_From_Date"));
                                        // Meetings pass an empty holiday flag, so they never mark
                                        // a day as a holiday.
                                        processAdapterData(start, IsHoliday);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCalendarAdapter.setItems(mEvents);
            mCalendarAdapter.setHoliday(mHoliday);
            mCalendarAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Adds the start day only if it falls in the displayed year and month. Example: an event
     * starting on the 7th of the shown month adds "7", and with IsHoliday "1" also adds "7" to
     * mHoliday. Two items on one day add the day twice.
     */
    private void processAdapterData(Date start, String isHoliday){
        int year = mCalendar.get(Calendar.YEAR);
        int mon = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar calStartGet = Calendar.getInstance();
        calStartGet.setTime(start);

        int psYear = calStartGet.get(Calendar.YEAR);
        int psMonth = calStartGet.get(Calendar.MONTH);
        int psDay = calStartGet.get(Calendar.DAY_OF_MONTH);

        if(year == psYear && mon == psMonth){
            mEvents.add(Integer.toString(psDay));

            if(isHoliday.equals("1")){
                mHoliday.add(Integer.toString(psDay));
            }
        }
    }

    /**
     * Creates fresh lists and a fresh map, so an adapter built earlier keeps its old data until
     * showExpandListView builds a new one.
     */
    private void clearEventListView() {
        mEventListDataHeader = new ArrayList<>();
        mEventAllListItem = new HashMap<>();
        mSelectedDateEventsList = new ArrayList<>();
        mSelectedDateMeetingsList = new ArrayList<>();
        // The header strings are also the map keys, so group 0 maps to events and group 1 to
        // meetings.
        mEventListDataHeader.add(mContext.getResources().getString(R.string.show_events));
        mEventListDataHeader.add(mContext.getResources().getString(R.string.show_meetings));

        mEventAllListItem.put(mEventListDataHeader.get(0), mSelectedDateEventsList);
        mEventAllListItem.put(mEventListDataHeader.get(1), mSelectedDateMeetingsList);
    }

    private void expandAllItems() {
        // Assumes exactly the two groups set up by clearEventListView.
        mExpandListView.expandGroup(0);
        mExpandListView.expandGroup(1);
    }

    private void showExpandListView() {
        try {
            mExpandListView.setVisibility(View.VISIBLE);

            // An empty group gets one placeholder item, so each group always shows at least one
            // row.
            if (mSelectedDateEventsList.size() > 0) {
                mEventAllListItem.put(mEventListDataHeader.get(0), mSelectedDateEventsList);
            } else {
                addEventsNoDataObj();
                mEventAllListItem.put(mEventListDataHeader.get(0), mSelectedDateEventsList);
            }

            if (mSelectedDateMeetingsList.size() > 0) {
                mEventAllListItem.put(mEventListDataHeader.get(1), mSelectedDateMeetingsList);
            } else {
                addMeetingsNoDataObj();
                mEventAllListItem.put(mEventListDataHeader.get(1), mSelectedDateMeetingsList);
            }

            // A new adapter is built on each call instead of notifying the old one.
            mEventListAdapter = new ExpandableListAdapter(mEventAllListItem);
            mExpandListView.setAdapter(mEventListAdapter);
            expandAllItems();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addEventsNoDataObj(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Title", "No events");
            jsonObject.put("Type", "Events");
            // IsClick "false" makes the list item ignore taps, so the placeholder never opens the
            // detail screen.
            jsonObject.put("IsClick", "false");
            mSelectedDateEventsList.add(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addMeetingsNoDataObj(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Title", "No meetings");
            jsonObject.put("Type", "Meetings");
            jsonObject.put("IsClick", "false");
            mSelectedDateMeetingsList.add(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every cached month, not only the displayed one, and keeps items whose start year,
     * 0-based month and day equal the arguments. A JSONException ends the whole scan, leaving any
     * items added so far.
     */
    private void processClickedObj (int day, int mon, int year){
        try{
            Iterator<HashMap.Entry<String, JSONArray>> iterator = mEventsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry thisEntry = iterator.next();

                String eventKey = thisEntry.getKey().toString();
                JSONArray eventArray = mEventsMap.get(eventKey);

                if(eventArray != null) {
                    for (int i = 0; i < eventArray.length(); i++) {
                        JSONObject calEvent = (JSONObject) eventArray.opt(i);
                        if (calEvent != null) {
                            String type = calEvent.getString("Type");

                            if (type.equals("Events")) {
                                String title = calEvent.getString("Event_Short_Description");
                                // Writes Title into the cached object itself, so the list rows and
                                // the detail screen can read one field for both types.
                                calEvent.put("Title", title);
                                Date start = DateUtility.convertStringToDate(calEvent.getString("Start_Date"));

                                Calendar calStartGet = Calendar.getInstance();
                                calStartGet.setTime(start);

                                int psYear = calStartGet.get(Calendar.YEAR);
                                int psMonth = calStartGet.get(Calendar.MONTH);
                                int psDay = calStartGet.get(Calendar.DAY_OF_MONTH);

                                if(year == psYear && mon == psMonth && day == psDay){
                                    mSelectedDateEventsList.add(calEvent);
                                }

                            } else if (type.equals("Meetings")) {
                                // Meetings use Subject as their title and Meeting_From_Date as
                                // their start.
                                String title = calEvent.getString("Subject");
                                Date start = DateUtility.convertStringToDate(calEvent.getString("Meeting_From_Date"));

                                Calendar calStartGet = Calendar.getInstance();
                                calEvent.put("Title", title);
                                calStartGet.setTime(start);

                                int psYear = calStartGet.get(Calendar.YEAR);
                                int psMonth = calStartGet.get(Calendar.MONTH);
                                int psDay = calStartGet.get(Calendar.DAY_OF_MONTH);

                                if(year == psYear && mon == psMonth && day == psDay){
                                    mSelectedDateMeetingsList.add(calEvent);
                                }
                            }
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void setBackground (View clickedView) {
        // getChildCount covers only the cells currently laid out. Each cell is expected to be a
        // RelativeLayout whose first child is a RelativeLayout; clearing every one leaves only the
        // tapped cell highlighted.
        for (int i = 0; i < mCalendarGridView.getChildCount(); i ++) {
            RelativeLayout relativeLayout = (RelativeLayout) mCalendarGridView.getChildAt(i);
            RelativeLayout childLayout = (RelativeLayout) relativeLayout.getChildAt(0);
            childLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        RelativeLayout mainLayout = (RelativeLayout) clickedView;
        RelativeLayout childLayout = (RelativeLayout) mainLayout.getChildAt(0);
        childLayout.setBackgroundResource(R.drawable.calendar_date_click_background);
    }

    /**
     * Serves the two groups named in mEventListDataHeader, with children looked up by header title
     * in the map it was given.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * The values are lists of JSONObject items placed by clearEventListView and
         * showExpandListView; the raw map passed in lets them through the declared String type.
         */
        private HashMap<String, List<String>> _listDataChild;

        public ExpandableListAdapter(HashMap<String, List<String>> listChildData) {
            this._listDataChild = listChildData;
        }

        private void refreshData(HashMap<String, List<String>> _listDataChild){
            this._listDataChild = _listDataChild;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Reads the outer header list, so group titles and map keys must match what
            // clearEventListView put in.
            return this._listDataChild.get(mEventListDataHeader.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            try {
                JSONObject jsonObject = (JSONObject) getChild(groupPosition, childPosition);
                // getString throws when Title is missing; the exception is caught and the view is
                // returned without its text set.
                final String childText = jsonObject.getString("Title");

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.template_event_list_item, null);
                }

                KaHOTextView txtListChild = (KaHOTextView) convertView
                        .findViewById(R.id.lblListEvent);
                txtListChild.setText(childText);

                // The listener is set on each bind, so a reused row always opens the item at its
                // current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jsonObject = (JSONObject) getChild(groupPosition, childPosition);

                            String isClick = jsonObject.getString("IsClick");
                            // Only real items, tagged IsClick "true" by addEventsToArr, open the
                            // detail screen; placeholders carry "false".
                            if (isClick != null) {
                                if (isClick.equals("true")) {
                                    String type = jsonObject.getString("Type");
                                    Intent intent = new Intent(mContext, KaHOCalendarDetailActivity.class);
                                    // The whole item goes to the detail screen as a JSON string,
                                    // with Type sent separately.
                                    intent.putExtra("SelectedObj", jsonObject.toString());
                                    intent.putExtra("Type", type);
                                    startActivity(intent);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this._listDataChild.get(mEventListDataHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mEventListDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mEventListDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.template_event_list_header, null);
            }

            KaHOTextView lblListHeader = (KaHOTextView) convertView
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setText(headerTitle);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
