/*
 * Shows a grid of period checkboxes for one day and submits the checked periods with remarks and
 * tags, or sends the user on to plan a period in one of their own classes. onCreateView reads the
 * "freePeriodObject" argument, embeds a KaHOSelectTagFragment, and then either builds a one-period
 * list locally or asks the server for the day's free periods. generatePeriods binds mPeriodsArr to
 * a 3-column grid, and its checkboxes edit mSelectedPeriodList, which postData sends along with
 * the date, the remarks and the tag keys. The plan-change dialog either opens
 * KaHOPeriodDetailActivity for a chosen own class and subject, or narrows the grid to the current
 * period with an "Engaged for class" prefix stored in mStrClassSection.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOPeriodDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOFreePeriodAddFragment extends KaHOFragment {

    private RecyclerView mPeriodListView;
    private KaHOButton mSubmitBtn;
    private KaHOEditText mTxtRemarks;
    /**
     * Period numbers as strings, matching the Option_Value entries in mPeriodsArr. The adapter
     * derives each checkbox's state from it, enableBtn checks whether it is empty, and postData
     * sends it.
     */
    private ArrayList<String> mSelectedPeriodList;

    private String mWeekDay;
    private String mTaskDay;
    private String mPeriodNum;
    private JSONObject mPeriodObj;
    /**
     * Prefix placed before the remarks text in postData. It stays empty unless an other-class
     * engagement was chosen, either from the arguments or from the plan-change dialog.
     */
    private String mStrClassSection;

    private PeriodListAdapter mPeriodAdapter;
    /**
     * Rows of {Option_Value, Option_Text} that the adapter reads by position each time it binds.
     * Code that replaces this array calls generatePeriods afterwards so a new adapter is attached.
     */
    private JSONArray mPeriodsArr;
    KaHOSelectTagFragment mTagFragment;
    private JSONObject mFreePeriodObj;
    private Toolbar mToolbar;
    private KaHOTextView mToolbarTxtView;
    private FragmentManager mFragmentManager;
    private KaHOTextView mTxtChangePlan;
    private Dialog mPlanChangeDialog;
    private Spinner mClassSpinner;
    private Spinner mSubjectSpinner;
    /**
     * Overwritten in postData with the embedded tag fragment's map, so its contents are only
     * meaningful after a submit.
     */
    public HashMap<String, String> mSelectedTagList;
    /**
     * Tracks which radio option was last clicked in the plan-change dialog. The submit handler and
     * the class spinner branch on these flags, and showPlanChangeDialog resets them on every open.
     */
    private boolean mIsMyClass, mIsOtherClass, mIsMakeFreePeriod;
    /**
     * Backing arrays for the class and subject spinners. A spinner position is used directly as an
     * index into whichever array filled that spinner.
     */
    private JSONArray mMyClassSectionArr;
    private JSONArray mSubjectArr;
    private JSONArray mAllClassArr;
    private Dialog mAddTopicDialog;
    /**
     * Set by the spinner listeners and read when the dialog's submit builds the period-detail
     * request. mSelectedSAY also feeds getSubjects.
     */
    private String mSelectedSAY;
    private String mSelectedSubCode;
    private String mSelectedSubName;
    private String mSelectedClassSectionName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_free_period_add, container, false);
        try {

            mPeriodListView = (RecyclerView) view.findViewById(R.id.classList);
            mTxtRemarks = (KaHOEditText) view.findViewById(R.id.txtRemarks);
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mTxtChangePlan = (KaHOTextView) view.findViewById(R.id.txtChangePlan);

            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mToolbarTxtView = (KaHOTextView) mToolbar.findViewById(R.id.txtToolbarTitle);

            // Empty defaults, so the adapter count and postData's reads do not fail before the
            // arguments or the server response arrive.
            mFreePeriodObj = new JSONObject();
            mPeriodsArr = new JSONArray();
            mSelectedPeriodList = new ArrayList<>();
            mSelectedTagList = new HashMap<String, String>();
            mStrClassSection = "";

            // The progress dialog is hidden either in the local-list branches below or in the
            // getFreePeriods callback.
            KaHOUtility.showProgressDialog(mContext);
            Bundle bundle = getArguments();

            // The tag key is set before the fragment is added, and postData reads this same
            // instance. It goes into R.id.tagFragment through the activity's fragment
            // manager, under the tag "selectTagFragment".
            mTagFragment = new KaHOSelectTagFragment();
            // The tag key is set before the fragment is added.
            mTagFragment.mTagKey = "OBJFREEPERIOD";
            mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.tagFragment, mTagFragment, "selectTagFragment");
            transaction.commit();


            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    postData();
                }
            });

            mTxtChangePlan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showPlanChangeDialog();
                }
            });

            if (bundle != null) {
                // Any missing key in this JSON throws, and the outer catch handles it. The view is
                // still returned, without a period list.
                mFreePeriodObj = new JSONObject(bundle.getString("freePeriodObject"));

                mTaskDay = mFreePeriodObj.getString("TaskDate");
                mWeekDay = mFreePeriodObj.getString("WeekDay");
                mPeriodNum = mFreePeriodObj.getString("PeriodNum");
                // Seeds the selection with the passed period, so its checkbox starts checked once
                // the list is bound.
                mSelectedPeriodList.add(mPeriodNum);
                // Takes the first five characters of TaskDate and appends two spaces, "P" and the
                // period number. Period "4" gives the suffix "  P4". A TaskDate shorter than five
                // characters throws here.
                String title=mTaskDay.substring(0, 5) + "  P" + mPeriodNum;
                mToolbarTxtView.setText(title);

                //check where this screen was opened from
                String mStrFrom=mFreePeriodObj.getString("From");
                if(mStrFrom !=null && mStrFrom.equals("OtherClass")){
                    KaHOUtility.hideProgressDialog();
                    // With SelectedClassSection "8A" the prefix becomes "Engaged for class 8A : ",
                    // and postData puts it before the typed remarks.
                    mStrClassSection="Engaged for class "+mFreePeriodObj.getString("SelectedClassSection")+" : ";
                    // In both local branches the grid offers only the passed period, built by
                    // createObj, instead of the server list.
                    createObj();
                    generatePeriods();

                }
                else if(mStrFrom !=null && mStrFrom.equals("MakeFreePeriod")){
                    KaHOUtility.hideProgressDialog();
                    createObj();
                    generatePeriods();

                }
                else {
                    // Any other From value loads the list from the server; the progress dialog
                    // stays up until the callback.
                    getFreePeriods();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return view;
    }

    // creating period object
    private void createObj() {


        try {
            // Replaces the whole list with one entry. With mPeriodNum "3" it holds
            // {"Option_Value":"3","Option_Text":"Period 3"}, using the key names the adapter
            // reads.
            mPeriodsArr = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Option_Value", mPeriodNum);
            jsonObject.put("Option_Text", "Period " + mPeriodNum);
            mPeriodsArr.put(jsonObject);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // getting free periods
    private void getFreePeriods() {
        try {
            // The request names the day by both its weekday and its TaskDate value.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("WeekDay", mWeekDay);
            params.put("ActionDate", mTaskDay);
            KaHObTeacher.getKaHObTeacherInstance(mContext).getFreePeriods(params, "GetFreePeriods", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // Hidden first, so the dialog closes whether or not the response parses.
                    KaHOUtility.hideProgressDialog();
                    JSONObject Obj = (JSONObject) viewResponse;
                    try {
                        String message = Obj.getString("msg");
                        String code = Obj.getString("code");
                        // Only a "Success" msg replaces the list. Any other response leaves the
                        // grid as it was, with no message shown.
                        if (message.equals("Success")) {
                            // A response without a GetFreePeriods array throws here and lands in
                            // the catch, which only hides the dialog.
                            mPeriodsArr = Obj.getJSONArray("GetFreePeriods");
                            generatePeriods();
                        }
                    } catch (Exception e) {
                        KaHOUtility.hideProgressDialog();
                    }

                }
            });
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    // generate period list
    private void generatePeriods() {
        try {
            // A new adapter is attached on every call, so the grid always reflects the current
            // mPeriodsArr and mSelectedPeriodList.
            mPeriodAdapter = new PeriodListAdapter();
            // Lays the period checkboxes out three per row.
            LayoutUtility.setRecyclerGridView(mPeriodListView, mContext, 3);
            mPeriodListView.setAdapter(mPeriodAdapter);
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
        }

    }

    // posting free period data
    private void postData() {
        try {
            HashMap<String, String> map = new HashMap<>();
            // Submitting needs at least one checked period. Otherwise an error snackbar is shown
            // and no request is made.
            if (mSelectedPeriodList.size() > 0) {

                // Passes the selected period numbers to LayoutUtility under the key "Period_No" to
                // go into the request map.
                LayoutUtility.getArrayListMultiSelectedId(map, mSelectedPeriodList, "Period_No");
                // Reads the tag fragment's selection at submit time, so tags chosen up to the
                // click are included. Only the map's keys are sent.
                mSelectedTagList = mTagFragment.mSelectedTagsMap;
                List<String> list = new ArrayList<String>(mSelectedTagList.keySet());

                // Remarks "Covered" with an empty prefix give "Covered". After an other-class
                // choice of "8A" they give "Engaged for class 8A : Covered".
                String comments=mStrClassSection+mTxtRemarks.getText().toString();
                map.put("Action_Date", mTaskDay);
                map.put("Comments",comments);

                LayoutUtility.getArrayListMultiSelectedId(map, list, "Tags");

                KaHOUtility.showProgressDialog(mContext);
                // The button stays disabled while the request is in flight, which blocks repeat
                // submits. The callback enables it again.
                LayoutUtility.disableBtn(mSubmitBtn);
                KaHObTeacher.getKaHObTeacherInstance(mContext).postFreePeriodDetail(map, "", getActivity(), new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        try {
                            KaHOUtility.hideProgressDialog();
                            LayoutUtility.enableBtn(mSubmitBtn);
                            JSONObject jsonObject = (JSONObject) viewResponse;
                            String msg = jsonObject.getString("msg");
                            String cusmsg = jsonObject.getString("cusmsg");
                            // On "Success" a thank-you toast is shown and mListener, inherited
                            // from KaHOFragment, receives the msg string. Any other msg shows the
                            // server's cusmsg instead.
                            if (msg.equals("Success")) {

                                KaHOUtility.showToast(mContext, "Thank you " + KaHOAppController.getLoggedInUserName());
                                mListener.OnItemClick(msg);

                            } else {
                                KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                            }
                        }
                        catch (Exception e){
                            // If the response is missing msg or cusmsg, a fixed error string is
                            // shown. The button was already re-enabled above.
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.free_period_update_error);
                        }
                    }
                });
            } else {
                KaHOUtility.hideProgressDialog();
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_free_period_error);
            }
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Called after every checkbox click and after the other-class switch, so the submit button is
     * enabled exactly while some period is selected.
     */
    private void enableBtn() {
        if (mSelectedPeriodList.size() > 0) {
            LayoutUtility.makeEnableView(mSubmitBtn, true);
        } else {
            LayoutUtility.makeEnableView(mSubmitBtn, false);
        }
    }

    //show dialog for changing my plan
    private void showPlanChangeDialog() {
        try {
            // A new dialog is built on each call. The spinner fields are rebound to this dialog's
            // views, and the listeners below write to the fragment's shared fields.
            mPlanChangeDialog = new Dialog(mContext);
            mPlanChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPlanChangeDialog.setContentView(R.layout.change_my_plan_pop_up);
            mPlanChangeDialog.setCanceledOnTouchOutside(true);

            RadioButton mRadioFree = (RadioButton) mPlanChangeDialog.findViewById(R.id.free);
            RadioButton mRadioMyClass = (RadioButton) mPlanChangeDialog.findViewById(R.id.myOtherClass);
            RadioButton mRadioOthers = (RadioButton) mPlanChangeDialog.findViewById(R.id.othersClass);
            final LinearLayout mSpinnerLayout = (LinearLayout) mPlanChangeDialog.findViewById(R.id.spinnerLayout);
            final LinearLayout subLayout = (LinearLayout) mPlanChangeDialog.findViewById(R.id.subLayout);
            mClassSpinner = (Spinner) mPlanChangeDialog.findViewById(R.id.classSpinner);
            mSubjectSpinner = (Spinner) mPlanChangeDialog.findViewById(R.id.subjectSpinner);
            final Button mSubmit = (Button) mPlanChangeDialog.findViewById(R.id.submit);

            // Reset on every open, so a choice made in an earlier dialog cannot steer this
            // dialog's submit.
            mIsMyClass=false;
            mIsOtherClass=false;
            mIsMakeFreePeriod=false;


            //hide the free option and the submit button until a class option is chosen
            mRadioFree.setVisibility(View.GONE);
            // Submit stays hidden until one of the two class options is clicked, so it always runs
            // with one flag set.
            mSubmit.setVisibility(View.GONE);

            mPlanChangeDialog.show();


            // Own-class mode shows both the class and subject pickers and loads the user's class
            // sections into the class spinner.
            mRadioMyClass.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSubmit.setVisibility(View.VISIBLE);
                    mIsOtherClass = false;
                    mIsMyClass = true;
                    mIsMakeFreePeriod = false;
                    mSpinnerLayout.setVisibility(View.VISIBLE);
                    subLayout.setVisibility(View.VISIBLE);
                    getMyClassSectionList();
                }
            });

            // Other-class mode needs only a class name, so the subject row is hidden and every
            // class section is loaded instead.
            mRadioOthers.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSubmit.setVisibility(View.VISIBLE);
                    mIsOtherClass = true;
                    mIsMyClass = false;
                    mIsMakeFreePeriod = false;
                    mSpinnerLayout.setVisibility(View.VISIBLE);
                    subLayout.setVisibility(View.GONE);
                    getAllClassSectionList();
                }
            });

            mSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed before the flags are acted on; exactly one of the
                    // branches below runs.
                    mPlanChangeDialog.dismiss();

                    // Builds the timetable object for the detail screen. PeriodID and ClassCode
                    // are sent empty, SAY and SubjectCode come from the spinners, and From is
                    // "FreePeriod".
                    if (mIsMyClass) {

                        try {
                            JSONObject pObj = new JSONObject();
                            pObj.put("PeriodNum", mPeriodNum);
                            pObj.put("PeriodID", "");
                            pObj.put("WeekDay", mWeekDay);
                            pObj.put("SAY", mSelectedSAY);
                            pObj.put("ClassCode", "");
                            pObj.put("SubjectCode", mSelectedSubCode);
                            pObj.put("TaskDate", mTaskDay);
                            pObj.put("ClassSectionSubject", mSelectedClassSectionName);
                            pObj.put("From", "FreePeriod");

                            // Same form as the fragment title, with the class section name
                            // inserted: the first five characters of TaskDate, a space, the class
                            // name, and then "  P" plus the period.
                            String title=mTaskDay.substring(0, 5)+" "+mSelectedClassSectionName+"  P"+mPeriodNum;
                            pObj.put("ToolbarTitle",title);

                            Intent intent = new Intent(mContext, KaHOPeriodDetailActivity.class);
                            intent.putExtra("TimetableObject", pObj.toString());
                            intent.putExtra("IsCompleted", "0");
                            // Started for a result with request code 100; IsCompleted is passed as
                            // the string "0".
                            startActivityForResult(intent, 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    //another teacher's class: list only the current period

                    if (mIsOtherClass) {
                        try {
                            // Prefix for postData, built from the class name chosen in the
                            // spinner.
                            mStrClassSection="Engaged for class "+mSelectedClassSectionName+" : ";
                            mSelectedPeriodList.clear();
                            mSelectedPeriodList.add(mPeriodNum);
                            enableBtn();
                            createObj();
                            generatePeriods();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            ImageView cancel=(ImageView) mPlanChangeDialog.findViewById(R.id.imgClose);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mPlanChangeDialog.dismiss();
                }
            });

            //select Class spinner click event
            mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The position indexes mAllClassArr in other-class mode and mMyClassSectionArr
                // otherwise. In own-class mode each selection also refetches subjects for the
                // chosen class. Errors are ignored, so the previous selection fields stay as they
                // were.
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject = null;
                        if (mIsOtherClass) {

                            jsonObject = mAllClassArr.getJSONObject(position);
                            mSelectedClassSectionName = jsonObject.getString("Option_Text");

                        } else {

                            jsonObject = mMyClassSectionArr.getJSONObject(position);
                            mSelectedSAY = jsonObject.getString("Option_Value");
                            mSelectedClassSectionName = jsonObject.getString("Option_Text");
                            getSubjects();
                        }
                    }
                    catch (Exception e){

                    }
                }
                public void onNothingSelected(AdapterView<?> parent) {
                    // Can leave this empty
                }
            });


            //select subject spinner click event
            mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Stores the subject code and name at this position in mSubjectArr; they are read
                // when an own-class submit is pressed.
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject jsonObject = mSubjectArr.getJSONObject(position);
                        mSelectedSubCode = jsonObject.getString("Option_Value");
                        mSelectedSubName = jsonObject.getString("Option_Text");

                    } catch (Exception e) {
                        if (Const.__DEBUG) {
                            Log.d("Exception subject ", e.getMessage());
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Can leave this empty
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //get my class section list
    private void getMyClassSectionList() {
        try {
            // Emptied before the request, so a class spinner event that fires before the response
            // indexes an empty array and fails silently in its catch.
            mMyClassSectionArr = new JSONArray();
            HashMap<String, String> map = new HashMap<String, String>();
            KaHOBClassSection.getKaHObClass(mContext).getClassSectionListByUser(map, "ClassSectionListByUser", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject clsObject = (JSONObject) viewResponse;
                        String msg = clsObject.getString("msg");
                        String code = clsObject.getString("code");
                        String cusmsg = clsObject.getString("cusmsg");
                        // Only a "Success" response fills the class spinner; other responses leave
                        // it as it was.
                        if (msg.equals("Success")) {

                            mMyClassSectionArr = clsObject.getJSONArray("ClassSectionListByUser");
                            LayoutUtility.createSpinnerWithObj(mMyClassSectionArr, mClassSpinner, mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //getting all class section
    private void getAllClassSectionList() {
        try {
            // Same pattern as the own-class loader, with the list of all class sections from
            // "GetClassSectionList".
            mAllClassArr = new JSONArray();
            HashMap<String, String> map = new HashMap<String, String>();
            KaHOBClassSection.getKaHObClass(mContext).getAllClassSectionList(map, "GetClassSectionList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject clsObject = (JSONObject) viewResponse;
                        String msg = clsObject.getString("msg");
                        String code = clsObject.getString("code");
                        String cusmsg = clsObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            mAllClassArr = clsObject.getJSONArray("GetClassSectionList");
                            LayoutUtility.createSpinnerWithObj(mAllClassArr, mClassSpinner, mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // get Subject List
    public void getSubjects() {

        //get subject list of selected SAY

        try {

            // The subject array is emptied before the request, as in the class loaders.
            mSubjectArr = new JSONArray();
            HashMap<String, String> params = new HashMap<String, String>();
            // Subjects are requested for the class section chosen in the class spinner, with
            // "heirarchy" fixed at "0".
            params.put("SAY_Code", mSelectedSAY);
            params.put("heirarchy", "0");

            KaHObSubject.getKaHObSubjectInstance(mContext).getSubjectListByUser(params, "GetSubjectListByUser", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject subObject = (JSONObject) viewResponse;
                        String msg = subObject.getString("msg");
                        String code = subObject.getString("code");
                        String cusmsg = subObject.getString("cusmsg");
                        // On "Success" the subject spinner is refilled, replacing the subjects
                        // loaded for any earlier class choice.
                        if (msg.equals("Success")) {
                            mSubjectArr = subObject.getJSONArray("GetSubjectListByUser");
                            LayoutUtility.createSpinnerWithObj(mSubjectArr, mSubjectSpinner, mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the fragment's mPeriodsArr and mSelectedPeriodList fields, with one checkbox
     * row per period.
     */
    public class PeriodListAdapter extends RecyclerView.Adapter<PeriodListAdapter.MyViewHolder> {

        @Override
        public PeriodListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_class_section_checkbox, parent, false);

            return new PeriodListAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PeriodListAdapter.MyViewHolder holder, int position) {
            try {
                // Reads the row at this position directly from mPeriodsArr. A row missing either
                // key is left unbound and only logged.
                JSONObject classObject = mPeriodsArr.getJSONObject(position);
                final String pNum = classObject.getString("Option_Value");
                String txt = classObject.getString("Option_Text");
                // The checked state comes from mSelectedPeriodList, so a rebound row shows the
                // current selection.
                if (mSelectedPeriodList.contains(pNum)) {
                    holder.chkBox.setChecked(true);
                } else {
                    holder.chkBox.setChecked(false);
                }

                holder.chkBox.setText(txt);
                // A listener is set again on each bind and captures this row's period number, so a
                // recycled view never acts for its old row.
                holder.chkBox.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        KaHOCheckBox checkBx = (KaHOCheckBox) v;
                        if (checkBx.isChecked()) {
                            // Because checked state mirrors list membership, a click that checks
                            // adds the number and a click that unchecks removes it, which keeps
                            // the list free of duplicates.
                            mSelectedPeriodList.add(pNum);
                        } else {
                            mSelectedPeriodList.remove(pNum);
                        }
                        enableBtn();

                    }
                });
            } catch (Exception e) {
                Log.d("Exception", "");
            }

        }


        @Override
        public int getItemCount() {
            // The count is read live from mPeriodsArr, which is why replacing the array is always
            // followed by a new adapter.
            return mPeriodsArr.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOCheckBox chkBox;

            public MyViewHolder(View view) {
                super(view);
                // Looks up the row's checkbox in the template_class_section_checkbox layout.
                chkBox = (KaHOCheckBox) view.findViewById(R.id.chkClass);
            }
        }

    }


}
