/*
 * Shows the stored lesson record for one completed timetable period. onCreateView binds the views,
 * shows a progress dialog and, when arguments carry a "TimetableObject" JSON string, calls
 * getLPConfig. That loads the label config, calls setLabels to fill the captions, then calls
 * periodDetail to parse the period and call getTeacherTask. The request's callback fills the text
 * views, shows the remaining-topic section only when IsCompleted is "0", and embeds child
 * fragments for tags and extra detail. The period fields are shared state: periodDetail sets them
 * and the callback reads them, so periodDetail must run after the views are bound.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOPeriodCompletedFragment extends KaHOFragment {

    /**
     * Value views and their caption labels; the labels get their text from mConfigObj in
     * setLabels, and the values from the task response.
     */
    private KaHOTextView mTxtTopic,mTxtFeedback, mTxtSB, mTxtStHW, mTxtHappened, mTxtRemain, mToolbarTxtView,mTxtTopicLabel,
            mTxtHappenLabel, mTxtStHWLabel, mTxtRemainLabel, mTxtFeedbackLabel, mTxtModuleLabel, mTxtTeachCommentsLabel, mTxtComments, mTxtRFNC, mTxtRFNCLabel;

    /**
     * Visibility toggles: mDetailLayout and mHideDetailLayout are shown together while
     * mShowMoreLayout is hidden, and the reverse.
     */
    private LinearLayout mHideDetailLayout, mDetailLayout, mShowMoreLayout, mRemainLayout, mTeacherComments;
    private Toolbar mToolbar;
    /**
     * Label configuration, read in setLabels and also passed as a string to the show-more child
     * fragment.
     */
    private JSONObject mConfigObj;
    private KaHOPeriodShowMoreDetailFragment mPeriodMoreDetailFragment;
    /**
     * Child fragment manager, so the show-more fragment is nested inside this fragment rather than
     * the activity.
     */
    private FragmentManager mFragmentManager;
    /**
     * Request inputs and response values; periodDetail sets the inputs and the task callback fills
     * the rest.
     */
    private String  mPeriodNum,mSubjectCode,mSAYCode,mTaskDate,mTopicDesc,mFeedback,mSmartBoardUsage,
            mRemain,mHappen,mClassSectionSubj,mPlanID,mMCQID,mTeacherTaskID,mIsCompleted;


    public KaHOPeriodCompletedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_kaho_period_completed, container, false);

        mTxtTopic = (KaHOTextView) view.findViewById(R.id.txtTopic);
        // The toolbar is looked up in the hosting activity, not in this fragment's view, so the
        // activity layout must contain R.id.toolbar.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbarTxtView = (KaHOTextView) mToolbar.findViewById(R.id.txtToolbarTitle);
        mRemainLayout = (LinearLayout) view.findViewById(R.id.remainLayout);
        mTxtHappened = (KaHOTextView) view.findViewById(R.id.txtHappened);
        mTxtRemain = (KaHOTextView) view.findViewById(R.id.txtRemain);
        mTxtFeedback = (KaHOTextView) view.findViewById(R.id.txtFeedback);
        mTxtSB = (KaHOTextView) view.findViewById(R.id.txtSB);
        mTxtStHW = (KaHOTextView) view.findViewById(R.id.txtStHW);
        mHideDetailLayout = (LinearLayout) view.findViewById(R.id.hideDetailLayout);
        mTeacherComments = (LinearLayout) view.findViewById(R.id.commentsLayout);
        mDetailLayout = (LinearLayout) view.findViewById(R.id.moreDetailLayout);
        mShowMoreLayout = (LinearLayout) view.findViewById(R.id.showMoreLayout);
        mTxtTopicLabel = (KaHOTextView) view.findViewById(R.id.txtTopicLabel);
        mTxtHappenLabel =  (KaHOTextView) view.findViewById(R.id.txthappenLabel);
        mTxtRemainLabel = (KaHOTextView) view.findViewById(R.id.txtRemailLabel);
        mTxtStHWLabel =  (KaHOTextView) view.findViewById(R.id.txtRemarkLabel);
        mTxtFeedbackLabel = (KaHOTextView) view.findViewById(R.id.txtFeedbackLabel);
        mTxtModuleLabel = (KaHOTextView) view.findViewById(R.id.txtModuleLabel);
        mTxtTeachCommentsLabel = (KaHOTextView) view.findViewById(R.id.txtTeachComments);
        mTxtComments = (KaHOTextView) view.findViewById(R.id.txtComments);
        mTxtRFNCLabel = (KaHOTextView) view.findViewById(R.id.txtRFNCLabel);
        mTxtRFNC = (KaHOTextView) view.findViewById(R.id.txtRFNC);
        mFragmentManager = getChildFragmentManager();
        // The dialog stays up until an error or non-success path below calls hideProgressDialog.
        KaHOUtility.showProgressDialog(mContext);
        Bundle bundle = getArguments();
        // Without arguments no config or task is loaded, and the labels keep whatever text the
        // layout gives them.
        if (bundle != null) {
            String taskObj = bundle.getString("TimetableObject");
            getLPConfig(taskObj);
        }
        mShowMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailLayout.setVisibility(View.VISIBLE);
                mHideDetailLayout.setVisibility(View.VISIBLE);
                mShowMoreLayout.setVisibility(View.GONE);
            }
        });

        mHideDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailLayout.setVisibility(View.GONE);
                mHideDetailLayout.setVisibility(View.GONE);
                mShowMoreLayout.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    /**
     * Only Trans_ID comes from the period JSON; SubjectCode and SectionAYCode are reset to empty
     * strings before the request. Any missing key or non-integer PeriodNum throws into the empty
     * catch, so no request is sent.
     */
    public void periodDetail(String taskObj) {
        try {
            JSONObject jObj = new JSONObject(taskObj);
            // org.json getInt also accepts a numeric string, so "3" or 3 both give "3".
            mPeriodNum = String.valueOf(jObj.getInt("PeriodNum"));
            mPlanID  = "";
            mTeacherTaskID = jObj.getString("TeacherTaskID");
            mSAYCode = "";
            mSubjectCode = "";
            mTaskDate = jObj.getString("TaskDate");
            String toolBarTitle = jObj.getString("UpdatedClassToolbarTitle");
            // The toolbar title is set before the request, so it shows even if loading the task
            // fails.
            mToolbarTxtView.setText(toolBarTitle);
            getTeacherTask();
        }catch (Exception e) {

        }
    }

    /**
     * Config is loaded first so the labels and the later show-more bundle both have mConfigObj. If
     * it is null, setLabels fails inside its own catch, and the error surfaces later when the
     * callback calls mConfigObj.toString().
     */
    private void getLPConfig(String taskObj){
        try {
            mConfigObj = KaHOAppController.getLPConfig();
            setLabels();
            periodDetail(taskObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing key stops at that label: earlier labels keep their new text, later ones keep the
     * layout text, and the dialog is hidden.
     */
    private void setLabels() {
        try {
            // Two config values joined, for example "Main Topic" and "Description" give "Main
            // Topic - Description".
            mTxtTopicLabel.setText(mConfigObj.getString("MainTopic") + " - " + mConfigObj.getString("Description"));
            mTxtHappenLabel.setText(mConfigObj.getString("over"));
            mTxtStHWLabel.setText(mConfigObj.getString("Student_HW"));
            mTxtRemainLabel.setText(mConfigObj.getString("remaining"));
            mTxtFeedbackLabel.setText(mConfigObj.getString("Anecdotal"));
            mTxtModuleLabel.setText(mConfigObj.getString("module_used"));
            mTxtTeachCommentsLabel.setText(mConfigObj.getString("TeacherComments"));
            mTxtRFNCLabel.setText(mConfigObj.getString("Reason"));


        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
        }
    }

    private void getTeacherTask(){
        try {
            // The request sends three parameters; with periodDetail's values the first two are
            // always empty strings.
            HashMap<String,String> getTask = new HashMap<>();
            getTask.put("SubjectCode",mSubjectCode);
            getTask.put("SectionAYCode",mSAYCode);
            getTask.put("Trans_ID",mTeacherTaskID);
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherTask(getTask, "GetTeacherTask", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // The response is cast directly, so a non-JSONObject response throws
                    // ClassCastException, which the surrounding catch does not cover.
                    JSONObject responseObject = (JSONObject)viewResponse;
                    try {
                        // msg must equal "Success" exactly; any other value just hides the dialog
                        // with no message.
                        if (responseObject.getString("msg").equals("Success")) {
                            JSONArray TaskDet = responseObject.getJSONArray("GetTeacherTask");
                            // Only the first record is used; an empty array throws and ends in the
                            // internal-error snackbar.
                            JSONObject taskObj = TaskDet.getJSONObject(0);
                            mPlanID = taskObj.getString("Plan_ID");
                            mMCQID = taskObj.getString("MCQ_ID");
                            mTopicDesc = taskObj.getString("Topic");
                            mFeedback = taskObj.getString("Anecdotal_Record");
                            mIsCompleted = taskObj.getString("IsCompleted");
                            mSmartBoardUsage = taskObj.getString("Smartboard_Usage_Detail");
                            String strComments = taskObj.getString("Comments");
                            String tagsVal = taskObj.getString("Tags");

                            // A JSON null comes back from getString as the text "null", so both
                            // that and an empty string mean there are no tags and no tag fragment
                            // is added.
                            if(!tagsVal.equals("") && !tagsVal.equals("null")) {
                                Bundle vBundle = new Bundle();
                                vBundle.putString("Selected_Tags", tagsVal);
                                KaHOViewTagFragment mTagFragment;
                                mTagFragment = new KaHOViewTagFragment();
                                mTagFragment.setArguments(vBundle);
                                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                transaction.replace(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                                transaction.commit();
                            }

                            ValidateUtility.checkEmptyStringWithHTML(mTxtTopic, mTopicDesc);
                            ValidateUtility.checkEmptyStringWithHTML(mTxtFeedback, mFeedback);
                            ValidateUtility.checkEmptyStringWithHTML(mTxtSB, mSmartBoardUsage);
                            // The teacher-comments section is hidden on every successful load.
                            mTeacherComments.setVisibility(View.GONE);

                            mRemain = taskObj.getString("Remaining_Topic");
                            mHappen = taskObj.getString("Completed_Topic");
                            String reasonFNC = taskObj.getString("Reason_For_Not_Completion");
                            // Homework is shown whether or not the period was completed.
                            ValidateUtility.checkEmptyStringWithHTML(mTxtStHW, taskObj.getString("Given_Homework"));
                            // Only the exact string "0" shows the remaining, happened and reason
                            // views; "1", "null" or anything else hides the whole section.
                            if(mIsCompleted.equals("0")) {
                                mRemainLayout.setVisibility(View.VISIBLE);
                                ValidateUtility.checkEmptyStringWithHTML(mTxtRemain, mRemain);
                                ValidateUtility.checkEmptyStringWithHTML(mTxtHappened, mHappen);
                                ValidateUtility.checkEmptyStringWithHTML(mTxtRFNC,reasonFNC);
                            } else {
                                mRemainLayout.setVisibility(View.GONE);
                            }

                            mPeriodMoreDetailFragment = new KaHOPeriodShowMoreDetailFragment();
                            // This uses the child manager with replace, so reloading swaps
                            // the show-more fragment instead of stacking copies. It gets the raw
                            // task and the config as JSON strings.
                            FragmentTransaction transaction = mFragmentManager.beginTransaction();
                            // The child reads these two keys as JSON strings.
                            Bundle bundle = new Bundle();
                            bundle.putString("taskObject", taskObj.toString());
                            bundle.putString("configObject", mConfigObj.toString());
                            mPeriodMoreDetailFragment.setArguments(bundle);
                            transaction.replace(R.id.showMoreFragment, mPeriodMoreDetailFragment, "showMoreFragment");
                            transaction.commit();


                        } else {
                            // Non-success responses end here with the dialog hidden and the fields
                            // left as periodDetail set them.
                            KaHOUtility.hideProgressDialog();
                        }
                    } catch (Exception e) {
                        // The exception is logged only in debug builds; the user always gets the
                        // snackbar.
                        if (Const.__DEBUG) {
                            Log.d("Get Teacher Task", e.getMessage());
                        }
                        KaHOUtility.hideProgressDialog();
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
                    }
                }
            });
        } catch (Exception e) {
            // This outer catch covers building the request and errors thrown synchronously by
            // getTeacherTask; exceptions in the callback are handled by the inner catch.
            e.printStackTrace();
            KaHOUtility.hideProgressDialog();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

}
