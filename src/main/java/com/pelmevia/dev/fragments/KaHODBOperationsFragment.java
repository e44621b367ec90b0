/*
 * Builds a school operations dashboard: an attendance trend line chart, two attendance pie charts,
 * and lists of irregular students, late comers, absent teachers with their substitute status,
 * substitute counts per teacher, roster duties and a pending concern count. onCreateView binds the
 * views, resets every JSONArray field to empty and starts a chain of server requests. Each
 * response handler stores its array in a field, draws its section and then starts the next
 * request, so the sections load strictly one after another: trend, class attendance, not-taken
 * detail, irregularity, late comers, substitute detail, substitute count, roster duty, concerns.
 * The inner adapters are non-static and read those shared array fields directly each time a row is
 * bound. Selecting a slice of the first pie opens a dialog listing the not-taken detail, and
 * tapping the late-comer count opens a dialog fragment holding the whole late-comer array.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObAttendence;
import com.pelmevia.dev.managerclasses.KaHObDashboard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose array fields are the only data source for its inner adapters, so each field must
 * be assigned before the show method that builds the matching adapter runs.
 */
public class KaHODBOperationsFragment extends KaHOFragment {
    /**
     * Message, count and heading views. Each no-data view is shown only when its request answers
     * with a msg other than Success, and then shows the server's cusmsg as its text.
     */
    private KaHOTextView                            mTxtNoData,mTxtSubNoData,mTxtIrregularityNoData, mTxtRosterNoData,mTxtRosterCount,mTxtLateComNoData,mTxtLateCnt,mTxtConPen,mTxtConResolve,mTxtAttPieHeading1,mTxtAttPieHeading2;
    /**
     * One list per section. All but mLateComersList have nested scrolling turned off in
     * onCreateView, so they do not take nested scroll gestures for themselves.
     */
    private RecyclerView                            mRecyclerView,mSubstituteList,mIrregularityList,mRosterList,mLateComersList;
    /**
     * Section headings that are hidden together with their list when the matching request does not
     * return Success.
     */
    private LinearLayout                            mTeacherAttendanceHeading,mSubstituteHeading,mRoasterDutyHeading;
    /**
     * Built anew on every tap of the late-comer count.
     */
    private KaHODBLateComersListDialogueFragment mLateComersListDialog;
    private KaHODBOperationsFragmentAdapter      mAdapter;
    private KaHODBOperationsSubstituteCountFragmentAdapter      mCountAdapter;
    private KaHODBOperationsStudentIrregularityFragmentAdapter  mIrregularityAdapter;
    private KaHODBOperationsRosterListFragmentAdapter           mRosterListAdapter;
    private KaHODBOperationsStudentLateCommentsFragmentAdapter  mLateComeAdapter;
    private FragmentManager                         mFragmentManager;
    /**
     * Server arrays, one per section. initialize resets each one to an empty array, so adapters
     * and the late-comer dialog see zero items until a response replaces the field.
     */
    private JSONArray                               mSubstituteArr,mSubstituteCountArray,mIrregularityArray,mRosterArray,mConcernArray,mAttendanceTrenArr,mSchoolAttArr,mAttedanceStatusArr,mLateComArr;
    /**
     * Created anew on each pie selection and kept in a field so the close button's listener can
     * dismiss it.
     */
    private Dialog                                  mAttendanceDetailDialog;
    private KaHODBOperationAttendanceDetailAdapter  mAttendanceDetailAdapter;
    /**
     * Set true in initialize and false once the trend response has been handled.
     */
    private boolean                                 mOnLoad;

    /**
     * Line chart for the daily attendance trend.
     */
    private LineChart                               mLineChart;
    /**
     * The first pie shows class sections taken against not taken; the second shows percent present
     * against absent.
     */
    private PieChart                                mSchoolAttPieChart1,mSchoolAttPieChart2;

