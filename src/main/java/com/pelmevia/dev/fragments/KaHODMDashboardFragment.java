/*
 * Builds a district-level dashboard of facility, attendance, meal, highlight, inspection and
 * overall counts, all read from JSON replies to server requests. Creating the view resets every
 * counter, then starts a strict chain of requests in which each reply handler issues the next
 * request: facility summary, teacher attendance, student attendance, meal summary, meal reasons,
 * highlights, inspections, overall summary. An exception inside any handler stops the chain at
 * that point. The shared date in mStrDate goes with most requests and with the detail screens that
 * open when a chart bar is tapped. Applying the date filter resets the counters and restarts the
 * chain at teacher attendance, so the facility summary is not requested again.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHODBFacilityDetailActivity;
import com.pelmevia.dev.activities.KaHODBMDMDetailActivity;
import com.pelmevia.dev.activities.KaHODMBlockWiseGraphActivity;
import com.pelmevia.dev.activities.KaHODMBlockWiseListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFacility;
import com.pelmevia.dev.managerclasses.KaHObManagement;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHODMDashboardFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {
    /**
     * Latest filter selection. onClick stores the object the filter hands back, and reopening the
     * dialog copies the dialog's own mSelectedObj into this field.
     */
    public JSONObject mSelectedObj;
    /**
     * Rows of the facility reply. A row's index equals the x index of its bars in
     * mFacilityBarGraph, so a tapped bar maps straight back to its row.
     */
    private JSONArray mFacilityArr;
    /**
     * Created on the first filter tap and reused afterwards, so its selection survives between
     * openings.
     */
    private KaHODateFilterDialog mFilterDialog;
    private KaHOTextView mTxtTeachersTotal, mTxtStudentsTotal;
    private KaHOTextView mTxtTeachersUpdated, mTxtTeachersNotUpdated;
    private KaHOTextView mTxtStudentsUpdated, mTxtStudentsNotUpdated;
    private KaHOTextView mTxtMdmTotal, mTxtMdmUpdated, mTxtMdmNotUpdated;
    private KaHOTextView mTxtMonthCount, mTxtWeekCount, mTxtDayCount;
    private KaHOTextView mTxtNoOfFacilitySchool;
    private KaHOTextView mTxtSummerySchools, mTxtSummeryTeachers, mTxtSummeryStudents, mTxtSummeryEnrollment, mTxtSummeryDropouts;
    private KaHOTextView mTxtNoData;
    /**
     * Attendance rows from the server. Only row 0 feeds the counters and the chart, while a tapped
     * bar's x index picks the row sent to the detail screen.
     */
    private JSONArray mTeacherAttendanceArray, mStudentAttendanceArray;
    private BarChart mTeacherAttendanceGraph, mMealsServedGraph, mStudentAttendanceGraph, mMealsBarGraph;
    private HorizontalBarChart mFacilityBarGraph;
    private RecyclerView mListHighlights;
    private ProgressBar mProgressBar;
    private KaHOTextView mTxtDate;
    /**
     * Date sent with the dated requests and attached to detail screens. initialize sets it to
     * today and onClick replaces it with the filter's date.
     */
    private String mStrDate;
    /**
     * Reply arrays for the meal summary, meal reasons, highlights, inspections and overall
     * summary. initialize replaces each with an empty array before a new round of requests.
     */
    private JSONArray mMealPieGraphArray, mMealsBarGraphArray, mHighlightsArray, mInspectionArray, mSummeryArray;
    private FragmentManager mFragmentManager;
    /**
     * Wraps mHighlightsArray. showList swaps in the new array after each highlights reply.
     */
    private KaHOHighlightsListAdapter mAdapter;
    private KaHOIApplyFilterClickListener mAttachDialog;
    /**
     * Inflates the dashboard, binds every view, resets the counters, starts the request chain and
     * attaches tap handlers to four of the charts. Everything sits in one try, so a failed lookup
     * skips the steps after it, and the view is still returned half set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard_dm, container, false);
        try {
            mFragmentManager = getFragmentManager();
            mTeacherAttendanceGraph = (BarChart) v.findViewById(R.id.teachersBarChart);
            mTxtTeachersTotal = (KaHOTextView) v.findViewById(R.id.txtTeachersTotal);
            mTxtTeachersUpdated = (KaHOTextView) v.findViewById(R.id.txtTeachersUpdated);
            mTxtTeachersNotUpdated = (KaHOTextView) v.findViewById(R.id.txtTeachersNotUpdated);

            mStudentAttendanceGraph = (BarChart) v.findViewById(R.id.studentsBarChart);
            mFacilityBarGraph = (HorizontalBarChart) v.findViewById(R.id.facilityChart);
            mTxtNoOfFacilitySchool = (KaHOTextView) v.findViewById(R.id.txtNoOfFacilitySchools);
            mTxtStudentsTotal = (KaHOTextView) v.findViewById(R.id.txtStudentsTotal);
            mTxtStudentsUpdated = (KaHOTextView) v.findViewById(R.id.txtStudentsUpdated);
            mTxtStudentsNotUpdated = (KaHOTextView) v.findViewById(R.id.txtStudentsNotUpdated);

            mMealsServedGraph = (BarChart) v.findViewById(R.id.mdmChart);
            mMealsBarGraph = (BarChart) v.findViewById(R.id.mdmBarChart);
            mTxtMdmTotal = (KaHOTextView) v.findViewById(R.id.txtMdmTotal);
            mTxtMdmUpdated = (KaHOTextView) v.findViewById(R.id.txtMdmUpdated);
            mTxtMdmNotUpdated = (KaHOTextView) v.findViewById(R.id.txtMdmNotUpdated);

            mListHighlights = (RecyclerView) v.findViewById(R.id.listHighlights);
            mTxtMonthCount = (KaHOTextView) v.findViewById(R.id.txtMonthCount);
            mTxtWeekCount = (KaHOTextView) v.findViewById(R.id.txtWeekCount);
            mTxtDayCount = (KaHOTextView) v.findViewById(R.id.txtDayCount);

            mTxtSummerySchools = (KaHOTextView) v.findViewById(R.id.txtSummerySchools);
            mTxtSummeryTeachers = (KaHOTextView) v.findViewById(R.id.txtSummeryTeachers);
            mTxtSummeryStudents = (KaHOTextView) v.findViewById(R.id.txtSummeryStudents);
            mTxtSummeryEnrollment = (KaHOTextView) v.findViewById(R.id.txtSummeryEnrollment);
            mTxtSummeryDropouts = (KaHOTextView) v.findViewById(R.id.txtSummeryDropouts);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) v.findViewById(R.id.txtNoData);
            mTxtDate = (KaHOTextView) v.findViewById(R.id.txtDate);
            mListHighlights.setNestedScrollingEnabled(false);

            // initialize has to run before the adapter is built because it creates
            // mHighlightsArray. Without it the adapter would wrap null and getItemCount would
            // throw on the first layout.
            initialize();
            // Starts the request chain. Every later request is issued from the reply handler of
            // the one before it.
            getFacilitySummary();
            // The adapter starts with the empty array from initialize, so the list has no rows
            // until the highlights reply arrives.
            mAdapter = new KaHOHighlightsListAdapter(mHighlightsArray);
            LayoutUtility.setRecyclerListView(mListHighlights, mContext);
            mListHighlights.setAdapter(mAdapter);

            // A tap on a teacher bar sends that bar's row, with SelDate added, to a detail screen.
            // TRUST management users get the block-wise graph screen and all others get the
            // block-wise list.
            mTeacherAttendanceGraph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    try {
                        // optJSONObject returns the object stored in the array itself, so the put
                        // below also leaves SelDate on the stored row. An index with no row gives
                        // null, the put throws, and the catch drops the tap.
                        JSONObject selectedObject = mTeacherAttendanceArray.optJSONObject(e.getXIndex());
                        selectedObject.put("SelDate", mStrDate);
                        if (KaHOAppController.getLoggedInUserManagementType().equals("TRUST")) {
                            Intent intentKaHODMBlockWiseGraphActivity = new Intent(mContext, KaHODMBlockWiseGraphActivity.class);
                            intentKaHODMBlockWiseGraphActivity.putExtra("SelObj", selectedObject.toString());
                            intentKaHODMBlockWiseGraphActivity.putExtra("From", "Teachers");
                            startActivityForResult(intentKaHODMBlockWiseGraphActivity, 11);
                        } else {
                            // Users who are not TRUST are scoped to their own management ID,
                            // passed as Block_ID, before the list screen opens.
                            selectedObject.put("Block_ID", KaHOAppController.getLoggedInUserManagementID());
                            // Request code 11 marks teacher detail screens, 12 student, 14
                            // facility and 15 meal, so any returned result can be told apart by
                            // screen.
                            Intent intentKaHODMBlockWiseGraphActivity = new Intent(mContext, KaHODMBlockWiseListActivity.class);
                            intentKaHODMBlockWiseGraphActivity.putExtra("SelObj", selectedObject.toString());
                            intentKaHODMBlockWiseGraphActivity.putExtra("From", "Teachers");
                            startActivityForResult(intentKaHODMBlockWiseGraphActivity, 11);
                        }
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected() {
                }
            });

            // Same routing as the teacher handler, with From set to Students and request code 12.
            mStudentAttendanceGraph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    try {
                        JSONObject selectedObject = mStudentAttendanceArray.optJSONObject(e.getXIndex());
                        selectedObject.put("SelDate", mStrDate);
                        if (KaHOAppController.getLoggedInUserManagementType().equals("TRUST")) {
                            Intent intentKaHODMBlockWiseGraphActivity = new Intent(mContext, KaHODMBlockWiseGraphActivity.class);
                            intentKaHODMBlockWiseGraphActivity.putExtra("SelObj", selectedObject.toString());
                            intentKaHODMBlockWiseGraphActivity.putExtra("From", "Students");
                            startActivityForResult(intentKaHODMBlockWiseGraphActivity, 12);
                        } else {
                            selectedObject.put("Block_ID", KaHOAppController.getLoggedInUserManagementID());
                            Intent intentKaHODMBlockWiseGraphActivity = new Intent(mContext, KaHODMBlockWiseListActivity.class);
                            intentKaHODMBlockWiseGraphActivity.putExtra("SelObj", selectedObject.toString());
                            intentKaHODMBlockWiseGraphActivity.putExtra("From", "Students");
                            startActivityForResult(intentKaHODMBlockWiseGraphActivity, 12);
                        }
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected() {
                }
            });

            // A facility bar opens the facility detail screen with that facility's row. Both bars
            // of a facility share one x index, so either bar sends the same row.
            mFacilityBarGraph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    try {
                        JSONObject selectedObject = mFacilityArr.optJSONObject(e.getXIndex());
                        Intent intentKaHODBFacilityDetailActivity = new Intent(mContext, KaHODBFacilityDetailActivity.class);
                        intentKaHODBFacilityDetailActivity.putExtra("SelObj", selectedObject.toString());
                        startActivityForResult(intentKaHODBFacilityDetailActivity, 14);
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected() {
                }
            });


            // Any tap on the meal chart sends row 0 of the meal summary, whatever bar was hit. The
            // date goes under the key Date here, while the attendance handlers use SelDate.
            mMealsServedGraph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    try {
                        JSONObject selectedObject = mMealPieGraphArray.optJSONObject(0);
                        Intent intentKaHODBMDMDetailActivity = new Intent(mContext, KaHODBMDMDetailActivity.class);
                        selectedObject.put("Date", mStrDate);
                        intentKaHODBMDMDetailActivity.putExtra("SelObj", selectedObject.toString());
                        startActivityForResult(intentKaHODBMDMDetailActivity, 15);
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Puts the screen back to its empty state before a new round of requests: empty arrays, every
     * counter at "0", the highlight list and the no-data text hidden, and today's date. It does
     * not clear any chart. Each reply handler redraws or clears its own chart.
     */
    private void initialize() {
        mTeacherAttendanceArray = new JSONArray();
        mStudentAttendanceArray = new JSONArray();
        mStudentAttendanceArray = new JSONArray();
        mMealPieGraphArray = new JSONArray();
        mMealsBarGraphArray = new JSONArray();
        mHighlightsArray = new JSONArray();
        mInspectionArray = new JSONArray();
        mSummeryArray = new JSONArray();
        mTxtTeachersTotal.setText("0");
        mTxtTeachersUpdated.setText("0");
        mTxtTeachersNotUpdated.setText("0");
        mTxtStudentsTotal.setText("0");
        mTxtStudentsUpdated.setText("0");
        mTxtStudentsNotUpdated.setText("0");
        mTxtMdmTotal.setText("0");
        mTxtMdmUpdated.setText("0");
        mTxtMdmNotUpdated.setText("0");
        mTxtMonthCount.setText("0");
        mTxtWeekCount.setText("0");
        mTxtDayCount.setText("0");
        mTxtSummerySchools.setText("0");
        mTxtSummeryTeachers.setText("0");
        mTxtSummeryStudents.setText("0");
        mTxtSummeryEnrollment.setText("0");
        mTxtSummeryDropouts.setText("0");
        mListHighlights.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        // onClick overwrites this right after calling initialize, so the order of those two steps
        // decides which date the requests use.
        mStrDate = DateUtility.getCurrentDate();
    }

    /**
     * Turning on the options menu here makes the framework call onCreateOptionsMenu for this
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The first tap on the filter item builds the date dialog. Later taps reopen that same
     * instance. The method returns false in every case, so the framework keeps passing the menu
     * event on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.filter_menu:
                    if (mFilterDialog == null) {
                        mFilterDialog = new KaHODateFilterDialog();
                        Bundle b = new Bundle();
                        // The Type argument tells the dialog which filter layout to use. The
                        // dialog is not cancelable and is kept across configuration changes.
                        b.putString("Type", "ClassWise");
                        mFilterDialog.setArguments(b);
                        mFilterDialog.setCancelable(false);
                        mFilterDialog.setRetainInstance(true);
                        // The dialog calls back through this fragment, so applying a filter lands
                        // in onClick below.
                        mFilterDialog.mApplyBtnClickListener = this;
                        mFilterDialog.show(mFragmentManager, "filterDialog");
                    } else {
                        // Copies the selection the dialog already holds before showing it again,
                        // so this fragment and the dialog agree on the current filter.
                        mSelectedObj = mFilterDialog.mSelectedObj;
                        mFilterDialog.showDialog();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each time the fragment resumes, for example on return from a detail screen, any existing
     * filter dialog is told to hide.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if (mFilterDialog != null) {
                mFilterDialog.hideDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the filter is applied. The object must be a JSONObject or the cast throws and
     * nothing reloads. optString gives an empty date when the Date key is absent, and that empty
     * date is then sent with every dated request.
     */
    @Override
    public void onClick(Object object) {
        try {
            initialize();
            mSelectedObj = (JSONObject) object;
            mStrDate = mSelectedObj.optString("Date");
            // Restarts the chain at teacher attendance. The facility summary has no date parameter
            // and is not requested again.
            getTeacherAttendance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests teacher attendance for mStrDate. The reply fills the three teacher counters and the
     * chart, then hands on to getStudentAttendance.
     */
    private void getTeacherAttendance() {
        try {
            // The date label is refreshed on every run, so it shows the date that was actually
            // sent.
            mTxtDate.setText(mStrDate);
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("Type", "Teacher");
            params.put("Date", mStrDate);
            KaHObManagement.getKaHOBManagementInstance(mContext).getTeacherAttendance(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Each step hides the progress bar when its reply arrives, and the next
                        // step shows it again. The bar therefore stays in view only while a
                        // request is pending.
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        // getString throws when msg or code is missing. optString on cusmsg falls
                        // back to an empty string instead.
                        String Message = jsonObject.getString("msg");
                        String Code = jsonObject.getString("code");
                        String cusMsg = jsonObject.optString("cusmsg");
                        if (Message.equals("Success")) {
                            mTeacherAttendanceArray = jsonObject.optJSONArray("GetAttendanceSummary");
                            // Only the first row drives the counters. An empty array gives null
                            // here, and the NullPointerException ends the chain in the catch.
                            JSONObject obj = mTeacherAttendanceArray.optJSONObject(0);
                            String strTotalSchools = obj.optString("Total_Schools", "0");
                            strTotalSchools = ValidateUtility.checkStringIsNull(strTotalSchools, "0");
                            String strTotalUpdated = obj.optString("Total_Updated", "0");
                            strTotalUpdated = ValidateUtility.checkStringIsNull(strTotalUpdated, "0");
                            // Not updated is total minus updated, for example 120 schools with 95
                            // updated gives 25. Both strings must be integers or parseInt throws a
                            // NumberFormatException, which the catch below handles.
                            int remainingValue = Integer.parseInt(strTotalSchools) - Integer.parseInt(strTotalUpdated);
                            String strNotUpdated = String.valueOf(remainingValue);
                            mTxtTeachersTotal.setText(strTotalSchools);
                            mTxtTeachersUpdated.setText(strTotalUpdated);
                            mTxtTeachersNotUpdated.setText(strNotUpdated);

                            // A string compare, so the chart is drawn for any updated value other
                            // than the exact text "0". Zero updates clears the chart instead of
                            // showing stale bars.
                            if (!strTotalUpdated.equals("0")) {
                                showBarGraph(mTeacherAttendanceGraph, mTeacherAttendanceArray, "% of Teachers");
                            } else {
                                clearGraph(mTeacherAttendanceGraph);
                            }
                        } else {
                            clearGraph(mTeacherAttendanceGraph);
                        }
                        // Any exception here stops the chain. A missing msg or code is such an
                        // exception, because getString requires the key.
                        getStudentAttendance();
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Only failures while building or issuing the request reach here and show the
            // snackbar. Failures in the reply handler are caught inside it and only hide the
            // progress bar.
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getTeacherAttendance with Type set to Student. It fills the student counters
     * and chart, then calls getMidDayMealPieGraphData.
     */
    private void getStudentAttendance() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("Type", "Student");
            params.put("Date", mStrDate);
            KaHObManagement.getKaHOBManagementInstance(mContext).getStudentAttendance(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String Message = jsonObject.getString("msg");
                        String Code = jsonObject.getString("code");
                        String cusMsg = jsonObject.optString("cusmsg");
                        if (Message.equals("Success")) {
                            mStudentAttendanceArray = jsonObject.optJSONArray("GetAttendanceSummary");
                            JSONObject obj = mStudentAttendanceArray.optJSONObject(0);
                            String strTotalSchools = obj.optString("Total_Schools", "0");
                            strTotalSchools = ValidateUtility.checkStringIsNull(strTotalSchools, "0");
                            String strTotalUpdated = obj.optString("Total_Updated", "0");
                            strTotalUpdated = ValidateUtility.checkStringIsNull(strTotalUpdated, "0");
                            // Not updated is total minus updated. For example, 200 schools with
                            // 180 updated gives 20.
                            int remainingValue = Integer.parseInt(strTotalSchools) - Integer.parseInt(strTotalUpdated);
                            String strNotUpdated = String.valueOf(remainingValue);
                            mTxtStudentsTotal.setText(strTotalSchools);
                            mTxtStudentsUpdated.setText(strTotalUpdated);
                            mTxtStudentsNotUpdated.setText(strNotUpdated);


                            if (!strTotalUpdated.equals("0")) {
                                showBarGraph(mStudentAttendanceGraph, mStudentAttendanceArray, "% of Students");
                            } else {
                                clearGraph(mStudentAttendanceGraph);
                            }
                        } else {
                            clearGraph(mStudentAttendanceGraph);
                        }
                        // Runs after either branch, so an unsuccessful student reply still lets
                        // the meal requests go ahead.
                        getMidDayMealPieGraphData();
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Unlike the other steps, a failure to issue this request only hides the progress bar
            // and shows no snackbar.
            mProgressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Requests the facility summary with no parameters. It draws the horizontal chart only if some
     * facility has a nonzero count, then starts the attendance chain.
     */
    private void getFacilitySummary() {
        try {
            // Starts empty so a tap that lands before the reply looks up null rows instead of old
            // ones.
            mFacilityArr = new JSONArray();
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            KaHObFacility.getKaHOBFacilityInstance(mContext).getFacilitySummary(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        // optString here means missing msg or code keys give empty strings and the
                        // success branch is skipped, so the chain goes on.
                        String message = jsonObject.optString("msg");
                        String code = jsonObject.optString("code");
                        String cusMsg = jsonObject.optString("cusmsg");
                        if (message.equals("Success")) {
                            // If the reply has no GetFacilitySummary array this becomes null,
                            // length() throws, and getTeacherAttendance is never reached.
                            mFacilityArr = jsonObject.optJSONArray("GetFacilitySummary");
                            boolean isAllValuesZero = true;
                            // The labelled break leaves the scan at the first row with any nonzero
                            // count. For example, rows 0/0 and 3/0 clear the flag on the second
                            // row, and the chart is drawn.
                            checking:
                            for (int i = 0; i < mFacilityArr.length(); i++) {
                                JSONObject obj = mFacilityArr.optJSONObject(i);
                                String availableVal = obj.optString("Total_Available", "0");
                                String notAvailableVal = obj.optString("Total_Not_Available", "0");
                                if (!availableVal.equals("0") || !notAvailableVal.equals("0")) {
                                    isAllValuesZero = false;
                                    break checking;
                                }
                            }
                            if (!isAllValuesZero){
                                showFacilityChart();
                            }else{
                                clearFacilityGraph(mFacilityBarGraph);
                            }
                        } else {
                            // Blanks the school count so no figure from an earlier reply stays on
                            // screen.
                            mTxtNoOfFacilitySchool.setText("");
                            clearFacilityGraph(mFacilityBarGraph);
                        }
                        // Runs after both branches, so the rest of the dashboard loads even when
                        // the facility reply is not a success.
                        getTeacherAttendance();
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field, so this clears whatever horizontal chart is passed in.
     * clear drops the data and invalidate redraws the chart empty.
     */
    private void clearFacilityGraph(HorizontalBarChart mFacilityBarGraph) {
        try {
            mFacilityBarGraph.clear();
            mFacilityBarGraph.invalidate();
            mFacilityBarGraph.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties a bar chart and redraws it. Reply handlers use it when a reply fails or reports zero
     * updates.
     */
    private void clearGraph(BarChart barChart) {
        try {
            barChart.clear();
            barChart.invalidate();
            barChart.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the meal summary for mStrDate, fills the meal counters, and draws row 0 as a
     * two-bar percentage chart on mMealsServedGraph. It then calls getMidDayMealBarGraphData.
     */
    private void getMidDayMealPieGraphData() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("Date", mStrDate);
            KaHObManagement.getKaHOBManagementInstance(mContext).getMiddayMealPieGraphData(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String Message = jsonObject.getString("msg");
                        String Code = jsonObject.getString("code");
                        String cusMsg = jsonObject.optString("cusmsg");
                        if (Message.equals("Success")) {
                            mMealPieGraphArray = jsonObject.optJSONArray("GetMDMSummary");
                            JSONObject obj = mMealPieGraphArray.optJSONObject(0);
                            String strTotalSchools = obj.optString("Total_Schools", "0");
                            strTotalSchools = ValidateUtility.checkStringIsNull(strTotalSchools, "0");
                            String strTotalUpdated = obj.optString("Total_Updated", "0");
                            strTotalUpdated = ValidateUtility.checkStringIsNull(strTotalUpdated, "0");
                            int remainingValue = Integer.parseInt(strTotalSchools) - Integer.parseInt(strTotalUpdated);
                            String strNotUpdated = String.valueOf(remainingValue);
                            mTxtMdmTotal.setText(strTotalSchools);
                            mTxtMdmUpdated.setText(strTotalUpdated);
                            mTxtMdmNotUpdated.setText(strNotUpdated);

                            if (!strTotalUpdated.equals("0")) {
                                // showBarGraph takes its Served/Not Served branch only when row 0
                                // has a Total_Served key. Otherwise it reads attendance keys.
                                showBarGraph(mMealsServedGraph, mMealPieGraphArray, "% Schools Updated");
                            } else {
                                clearGraph(mMealsServedGraph);
                            }
                        }  else{
                            clearGraph(mMealsServedGraph);
                        }
                        getMidDayMealBarGraphData();
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * Requests the meal reason breakdown for mStrDate and charts one bar per reason. It then calls
     * getHighlightsList.
     */
    private void getMidDayMealBarGraphData() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap params = new HashMap<>();
            params.put("Date", mStrDate);
            KaHObManagement.getKaHOBManagementInstance(mContext).getMiddayMealBarGraphData(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String Message = jsonObject.getString("msg");
                        String Code = jsonObject.getString("code");
                        // This step and the three after it accept a reply only when msg is Success
                        // and code is SUC001. The earlier steps check msg alone.
                        if (Message.equals("Success") && Code.equals("SUC001")) {
                            mMealsBarGraphArray = jsonObject.optJSONArray("GetMDMReasonSummary");
                            midDayMealBarGraph(mMealsBarGraph, mMealsBarGraphArray, "Reason");
                        } else {
                            // Clears and redraws the chart so reasons from an earlier date are not
                            // left showing.
                            mMealsBarGraph.clear();
                            mMealsBarGraph.invalidate();
                        }
                        getHighlightsList();
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * Requests the calendar highlights for mStrDate. It shows the list on success, or the server's
     * cusmsg in the no-data text otherwise, then calls getInspectionData.
     */
    private void getHighlightsList() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap params = new HashMap<>();
            params.put("Date", mStrDate);
            KaHObManagement.getKaHOBManagementInstance(mContext).getHighlightsList(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String Message = jsonObject.getString("msg");
                        // cusmsg is read with optString here, so a reply without it gives an
                        // empty message and the chain goes on.
                        String cusMsg = jsonObject.optString("cusmsg");
                        String Code = jsonObject.getString("code");
                        if (Message.equals("Success") && Code.equals("SUC001")) {
                            mListHighlights.setVisibility(View.VISIBLE);
                            // A reply without GetCalendarEventsForADay gives null here. showList
                            // then hands null to the adapter, and getItemCount throws on the next
                            // layout.
                            mHighlightsArray = jsonObject.optJSONArray("GetCalendarEventsForADay");
                            showList();
                        } else {
                            // initialize hid this text, so it shows only when the latest reply was
                            // not a success.
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusMsg);
                        }
                        getInspectionData();
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * Requests inspection counts with no date and fills the month, week and day counters from row
     * 0. A failed reply leaves them at "0" from initialize.
     */
    private void getInspectionData() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap params = new HashMap<>();
            KaHObManagement.getKaHOBManagementInstance(mContext).getInspectionData(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String Message = jsonObject.getString("msg");
                        String Code = jsonObject.getString("code");
                        if (Message.equals("Success") && Code.equals("SUC001")) {
                            mInspectionArray = jsonObject.optJSONArray("GetInspectionSummary");
                            JSONObject obj = mInspectionArray.optJSONObject(0);
                            String strTotal = obj.optString("Total", "0");
                            strTotal = ValidateUtility.checkStringIsNull(strTotal, "0");
                            String strTotalMonth = obj.optString("Total_Month", "0");
                            strTotalMonth = ValidateUtility.checkStringIsNull(strTotalMonth, "0");
                            String strTotalWeek = obj.optString("Total_Week", "0");
                            strTotalWeek = ValidateUtility.checkStringIsNull(strTotalWeek, "0");
                            String strTotalDay = obj.optString("Total_Day", "0");
                            strTotalDay = ValidateUtility.checkStringIsNull(strTotalDay, "0");
                            mTxtMonthCount.setText(strTotalMonth);
                            mTxtWeekCount.setText(strTotalWeek);
                            mTxtDayCount.setText(strTotalDay);
                        }
                        // Runs whether or not the reply succeeded.
                        getSummeryData();
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * Last step of the chain. It requests the overall counts and fills the five summary labels,
     * and nothing is requested after it.
     */
    private void getSummeryData() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap params = new HashMap<>();
            KaHObManagement.getKaHOBManagementInstance(mContext).getSummeryData(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String Message = jsonObject.getString("msg");
                        String Code = jsonObject.getString("code");
                        // On a failed reply the summary labels keep the zeros set by initialize.
                        if (Message.equals("Success") && Code.equals("SUC001")) {
                            mSummeryArray = jsonObject.optJSONArray("GetOverallSummary");
                            JSONObject obj = mSummeryArray.optJSONObject(0);
                            String strTotalSchools = obj.optString("Total_Schools", "0");
                            strTotalSchools = ValidateUtility.checkStringIsNull(strTotalSchools, "0");
                            String totalTeachers = obj.optString("Total_Teachers", "0");
                            totalTeachers = ValidateUtility.checkStringIsNull(totalTeachers, "0");
                            String totalStudents = obj.optString("Total_Students", "0");
                            totalStudents = ValidateUtility.checkStringIsNull(totalStudents, "0");
                            String totalEnrollment = obj.optString("Total_Student_Enrollment", "0");
                            totalEnrollment = ValidateUtility.checkStringIsNull(totalEnrollment, "0");
                            String totalDropouts = obj.optString("Total_Student_Dropout", "0");
                            totalDropouts = ValidateUtility.checkStringIsNull(totalDropouts, "0");
                            mTxtSummerySchools.setText(strTotalSchools);
                            mTxtSummeryTeachers.setText(totalTeachers);
                            mTxtSummeryStudents.setText(totalStudents);
                            mTxtSummeryEnrollment.setText(totalEnrollment);
                            mTxtSummeryDropouts.setText(totalDropouts);
                        }
                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * Builds two data sets that share x indexes, so each facility gets an Available bar and a Not
     * Available bar side by side. For example, rows Toilet 40/10 and Water 45/5 give labels
     * [Toilet, Water], Available entries (40,0),(45,1) and Not Available entries (10,0),(5,1).
     */
    private void showFacilityChart() {
        try {
            ArrayList<String> labelsArr = new ArrayList<>();
            ArrayList<BarEntry> availableArr = new ArrayList<>();
            ArrayList<BarEntry> notAvailableArr = new ArrayList<>();

            ArrayList<BarDataSet> barDataSets = new ArrayList<>();
            for (int i = 0; i < mFacilityArr.length(); i++) {
                JSONObject obj = mFacilityArr.optJSONObject(i);
                String totalSchools = obj.optString("Total_Schools");
                String facility = obj.optString("Facility");
                String available = obj.optString("Total_Available", "0");
                String notAvailable = obj.optString("Total_Not_Available", "0");
                // The school count comes from the first row only. A row without Total_Schools
                // shows the label with nothing after it.
                if (i == 0) {
                    mTxtNoOfFacilitySchool.setText("No Of Schools: " + totalSchools);
                }
                labelsArr.add(facility);
                // parseFloat throws on text that is not a number. The catch then drops the whole
                // chart, and the label may already have been set.
                availableArr.add(new BarEntry(Float.parseFloat(available), i));
                notAvailableArr.add(new BarEntry(Float.parseFloat(notAvailable), i));
            }
            BarDataSet barDataMin = new BarDataSet(availableArr, "Available");
            barDataMin.setColor(mContext.getResources().getColor(R.color.colorSeries4));
            BarDataSet barDataAvg = new BarDataSet(notAvailableArr, "Not Available");
            barDataAvg.setColor(mContext.getResources().getColor(R.color.colorSeries2));
            barDataSets.add(barDataMin);
            barDataSets.add(barDataAvg);
            // Labels and both data sets are indexed by the same i, which is what lets a tap's x
            // index select its row in mFacilityArr.
            BarData pointData = new BarData(labelsArr, barDataSets);
            mFacilityBarGraph.setData(pointData);
            GraphUtility.setHorizontalChartStyle(mFacilityBarGraph, mContext);
            mFacilityBarGraph.getBarData().setDrawValues(true);
            mFacilityBarGraph.getBarData().setValueTextSize(8f);
            mFacilityBarGraph.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns row 0 of an attendance or meal reply into two bars of whole-number percentages. Meal
     * rows, which have Total_Served, give Served and Not Served over Total_Updated. Other rows
     * give Present and Absent over Total_Present plus Total_Absent. Any failure leaves the chart
     * as it was.
     */
    private void showBarGraph(BarChart barChart, JSONArray jsonArray, String barDataSetName) {
        try {
            ArrayList<BarEntry> yVals = new ArrayList<>();
            ArrayList<BarDataSet> barDataSets = new ArrayList<>();
            ArrayList<String> labelsArr = new ArrayList<>();
            String strTotal = null, strPresent = null, strAbsent = null;
            ArrayList<Float> perVal = new ArrayList<>();
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            // Having the key picks the branch, even if its value is null or empty.
            if (jsonObject.has("Total_Served")) {
                labelsArr.add("Served");
                labelsArr.add("Not Served");
                String strTotalUpdated = jsonObject.optString("Total_Updated", "0");
                strTotalUpdated = ValidateUtility.checkStringIsNull(strTotalUpdated, "0");
                String strServed = jsonObject.optString("Total_Served", "0");
                strServed = ValidateUtility.checkStringIsNull(strServed, "0");
                // Not served is updated minus served. For example, 80 updated with 60 served gives
                // 20, and the total used below is 80.
                int remainingValue = Integer.parseInt(strTotalUpdated) - Integer.parseInt(strServed);
                String strNotServed = String.valueOf(remainingValue);
                strTotal = strTotalUpdated;
                strPresent = strServed;
                strAbsent = strNotServed;
            } else {
                labelsArr.add("Present");
                labelsArr.add("Absent");
                String strTotals = jsonObject.optString("Total_Users", "0");
                strTotals = ValidateUtility.checkStringIsNull(strTotals, "0");
                String strPresents = jsonObject.optString("Total_Present", "0");
                strPresents = ValidateUtility.checkStringIsNull(strPresents, "0");
                String strAbsents = jsonObject.optString("Total_Absent", "0");
                strAbsents = ValidateUtility.checkStringIsNull(strAbsents, "0");
                // Total_Users is read, but the total is always present plus absent. For example,
                // 30 present and 10 absent gives 40.
                int total = Integer.parseInt(strPresents) + Integer.parseInt(strAbsents);
                strTotal = String.valueOf(total);
                strPresent = strPresents;
                strAbsent = strAbsents;
            }
            int totalValue = Integer.parseInt(strTotal);
            int totalPresentValue = Integer.parseInt(strPresent);
            int totalAbsentValue = Integer.parseInt(strAbsent);
            // Integer division happens before the float conversion, so the share is truncated. For
            // example, 2 of 3 gives 200/3 = 66 and absent becomes 34. A total of 0 throws
            // ArithmeticException into the catch. The product is an int, so present counts above
            // 21474836 wrap around.
            float presentPercentage = (totalPresentValue * 100) / totalValue;
            // Absent is taken as the remainder to 100, so the two bars always add up to 100.
            float absentPercentage = 100 - presentPercentage;
            perVal.add(presentPercentage);
            perVal.add(absentPercentage);

            // The x index i matches the label order: 0 is Present or Served and 1 is Absent or Not
            // Served.
            for (int i = 0; i < perVal.size(); i++) {
                Float values = perVal.get(i);
                BarEntry barEntry = new BarEntry(values, i);
                yVals.add(barEntry);
            }
            BarDataSet barDatSet = new BarDataSet(yVals, barDataSetName);
            GraphUtility.setBarDataSetColors(barDatSet, mContext);
            barDataSets.add(barDatSet);
            barChart.getXAxis().setAdjustXLabels(false);
            BarData lValue = new BarData(labelsArr, barDataSets);
            // The style is applied after setData, and the value labels are turned on after that,
            // so the style setting does not hide the numbers.
            barChart.setData(lValue);
            GraphUtility.setBarChartStyle(barChart, mContext);
            barChart.getBarData().setDrawValues(true);
            barChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same percentage calculation as showBarGraph, but it builds a pie with Entry values and
     * colours from GraphUtility.AddColor. The style is applied to the data set before setData.
     */
    private void showPieGraph(PieChart pieChart, JSONArray jsonArray, String barDataSetName) {
        try {
            ArrayList<Entry> yVals = new ArrayList<>();
            ArrayList<String> labelsArr = new ArrayList<>();
            String strTotal = null, strPresent = null, strAbsent = null;
            ArrayList<Float> perVal = new ArrayList<>();
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            if (jsonObject.has("Total_Served")) {
                labelsArr.add("Served");
                labelsArr.add("Not Served");
                String strTotalUpdated = jsonObject.optString("Total_Updated", "0");
                strTotalUpdated = ValidateUtility.checkStringIsNull(strTotalUpdated, "0");
                String strServed = jsonObject.optString("Total_Served", "0");
                strServed = ValidateUtility.checkStringIsNull(strServed, "0");
                int remainingValue = Integer.parseInt(strTotalUpdated) - Integer.parseInt(strServed);
                String strNotServed = String.valueOf(remainingValue);
                strTotal = strTotalUpdated;
                strPresent = strServed;
                strAbsent = strNotServed;
            } else {
                labelsArr.add("Present");
                labelsArr.add("Absent");
                String strTotals = jsonObject.optString("Total_Users", "0");
                strTotals = ValidateUtility.checkStringIsNull(strTotals, "0");
                String strPresents = jsonObject.optString("Total_Present", "0");
                strPresents = ValidateUtility.checkStringIsNull(strPresents, "0");
                String strAbsents = jsonObject.optString("Total_Absent", "0");
                strAbsents = ValidateUtility.checkStringIsNull(strAbsents, "0");
                int total = Integer.parseInt(strPresents) + Integer.parseInt(strAbsents);
                strTotal = String.valueOf(total);
                strPresent = strPresents;
                strAbsent = strAbsents;
            }
            int totalValue = Integer.parseInt(strTotal);
            int totalPresentValue = Integer.parseInt(strPresent);
            int totalAbsentValue = Integer.parseInt(strAbsent);
            // Same truncating integer division. For example, 45 served of 60 gives 75, and a zero
            // total throws into the catch.
            float presentPercentage = (totalPresentValue * 100) / totalValue;
            float absentPercentage = 100 - presentPercentage;
            perVal.add(presentPercentage);
            perVal.add(absentPercentage);

            for (int i = 0; i < perVal.size(); i++) {
                Float values = perVal.get(i);
                Entry barEntry = new Entry(values, i);
                yVals.add(barEntry);
            }

            PieDataSet pieDatSet = new PieDataSet(yVals, barDataSetName);
            pieDatSet.setColors(GraphUtility.AddColor(mContext));

            PieData lValue = new PieData(labelsArr, pieDatSet);
            GraphUtility.setPieChartStyle(pieChart, pieDatSet, mContext);
            pieChart.setData(lValue);
            pieChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

         /*
        Show Mid Day Meal Bar Graph
         */

    private void midDayMealBarGraph(BarChart barChart, JSONArray jsonArray, String barDataSetName) {
        // Charts each reply row's Percent_Reason as a bar at x index i, labelled by its Reason.
        // For example, rows Rain 12.5 and Stock 30 give bars 12.5 at 0 and 30 at 1.
        try {
            ArrayList<BarEntry> yVals = new ArrayList<>();
            ArrayList<String> labelsArr = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // The inner try skips a bad row without losing the rest. When parseFloat fails,
                // the label is already added, so x position i keeps its label with no bar, and
                // later bars stay lined up with their labels.
                try {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String strLabels = jsonObject.optString("Reason");
                    labelsArr.add(strLabels);
                    String marks = jsonObject.optString("Percent_Reason");
                    BarEntry barEntry = new BarEntry(Float.parseFloat(marks), i);
                    yVals.add(barEntry);
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            }
            BarDataSet barDataMarks = new BarDataSet(yVals, barDataSetName);
            GraphUtility.setBarDataSetColors(barDataMarks, mContext);
            ArrayList<BarDataSet> barDataSets = new ArrayList<>();
            barDataSets.add(barDataMarks);
            // setData is followed by setBarChartStyle and invalidate. Value drawing is not
            // switched on here as it is in showBarGraph.
            BarData lValue = new BarData(labelsArr, barDataSets);
            barChart.setData(lValue);
            GraphUtility.setBarChartStyle(barChart, mContext);
            barChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Points the adapter at the latest mHighlightsArray and redraws every row, because
     * getHighlightsList replaces the array instead of editing it.
     */
    public void showList(){
        mAdapter.setData(mHighlightsArray);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one row per highlight object, reading its Event_Description. It holds a reference to
     * the array, so getItemCount and onBindViewHolder see whatever array setData last stored.
     */
    public class KaHOHighlightsListAdapter extends RecyclerView.Adapter<KaHOHighlightsListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;


            public ViewHolder(View view) {
                super(view);

                // The id comes from the support library's resources, so
                // template_dm_dashboard_highlights must use android.support.v4.R.id.title for the
                // title view, or txtTitle is null.
                txtTitle = (KaHOTextView) view.findViewById(android.support.v4.R.id.title);


            }
        }


        public KaHOHighlightsListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        /**
         * Does not notify by itself. showList follows it with notifyDataSetChanged.
         */
        public void setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }


        @Override
        public KaHOHighlightsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dm_dashboard_highlights, parent, false);

            return new ViewHolder(itemView);
        }

        /**
         * Passes row i's Event_Description to ValidateUtility.checkEmptyString together with the
         * title view. A bad row is caught so the others still bind.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            try {
                JSONObject obj = mJSONArr.optJSONObject(i);
                ValidateUtility.checkEmptyString(viewHolder.txtTitle, obj.optString("Event_Description"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {

            // Depends on mJSONArr being non-null. The constructor receives the array that
            // initialize creates.
            return mJSONArr.length();
        }
    }
}
