/*
 * Lists the attendance periods of the selected class for one date and opens an update screen for
 * the tapped period. The view is built first, then getDataOnLoad triggers getPeriodSelection,
 * whose response either fills the list through processAtt and showList or shows an error text.
 * Picking a date in the dialog and returning OK from the update screen both reset the view and
 * fetch again. Without a network, a single-period record is generated locally, and after an update
 * it is stored under the same request parameters. mOnLoad, mSelectedDate and mPeriodSelectionModel
 * are shared between these paths.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOAttendanceUpdateActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObAttendence;
import com.pelmevia.dev.models.PeriodSelectionModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used to fetch and display all the periods available for attendance for the current class
 * on the selected date. Each item of the list represents a different period and provides basic
 * attendance info. Clicking an item opens another screen for updating the attendance.
 */
public class KaHOAttendanceFragment extends KaHOFragment {

    /**
     * Period rows behind the list; replaced by each processed response and read by the adapter and
     * the click handler by position.
     */
    private ArrayList<PeriodSelectionModel> mPeriodSelectionModel;
    private RecyclerView mAttListView;
    private AttendanceListAdapter mAdapter;
    private KaHOTextView mTxtNoData;
    /**
     * True until the first parsed response or activity result; decides whether showList attaches
     * the adapter or only refreshes it, and whether getDataOnLoad fetches at all.
     */
    private boolean mOnLoad;
    private EditText mDatePicker; // Attendance date picker
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener; // Change of date listener
    private String mSelectedDate; // Selected date of attendance
    /**
     * Holds "1" when the logged-in user's own class is selected, which decides whether a teacher
     * code is sent.
     */
    private String mStrIsMyClass;
    private String mStrTeacherCode;
    private ProgressBar mProgressbar;
    /**
     * Passed to PeriodSelectionModel.fromJSON; set in getDataOnLoad, with "ONETIME" as the
     * fallback.
     */
    private String mAttendanceConfigType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_attendance, container, false);

        // Get References to all the views
        mAttListView = (RecyclerView) view.findViewById(R.id.attendanceList);
        mDatePicker = (KaHOEditText) view.findViewById(R.id.txtDate);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

        // With no key listener the date text cannot be typed into; it only changes through the
        // picker dialog.
        mDatePicker.setKeyListener(null);

        mCalendar = Calendar.getInstance();

        mAdapter = new AttendanceListAdapter();
        mOnLoad = true;

        // Set current date as a default Attendance Date
        mSelectedDate = DateUtility.getCurrentDate();
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The field text and mSelectedDate start out equal; the date listener keeps them that way
        // by reading the text back.
        mDatePicker.setText(mSelectedDate);

        // Get the logged in user role
        mStrIsMyClass = KaHOAppController.getIsMyClass();

        // If the logged in user is a teacher, teacher code should be set
        if (mStrIsMyClass.equals("1")) {
            mStrTeacherCode = KaHOAppController.getLoggedInUserCode();
        } else {
            // An empty teacher code is sent when the selected class is not the user's own.
            mStrTeacherCode = "";
        }

        // Hides the list and no-data text and shows the progress bar until the first response
        // arrives.
        initializeView();

        // Opens the picker only on ACTION_UP, so one tap opens one dialog. Returning true consumes
        // every touch, so the field itself never reacts to it.
        mDatePicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // mOnDateSetListener is read here at touch time, after onCreateView has
                    // assigned it below, so the dialog gets the real listener.
                    DateUtility.openDatePickerTillToday(mContext,
                            mOnDateSetListener, mCalendar);
                }
                return true;
            }
        });

        // Date selection listener
        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try{
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The formatted label is written into the field first, and the selected date
                    // is then read back from it. The request therefore sends exactly the text the
                    // user sees.
                    DateUtility.updateDateLabel(mContext, mDatePicker, mCalendar);

                    mSelectedDate = mDatePicker.getText().toString();

                    // Resets to the loading state before the new date's periods arrive.
                    initializeView();
                    getPeriodSelection();   // Fetch all the periods with in the class
                } catch (Exception e) {
                    Log.d("dateExp", e.getMessage());
                }
            }

        };

        mAttListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mAttListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    // On click of any item on the list, a different screen should be opened
                    // to update the attendance for that particular section and date.
                    PeriodSelectionModel selectedObject = mPeriodSelectionModel.get(position);
                    // The parsed value is not used further. A non-numeric count throws here, and
                    // the empty catch then skips opening the update screen.
                    int totalAbsentCnt = Integer.parseInt(selectedObject.mTotalAbsentCnt);
                    Intent intent = new Intent(mContext, KaHOAttendanceUpdateActivity.class);
                    intent.putExtra("Section_AY_Code", selectedObject.mSAYCode);
                    intent.putExtra("Attendance_Date", mSelectedDate);
                    intent.putExtra("PeriodNum", selectedObject.mPeriodNum);
                    intent.putExtra("IsTaken", selectedObject.mIsTaken);
                    intent.putExtra("NoOfAbsent", selectedObject.mTotalAbsentCnt);
                    intent.putExtra("Attendance_ID", selectedObject.mAttendanceID);
                    intent.putExtra("IsClassTeacher", selectedObject.mIsClassTeacher);
                    // Request code 1 is the value onActivityResult checks before refreshing.
                    startActivityForResult(intent,1);
                } catch (Exception e) {

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }

    /**
     * The data Should only be fetched on load. It should not be fetched on change of any property.
     */
    public void getDataOnLoad() {
        // Once mOnLoad is false, calls here do nothing; later refreshes go through the date
        // listener or onActivityResult.
        if (mOnLoad) {
            try {
                mAttendanceConfigType = KaHOAppController.getConfig().optString("Attendance_Type");
                getPeriodSelection();
            } catch (Exception e) {
                // If reading the config throws, the type falls back to "ONETIME" and the fetch
                // still runs.
                mAttendanceConfigType = "ONETIME";
                getPeriodSelection();
                e.printStackTrace();
            }
        }
    }

    /**
     * This method has been used to initialise the view for the current context.
     * Hides the list and the no data text and displays a progress bar while fetching the data.
     */
    private void initializeView() {
        mAttListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Clearing the flag makes the next showList refresh the adapter it already attached,
        // instead of setting it again.
        mOnLoad = false;
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Offline, the update screen's counts are written into a locally built period
                // record. With a network, the list is fetched again.
                if (KaHOAppController.mNetworkType.equals("NoNetwork")) {
                    try {
                        if (data!= null && data.hasExtra("Total_Student")) {
                            int totalCnt = data.getIntExtra("Total_Student",0);
                            int absentStudent = data.getIntExtra("Absent_Student",0);
                            // Present count is total minus absent; e.g. 30 students with 4 absent
                            // gives noOfCnt 26 and Absent_Count "26/30".
                            int noOfCnt = totalCnt - absentStudent;
                            String concatCnt = String.valueOf(noOfCnt) + "/" + String.valueOf(totalCnt);
                            JSONObject offObj = generateOfflineData();
                            JSONArray periodArr = offObj.optJSONArray("GetAttendancePeriodList");
                            // generateOfflineData always builds exactly one period, so index 0 is
                            // that period.
                            JSONObject periodObj = periodArr.optJSONObject(0);
                            periodObj.put("Is_Attendance_Taken", "1");
                            periodObj.put("Attendance_Taken_Date", mSelectedDate);
                            periodObj.put("Teacher_Code", KaHOAppController.getLoggedInUserCode());
                            periodObj.put("First_Name", KaHOAppController.getLoggedInUserName());
                            periodObj.put("Teacher_Name", KaHOAppController.getLoggedInUserName());
                            periodObj.put("No_Of_Absent", String.valueOf(absentStudent));
                            periodObj.put("Absent_Count", concatCnt);
                            // Stored before refetching so the record is saved under this date's
                            // request parameters.
                            saveOfflineData(offObj);
                            initializeView();
                            getPeriodSelection();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    initializeView();
                    getPeriodSelection();
                }
            }
        }
    }

    /**
     * This method has been used to fetch the list of all the periods belonging to the selected
     * class on the selected date over the network call. The teacher code is sent only when the
     * selected class is the logged in user's own class.
     */
    public void getPeriodSelection() {
        try {
            // Create a request object with all the parameters
            HashMap params = new HashMap();
            params.put("Section_AY_Code", KaHOAppController.getSelectedSAYCode());
            params.put("Teacher_Code", mStrTeacherCode);
            params.put("attendance_date", mSelectedDate);

            KaHObAttendence.getKaHObAttendance(mContext).getPeriodForClass(params, "GetAttendancePeriodList",mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    // The progress bar is hidden on every response, whatever the outcome.
                    mProgressbar.setVisibility(View.GONE);
                    JSONObject jsonObject = (JSONObject)viewResponse;

                    try {
                        // If msg, code or cusmsg is missing, getString throws and the catch below
                        // skips everything else here. It then shows the no-data text with an
                        // error message.
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        String cusmsg = jsonObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            // The response is passed on whole; PeriodSelectionModel.fromJSON reads
                            // the period list out of it.
                            processAtt(jsonObject);
                        } else {
                            // Without network, process with the locally generated offline attendance data
                            if (KaHOAppController.mNetworkType.equals("NoNetwork")) {
                                // Offline, the generated record is a fresh default: one untaken
                                // period with "-" placeholders.
                                JSONObject obj = generateOfflineData();
                                processAtt(obj);
                            } else {
                                mAttListView.setVisibility(View.GONE);
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(cusmsg);
                            }
                        }

                        // Reached only when all three keys were read, so a failed parse leaves
                        // mOnLoad unchanged.
                        mOnLoad = false;
                    }catch (Exception exp) {
                        exp.printStackTrace();
                        mAttListView.setVisibility(View.GONE);
                        mTxtNoData.setVisibility(View.VISIBLE);
                        mTxtNoData.setText(R.string.internal_error);
                    }
                }
            });

        } catch (Exception exp) {
            // Alert box to show some internal exception occurred
            exp.printStackTrace();
            // Only exceptions thrown while building or sending the request land here. Failures
            // inside the response handler are handled by its own catch.
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * Caches a response object under a key built from the period-list URL, the logged-in user code
     * and the same section, teacher code and date that getPeriodSelection sends.
     */
    private void saveOfflineData(JSONObject respObj) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Section_AY_Code", KaHOAppController.getSelectedSAYCode());
            params.put("Teacher_Code", mStrTeacherCode);
            params.put("attendance_date", mSelectedDate);
            String url = KaHObAttendence.getKaHObAttendance(mContext).mGetPeriodSelectionURL;
            String key = KaHOUtility.getCacheKey(url, KaHOAppController.getLoggedInUserCode(), params);
            // Failures are only printed; the caller refetches whether or not the insert worked.
            KaHOAppController.insertTransData(key, respObj.toString());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Makes the list visible, rebuilds the models from the JSON with the current attendance type,
     * and shows them.
     */
    private void processAtt(JSONObject jsonObject) {
        try {
            mAttListView.setVisibility(View.VISIBLE);
            // If parsing throws, the previous models stay in place and showList is skipped.
            mPeriodSelectionModel = PeriodSelectionModel.fromJSON(jsonObject, mAttendanceConfigType);
            showList();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Builds an offline response holding one "Period 1" entry marked not taken, with "-"
     * placeholders for the taker and counts. The starting object comes from
     * KaHOUtility.offLineRespFoundObj().
     */
    private JSONObject generateOfflineData() {
        JSONObject offObj = KaHOUtility.offLineRespFoundObj();
        try {
            JSONArray array = new JSONArray();
            JSONObject periodObj = new JSONObject();
            periodObj.put("Attendance_ID", "");
            periodObj.put("PeriodNum", "1");
            periodObj.put("Section_AY_Code", KaHOAppController.getSelectedSAYCode());
            periodObj.put("Class_Code", "");
            periodObj.put("Class_Name", KaHOAppController.getSelectedClassName());
            periodObj.put("Section_Code", "");
            periodObj.put("Section_Name", "");
            periodObj.put("Period", "Period 1");
            periodObj.put("Is_Attendance_Taken", "0");
            periodObj.put("Attendance_Taken_Date", "-");
            periodObj.put("Teacher_Code", "-");
            periodObj.put("First_Name", "-");
            periodObj.put("Teacher_Name", "-");
            periodObj.put("No_Of_Absent", "0");
            periodObj.put("Absent_Count", "-");
            String isClassTeacher = "0";
            // The user counts as class teacher here only when their class-teacher section equals
            // the selected section; e.g. equal codes give "1", otherwise "0".
            if (KaHOAppController.getLoggedInClassTeacherSAYCode().equals(KaHOAppController.getSelectedSAYCode())) {
                isClassTeacher = "1";
            }
            periodObj.put("IsClassTeacher", isClassTeacher);
            periodObj.put("period_title", "Morning");
            periodObj.put("Present_Percent", "0");
            array.put(periodObj);
            offObj.put("GetAttendancePeriodList", array);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // If a put throws part way, the object is returned without the period array.
        return offObj;
    }

    /**
     * Display all the Attendance Periods of the selected class on the selected date
     */
    private void showList() {
        // On the first display the layout manager and adapter are attached; afterwards the same
        // adapter is told its data changed.
        if (mOnLoad) {
            // Set the layout of the recycler view as linear layout
            LayoutUtility.setRecyclerListView(mAttListView, mContext);
            mAttListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public class AttendanceListAdapter extends RecyclerView.Adapter<AttendanceListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_attendace_update_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // The fragment's current model list is read directly, so a notifyDataSetChanged
                // after replacing it shows the new rows.
                PeriodSelectionModel model = mPeriodSelectionModel.get(position);

                // A taken period ("1") shows the completed icon; any other value shows the pen
                // icon.
                if (model.mIsTaken.equals("1")) {
                    holder.imgComp.setVisibility(View.VISIBLE);
                    holder.imgPen.setVisibility(View.GONE);
                } else {
                    holder.imgComp.setVisibility(View.GONE);
                    holder.imgPen.setVisibility(View.VISIBLE);
                }

                // The present count is shown in the student-number field.
                holder.txtNo.setText(model.mNoOfPresents);
                holder.txtType.setText(model.mPeriod);
                holder.txtTakenDate.setText(model.mAttendanceTakenDate);
                holder.txtTakenBy.setText(model.mTeacherName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the current model list, which is assigned before the adapter is attached in
            // showList.
            return mPeriodSelectionModel.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtType;
            public KaHOTextView txtTakenDate;
            public KaHOTextView txtTakenBy;
            public KaHOTextView txtNo;
            public ImageView imgComp;
            public ImageView imgPen;
            public LinearLayout stLayout;

            public ViewHolder(View view) {
                super(view);
                txtType = (KaHOTextView) view.findViewById(R.id.txtType);
                txtTakenDate = (KaHOTextView) view.findViewById(R.id.txtTakenOn);
                txtTakenBy = (KaHOTextView) view.findViewById(R.id.txtTakenBy);
                txtNo = (KaHOTextView) view.findViewById(R.id.txtNoOfStudents);
                imgComp = (ImageView) view.findViewById(R.id.imgComp);
                imgPen = (ImageView) view.findViewById(R.id.imgPen);
                stLayout = (LinearLayout) view.findViewById(R.id.noLayout);
            }
        }
    }
}