    @Override
    public void onAttach(Context activity) {
        // The host must implement KaHOIFragmentItemClickListener; any other context makes this
        // cast throw ClassCastException out of onAttach.
        mListener = (KaHOIFragmentItemClickListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_db_operations, container, false);
        // Any exception in this block is printed and the inflated view is still returned, but the
        // steps after the failing line are skipped, including the request chain.
        try {
            mTeacherAttendanceHeading   = (LinearLayout) v.findViewById(R.id.teacherAttendanceHeadingLayout);
            mSubstituteHeading          = (LinearLayout) v.findViewById(R.id.substituteCountHeading);
            mRoasterDutyHeading         = (LinearLayout) v.findViewById(R.id.rosterDutyHeadingLayout);

            mTxtRosterCount             = (KaHOTextView) v.findViewById(R.id.rosterCount);

            mRecyclerView               = (RecyclerView) v.findViewById(R.id.list);
            mRecyclerView.setNestedScrollingEnabled(false);
            mSubstituteList             = (RecyclerView) v.findViewById(R.id.substituteList);
            mSubstituteList.setNestedScrollingEnabled(false);
            mIrregularityList           = (RecyclerView) v.findViewById(R.id.irregularityList);
            mIrregularityList.setNestedScrollingEnabled(false);
            mRosterList                 = (RecyclerView) v.findViewById(R.id.rosterList);
            mRosterList.setNestedScrollingEnabled(false);
            mLineChart                  = (LineChart) v.findViewById(R.id.lineChart);

            mTxtNoData          = (KaHOTextView) v.findViewById(R.id.txtNoData);
            mTxtSubNoData       = (KaHOTextView) v.findViewById(R.id.txtSubNoData);
            mTxtIrregularityNoData       = (KaHOTextView) v.findViewById(R.id.txtIrregularityNoData);
            mTxtRosterNoData    = (KaHOTextView) v.findViewById(R.id.txtRosterNoData);
            mTxtLateComNoData   = (KaHOTextView) v.findViewById(R.id.txtLateComersNoData);
            mTxtLateCnt         = (KaHOTextView) v.findViewById(R.id.txtLateComersCount);

            mSchoolAttPieChart1 = (PieChart) v.findViewById(R.id.pieChart1);
            mSchoolAttPieChart2 = (PieChart) v.findViewById(R.id.pieChart2);
            mLateComersList     = (RecyclerView) v.findViewById(R.id.lateComersList);

            mTxtConPen          = (KaHOTextView) v.findViewById(R.id.txtPending);
            mTxtConResolve      = (KaHOTextView) v.findViewById(R.id.txtResolved);
            mTxtAttPieHeading1  = (KaHOTextView) v.findViewById(R.id.classSectionHeading);
            mTxtAttPieHeading2  = (KaHOTextView) v.findViewById(R.id.presentAbsentHeading);

            // The child fragment manager makes the late-comer dialog belong to this fragment
            // rather than to the activity.
            mFragmentManager   = getChildFragmentManager();
            // Must run before getAttendanceTrend and before any listener can fire, because the
            // adapters, the dialog argument and the click handlers all read these array fields.
            initialize();

            // Starts the request chain. Every later section is requested from the previous
            // response handler, not from here.
            getAttendanceTrend();
            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {

                }
                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            // Opens the full late-comer list. The array is passed as its JSON text under the key
            // LateComeArr; before the late-comer response arrives it is still the empty array from
            // initialize, so the dialog receives [].
            mTxtLateCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLateComersListDialog = new KaHODBLateComersListDialogueFragment();
                    Bundle args = new Bundle();
                    args.putString("LateComeArr", mLateComArr.toString());
                    mLateComersListDialog.setArguments(args);
                    // A retained instance keeps the dialog fragment object across configuration
                    // changes, and cancelable lets back or an outside tap close it.
                    mLateComersListDialog.setRetainInstance(true);
                    mLateComersListDialog.setCancelable(true);
                    mLateComersListDialog.show(mFragmentManager, "");

                }
            });

            // Any selected slice of the first pie, taken or not taken, opens the same detail
            // dialog. The second pie has no listener.
            mSchoolAttPieChart1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    showAttendanceDetailDialog();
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
     * Gives every section a non-null, zero-length array and clears the detail dialog reference.
     */
    private void initialize(){
        mOnLoad                 = true;
        mSubstituteArr          = new JSONArray();
        mSubstituteCountArray   = new JSONArray();
        mAttendanceDetailDialog = null;
        mIrregularityArray      = new JSONArray();
        mRosterArray            = new JSONArray();
        mConcernArray           = new JSONArray();
        mAttendanceTrenArr      = new JSONArray();
        mSchoolAttArr           = new JSONArray();
        mAttedanceStatusArr     = new JSONArray();
        mLateComArr             = new JSONArray();

    }
    /**
     * Builds and shows a new untitled dialog on each call, then attaches a list whose adapter
     * reads mAttedanceStatusArr. That array stays empty unless both the class attendance and the
     * not-taken detail requests returned Success, and then the list shows no rows. Because touches
     * outside are ignored, only the close icon or back closes it.
     */
    private void showAttendanceDetailDialog(){
        try {
            mAttendanceDetailDialog = new Dialog(mContext);
            mAttendanceDetailDialog.setCanceledOnTouchOutside(false);
            // requestWindowFeature has to come before setContentView, or Android throws.
            mAttendanceDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAttendanceDetailDialog.setContentView(R.layout.class_attendance_detail_pop_up);

            ImageView cancel                = (ImageView)   mAttendanceDetailDialog.findViewById(R.id.imgClose);
            // This local list belongs to the dialog. It is not the substitute list held in the
            // field of the same name.
            RecyclerView mRecyclerView      = (RecyclerView)mAttendanceDetailDialog.findViewById(R.id.list);

            mAttendanceDetailDialog.show();
            mAttendanceDetailAdapter = new KaHODBOperationAttendanceDetailAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerView,mContext,true);
            mRecyclerView.setAdapter(mAttendanceDetailAdapter);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed here. The next selection builds a fresh dialog.
                    mAttendanceDetailDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Requests school-wise, non-hierarchy trend data with Days set to 0. On Success the
     * GetDashboardStudentAttendanceTrend array is plotted. The class attendance request follows
     * whatever msg says, but it is not made if reading msg or code throws, because that call sits
     * inside the same try.
     */
    private void getAttendanceTrend() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("IsHierarchy", "0");
            hashMap.put("IsSchoolwise","1");
            hashMap.put("Days","0");

            KaHObDashboard.getKaHObDashboardInstance(mContext).getAttendanceTrendInfo(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        // optString does not throw when cusmsg is absent, unlike the getString
                        // calls above, which throw JSONException and skip the rest of the handler.
                        String strCusMsg = objData.optString("cusmsg");

                        // Only an exact match of Success plots the trend; any other msg leaves the
                        // chart as it was but still moves the chain on.
                        if (strSuccCode.equals("Success")) {
                            mAttendanceTrenArr = objData.getJSONArray("GetDashboardStudentAttendanceTrend");
                            processAttendanceTrendGraph(mAttendanceTrenArr,mLineChart);
                        }
                        mOnLoad = false;
                        getClassAttendance();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Requests class attendance counts for all classes with an empty Attendance_Date. On Success
     * it draws the pies and fetches the not-taken detail, which in turn calls
     * getStudentIrregularity. Otherwise the chain jumps straight to getStudentIrregularity and
     * mAttedanceStatusArr stays empty.
     */
    private void getClassAttendance() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("IsHierarchy", "0");
            hashMap.put("IsAll","1");
            hashMap.put("Attendance_Date","");

            KaHObDashboard.getKaHObDashboardInstance(mContext).getDashboardClassAttendanceCount(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        String strCusMsg = objData.optString("cusmsg");

                        if (strSuccCode.equals("Success")) {
                            mSchoolAttArr = objData.getJSONArray("GetDashboardClassAttendanceCount");
                            // showSchoolAttGraph catches its own exceptions, so the detail request
                            // still starts even when the pie data is malformed.
                            showSchoolAttGraph();
                            getAttendanceStatusDetail();

                        }else getStudentIrregularity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Fetches the per-class status for the detail dialog. The array is only stored here and is not
     * displayed until a pie slice is selected. Irregularity is requested next whether or not this
     * succeeded.
     */
    private void getAttendanceStatusDetail() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("IsHierarchy", "0");
            hashMap.put("IsAll","1");
            hashMap.put("Attendance_Date","");

            KaHObAttendence.getKaHObAttendance(mContext).getAttendanceNotTakenDetail(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        String strCusMsg = objData.optString("cusmsg");

                        // When msg is not Success the field keeps its previous value, which on
                        // first load is the empty array from initialize.
                        if (strSuccCode.equals("Success")) {
                            mAttedanceStatusArr = objData.getJSONArray("GetAttendanceNotTakenDetail");
                        }
                        getStudentIrregularity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Draws both pies from the first object of mSchoolAttArr only. For example,
     * Total_Class_Sections 40 and Taken_Class_Sections 30 give the heading "Class attendance taken
     * - 30/40" and slices of 30 and 10. Attendance_Percentage 82.5 gives "Total present  - 82.5%"
     * and slices of 82.5 and 17.5.
     */
    private void showSchoolAttGraph() {
        try {
            ArrayList<Entry> yVals                  = new ArrayList<Entry>();
            ArrayList<String> labelsArr             = new ArrayList<>();
            ArrayList<Float>    perVal              = new ArrayList<Float>();
            labelsArr.add("Taken");
            labelsArr.add("Not Taken");

            // An empty array makes this throw, and the catch then leaves both pies and both
            // headings unchanged.
            JSONObject jsonObject = mSchoolAttArr.getJSONObject(0);

            String strPerTaken = jsonObject.getString("Percentage_Taken");
            String strTotClass      =  jsonObject.getString("Total_Class_Sections");
            String strTakenClass    =  jsonObject.getString("Taken_Class_Sections");

            String con = strTakenClass+"/"+strTotClass;
            mTxtAttPieHeading1.setText("Class attendance taken - "+con);



            // A count that is not numeric throws NumberFormatException here, after the first
            // heading has already been set.
            float tot  = Float.parseFloat(strTotClass);
            float ta   = Float.parseFloat(strTakenClass);
            // The not-taken count is derived as total minus taken rather than sent by the server.
            float nitTak = tot - ta;

            perVal.add(ta);
            perVal.add(nitTak);

            // Each value becomes an Entry whose x index is its position, lining up with labelsArr:
            // index 0 is Taken and index 1 is Not Taken.
            for (int i =0;i<perVal.size();i++){
                Float values = perVal.get(i);
                yVals.add(new Entry(values,i));
            }

            PieDataSet pieDatSet =  new PieDataSet(yVals, "");
            pieDatSet.setColors(GraphUtility.AddColor(mContext));
            PieData lValue = new PieData(labelsArr, pieDatSet);
            GraphUtility.setPieChartStyle(mSchoolAttPieChart1,pieDatSet,mContext);
            mSchoolAttPieChart1.setData(lValue);
            mSchoolAttPieChart1.invalidate();


            ArrayList<String> labelsArr2             = new ArrayList<>();
            ArrayList<Float>    perVal2              = new ArrayList<Float>();
            ArrayList<Entry> yVals2                  = new ArrayList<Entry>();
            labelsArr2.add("% Present");
            labelsArr2.add("% Absent");
            String presentAtt = jsonObject.getString("Attendance_Percentage");
            mTxtAttPieHeading2.setText("Total present  - "+presentAtt+"%");
            Float pr        = Float.parseFloat(presentAtt);
            // Absent is derived as 100 minus present, so the two slices together make 100.
            Float absent    = (float) 100 - pr;

            perVal2.add(pr);
            perVal2.add(absent);

            for (int i =0;i<perVal2.size();i++){
                Float values = perVal2.get(i);
                yVals2.add(new Entry(values,i));
            }

            PieDataSet pieDatSet2 =  new PieDataSet(yVals2, "");
            pieDatSet2.setColors(GraphUtility.AddColor(mContext));
            PieData lValue2 = new PieData(labelsArr2, pieDatSet2);
            GraphUtility.setPieChartStyle(mSchoolAttPieChart2,pieDatSet2,mContext);
            mSchoolAttPieChart2.setData(lValue2);
            mSchoolAttPieChart2.invalidate();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests school-wise irregularity with empty class and section codes. On Success the list is
     * bound, showing at most five rows through its adapter. Otherwise the list is hidden and
     * cusmsg is shown in its place. Late comers are requested next in both cases.
     */
    private void getStudentIrregularity() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("IsHierarchy", "0");
            hashMap.put("IsSchoolwise","1");
            hashMap.put("Class_Code","");
            hashMap.put("Section_Code","");

            KaHObDashboard.getKaHObDashboardInstance(mContext).getStudentIrregularityInfo(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccessCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        String strCusMsg = objData.optString("cusmsg");

                        if (strSuccessCode.equals("Success")) {
                            mIrregularityArray = objData.getJSONArray("GetDashboardStudentAttendanceIrregularity");
                            showIrregularityData();


                        }else {
                            mIrregularityList.setVisibility(View.GONE);
                            mTxtIrregularityNoData.setVisibility(View.VISIBLE);
                            mTxtIrregularityNoData.setText(strCusMsg);

                        }
                        getDashboardLateComers();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Requests late comers with an empty date, class and section. On Success the count label shows
     * the full array length in brackets, for example "(12)", while the inline list shows at most
     * five rows. The label is also the tap target that opens the full dialog.
     */
    private void getDashboardLateComers() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Attendance_Date", "");
            hashMap.put("Class_Code","");
            hashMap.put("Section_Code","");

            KaHObDashboard.getKaHObDashboardInstance(mContext).getDashboardLateComers(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccessCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        String strCusMsg = objData.optString("cusmsg");

                        if (strSuccessCode.equals("Success")) {
                            mLateComArr = objData.getJSONArray("GetDashboardLateComers");

                            String len = String.valueOf(mLateComArr.length());
                            mTxtLateCnt.setText("("+len+")");
                            shoeLateComersList();


                        }else {
                            mLateComersList.setVisibility(View.GONE);
                            mTxtLateComNoData.setVisibility(View.VISIBLE);
                            mTxtLateComNoData.setText(strCusMsg);

                        }
                        getSubstituteInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Requests absent teachers and whether each one has a substitute allocated, using the
     * logged-in user's code. When msg is not Success, the list and the teacher attendance heading
     * are hidden and cusmsg is shown.
     */
    private void getSubstituteInfo() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Teacher_Code", KaHOAppController.getLoggedInUserCode());

            KaHObDashboard.getKaHObDashboardInstance(mContext).getSubstiuteDetailInfo(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccessCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        String strCusMsg = objData.optString("cusmsg");
                        if (strSuccessCode.equals("Success")) {
                            mSubstituteArr = objData.getJSONArray("GetDashboardSubstituteDetail");
                            showData();


                        }else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTeacherAttendanceHeading.setVisibility(View.GONE);
                            mTxtNoData.setText(strCusMsg);

                        }
                        getSubstituteCount();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Requests the substitute count per teacher for the same user code. When msg is not Success,
     * the list and its heading are hidden.
     */
    private void getSubstituteCount() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Teacher_Code", KaHOAppController.getLoggedInUserCode());

            KaHObDashboard.getKaHObDashboardInstance(mContext).getSubstiuteCountInfo(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccessCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        String strCusMsg = objData.optString("cusmsg");
                        if (strSuccessCode.equals("Success")) {
                            mSubstituteCountArray = objData.getJSONArray("GetDashboardSubstituteCount");
                            showSubstituteCountData();


                        }else {
                            mSubstituteList.setVisibility(View.GONE);
                            mTxtSubNoData.setVisibility(View.VISIBLE);
                            mSubstituteHeading.setVisibility(View.GONE);
                            mTxtSubNoData.setText(strCusMsg);

                        }
                        getRosterDuty();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Requests roster duties with no parameters. Success binds the list and the pending/total
     * header; any other msg hides the list and its heading. Concerns are requested last.
     */
    private void getRosterDuty() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();

            KaHObDashboard.getKaHObDashboardInstance(mContext).getRosterDutyListInfo(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccessCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        String strCusMsg = objData.optString("cusmsg");
                        if (strSuccessCode.equals("Success")) {
                            mRosterArray = objData.getJSONArray("GetDashboardRosterDutyTeachersList");
                            showRosterListData();


                        }else {
                            mRosterList.setVisibility(View.GONE);
                            mTxtRosterNoData.setVisibility(View.VISIBLE);
                            mRoasterDutyHeading.setVisibility(View.GONE);
                            mTxtRosterNoData.setText(strCusMsg);

                        }
                        getConcernInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Last request in the chain: unresolved concerns, with IsMine and IsHierarchy set to 0 and
     * empty dates. The response is nested: the first object of GetDashboardConcernList holds a
     * Concern_ID array, and that inner array becomes mConcernArray. There is no else branch, so
     * when msg is not Success the pending text is left untouched.
     */
    private void getConcernInfo() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("From_Date", "");
            hashMap.put("To_Date","");
            hashMap.put("IsMine","0");
            hashMap.put("IsResolved","0");
            hashMap.put("IsHierarchy","0");

            KaHObDashboard.getKaHObDashboardInstance(mContext).getConcernListInfo(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {

                        JSONObject objData    = ((JSONObject) object);
                        String strSuccessCode        = objData.getString("msg");
                        String strCode            = objData.getString("code");
                        String strCusMsg = objData.optString("cusmsg");
                        if (strSuccessCode.equals("Success")) {
                            JSONArray array = objData.getJSONArray("GetDashboardConcernList");
                            mConcernArray = array.getJSONObject(0).getJSONArray("Concern_ID");
                            showConcernListData();


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh adapter over the field the caller has just assigned. Exceptions are
     * swallowed, so a failure leaves the list as it was.
     */
    private void showIrregularityData() {
        try {
            mIrregularityAdapter = new KaHODBOperationsStudentIrregularityFragmentAdapter();
            LayoutUtility.setRecyclerListView(mIrregularityList, mContext);
            mIrregularityList.setAdapter(mIrregularityAdapter);
        } catch (Exception e) {
        }
    }
    /**
     * Same pattern for late comers. The adapter caps the inline list at five rows, while the count
     * label shows the full length.
     */
    private void shoeLateComersList() {
        try {
            mLateComeAdapter = new KaHODBOperationsStudentLateCommentsFragmentAdapter();
            LayoutUtility.setRecyclerListView(mLateComersList, mContext);
            mLateComersList.setAdapter(mLateComeAdapter);
        } catch (Exception e) {
        }
    }
    /**
     * Binds the absent-teacher list over mSubstituteArr.
     */
    private void showData() {
        try {
            mAdapter = new KaHODBOperationsFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
        }
    }
    /**
     * Binds the per-teacher substitute count list over mSubstituteCountArray.
     */
    private void showSubstituteCountData(){
        try {
            mCountAdapter = new KaHODBOperationsSubstituteCountFragmentAdapter();
            LayoutUtility.setRecyclerListView(mSubstituteList, mContext);
            mSubstituteList.setAdapter(mCountAdapter);
        } catch (Exception e) {
        }
    }
    /**
     * Binds the roster list and sets the header only when there is at least one duty. With an
     * empty roster the header is not written and keeps its earlier text.
     */
    private void showRosterListData(){
        try {
            mRosterListAdapter = new KaHODBOperationsRosterListFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRosterList,mContext);
            mRosterList.setAdapter(mRosterListAdapter);
            // The header is written as "pending/total", where total is the full roster length.
            if (mRosterArray.length() > 0) {
                mTxtRosterCount.setText(getPendingRosterCount()+"/"+mRosterArray.length());
            }
        } catch (Exception e) {
        }

    }
    /**
     * Counts duties whose IsCompleted is exactly the string "0". Null rows and any other value
     * count as done, including a missing key, for which optString gives no "0". For example,
     * values 0, 1 and 0 give 2, shown as 2/3.
     */
    private int getPendingRosterCount() {
        int pending = 0;
        for (int i = 0; i < mRosterArray.length(); i++) {
            JSONObject item = mRosterArray.optJSONObject(i);
            if (item != null && "0".equals(item.optString("IsCompleted"))) pending++;
        }
        return pending;
    }
    /**
     * Shows the number of pending concerns plus their average age in days. Each element of
     * mConcernArray is itself an array whose first object carries Concern_Date. Its difference
     * from today, as returned by DateUtility, is added to days.
     */
    private void showConcernListData(){
        try {
            String currDate = DateUtility.getCurrentDate();
            int days = 0;
            for (int i=0;i<mConcernArray.length();i++){
                // An entry that is not an array of objects with Concern_Date throws, and the catch
                // leaves the pending text unchanged.
                String createdDate = mConcernArray.getJSONArray(i).getJSONObject(0).getString("Concern_Date");
                int diff = DateUtility.getDifferenceFromCurrDate(currDate,createdDate);
                days+=diff;
            }
            String txt = "";
            int conCnt = mConcernArray.length();
            // days and conCnt are both int, so the quotient is a whole number before it becomes a
            // float, and the times-100 rounding on the next line returns that same number. For
            // example, 7 total days over 2 concerns gives 3, so the label reads "2 - Avg 3 days".
            // A result of 0 drops the suffix and leaves just "2".
            float avg = days/conCnt;
            int round = (Math.round(avg*100))/100;
            if(round != 0) {
                txt = " - Avg "+String.valueOf(round)+" days";
            }
            String con = String.valueOf(conCnt)+txt;
            mTxtConPen.setText(con);

        } catch (Exception e) {
        }

    }
    /**
     * Adapter for substitute counts per teacher. Each row shows Teacher_Name and Sub_Count from
     * mSubstituteCountArray, with one row per array item.
     */
    public class KaHODBOperationsSubstituteCountFragmentAdapter extends RecyclerView.Adapter<KaHODBOperationsSubstituteCountFragmentAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_db_operations_substitute_count, parent, false);
            return new MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                // A missing key makes getString throw, and the catch skips the rest of this bind.
                JSONObject jsonObject = mSubstituteCountArray.getJSONObject(position);
                holder.strName  = jsonObject.getString("Teacher_Name");
                holder.strCount  = jsonObject.getString("Sub_Count");

                holder.mTxtName.setText(holder.strName);
                holder.mTxtCount.setText(holder.strCount);

            } catch (Exception e) {
            }
        }


        @Override
        public int getItemCount() {
            // Reads the field each time it is called, so it always reflects the array currently
            // assigned.
            return mSubstituteCountArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public String strName;
            public String strCount;

            public KaHOTextView                mTxtName;
            public KaHOTextView                mTxtCount;


            public MyViewHolder(View view) {
                super(view);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtTitle);
                mTxtCount = (KaHOTextView) view.findViewById(R.id.txtCnt);


            }
        }
    }
    /**
     * Adapter for the absent-teacher list: each row shows the teacher's name and an icon for
     * whether a substitute was allocated.
     */
    public class KaHODBOperationsFragmentAdapter extends RecyclerView.Adapter<KaHODBOperationsFragmentAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_db_operations_substitute_list, parent, false);
            return new MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                JSONObject jsonObject = mSubstituteArr.getJSONObject(position);
                holder.strName  = jsonObject.getString("Absent_Teacher_Name");
                holder.strStatus  = jsonObject.getString("Is_Substitute_Allocated");

                holder.mTxtName.setText(holder.strName);

                // Only the string "0" means not allocated and shows the pending icon; any other
                // value shows the completed icon.
                if (holder.strStatus.equals("0"))
                    holder.imageView.setImageResource(R.drawable.pending);
                else holder.imageView.setImageResource(R.drawable.completed);

            } catch (Exception e) {
            }
        }


        @Override
        public int getItemCount() {
            return mSubstituteArr.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public String strName,strStatus;
            public KaHOTextView                mTxtName;
            public ImageView                   imageView;


            public MyViewHolder(View view) {
                super(view);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtTitle);
                imageView = (ImageView) view.findViewById(R.id.img);


            }
        }
    }
    /**
     * Adapter for irregular students. Each row reads "Name (ClassSection)  absent for  N days ",
     * with class and section joined without a separator; for example, class 5 and section A give
     * "(5A)".
     */
    public class KaHODBOperationsStudentIrregularityFragmentAdapter extends RecyclerView.Adapter<KaHODBOperationsStudentIrregularityFragmentAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_db_operations_irregularity_list, parent, false);
            return new MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                JSONObject jsonObject   = mIrregularityArray.getJSONObject(position);
                String strStu           = jsonObject.getString("Student_Name");
                String strClass         = jsonObject.getString("Class_Name");
                String strSection       = jsonObject.getString("Section_Name");
                String strAbsent        = jsonObject.getString("Num_Of_Absent");

                String concat   = strStu+" ("+strClass+strSection+")  absent for  "+strAbsent+" days ";
                holder.mTxtName.setText(concat);

            } catch (Exception e) {
            }
        }


        @Override
        public int getItemCount() {
            // Shows at most five entries
            return Math.min(5, mIrregularityArray.length());
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView                mTxtName;


            public MyViewHolder(View view) {
                super(view);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtTitle);


            }
        }
    }
    /**
     * Adapter for late comers. Each row reads "Name (ClassSection) - Comments", built from
     * mLateComArr.
     */
    public class KaHODBOperationsStudentLateCommentsFragmentAdapter extends RecyclerView.Adapter<KaHODBOperationsStudentLateCommentsFragmentAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_db_operations_late_comers_list, parent, false);
            return new MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                JSONObject jsonObject   = mLateComArr.getJSONObject(position);
                String strName          = jsonObject.getString("Student_Name");
                String strClassName     = jsonObject.getString("Class_Name");
                String strSectionName   = jsonObject.getString("Section_Name");
                String strComnts        = jsonObject.getString("Comments");

                String concat   = strName+" ("+strClassName+strSectionName+") - "+strComnts;
                holder.mTxtName.setText(concat);

            } catch (Exception e) {
            }
        }


        @Override
        public int getItemCount() {
            // Shows at most five entries
            return Math.min(5, mLateComArr.length());
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView                mTxtName;
            public String                      strName;


            public MyViewHolder(View view) {
                super(view);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtTitle);


            }
        }
    }

    /**
     * Adapter for roster duties. Each row shows the duty, the teacher and a status icon, and every
     * duty is listed, unlike the five-row cap on irregularity and late comers.
     */
    public class KaHODBOperationsRosterListFragmentAdapter extends RecyclerView.Adapter<KaHODBOperationsRosterListFragmentAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_db_operations_roster_duty_list, parent, false);
            return new MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                JSONObject jsonObject = mRosterArray.getJSONObject(position);
                holder.strTitle  = jsonObject.getString("Duty");
                holder.strName = jsonObject.getString("Teacher_Name");
                holder.strStatus  = jsonObject.getString("IsCompleted");

                holder.mTxtTitle.setText(holder.strTitle);
                holder.mTxtName.setText(holder.strName);

                // Uses the same "0" means pending rule as getPendingRosterCount, so the icons
                // agree with the pending/total header.
                if (holder.strStatus.equals("0")) {
                    holder.imgStatus.setImageResource(R.drawable.pending);
                } else holder.imgStatus.setImageResource(R.drawable.completed);

            } catch (Exception e) {
            }
        }


        @Override
        public int getItemCount() {
            return mRosterArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public String strTitle,strName,strStatus;
            public KaHOTextView                mTxtTitle,mTxtName;
            public ImageView                   imgStatus;


            public MyViewHolder(View view) {
                super(view);
                mTxtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtName);
                imgStatus = (ImageView) view.findViewById(R.id.img);


            }
        }
    }


    /**
     * Plots one point per trend item, with Attendance_Date as the x label and the parsed
     * Attendance_Percentage as the y value at index i. A row that fails to parse is printed and
     * skipped, and the remaining rows are still added.
     */
    private void processAttendanceTrendGraph(JSONArray jsonArray, LineChart mChart) {
        try {
            ArrayList<String> xVals    = new ArrayList<>();
            ArrayList<Entry> yVal_set = new ArrayList<Entry>();
            for (int i = 0; i < jsonArray.length(); i++) {

                try {
                    JSONObject jsonObject   = jsonArray.getJSONObject(i);

                    String values           = jsonObject.getString("Attendance_Percentage");
                    String date             = jsonObject.getString("Attendance_Date");


                    xVals.add(date);
                    yVal_set.add(new Entry(Float.parseFloat(values), i));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // All points go into a single series labelled "% Attendance".
            LineDataSet set_1 = new LineDataSet(yVal_set,"% Attendance");

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set_1);

            // If the fragment is no longer attached when the response arrives, getResources throws
            // IllegalStateException and the outer catch skips drawing.
            set_1.setColor(getResources().getColor(R.color.color1));

            LineData IValues = new LineData(xVals, dataSets);
            // The data is set before GraphUtility styles the chart, and invalidate then redraws
            // it.
            mChart.setData(IValues);
            GraphUtility.setLineChartStyle(mChart);
            mChart.invalidate();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the detail dialog, with one row per item in mAttedanceStatusArr: the class and
     * section joined together, the teacher name, and a pending icon when IsTaken is "0", otherwise
     * a completed icon.
     */
    public class KaHODBOperationAttendanceDetailAdapter extends RecyclerView.Adapter< KaHODBOperationAttendanceDetailAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_class_attendance_detail_pop_up, parent, false);
            return new MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                JSONObject jsonObject   = mAttedanceStatusArr.getJSONObject(position);

                holder.strClassName     = jsonObject.getString("Class_Name");
                holder.strSectionName   = jsonObject.getString("Section_Name");
                holder.strName          = jsonObject.getString("Teacher_Name");
                holder.strStatus        = jsonObject.getString("IsTaken");

                holder.mTxtClass.setText(holder.strClassName+holder.strSectionName);
                holder.mTxtName.setText(holder.strName);

                if (holder.strStatus.equals("0"))
                    holder.imageView.setImageResource(R.drawable.pending);
                else
                    holder.imageView.setImageResource(R.drawable.completed);

            } catch (Exception e) {
            }
        }


        @Override
        public int getItemCount() {
            // Before the not-taken detail request succeeds this is 0, so the dialog opens with an
            // empty list.
            return mAttedanceStatusArr.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView mTxtClass,mTxtName;
            public ImageView imageView;
            public String strClassName,strName,strSectionName,strStatus;

            public MyViewHolder(View view) {
                super(view);
                mTxtClass = (KaHOTextView) view.findViewById(R.id.txtClass);
                mTxtName  = (KaHOTextView) view.findViewById(R.id.txtName);
                imageView = (ImageView)view.findViewById(R.id.imgStatus);
            }
        }
    }

}
