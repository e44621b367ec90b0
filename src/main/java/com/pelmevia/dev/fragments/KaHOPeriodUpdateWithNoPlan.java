/*
 * Lets a teacher record a period that was taught without a plan, then sends it to the server.
 * onCreateView binds the views and reads the TimetableObject and ConfigObject JSON strings from
 * the arguments. It sets the labels from the config and copies the timetable fields into member
 * fields. It then requests the engagement objectives for that class, section and subject to fill
 * the spinner. Listeners keep the chosen objective and the smart-board flag in fields. The submit
 * button runs updateTask, which checks the lesson text, builds the form map and hands it to
 * postData for the network call and the reply.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEngagement;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOPeriodUpdateWithNoPlan extends KaHOFragment {
    /**
     * Objectives returned by the server. The spinner position is used directly as an index into
     * this array, so the two must stay in the same order.
     */
    private JSONArray mObjArr;
    private Toolbar mToolbar;
    private KaHOTextView mToolbarTxtView;
    private Spinner mObjSpinner;
    private KaHOEditText mTxtEditLesson;
    private KaHOEditText mEditTxtNoOfPeriods;
    private KaHOTextView mTxtNoOfPeriods;
    private KaHOTextView mTxtStHWLabel;    // Remark
    private KaHOEditText mEditTxtStHW;
    private KaHOTextView mTxtFeedbackLabel;    // Feedback
    private KaHOEditText mEditTxtFeedback;
    private KaHOEditText mEditTxtInteractParent;
    private KaHOTextView mTxtInteractParentLabel;
    private KaHOCheckBox mUBChkBox;
    private LinearLayout mUBTxtLayout;
    private KaHOEditText mEditTxtSmartBoard;
    private KaHOTextView mTxtSBLabel;
    private KaHOTextView mTxtModuleLabel;
    private KaHOTextView mTxtTeachCommentLabel;
    private KaHOTextView mTxtObjectiveLabel;
    private KaHOButton mBtnUpdate;
    private FragmentManager mFragmentManager;
    /**
     * Copied from the timetable by processTimetableObj. These stay null when no arguments arrive,
     * or when an earlier key in that method is missing.
     */
    private String mPeriodNum;
    private String mPeriodID;
    private String mClassCode;
    private String mSubjectCode;
    private String mSAYCode;
    private String mTaskDate;
    private String mWeekDay;
    /**
     * Option_Value of the chosen objective, or empty when no valid selection has been made.
     */
    private String mStrSelectedObjective;
    private String mTxtFeedback;
    private String mTxtStHW;
    private String mInteractParent;
    /**
     * Smart-board flag, sent as the string "1" while the checkbox is ticked and "0" otherwise.
     */
    private String mUsageOfSmartBoard;
    private JSONObject mTimeTableObj;
    private JSONObject mConfigObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_period_update_no_plan, container, false);
        try {
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mToolbarTxtView = mToolbar.findViewById(R.id.txtToolbarTitle);
            mTxtStHWLabel = view.findViewById(R.id.txtRemarkLabel);  // Remark
            mEditTxtStHW = view.findViewById(R.id.txtRemark);
            mTxtFeedbackLabel = view.findViewById(R.id.txtFeedbackLabel);    //  Feedback
            mEditTxtFeedback = view.findViewById(R.id.txtFeedback);
            mEditTxtInteractParent = view.findViewById(R.id.txtCommunicationParent);
            mTxtInteractParentLabel = view.findViewById(R.id.txtCommunicationParentLabel);
            mUBChkBox = view.findViewById(R.id.usChkBox);
            mUBTxtLayout = view.findViewById(R.id.usageTxtLayout);
            mEditTxtSmartBoard = view.findViewById(R.id.txtUsage);
            mTxtSBLabel = view.findViewById(R.id.txtSBHeading);
            mTxtModuleLabel = view.findViewById(R.id.txtModuleLabel);
            mTxtTeachCommentLabel = view.findViewById(R.id.txtLessonTaughtLabel);
            mTxtObjectiveLabel = view.findViewById(R.id.txtObjective);
            mObjSpinner = view.findViewById(R.id.objSpinner);
            mTxtEditLesson = view.findViewById(R.id.txtEditLesson);
            mEditTxtNoOfPeriods = view.findViewById(R.id.txtEditNumOfPeriods);
            mTxtNoOfPeriods = view.findViewById(R.id.txtNumOfPeriods);
            mBtnUpdate = view.findViewById(R.id.btnSubmit);
            mFragmentManager = getActivity().getSupportFragmentManager();
            // An empty config is set first, so this field is never null even when no arguments are
            // given.
            mConfigObj = new JSONObject();
            mStrSelectedObjective = "";
            mUsageOfSmartBoard = "0";
            Bundle bundle = getArguments();
            if(bundle != null){
                mTimeTableObj = new JSONObject(bundle.getString("TimetableObject"));
                mConfigObj = new JSONObject(bundle.getString("ConfigObject"));
                setLabels();
                // Runs before getObjectivesList below, which sends the class, section and subject
                // codes set here.
                processTimetableObj();
            }
            mEditTxtNoOfPeriods.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable edt) {
                    // A field holding only 0 becomes 1, so the period count can't be a bare zero.
                    // Setting "1" fires this watcher again, but it no longer matches, so there is
                    // no loop. Longer values are left as typed.
                    if (edt.length() == 1 && edt.toString().equals("0")) {
                        mEditTxtNoOfPeriods.setText("1");
                    }
                }
            });

            mObjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Before the objectives arrive the array is empty, so this lookup throws
                        // and the selection falls back to empty.
                        mStrSelectedObjective = ((JSONObject) mObjArr.get(position)).getString("Option_Value");
                    } catch (Exception e) {
                        mStrSelectedObjective = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mUBChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking shows the detail box and sets the flag. Unticking hides the box and
                    // resets the flag, so updateTask ignores any text left in it.
                    if (isChecked) {
                        mUBTxtLayout.setVisibility(View.VISIBLE);
                        mUsageOfSmartBoard = "1";
                    } else {
                        mUBTxtLayout.setVisibility(View.GONE);
                        mUsageOfSmartBoard = "0";
                    }
                }
            });
            // Called after processTimetableObj, so the request carries the timetable's codes, or
            // nulls when there were no arguments.
            getObjectivesList();
            mBtnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTask();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Each getString throws on a missing key, which ends the assignments at that point. Labels
     * after it keep their layout text.
     */
    private void setLabels() {
        try {
            mTxtStHWLabel.setText(mConfigObj.getString("Student_HW"));
            mTxtFeedbackLabel.setText(mConfigObj.getString("Anecdotal"));
            mTxtSBLabel.setText(mConfigObj.getString("usage_smartboard"));
            mTxtModuleLabel.setText(mConfigObj.getString("module_used"));
            mTxtInteractParentLabel.setText(mConfigObj.getString("ParentInteraction"));
            mTxtTeachCommentLabel.setText(mConfigObj.getString("TeacherComments"));
            mTxtObjectiveLabel.setText(mConfigObj.getString("EngagementObjective"));
        } catch (Exception e) {
        }
    }

    private void getObjectivesList() {
        try {
            // Reset to empty before the request, so a spinner selection made before the reply
            // falls back to an empty objective.
            mObjArr = new JSONArray();
            HashMap<String, String> map = new HashMap<>();
            map.put("Class_Code", mClassCode);
            map.put("Section_AY_Code", mSAYCode);
            map.put("Subject_Code", mSubjectCode);
            KaHObEngagement.getKaHObEngagement(mContext).getObjectivesList(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject clsObject = (JSONObject) viewResponse;
                        // All three keys must be present. A missing code or cusmsg throws before
                        // the Success check and leaves the spinner unfilled.
                        String msg = clsObject.getString("msg");
                        String code = clsObject.getString("code");
                        String cusmsg = clsObject.getString("cusmsg");
                        // Only a Success reply replaces the array and fills the spinner.
                        if (msg.equals("Success")) {
                            mObjArr = clsObject.getJSONArray("GetEngagementObjectives");
                            LayoutUtility.createSpinnerWithObj(mObjArr, mObjSpinner, mContext);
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

    public void processTimetableObj(){
        try {
            // PeriodNum, WeekDay and SAY are read as integers and stored as strings for the
            // request maps. A missing or non-numeric key throws and skips the remaining fields and
            // the toolbar title.
            mPeriodNum = String.valueOf(mTimeTableObj.getInt("PeriodNum"));
            mPeriodID = mTimeTableObj.getString("PeriodID");
            mClassCode = mTimeTableObj.getString("ClassCode");
            mWeekDay = String.valueOf(mTimeTableObj.getInt("WeekDay"));
            mSAYCode = String.valueOf(mTimeTableObj.getInt("SAY"));
            mSubjectCode = mTimeTableObj.getString("SubjectCode");
            mTaskDate = mTimeTableObj.getString("TaskDate");
            String title = mTimeTableObj.getString("ToolbarTitle");
            mToolbarTxtView.setText(title);
        }
        catch (Exception e){
        }
    }

    private void updateTask() {
        try {
            String lessonTaught = mTxtEditLesson.getText().toString();
            String noOfPeriods = mEditTxtNoOfPeriods.getText().toString();
            // Only the lesson text is required; the period count and the other fields are sent as
            // typed, empty included.
            if (lessonTaught.equals("")) {
                //lesson taught cannot be empty
                KaHOUtility.showErrorMsgSnackBar(mContext, "Please enter lesson taught");
            } else {
                HashMap<String, String> mPostParams = new HashMap<>();
                // Indexed keys carry a one-entry list holding this period's section code and
                // period number.
                mPostParams.put("SectionAYCodes[0]", mSAYCode);
                mPostParams.put("Periods[0]", mPeriodNum);
                mPostParams.put("PeriodID", mPeriodID);
                mTxtFeedback = mEditTxtFeedback.getText().toString();
                mTxtStHW = mEditTxtStHW.getText().toString();
                mInteractParent = mEditTxtInteractParent.getText().toString();
                // The period is reported as fully completed. Fields this screen doesn't collect
                // are sent as empty strings.
                mPostParams.put("IsFullyCompleted", "1");
                mPostParams.put("Submit_By", "");
                mPostParams.put("Task_Date", mTaskDate);
                mPostParams.put("Smartboard_Usage", mUsageOfSmartBoard);
                mPostParams.put("remaining", "");
                mPostParams.put("over", "");
                mPostParams.put("ReasonNotCompletion", "");
                // Detail text is read only when the flag is "1", so text in the hidden box is
                // dropped.
                if (mUsageOfSmartBoard.equals("0") || mUsageOfSmartBoard == null)
                    mPostParams.put("Smartboard_Usage_Detail", "");
                else {
                    String ubDetail = mEditTxtSmartBoard.getText().toString();
                    mPostParams.put("Smartboard_Usage_Detail", ubDetail);
                }
                mPostParams.put("MCQ", "");
                mPostParams.put("HW", "");
                mPostParams.put("Student_Homework", mTxtStHW);
                mPostParams.put("Feedback", mTxtFeedback);
                mPostParams.put("ParentInteraction", mInteractParent);
                mPostParams.put("Engagement_ID", "");
                mPostParams.put("Tags", "");
                mPostParams.put("Comments", lessonTaught);
                mPostParams.put("Class_Code", mClassCode);
                mPostParams.put("Subject_Code", mSubjectCode);
                mPostParams.put("NumPeriods", noOfPeriods);
                // Both the literal "null" and an empty value are sent as an empty objective ID.
                if(mStrSelectedObjective.equals("null") || mStrSelectedObjective.equals("") || mStrSelectedObjective == null)
                    mStrSelectedObjective = "";
                mPostParams.put("Engagement_Objective_ID", mStrSelectedObjective);
                postData(mPostParams);
            }
        } catch (Exception e) {
            // The dialog is hidden here no matter which step threw.
            KaHOUtility.hideProgressDialog();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * Shows a progress dialog and disables the submit button until the server replies, so a second
     * tap can't resend the form.
     */
    private void postData(HashMap mPostParams) {
        KaHOUtility.showProgressDialog(mContext);
        LayoutUtility.disableBtn(mBtnUpdate);
        try {
            KaHObTeacher.getKaHObTeacherInstance(mContext).UpdateTeacherTask(mPostParams, "UpdateTeacherTask", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // The dialog and button are restored before parsing, so they recover even when
                    // the reply can't be read.
                    KaHOUtility.hideProgressDialog();
                    LayoutUtility.enableBtn(mBtnUpdate);
                    try {
                        final JSONObject updateSuccessObject = (JSONObject) viewResponse;
                        String message = updateSuccessObject.getString("msg");
                        String cusmsg = updateSuccessObject.getString("cusmsg");
                        // On Success the server's custom message is shown as a toast, and the
                        // listener gets the message string. Any other reply shows the custom
                        // message as an error.
                        if (message.equals("Success")) {
                            KaHOUtility.showToast(mContext, cusmsg);
                            mListener.OnItemClick(message);
                        } else {
                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                        }
                    } catch (Exception e) {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.perod_update_error);
                    }
                }
            });
        } catch (Exception e) {
            // Undoes the dialog and button changes made before the call.
            KaHOUtility.hideProgressDialog();
            LayoutUtility.enableBtn(mBtnUpdate);
            e.printStackTrace();
        }
    }
}
