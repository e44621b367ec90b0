/*
 * Shows a teacher's weekly timetable as a grid of periods for one selected week day and marks
 * which periods have a recorded task. onCreateView loads the timetable layout through
 * getTimeTable, which builds the period header and then calls getDailyTaskList for the selected
 * date's week. That response flows through checkTaskCompleted, which builds a per-day completion
 * map, then generateModel, which builds one model per period, then splitModel, which keeps only
 * the selected day and hands it to the adapter. The fragment's fields carry the timetable, the
 * week's tasks, the model list and the completion map between these steps. Picking a date in the
 * same week only re-filters; another week or year refetches tasks. Tapping a cell opens a period
 * or free-period screen, and a result code of 100 reloads the tasks.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOFreePeriodActivity;
import com.pelmevia.dev.activities.KaHOPeriodDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacher;
import com.pelmevia.dev.managerclasses.KaHObTimetable;
import com.pelmevia.dev.models.KaHOTimeTableModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOTeacherTimeTableFragment extends KaHOFragment {
    public FragmentManager mFragmentManager;
    private KaHObTimetable mBTimetable;
    private RecyclerView mRecyclerView;
    private EditText mTxtDate;
    private JSONArray mTimetableArr, mTaskArr;
    private HashMap mTaskCompMap;
    private ArrayList<KaHOTimeTableModel> mTaskModelList;
    /**
     * mSelectedDay is the week day being shown and is also used as a 1-based day index into
     * mTaskModelList when a cell is tapped; mShowingWeekNumber with mShowingYear identify the week
     * whose tasks are loaded.
     */
    private int mPresentWeekNum, mShowingWeekNumber, mSelectedWeekNum, mPeriodCnt, mCurrDay, mSelectedDay;
    /**
     * mTaskRequestId grows by one for each task request so that only the latest response is
     * applied.
     */
    private int mShowingYear, mTaskRequestId;
    private LinearLayout mPeriodLayout, mTimeTableLayout, mWeekDayLayout;
    private ProgressBar mPBar;
    private String mCurrentDate, mSelectedDate, mScreenType, mIsZeroPeriod;
    /**
     * Set when a date in another week triggers a reload, and cleared when that task response
     * arrives.
     */
    private boolean mIsDateChange;
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;

    @Override
    public void onAttach(Context context) {
        Log.d("here", "onAttach");
        // The host activity must implement KaHOIFragmentItemClickListener; any other host makes
        // this cast throw ClassCastException.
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
        View view = inflater.inflate(R.layout.fragment_kaho_teacher_timetable, container, false);
        mRecyclerView = view.findViewById(R.id.timetableList);
        mTxtDate = view.findViewById(R.id.txtDate);
        mPeriodLayout = view.findViewById(R.id.periodNumLayout);
        mWeekDayLayout = view.findViewById(R.id.weekDaysLayout);
        mTimeTableLayout = view.findViewById(R.id.tlayout);
        mPBar = view.findViewById(R.id.progress_bar);
        // Kept invisible, not gone, until splitModel has data, so the layout keeps its space while
        // the progress bar shows.
        mTimeTableLayout.setVisibility(View.INVISIBLE);

        mBTimetable = new KaHObTimetable();
        // Removing the key listener stops typing into the date field, leaving the date picker as
        // the only way to change it.
        mTxtDate.setKeyListener(null);
        mTimetableArr = new JSONArray();

        mCalendar = Calendar.getInstance();
        mShowingYear = mCalendar.get(Calendar.YEAR);
        // The field starts at today's date, and that date is also the first Action_Date sent for
        // tasks.
        mSelectedDate = DateUtility.getCurrentDate();
        mTxtDate.setText(mSelectedDate);

        mCurrentDate = DateUtility.getCurrentDate();
        mCurrDay = DateUtility.getWeekDayFromDate(mCurrentDate);
        mScreenType = KaHOAppController.getScreenType(mContext);
        mSelectedDay = DateUtility.getWeekDayFromDate(mCurrentDate);
        mIsDateChange = false;
        mTaskCompMap = new HashMap();
        // Creates the empty task array and model list before any response can read them.
        initializeData();
        mFragmentManager = getActivity().getSupportFragmentManager();
        mPresentWeekNum = DateUtility.getWeekNumber(DateUtility.getCurrentDate());
        mShowingWeekNumber = mPresentWeekNum;


        // The touch handler reads mOnDateSetListener only when the user lifts a finger, so
        // assigning that field a few lines below is still in time.
        mTxtDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DateUtility.openDatePickerTillToday(mContext, mOnDateSetListener, mCalendar);
                }
                // Returning true consumes every touch, so the field never takes focus and the
                // picker opens once, on ACTION_UP.
                return true;
            }
        });
        // Defaults to periods numbered from 1 until the timetable response supplies
        // Oth_Period_Enabled.
        mIsZeroPeriod = "0";
        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                try {
                    // The second child of the week-day layout is the day label that
                    // highlightWeekDay shows again when the new cells are bound.
                    LinearLayout layout = (LinearLayout) mWeekDayLayout.getChildAt(1);
                    layout.setVisibility(View.GONE);
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mTxtDate, mCalendar);
                    // The selected date is read back from the label so mSelectedDate holds the
                    // same text format as the one the label shows.
                    mSelectedDate = mTxtDate.getText().toString();
                    mSelectedWeekNum = DateUtility.getWeekNumber(mSelectedDate);
                    mSelectedDay = DateUtility.getWeekDayFromDate(mSelectedDate);

                    // A different week needs its tasks reloaded; the same week only needs re-filtering
                    if (mShowingWeekNumber != mSelectedWeekNum || mShowingYear != mCalendar.get(Calendar.YEAR)) {
                        // The week number and year are updated before the request, so a second pick in the
                        // same week only re-filters.
                        mShowingWeekNumber = mSelectedWeekNum;
                        mShowingYear = mCalendar.get(Calendar.YEAR);
                        mIsDateChange = true;
                        mPBar.setVisibility(View.VISIBLE);
                        mTimeTableLayout.setVisibility(View.INVISIBLE);
                        getDailyTaskList();

                    } else {
                        // The loaded week already holds the new day, so rebuilding the filtered
                        // list is enough and no request is made.
                        splitModel();
                    }

                } catch (Exception d) {
                    // Any failure, including a week-day layout without a second child, is only
                    // logged and the previous grid stays.
                    Log.d("dateExp", d.getMessage());
                }
            }
        };

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    String currDate = DateUtility.getCurrentDate();
                    KaHOTimeTableModel model = new KaHOTimeTableModel();
                    // mTaskModelList holds every day's periods in day order, so the tapped cell's
                    // index is found by skipping the earlier days; with 8 periods, day 3 and
                    // position 2 this gives 8 * 2 + 2 = 18. It assumes each earlier day added
                    // exactly mPeriodCnt models.
                    int modelPosition = (mPeriodCnt * (mSelectedDay - 1)) + position;
                    model = mTaskModelList.get(modelPosition);
                    String type = model.getType();
                    JSONObject tBundleObj = new JSONObject();
                    tBundleObj.put("TaskDate", model.getDate());
                    tBundleObj.put("WeekDay", model.getWeekDay());
                    tBundleObj.put("PeriodNum", model.getPeriodNum());
                    tBundleObj.put("TeacherTaskID", model.getTeacherTaskID());
                    tBundleObj.put("From", "Timetable");
                    String isCompleted = model.getIsCompleted();
                    tBundleObj.put("IsCompleted", isCompleted);
                    // TP cells are teaching periods and go to the period detail screen; any other
                    // type, such as FP, goes to the free-period screen with only the common
                    // fields.
                    if (type.equals("TP")) {
                        // When compareDate(today, periodDate) returns -1 the period is treated as
                        // later than today and is rejected with a snackbar instead of opening.
                        if (DateUtility.compareDate(currDate, model.getDate()) == -1) {
                            KaHOUtility.showErrorMsgSnackBar(mContext, "Selected period not be greater than current date");

                        } else {
                            tBundleObj.put("SAY", model.getSectionAYCode());
                            tBundleObj.put("ClassCode", model.getClassCode());
                            tBundleObj.put("SubjectCode", model.getSubjectCode());
                            tBundleObj.put("ClassName", model.getClassName());
                            tBundleObj.put("SectionName", model.getSectionName());
                            tBundleObj.put("PeriodID", model.getPeriodID());
                            tBundleObj.put("ClassSectionSubject", model.getClassSectionSubject());
                            tBundleObj.put("ToolbarTitle", model.getToolbarTitle());
                            tBundleObj.put("UpdatedClassToolbarTitle", model.getUpdatedClassToolbarTitle());


                            Intent tIntent = new Intent(mContext, KaHOPeriodDetailActivity.class);
                            tIntent.putExtra("TimetableObject", tBundleObj.toString());
                            tIntent.putExtra("IsCompleted", isCompleted);
                            // Request code 100 is used here, but onActivityResult reloads by
                            // checking the result code only.
                            startActivityForResult(tIntent, 100);
                        }

                    } else {
                        Intent tIntent = new Intent(mContext, KaHOFreePeriodActivity.class);
                        tIntent.putExtra("freePeriodObject", tBundleObj.toString());
                        startActivityForResult(tIntent, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The progress bar stays up until a task response, a failed timetable response or an
        // exception hides it.
        mPBar.setVisibility(View.VISIBLE);
        getTimeTable();
        return view;
    }

    /**
     * Both collections are replaced rather than cleared, so each task reload builds a fresh model
     * list instead of appending to the last one.
     */
    private void initializeData() {
        mTaskArr = new JSONArray();
        mTaskModelList = new ArrayList<>();
    }


    /**
     * Requests the timetable with no parameters; a success needs both msg "Success" and code
     * "SUC001", and any other reply just hides the progress bar.
     */
    public void getTimeTable() {
        try {
            HashMap<String, String> tParams = new HashMap<String, String>();
            mBTimetable.getTeacherTimetable(tParams, "GetTeacherTimeTable", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject tObj = (JSONObject) viewResponse;
                        String tMSg = tObj.getString("msg");
                        String tCode = tObj.getString("code");
                        if (tMSg.equals("Success") && tCode.equals("SUC001")) {
                            try {
                                JSONArray tArr = tObj.getJSONArray("GetTeacherTimeTable");
                                JSONObject timeTableObj = tArr.getJSONObject(0);
                                // Week_Day is an array of days, and each day is an array of period
                                // objects.
                                mTimetableArr = timeTableObj.getJSONArray("Week_Day");
                                JSONObject tMObj = mTimetableArr.getJSONArray(0).getJSONObject(0);
                                // The period count and zero-period flag are read from the first
                                // period of the first day and are applied to the whole table.
                                mPeriodCnt = Integer.parseInt(tMObj.getString("Period_Count"));
                                mIsZeroPeriod = tMObj.getString("Oth_Period_Enabled");
                                // The header must be built before the grid, and the task request
                                // needs mTimetableArr, which is set just above.
                                generatePeriods();
                                getDailyTaskList();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mPBar.setVisibility(View.GONE);
                            }

                        } else {
                            mPBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A reply missing msg or code ends up here and leaves the progress bar
                        // visible.
                        KaHOUtility.writeDebug("dateExp", e.getMessage());
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity tag is set on every return, whatever the result code.
        super.setActivityTag(getActivity().getLocalClassName());
        if (resultCode == 100) {
            try {
                getDailyTaskList();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public void getDailyTaskList() {
        try {
            initializeData();
            // Each call takes a new id; if week A is requested (id 1) and then week B (id 2), A's
            // late reply sees 2 and is dropped.
            final int tRequestId = ++mTaskRequestId;
            HashMap<String, String> tParams = new HashMap<>();
            tParams.put("Action_Date", mSelectedDate);
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherTaskForWeek(tParams, "GetTeacherTaskForWeek", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (tRequestId != mTaskRequestId) {
                        return;
                    }
                    try {
                        // The bar is hidden before parsing, so a failed or empty reply still
                        // clears it.
                        mPBar.setVisibility(View.GONE);
                        if (mIsDateChange) {
                            mIsDateChange = false;
                        }
                        JSONObject tObj = (JSONObject) viewResponse;
                        String tMSg = tObj.getString("msg");
                        String tCode = tObj.getString("code");
                        if (tMSg.equals("Success") && tCode.equals("SUC001")) {
                            // On a failed reply mTaskArr stays the empty array from
                            // initializeData, so the grid is still built with every period shown
                            // as having no task.
                            mTaskArr = tObj.getJSONArray("GetTeacherTaskForWeek");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on success and on failure alike, so the grid is always rebuilt from
                    // whatever tasks were loaded.
                    checkTaskCompleted();
                }
            });

        } catch (Exception e) {
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Builds mTaskCompMap from week day to a Boolean that is true only when every period of that
     * day has a matching task. For example, if day 2 has periods 1, 2 and 3 and tasks exist for
     * (2,1) and (2,3), the per-period map is {1:true, 2:false, 3:true} and day 2 maps to false.
     */
    public void checkTaskCompleted() {
        try {

            mTaskCompMap = new HashMap();
            HashMap tMap = new HashMap();
            int tPeriod, k;

            // A week day counts as completed only when every one of its periods has a task
            for (int i = 0; i < mTimetableArr.length(); i++) {
                JSONArray tArr = mTimetableArr.getJSONArray(i);
                JSONObject tObject;
                // tWeek ends as the Week_Day of the day's last period; a day with no periods keeps
                // 0.
                int tWeek = 0;
                HashMap pmap = new HashMap();

                for (int j = 0; j < tArr.length(); j++) {
                    tObject = tArr.getJSONObject(j);
                    tWeek = Integer.parseInt(tObject.getString("Week_Day"));
                    tPeriod = Integer.parseInt(tObject.getString("PeriodNum"));
                    // Each period starts as false and becomes true on the first task that has the
                    // same Week_Day and PeriodNumber.
                    pmap.put(tPeriod, false);
                    for (k = 0; k < mTaskArr.length(); k++) {
                        JSONObject tmpObj = mTaskArr.getJSONObject(k);
                        int twd = Integer.parseInt(tmpObj.getString("Week_Day"));
                        int pnum = Integer.parseInt(tmpObj.getString("PeriodNumber"));
                        if (tWeek == twd && tPeriod == pnum) {
                            pmap.put(tPeriod, true);
                            break;
                        }
                    }

                }
                tMap.put(tWeek, pmap);


                // The map is walked again after each day is added, so earlier days are recomputed
                // each pass; the final map holds one entry per distinct week day.
                Iterator iterator = tMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    int key = (int) pair.getKey();
                    HashMap innermap = (HashMap) pair.getValue();

                    Iterator iterator2 = innermap.entrySet().iterator();
                    boolean check = true;
                    while (iterator2.hasNext()) {
                        Map.Entry ppair = (Map.Entry) iterator2.next();
                        int Key1 = (int) ppair.getKey();
                        boolean value = (boolean) ppair.getValue();
                        if (!value) {
                            check = false;
                            break;
                        }

                    }
                    mTaskCompMap.put(key, check);


                }
            }

            // Called even when the loop throws midway, is skipped: the exception jumps straight to
            // the log below.
            generateModel();


        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
    }

    /**
     * Builds one KaHOTimeTableModel per timetable period, merged with the task for the same week
     * day and period, and fills mTaskModelList in day order.
     */
    private void generateModel() {
        try {


            // Maps each week day number to its date within the selected date's week, giving each
            // model its calendar date.
            HashMap<Integer, String> daymap = DateUtility.getWeekDates(mSelectedDate);
            for (int i = 0; i < mTimetableArr.length(); i++) {
                JSONArray tempArr = mTimetableArr.getJSONArray(i);
                JSONObject tempObj = tempArr.getJSONObject(0);
                int w = Integer.parseInt(tempObj.getString("Week_Day"));
                // A day is used only when its position in the array matches its Week_Day, e.g.
                // index 0 must hold day 1, which keeps the model list in the day order that the
                // tap index relies on.
                if (w == i+1) {
                    for (int j = 0; j < tempArr.length(); j++) {
                        JSONObject tObj = tempArr.getJSONObject(j);
                        int tempWeek = Integer.parseInt(tObj.getString("Week_Day"));
                        int tempPeriod = Integer.parseInt(tObj.getString("PeriodNum"));
                        int flag = 0;
                        // These default to empty strings so that periods with no task still get
                        // set values on the model.
                        String tempPeriodID = "", tempType = "", tempClass = "", tempSection = "", tempSAY = "", tempTaskID = "";
                        String tSAY = tObj.getString("Section_AY_Code");
                        // A period without a section is a free period
                        if (tSAY.equals("null") || tSAY.equals("")) {
                            tempType = "FP";
                        } else {
                            tempType = "TP";
                        }
                        // The loop does not stop at a match, so if several tasks share the same
                        // day and period, the last one's fields win.
                        for (int k = 0; k < mTaskArr.length(); k++) {
                            JSONObject taskObject = mTaskArr.getJSONObject(k);
                            int taskWeek = Integer.parseInt(taskObject.getString("Week_Day"));
                            int taskPeriod = Integer.parseInt(taskObject.getString("PeriodNumber"));
                            if (tempWeek == taskWeek && tempPeriod == taskPeriod) {
                                flag = 1;
                                tempPeriodID = taskObject.getString("Period_ID");
                                tempTaskID = taskObject.getString("Trans_ID");
                                // A matching task's Type replaces the TP or FP chosen from the
                                // timetable.
                                tempType = taskObject.getString("Type");
                                tempSAY = taskObject.getString("Section_AY_Code");
                                tempSection = taskObject.getString("Section_Name");
                                tempClass = taskObject.getString("Class_Name");
                            }
                        }
                        String pnum = tObj.getString("PeriodNum");
                        String classCode = tObj.getString("Class_Code");
                        String sectionCode = tObj.getString("Section_Code");
                        String subjectCode = tObj.getString("Subject_Code");
                        String className = tObj.getString("Class_Name");
                        String sectionName = tObj.getString("Section_Code");
                        String subjectName = tObj.getString("Subject_Name");
                        String classSection = tObj.getString("Class_Section");
                        String classSectionSubject = tObj.getString("Class_Section_Subject");
                        String weekdayName = tObj.getString("Week_Day_Name");
                        String taskDate;
                        if (daymap.containsKey(w)) {
                            taskDate = daymap.get(w);
                        } else {
                            // Falls back to the selected date when the week-date map has no entry
                            // for this day.
                            taskDate = mSelectedDate;
                        }

                        KaHOTimeTableModel model = new KaHOTimeTableModel();
                        model.setWeekDay(w);
                        model.setSubjectName(subjectName);
                        model.setType(tempType);
                        model.setClassName(className);
                        model.setSectionName(sectionName);
                        model.setClassSection(classSection);
                        model.setSectionCode(sectionCode);
                        model.setClassCode(classCode);
                        model.setClassSectionSubject(classSectionSubject);
                        model.setPeriodNum(pnum);
                        // flag becomes the completion string, "1" when a task matched and "0" when
                        // none did, and generateTable colours cells by it.
                        model.setIsCompleted(String.valueOf(flag));
                        model.setSectionAYCode(tSAY);
                        model.setSubjectCode(subjectCode);
                        model.setClassSection(classSection);
                        model.setWeekDayName(weekdayName);
                        model.setDate(taskDate);
                        model.setPeriodID(tempPeriodID);
                        model.setTeacherTaskID(tempTaskID);
                        model.setUpdatedClass(tempClass);
                        model.setUpdatedSAY(tempSAY);
                        model.setUpdatedSection(tempSection);

                        mTaskModelList.add(model);
                    }
                }
            }
            splitModel();


        } catch (Exception e) {
        }

    }

    /**
     * Keeps only the models whose week day equals mSelectedDay, in model-list order, and shows
     * them; it also reveals the table and hides the progress bar.
     */
    private void splitModel() {
        try {
            mPBar.setVisibility(View.GONE);
            mTimeTableLayout.setVisibility(View.VISIBLE);
            ArrayList<KaHOTimeTableModel> dayModelList = new ArrayList<KaHOTimeTableModel>();
            for (int i = 0; i < mTaskModelList.size(); i++) {
                KaHOTimeTableModel model = mTaskModelList.get(i);
                int weekDay = model.getWeekDay();
                if (mSelectedDay == weekDay) {
                    dayModelList.add(model);
                }
            }
            setAdapter(dayModelList);
        } catch (Exception e) {
        }

    }

    /**
     * A new adapter is created on every call, and mPeriodCnt is passed to the grid setup as its
     * size.
     */
    private void setAdapter(ArrayList<KaHOTimeTableModel> dayModelList) {
        try {
            TaskAdapter tAdapter = new TaskAdapter(dayModelList);
            LayoutUtility.setRecyclerGridView(mRecyclerView, mContext, mPeriodCnt);
            mRecyclerView.setAdapter(tAdapter);
        } catch (Exception e) {
        }
    }


    private void generatePeriods() {
        // The weight sum is twice the period count and each label has weight 2, so the labels
        // split the row evenly; 8 periods give a sum of 16.
        mPeriodLayout.setWeightSum((float) mPeriodCnt * 2);
        for (int i = 0; i < mPeriodCnt; i++) {
            KaHOTextView pView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font);
            pView.setTextColor(getResources().getColor(R.color.colorContent));
            pView.setTextSize(13);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
            pView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            pView.setLayoutParams(param);
            pView.setPadding(10, 10, 10, 10);
            // With the zero-period flag "1", 8 periods are labelled 0 to 7; otherwise they are
            // labelled 1 to 8.
            if(mIsZeroPeriod.equals("1")){
                pView.setText(String.valueOf(i));
            }else{
                pView.setText(String.valueOf(i + 1));

            }
            mPeriodLayout.addView(pView);
        }
    }

    /**
     * Shows the selected day's name in the highlight colour beside the week-day list, and shows
     * the check image only when mTaskCompMap marks the day as complete.
     */
    private void highlightWeekDay(String name, int day) {

        LinearLayout tlayout = (LinearLayout) mWeekDayLayout.getChildAt(1);
        tlayout.setVisibility(View.VISIBLE);
        KaHOTextView viewTextView = (KaHOTextView) tlayout.getChildAt(0);
        ImageView viewImgView = (ImageView) tlayout.getChildAt(1);
        viewImgView.setVisibility(View.GONE);
        viewTextView.setText(name);
        viewTextView.setTextColor(getResources().getColor(R.color.colorHighlight));
        // It relies on checkTaskCompleted having stored an entry for this day, because the
        // unboxing cast needs a value.
        boolean status = (boolean) mTaskCompMap.get(day);
        if (status) {
            viewImgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one grid cell: class-section and a short subject name, and a colour taken from the
     * completion status and the period's date.
     */
    private void generateTable(KaHOTimeTableModel model, TaskAdapter.MyViewHolder holder) {
        String sName = model.getSubjectCode();
        String status = model.getIsCompleted();
        String cName = model.getClassSection();
        String name = model.getSubjectName();
        String date = model.getDate();
        int wDay = model.getWeekDay();
        String weekName = model.getWeekDayName();
        // Each bind updates the highlighted day; all cells in the list share the same day, so the
        // result matches.
        highlightWeekDay(weekName, wDay);
        int dateComp = 0;

        // Resetting the colour first matters because holders are reused, so a cell would otherwise
        // keep the colour from its previous model.
        setTextColor(holder, R.color.colorContent);
        int nLen = name.length();
        if (nLen > 3) {
            // Subject names are cut to three characters, so "Physics" shows as "Phy".
            name = name.substring(0, 3);
        }
        dateComp = DateUtility.compareDate(date, mCurrentDate);

        // An empty or "null" subject code is shown as a dash in the class field.
        if (sName.equals("") || sName.equals("null")) {
            holder.txtClass.setText("-");
        } else {
            holder.txtClass.setText(cName);
            holder.txtSubject.setText(name);
        }


        // An incomplete period whose date does not compare later than today gets the cancel
        // colour, and a completed one gets the submit colour; an incomplete later period keeps the
        // content colour.
        if (status.equals("0") && dateComp <= 0) {
            setTextColor(holder, R.color.colorCancelBtn);
        } else if (status.equals("1")) {
            setTextColor(holder, R.color.colorSubmitBtn);
        }


    }

    private void setTextColor(TaskAdapter.MyViewHolder holder, int color) {
        holder.txtClass.setTextColor(getResources().getColor(color));
        holder.txtSubject.setTextColor(getResources().getColor(color));
    }


    /**
     * Binds the filtered list of one day's periods to grid cells; each bind goes through
     * generateTable.
     */
    public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {
        public ArrayList<KaHOTimeTableModel> modelsList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtClass, txtSubject;


            public MyViewHolder(View view) {
                super(view);
                txtClass = view.findViewById(R.id.txtClass);
                txtSubject = view.findViewById(R.id.txtSubject);

            }
        }


        public TaskAdapter(ArrayList<KaHOTimeTableModel> arr) {
            modelsList = arr;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_timetable, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                KaHOTimeTableModel model = modelsList.get(position);
                generateTable(model, holder);

            } catch (Exception e) {
                // A failure while binding leaves the cell with whatever the holder showed before.
                Log.d("Exception", "");
            }
        }

        @Override
        public int getItemCount() { return modelsList.size(); }
    }
}
