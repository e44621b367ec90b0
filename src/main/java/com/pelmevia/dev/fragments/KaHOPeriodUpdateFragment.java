/*
 * Lets a teacher report on a timetabled period: it loads the planned task for the period, shows
 * the classes and extra topics the report can cover, and posts the teacher's answers back.
 * onCreateView resets state with initializeData and reads labels from the app config.
 * updateTeacherTask then parses the period JSON and calls getTeacherTask, which builds the class
 * grid either locally or through getClassForTeacherTask. On the first load it also chains
 * getObjectivesList, getTopicList and the show-more-detail fragment; with no plan it hosts a
 * no-plan fragment instead. The parallel section/period selection lists, mAddMoreTopicMap and
 * mTopicArr are shared by the class grid, the topic dialog and updateTask. The options menu can
 * reopen topic selection or change the plan, which either refetches the task or starts the
 * free-period activity.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOFreePeriodActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObEngagement;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.managerclasses.KaHObTeacher;
import com.pelmevia.dev.models.KaHOTimeTableModel;
import com.pelmevia.dev.models.TopicModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because each network reply arrives in a callback and must see the
 * choices made earlier; mContext and mListener come from KaHOFragment, since they are not declared
 * here.
 */
public class KaHOPeriodUpdateFragment extends KaHOFragment {
    private KaHOTextView mToolbarTxtView, mTxtModuleLabel, mTxtFeedbackLabel, mTxtInteractParentLabel,
            mTxtRFNCLabel, mTxtStHWLabel, mTxtHappenLabel, mTxtRemainLabel, mTxtTopicLabel, mTxtTopic, mTxtAddMoreTopic, mTxtSBLabel, mTxtObjectiveLabel;
    private KaHOEditText mEditTxtStHW, mEditTxtFeedback, mEditTxtHappened, mEditTxtRemain, mEditTxtSmartBoard, mEditTxtInteractParent, mEditTxtReasonFNC;
    private KaHOCheckBox mCompChkBox, mUBChkBox;
    private KaHOButton mBtnUpdate;
    private RecyclerView mClassListView;
    private LinearLayout mClassLayout, mShowMoreLayout, mUBTxtLayout, mRemainLayout, mHideDetailLayout, mDetailLayout, mTopicLayout;
    private ScrollView mScrollLayout;
    /**
     * Topics chosen for the update, keyed by Period_ID, so choosing the same period twice keeps
     * one entry. addFirstTopic seeds it with the current period and the dialog's Add button
     * replaces it. Its size picks the posting mode in updateTask and enableBtn: one entry posts
     * the checked classes, more than one posts the opened period with a comma-joined list of
     * period IDs.
     */
    private HashMap<String, JSONObject> mAddMoreTopicMap;
    /**
     * Positions in mTopicArr whose text matches the current search. mSelTopicModel is built in the
     * same order as mTopicArr, so these positions also index the models while isSearch is true.
     */
    private ArrayList<Integer> mSearchIndxArr;
    /**
     * mClassArr holds the class grid rows, each with Section_AY_Code and PeriodNum as strings.
     * mTopicArr holds the current period's topic at index 0, followed by the other topics from the
     * server. mObjArr holds the objective spinner items, whose positions match the spinner's
     * positions.
     */
    private JSONArray mClassArr, mTopicArr, mAllClassArr, mMyClassSectionArr, mSubjectArr, mObjArr;
    private Dialog mAddTopicDialog, mPlanChangeDialog;
    private ClassListAdapter mClassAdapter;
    private MultiSelectAdapter mTopicAdapter;
    private JSONObject mPeriodObj, mConfigObj, mTaskObj;
    private Toolbar mToolbar;
    /**
     * isSearch turns true on the first keystroke in the topic dialog's search box and is reset
     * only when the dialog is rebuilt. From then on, both adapter positions and click positions go
     * through mSearchIndxArr.
     */
    private boolean isSearch, mIsFirstTime;
    private FragmentManager mFragmentManager;
    private ArrayList<TopicModel> mSelTopicModel;
    /**
     * Form fields for the UpdateTeacherTask request, rebuilt from scratch on each updateTask call.
     */
    private HashMap mPostParams;
    private String mTimeTableObj, mStrSelectedObjective;
    private KaHOTimeTableModel mTimetableObject;
    private KaHOPeriodShowMoreDetailFragment mPeriodMoreDetailFragment;
    private KaHOPeriodUpdateWithNoPlan mNoPlanFragment;
    /**
     * mOnLoad is true after initializeData and is cleared once the objectives and topics chain has
     * started, so later task fetches skip that chain. mIsMyClass, mIsOtherClass and
     * mIsMakeFreePeriod record the plan-change choice; mIsMyClass also switches the class grid to
     * one locally built row.
     */
    private boolean mOnLoad, mIsMyClass, mIsOtherClass, mIsMakeFreePeriod;
    /**
     * Period, task and selection state, all kept as strings. mIsTaskCompleted and
     * mUsageOfSmartBoard hold "1" or "0" and decide which text fields updateTask sends.
     */
    private String mHWID, mMCQID, mIsFrom, mPlanID, mPeriodID, mSAYCode, mPeriodNum, mIsChangePlan, mWeekDay, mClassCode,
            mEngagementID, mIsTaskCompleted, mUsageOfSmartBoard, mTxtStHW,
            mClassSectionSubj, mTaskDate, mSubjectCode, mSelectedSAY, mSelectedSubCode, mSelectedSubName, mSelectedClassSectionName,
            mTxtFeedback, mHappen, mRemain, mInteractParent,
            mTopicDesc;
    public HashMap<String, String> mSelectedTagList;
    private KaHOSelectTagFragment mTagFragment;
    /**
     * Parallel lists: index i of both lists together forms one checked class-and-period pair.
     * isClassSelected and updateTask both read the two lists at the same index.
     */
    private ArrayList mSelectedSAYCodesList, mSelectedPeriodsList;
    private FrameLayout mNoPlanLayout;
    private Spinner mClassSpinner, mSubjectSpinner, mObjSpinner;
    /**
     * Kept so showTopicMenu can toggle the addTopic item when a reply arrives; it stays null until
     * onCreateOptionsMenu has run.
     */
    Menu mMenu;

    /**
     * Binds the layout, resets the form, adds the tag picker fragment, starts loading from the
     * TimetableObject argument and wires the form's listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_period_update, container, false);
        // The toolbar belongs to the host activity, so it is looked up in the activity's views
        // rather than in this fragment's layout.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbarTxtView = (KaHOTextView) mToolbar.findViewById(R.id.txtToolbarTitle);

        mEditTxtStHW = (KaHOEditText) view.findViewById(R.id.txtRemark);
        mEditTxtFeedback = (KaHOEditText) view.findViewById(R.id.txtFeedback);
        mCompChkBox = (KaHOCheckBox) view.findViewById(R.id.compChkBox);
        mBtnUpdate = (KaHOButton) view.findViewById(R.id.btnUpdate);
        mClassListView = (RecyclerView) view.findViewById(R.id.classList);
        mRemainLayout = (LinearLayout) view.findViewById(R.id.remainLayout);
        mClassLayout = (LinearLayout) view.findViewById(R.id.clsMainLayout);

        mEditTxtHappened = (KaHOEditText) view.findViewById(R.id.txtHappened);
        mEditTxtRemain = (KaHOEditText) view.findViewById(R.id.txtRemain);
        mTxtAddMoreTopic = (KaHOTextView) view.findViewById(R.id.txtAddMore);
        mHideDetailLayout = (LinearLayout) view.findViewById(R.id.hideDetailLayout);
        mDetailLayout = (LinearLayout) view.findViewById(R.id.moreDetailLayout);
        mShowMoreLayout = (LinearLayout) view.findViewById(R.id.showMoreLayout);
        mUBChkBox = (KaHOCheckBox) view.findViewById(R.id.usChkBox);
        mUBTxtLayout = (LinearLayout) view.findViewById(R.id.usageTxtLayout);
        mEditTxtSmartBoard = (KaHOEditText) view.findViewById(R.id.txtUsage);
        mTxtTopicLabel = (KaHOTextView) view.findViewById(R.id.txtTopicLabel);
        mTxtTopic = (KaHOTextView) view.findViewById(R.id.txtTopic);
        mTxtHappenLabel = (KaHOTextView) view.findViewById(R.id.txthappenLabel);
        mTxtRemainLabel = (KaHOTextView) view.findViewById(R.id.txtRemailLabel);
        mTxtStHWLabel = (KaHOTextView) view.findViewById(R.id.txtRemarkLabel);
        mTxtFeedbackLabel = (KaHOTextView) view.findViewById(R.id.txtFeedbackLabel);
        mTxtSBLabel = (KaHOTextView) view.findViewById(R.id.txtSBHeading);
        mTxtModuleLabel = (KaHOTextView) view.findViewById(R.id.txtModuleLabel);
        mEditTxtInteractParent = (KaHOEditText) view.findViewById(R.id.txtCommunicationParent);
        mTxtInteractParentLabel = (KaHOTextView) view.findViewById(R.id.txtCommunicationParentLabel);
        mTxtRFNCLabel = (KaHOTextView) view.findViewById(R.id.txtRFNCLabel);
        mEditTxtReasonFNC = (KaHOEditText) view.findViewById(R.id.txtRFNC);

        mTopicLayout = (LinearLayout) view.findViewById(R.id.topicLayout);
        // This view id comes from the design support library's R class, not the app's own R.
        mScrollLayout = (ScrollView) view.findViewById(android.support.design.R.id.scrollView);
        mNoPlanLayout = (FrameLayout) view.findViewById(R.id.frameLayout);

        mTxtObjectiveLabel = (KaHOTextView) view.findViewById(R.id.txtObjective);
        mObjSpinner = (Spinner) view.findViewById(R.id.objSpinner);

        mFragmentManager = getActivity().getSupportFragmentManager();
        // Starts with an empty config so setLabels and the bundles passed to child fragments still
        // get an object if getLPConfig fails before replacing it.
        mConfigObj = new JSONObject();
        // Must run after the edit texts are bound, because it clears them. It also shows the
        // progress dialog that the later network replies hide.
        initializeData();
        mSelectedTagList = new HashMap<String, String>();
        mTagFragment = new KaHOSelectTagFragment();
        // Key the tag fragment uses to pick its set of tags.
        mTagFragment.mTagKey = "OBJTEACHERTASK";
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.tagsFrameLayout, mTagFragment, "selectTagFragment");
        transaction.commit();
        Bundle bundle = this.getArguments();
        // Loading starts only when the host passes a TimetableObject string argument.
        if (bundle != null) {
            mTimeTableObj = bundle.getString("TimetableObject");
            getLPConfig(mTimeTableObj);
        }

        // The show-more and hide links swap visibility with each other and with the detail
        // section, so exactly one of the two links is visible at a time.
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

        // Checking the box shows the usage text field and sets the flag to "1"; updateTask sends
        // that text only while the flag is "1".
        mUBChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mUBTxtLayout.setVisibility(View.VISIBLE);
                    mUsageOfSmartBoard = "1";
                } else {
                    mUBTxtLayout.setVisibility(View.GONE);
                    mUsageOfSmartBoard = "0";
                }

            }
        });


        // A checked box means the period was fully covered and hides the remaining-work fields.
        // "0" makes updateTask send the remaining, over and reason texts.
        mCompChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRemainLayout.setVisibility(View.GONE);
                    mIsTaskCompleted = "1";
                } else {
                    mRemainLayout.setVisibility(View.VISIBLE);
                    mIsTaskCompleted = "0";
                }
            }
        });

        // The position indexes mObjArr, including the first item that addFirstObjectToArr puts in
        // front. Any failure while reading the item falls back to an empty objective, which
        // updateTask sends as Engagement_Objective_ID.
        mObjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject obj = (JSONObject) mObjArr.get(position);
                    mStrSelectedObjective = obj.getString("Option_Value");
                } catch (Exception e) {
                    mStrSelectedObjective = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTask();
            }
        });
        return view;
    }

    /**
     * Resets the per-load state: the task counts as completed ("1"), smartboard use is off ("0"),
     * all IDs are empty and mOnLoad is true, so the next successful fetch loads objectives and
     * topics again. Besides onCreateView, the plan-change My Class submit calls it before
     * refetching.
     */
    private void initializeData() {
        mClassArr = new JSONArray();
        mTopicArr = new JSONArray();
        // With the cached dialog cleared, showAddTopicsDialog builds a new one from the reloaded
        // topics instead of reusing the old models.
        mAddTopicDialog = null;
        mTaskObj = new JSONObject();
        // Starts empty; getTopicList later seeds it with the current period through addFirstTopic.
        mAddMoreTopicMap = new HashMap<String, JSONObject>();
        mIsTaskCompleted = "1";
        mUsageOfSmartBoard = "0";
        mOnLoad = true;
        mIsFirstTime = true;
        mEditTxtFeedback.setText("");
        mEditTxtHappened.setText("");
        mEditTxtInteractParent.setText("");
        mEditTxtRemain.setText("");
        mEditTxtStHW.setText("");
        mEditTxtReasonFNC.setText("");
        mEditTxtSmartBoard.setText("");
        mTxtAddMoreTopic.setText("");
        mMCQID = "";
        mHWID = "";
        mPlanID = "";
        mPeriodID = "";
        mEngagementID = "";
        mClassCode = "";
        mStrSelectedObjective = "";
        // Every load path started after this either hides the dialog on a reply or on an
        // exception.
        KaHOUtility.showProgressDialog(mContext);
    }

    /**
     * Parses the period JSON handed over by the host. PeriodNum, WeekDay and SAY are read as ints
     * and stored as strings, so generateClass can compare them with the string fields of class
     * rows. A missing key or a non-int value throws, the exception is swallowed, and
     * getTeacherTask is not called.
     */
    public void updateTeacherTask(String object) {
        try {
            mPeriodObj = new JSONObject(object);
            mPeriodNum = String.valueOf(mPeriodObj.getInt("PeriodNum"));
            mPeriodID = mPeriodObj.getString("PeriodID");
            mClassCode = mPeriodObj.getString("ClassCode");
            mWeekDay = String.valueOf(mPeriodObj.getInt("WeekDay"));
            mSAYCode = String.valueOf(mPeriodObj.getInt("SAY"));
            mSubjectCode = mPeriodObj.getString("SubjectCode");
            mTaskDate = mPeriodObj.getString("TaskDate");
            mClassSectionSubj = mPeriodObj.getString("ClassSectionSubject");
            String title = mPeriodObj.getString("ToolbarTitle");
            mToolbarTxtView.setText(title);
            mIsFrom = mPeriodObj.getString("From");
            // A period coming from the free-period flow is treated as the teacher's own class: the
            // grid gets one local row, labelled with ClassSectionSubject.
            if (mIsFrom.equals("FreePeriod")) {
                mIsMyClass = true;
                mSelectedClassSectionName = mClassSectionSubj;
            }
            getTeacherTask();
        } catch (Exception e) {

        }
    }

    /**
     * Loads the shared config first, so the labels are set before the task is parsed. If reading
     * the config throws, neither the labels nor the task load happen.
     */
    private void getLPConfig(String taskObj) {
        try {
            mConfigObj = KaHOAppController.getLPConfig();
            setLabels();
            updateTeacherTask(taskObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets each label from a config key. The topic label joins two keys, so MainTopic "Chapter"
     * and Description "Details" give "Chapter - Details". The first missing key stops the rest,
     * and the labels after it keep their layout text.
     */
    private void setLabels() {
        try {
            mTxtTopicLabel.setText(mConfigObj.getString("MainTopic") + " - " + mConfigObj.getString("Description"));
            mTxtHappenLabel.setText(mConfigObj.getString("over"));
            mTxtStHWLabel.setText(mConfigObj.getString("Student_HW"));
            mTxtRemainLabel.setText(mConfigObj.getString("remaining"));
            mTxtFeedbackLabel.setText(mConfigObj.getString("Anecdotal"));
            mTxtSBLabel.setText(mConfigObj.getString("usage_smartboard"));
            mTxtModuleLabel.setText(mConfigObj.getString("module_used"));
            mTxtInteractParentLabel.setText(mConfigObj.getString("ParentInteraction"));
            mTxtObjectiveLabel.setText(mConfigObj.getString("EngagementObjective"));
            mTxtRFNCLabel.setText(mConfigObj.getString("Reason"));
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Saved for showTopicMenu, which may run later when a network reply arrives.
        mMenu = menu;
        inflater.inflate(R.menu.period_update_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * changePlan opens the plan dialog; addTopic opens the topic dialog. It returns false on every
     * path, including the ones it handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.changePlan:
                    showPlanChangeDialog();
                    break;
                case R.id.addTopic:
                    try {
                        // Before getTopicList has run, mTopicArr is the empty array from
                        // initializeData, so the menu item does nothing until at least the current
                        // topic has been seeded.
                        if (mTopicArr.length() > 0) {
                            showAddTopicsDialog();
                        }
                    } catch (Exception e) {
                        KaHOUtility.hideProgressDialog();
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the planned task for the current subject, section and period. A "Success" reply
     * shows the form and fills the IDs needed for posting; any other reply hides the form and
     * hosts the no-plan fragment for this period.
     */
    private void getTeacherTask() {
        try {
            // The selection lists are cleared before each fetch because building the class grid
            // adds the current period back into them.
            mSelectedSAYCodesList = new ArrayList();
            mSelectedPeriodsList = new ArrayList();
            mPostParams = new HashMap();
            HashMap getTask = new HashMap();
            getTask.put("SubjectCode", mSubjectCode);
            getTask.put("SectionAYCode", mSAYCode);
            getTask.put("PeriodID", mPeriodID);
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherTask
                    (getTask, "GetTeacherTask", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            JSONObject responseObject = (JSONObject) viewResponse;
                            try {
                                String msg = responseObject.getString("msg");
                                String code = responseObject.getString("code");
                                if (msg.equals("Success")) {
                                    LayoutUtility.makeEnableView(mBtnUpdate, true);
                                    // The addTopic menu item is shown only while a plan exists;
                                    // the no-plan branch hides it.
                                    showTopicMenu(true);
                                    mNoPlanLayout.setVisibility(View.GONE);
                                    mShowMoreLayout.setVisibility(View.VISIBLE);
                                    mScrollLayout.setVisibility(View.VISIBLE);
                                    mTopicLayout.setVisibility(View.VISIBLE);
                                    mBtnUpdate.setVisibility(View.VISIBLE);
                                    JSONArray jsonArray = responseObject.getJSONArray("GetTeacherTask");
                                    // Only the first returned task row is used.
                                    mTaskObj = jsonArray.getJSONObject(0);
                                    mPlanID = mTaskObj.getString("Plan_ID");
                                    // The server's Period_ID replaces the one parsed from the
                                    // period JSON, and later topic and class requests use it.
                                    mPeriodID = mTaskObj.getString("Period_ID");
                                    mHWID = mTaskObj.getString("HW_ID");
                                    mMCQID = mTaskObj.getString("MCQ_ID");
                                    mEngagementID = mTaskObj.getString("Engagement_ID");
                                    mTopicDesc = mTaskObj.getString("Whats_Being_Taught");
                                    String topic = mTaskObj.getString("Topic");
                                    // Resets the topic colour, undoing the highlight the topic
                                    // dialog sets when several topics were chosen.
                                    mTxtTopic.setTextColor((getResources()).getColor(R.color.colorContent));
                                    ValidateUtility.checkDescIsEmpty(mTxtTopic, topic);
                                    // For the teacher's own class there is no class request: one
                                    // row is built from the current period number and section, and
                                    // generateClass then marks it as checked because it matches
                                    // both.
                                    if (mIsMyClass) {
                                        try {
                                            KaHOUtility.hideProgressDialog();
                                            JSONObject jsonObject = new JSONObject();
                                            mClassArr = new JSONArray();
                                            jsonObject.put("PeriodNum", mPeriodNum);
                                            jsonObject.put("Section_AY_Code", mSAYCode);
                                            mClassArr.put(jsonObject);
                                            generateClass();
                                            // mOnLoad makes the objectives, topics and
                                            // detail-fragment chain run only once per
                                            // initializeData; later refetches only rebuild the
                                            // grid.
                                            if (mOnLoad) {
                                                getObjectivesList();
                                                mOnLoad = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // This path hides the progress dialog in
                                        // getClassForTeacherTask's reply rather than here.
                                        getClassForTeacherTask();
                                    }

                                } else {
                                    mTxtTopic.setText("");
                                    KaHOUtility.hideProgressDialog();
                                    mScrollLayout.setVisibility(View.GONE);
                                    mNoPlanLayout.setVisibility(View.VISIBLE);
                                    showTopicMenu(false);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ConfigObject", mConfigObj.toString());
                                    // The previous no-plan fragment is removed before a new one is
                                    // added, so the frame never holds two of them.
                                    if (mNoPlanFragment != null) {
                                        FragmentTransaction trans = mFragmentManager.beginTransaction();
                                        trans.remove(mNoPlanFragment);
                                        trans.commit();
                                    }
                                    if (mIsMyClass) {
                                        // Builds the title from the first five characters of the
                                        // task date, the chosen class section, the short subject
                                        // name and the period. For example, subject "Mathematics"
                                        // and period 3 give "... Mat P3". It needs a task date of
                                        // at least five characters; with no chosen subject name
                                        // the short name is left empty.
                                        String toolbarTitle = mTaskDate.substring(0, 5) + " " + mSelectedClassSectionName + " " + (mSelectedSubName != null ? getSubjectShortName() : "") + " P" + mPeriodNum;
                                        JSONObject obj;
                                        // Copies the original timetable JSON and overrides class,
                                        // section, subject and title with the plan-change choices.
                                        // After a My Class submit, mClassCode is the empty string
                                        // set there.
                                        obj = new JSONObject(mTimeTableObj);
                                        obj.put("ClassCode", mClassCode);
                                        obj.put("SAY", mSAYCode);
                                        obj.put("SubjectCode", mSubjectCode);
                                        obj.put("ToolbarTitle", toolbarTitle);
                                        bundle.putString("TimetableObject", obj.toString());
                                    } else {
                                        bundle.putString("TimetableObject", mTimeTableObj);
                                    }

                                    mNoPlanFragment = new KaHOPeriodUpdateWithNoPlan();
                                    mNoPlanFragment.setArguments(bundle);
                                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                    transaction.add(R.id.frameLayout, mNoPlanFragment, "noPlanFragment");
                                    transaction.commit();
                                }

                            } catch (Exception e) {
                                // Any failure while reading the reply hides progress and shows the
                                // generic internal error.
                                KaHOUtility.hideProgressDialog();
                                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.hideProgressDialog();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * Returns the first three characters of the chosen subject name, or the whole name if it has
     * three or fewer: "Mathematics" gives "Mat", "Art" stays "Art". mSelectedSubName must be
     * non-null; the toolbar title checks this before calling.
     */
    public String getSubjectShortName() {
        String subjectName;
        int subLength = mSelectedSubName.length();
        if (subLength > 3) {
            subjectName = mSelectedSubName.substring(0, 3);
        } else {
            subjectName = mSelectedSubName;
        }
        return subjectName;
    }

    /**
     * mMenu is null if a reply arrives before the options menu exists, and then nothing changes.
     */
    private void showTopicMenu(boolean visible) {
        try {
            if (mMenu != null) {
                MenuItem item = mMenu.findItem(R.id.addTopic);
                item.setVisible(visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads engagement objectives for the class, section and subject. On "Success" it fills the
     * spinner behind an extra first item. getTopicList is called whether or not the reply was
     * "Success", but not when reading msg, code or cusmsg throws.
     */
    private void getObjectivesList() {
        try {
            // Cleared so the objective spinner listener reads an empty array until the new list
            // arrives.
            mObjArr = new JSONArray();
            HashMap map = new HashMap();
            map.put("Class_Code", mClassCode);
            map.put("Section_AY_Code", mSAYCode);
            map.put("Subject_Code", mSubjectCode);
            KaHObEngagement.getKaHObEngagement(mContext).getObjectivesList(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject clsObject = (JSONObject) viewResponse;
                        String msg = clsObject.getString("msg");
                        String code = clsObject.getString("code");
                        String cusmsg = clsObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = clsObject.getJSONArray("GetEngagementObjectives");
                            mObjArr = KaHOUtility.addFirstObjectToArr(jsonArray);
                            LayoutUtility.createSpinnerWithObj(mObjArr, mObjSpinner, mContext);
                        }

                        getTopicList();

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
     * Asks the server which classes this period's task can be applied to, by period, date and
     * weekday. On "Success" it rebuilds the grid. The first load continues to objectives; later
     * reloads pass the fresh task object to the existing detail fragment. Exceptions inside the
     * reply are swallowed.
     */
    private void getClassForTeacherTask() {
        try {
            HashMap clsMap = new HashMap();
            clsMap.put("PeriodID", mPeriodID);
            clsMap.put("Action_Date", mTaskDate);
            clsMap.put("Week_Day", mWeekDay);

            KaHObTeacher.getKaHObTeacherInstance(mContext).getClassForTeacherTask
                    (clsMap, "GetClassForTask", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                // Progress is hidden as soon as any reply arrives, before the
                                // reply is checked.
                                KaHOUtility.hideProgressDialog();
                                JSONObject clsObject = (JSONObject) viewResponse;
                                String msg = clsObject.getString("msg");
                                if (msg.equals("Success")) {
                                    mClassLayout.setVisibility(View.VISIBLE);
                                    mClassArr = clsObject.getJSONArray("GetClassForTask");
                                    generateClass();
                                    if (mOnLoad) {
                                        getObjectivesList();
                                        mOnLoad = false;
                                    } else {
                                        // This branch runs only after a first load has called
                                        // getObjectivesList, whose chain is what creates
                                        // mPeriodMoreDetailFragment.
                                        mPeriodMoreDetailFragment.setTaskObject(mTaskObj);
                                    }
                                } else {
                                    KaHOUtility.hideProgressDialog();
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.hideProgressDialog();
        }

    }


    /**
     * Shows one checkbox per mClassArr row. Each row's click adds its section and period pair to
     * the selection lists or removes it, and then updates the button state.
     */
    public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOCheckBox chkBox;

            public MyViewHolder(View view) {
                super(view);
                chkBox = (KaHOCheckBox) view.findViewById(R.id.chkClass);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_class_section_checkbox, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {

                JSONObject classObject = mClassArr.getJSONObject(position);
                final String sayCode = classObject.getString("Section_AY_Code");
                final String pNum = classObject.getString("PeriodNum");
                final String cls;
                if (mIsMyClass) {
                    // Own-class rows are labelled with the chosen section name, e.g. "- P3" after
                    // that name for period 3. Other rows join Class_Name, Section_Name and the
                    // period: "8", "A" and "2" give "8A- P2".
                    cls = mSelectedClassSectionName + "- P" + classObject.getString("PeriodNum");
                } else {
                    cls = classObject.getString("Class_Name") + classObject.getString("Section_Name") + "- P" + classObject.getString("PeriodNum");
                }
                // A row is checked when its section and period are in the selection lists, which
                // generateClass seeds with the current section and period number.
                if (isClassSelected(sayCode, pNum)) {
                    holder.chkBox.setChecked(true);
                } else {
                    holder.chkBox.setChecked(false);
                }

                holder.chkBox.setText(cls);

                // The selection lists are updated to match the new checkbox state.
                // ArrayList.remove(Object) drops the first element equal to the section code and,
                // separately, the first element equal to the period number.
                holder.chkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KaHOCheckBox checkBx = (KaHOCheckBox) v;
                        if (checkBx.isChecked()) {
                            mSelectedSAYCodesList.add(sayCode);
                            mSelectedPeriodsList.add(pNum);
                        } else {
                            mSelectedSAYCodesList.remove(sayCode);
                            mSelectedPeriodsList.remove(pNum);
                        }
                        enableBtn();
                    }
                });
            } catch (Exception e) {
                // A row that fails to bind only hides the progress dialog; the checkbox keeps
                // whatever state it had.
                KaHOUtility.hideProgressDialog();
            }
        }

        @Override
        public int getItemCount() {
            // Reads mClassArr live, so replacing the array needs a new adapter; generateClass
            // creates one.
            return mClassArr.length();
        }
    }

    /**
     * Sets a fresh adapter on a three-column grid and then checks the current period's row. For
     * example, with mSAYCode "12" and mPeriodNum "3", a row with Section_AY_Code "12" and
     * PeriodNum "3" adds ("12","3") to the lists; each matching row adds another pair. Rows are
     * bound on RecyclerView's layout pass, which runs after this method returns.
     */
    private void generateClass() {
        try {
            mClassAdapter = new ClassListAdapter();
            LayoutUtility.setRecyclerGridView(mClassListView, mContext, 3);
            mClassListView.setAdapter(mClassAdapter);
            for (int i = 0; i < mClassArr.length(); i++) {
                JSONObject classObject = mClassArr.getJSONObject(i);
                if (classObject.getString("Section_AY_Code").equals(mSAYCode) && classObject.getString("PeriodNum").equals(mPeriodNum)) {
                    mSelectedSAYCodesList.add(mSAYCode);
                    mSelectedPeriodsList.add(mPeriodNum);
                }
            }
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
        }
    }

    /**
     * Scans the parallel lists by index and returns true only when the section and the period
     * match at the same index; a section found at one index and the period at another does not
     * count.
     */
    private boolean isClassSelected(String sayCode, String pNum) {
        for (int i = 0; i < mSelectedSAYCodesList.size(); i++) {
            if (sayCode.equals(mSelectedSAYCodesList.get(i)) && pNum.equals(mSelectedPeriodsList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the topic list with the current period's topic first, then appends the server's
     * other topics for this subject and section. In both reply cases it then replaces the
     * show-more detail fragment with one built from the task and config JSON.
     */
    private void getTopicList() {
        try {
            HashMap topicParams = new HashMap();
            mTopicArr = new JSONArray();
            // Seeding before the request puts the current topic at index 0; showAddTopicsDialog
            // pre-checks it by its period ID.
            addFirstTopic();
            topicParams.put("SubjectCode", mSubjectCode);
            topicParams.put("SectionAYCode", mSAYCode);
            topicParams.put("PeriodID", mPeriodID);

            KaHObTeacher.getKaHObTeacherInstance(mContext).getTopics
                    (topicParams, "GetTeacherOtherTask", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            JSONObject topicObject = (JSONObject) viewResponse;
                            try {
                                String msg = topicObject.getString("msg");
                                if (msg.equals("Success")) {
                                    JSONArray jsonArray = topicObject.getJSONArray("GetTeacherOtherTask");
                                    generateTopicSpinner(jsonArray);
                                } else {
                                   // With no other topics to offer, the add-topic menu item is
                                   // hidden.
                                   showTopicMenu(false);
                                }
                                mPeriodMoreDetailFragment = new KaHOPeriodShowMoreDetailFragment();
                                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putString("taskObject", mTaskObj.toString());
                                bundle.putString("configObject", mConfigObj.toString());
                                mPeriodMoreDetailFragment.setArguments(bundle);
                                // replace rather than add keeps a single detail fragment in the
                                // container when the chain runs again after initializeData.
                                transaction.replace(R.id.showMoreFragment, mPeriodMoreDetailFragment, "showMoreFragment");
                                transaction.commit();
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.hideProgressDialog();
        }
    }

    /**
     * Builds the current period's topic entry in the same shape as the server rows and also stores
     * it in mAddMoreTopicMap. The map therefore starts with size 1, and updateTask posts the
     * checked classes.
     */
    private void addFirstTopic() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Period_ID", mPeriodID);
            jsonObject.put("Section_AY_Code", mSAYCode);
            jsonObject.put("Subject_Code", mSubjectCode);
            jsonObject.put("Whats_Being_Taught", mTopicDesc);
            mTopicArr.put(jsonObject);
            mAddMoreTopicMap.put(mPeriodID, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each returned row to mTopicArr after the current-period entry. A row that fails to
     * read stops the loop and hides progress, and the rows before it stay in the list.
     */
    private void generateTopicSpinner(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obsObject = jsonArray.getJSONObject(i);
                mTopicArr.put(obsObject);
            }
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
        }
    }

    /**
     * Builds the update request in one of two modes. With several topics, it posts the opened
     * period's section and period as index 0 plus a comma-joined PeriodID list. With one topic, it
     * posts every checked class pair and stops with a message if none is checked. An empty topic
     * map asks the user to pick a topic.
     */
    private void updateTask() {
        try {
            String postPeriodID = "";
            mPostParams = new HashMap();
            if (mAddMoreTopicMap.size() > 0) {
                if (mAddMoreTopicMap.size() > 1) {
                    // Re-reads the section and period from the original period JSON. A
                    // single-topic choice may have changed mSAYCode, so this ties the multi-topic
                    // post to the period that was opened.
                    mPeriodNum = String.valueOf(mPeriodObj.getInt("PeriodNum"));
                    mSAYCode = String.valueOf(mPeriodObj.getInt("SAY"));
                    mPostParams.put("SectionAYCodes[0]", mSAYCode);
                    mPostParams.put("Periods[0]", mPeriodNum);
                    // Keys follow HashMap iteration order, not the order they were picked in: keys
                    // "101" and "205" give "101,205" or "205,101".
                    List<String> periodIDList = new ArrayList(mAddMoreTopicMap.keySet());
                    for (int k = 0; k < periodIDList.size(); k++) {
                        String key = periodIDList.get(k);
                        if (k == 0) {
                            postPeriodID = key;
                        } else {
                            postPeriodID = postPeriodID + "," + key;
                        }
                    }
                    mPostParams.put("PeriodID", postPeriodID);
                } else {
                    if (mSelectedSAYCodesList.size() > 0) {
                        // Both lists are indexed by i, so lists ["12","14"] and ["3","5"] give
                        // SectionAYCodes[0]=12, Periods[0]=3, SectionAYCodes[1]=14 and
                        // Periods[1]=5.
                        for (int i = 0; i < mSelectedSAYCodesList.size(); i++) {
                            mPostParams.put("SectionAYCodes[" + i + "]", mSelectedSAYCodesList.get(i));
                            mPostParams.put("Periods[" + i + "]", mSelectedPeriodsList.get(i));
                        }
                        mPostParams.put("PeriodID", mPeriodID);
                    } else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.class_select_validate);
                        return;
                    }
                }
                mTxtFeedback = mEditTxtFeedback.getText().toString();
                mTxtStHW = mEditTxtStHW.getText().toString();
                mInteractParent = mEditTxtInteractParent.getText().toString();
                mPostParams.put("IsFullyCompleted", mIsTaskCompleted);
                // Submit_By, Comments, Tags and NumPeriods are sent as empty strings on every
                // update.
                mPostParams.put("Submit_By", "");
                mPostParams.put("Task_Date", mTaskDate);
                mPostParams.put("Smartboard_Usage", mUsageOfSmartBoard);
                // "remaining", "over" and the reason for non-completion are taken from their
                // fields only when the task is marked not fully complete.
                if (mIsTaskCompleted.equals("0")) {
                    String txtRFNC = mEditTxtReasonFNC.getText().toString();
                    mPostParams.put("remaining", mEditTxtRemain.getText().toString());
                    mPostParams.put("over", mEditTxtHappened.getText().toString());
                    mPostParams.put("ReasonNotCompletion", txtRFNC);
                } else {
                    mPostParams.put("remaining", "");
                    mPostParams.put("over", "");
                    mPostParams.put("ReasonNotCompletion", "");
                }

                // The usage detail text is sent only while the smartboard flag is "1"; otherwise
                // the key is posted empty.
                if (mUsageOfSmartBoard.equals("0")) {
                    mPostParams.put("Smartboard_Usage_Detail", "");
                } else {
                    String ubDetail = mEditTxtSmartBoard.getText().toString();
                    mPostParams.put("Smartboard_Usage_Detail", ubDetail);
                }
                // addPostData turns the literal text "null" and empty values into empty fields, so
                // IDs read from the task JSON are not posted as "null".
                addPostData(mMCQID, "MCQ");
                addPostData(mHWID, "HW");
                addPostData(mTxtStHW, "Student_Homework");
                addPostData(mTxtFeedback, "Feedback");
                addPostData(mInteractParent, "ParentInteraction");

                // An engagement ID is passed on only when it holds a real value; empty, "null" and
                // "0" are all posted as an empty string.
                if (mEngagementID != null && !mEngagementID.equals("") && !mEngagementID.equals("null") && !mEngagementID.equals("0")) {
                    mPostParams.put("Engagement_ID", mEngagementID);
                } else {
                    mPostParams.put("Engagement_ID", "");
                }
                mPostParams.put("Comments", "");
                mPostParams.put("Tags", "");
                mPostParams.put("Class_Code", mClassCode);
                mPostParams.put("Subject_Code", mSubjectCode);
                mPostParams.put("NumPeriods", "");
                // Either the value picked in the objective spinner or the empty string
                // initializeData set.
                mPostParams.put("Engagement_Objective_ID", mStrSelectedObjective);
                postData();
            } else {
                KaHOUtility.showErrorMsgSnackBar(mContext, "Please select topic");
            }
        } catch (Exception e) {
            // Reading the period JSON or a field can throw here; progress is hidden and the
            // generic error is shown.
            KaHOUtility.hideProgressDialog();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * The update button is enabled when several topics are chosen, which needs no class, or when
     * at least one class pair is checked.
     */
    private void enableBtn(){
        if(mAddMoreTopicMap.size()>1){
            LayoutUtility.makeEnableView(mBtnUpdate,true);
        }else {
            if(mSelectedSAYCodesList.size()>0){
                LayoutUtility.makeEnableView(mBtnUpdate,true);
            }else{
                LayoutUtility.makeEnableView(mBtnUpdate,false);
            }
        }
    }

    /**
     * Stores the value under keyName. The text "null" and the empty string are both stored as
     * empty.
     */
    private void addPostData(final String data, final String keyName) {
        if (data.equals("null") || data.equals("") || data == null) {
            mPostParams.put(keyName, "");
        } else {
            mPostParams.put(keyName, data);
        }
    }

    /**
     * Sends mPostParams with the button disabled and progress shown, and undoes both when the
     * reply arrives. "Success" shows the server's cusmsg as a toast and passes "Success" to the
     * host listener. Any other msg shows cusmsg in a snackbar, and a reply that cannot be read
     * shows the period-update error.
     */
    private void postData() {
        KaHOUtility.showProgressDialog(mContext);
        LayoutUtility.disableBtn(mBtnUpdate);
        try {
            KaHObTeacher.getKaHObTeacherInstance(mContext).UpdateTeacherTask
                    (mPostParams, "UpdateTeacherTask", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            KaHOUtility.hideProgressDialog();
                            LayoutUtility.enableBtn(mBtnUpdate);
                            JSONObject updateSuccessObject = (JSONObject) viewResponse;
                            try {
                                String message = updateSuccessObject.getString("msg");
                                String cusmsg = updateSuccessObject.getString("cusmsg");
                                if (message.equals("Success")) {
                                    KaHOUtility.showToast(mContext, cusmsg);
                                    // The host learns of the finished update through this call and
                                    // decides what happens next.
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
            // A failure before the request is sent only hides progress.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Builds the topic dialog once, with one model per mTopicArr entry and the current period
     * pre-checked. Later calls only resync the checks with mAddMoreTopicMap and show the cached
     * dialog. initializeData clears the cache, so a plan change rebuilds it.
     */
    private void showAddTopicsDialog() {
        try {
            if (mAddTopicDialog == null) {
                isSearch = false;
                mSelTopicModel = new ArrayList<TopicModel>();
                mSearchIndxArr = new ArrayList<Integer>();
                mAddTopicDialog = new Dialog(mContext);
                mAddTopicDialog.setCanceledOnTouchOutside(false);
                mAddTopicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mAddTopicDialog.setContentView(R.layout.add_more_topics_popup);
                ImageView cancel = (ImageView) mAddTopicDialog.findViewById(R.id.imgClose);
                final KaHOButton addBtn = (KaHOButton) mAddTopicDialog.findViewById(R.id.addBtn);
                RecyclerView mRecyclerView = (RecyclerView) mAddTopicDialog.findViewById(R.id.topicList);
                final KaHOEditText editSearchTxt = (KaHOEditText) mAddTopicDialog.findViewById(R.id.txtSearch);
                mAddTopicDialog.show();
                for (int i = 0; i < mTopicArr.length(); i++) {
                    JSONObject jsonObject = mTopicArr.getJSONObject(i);
                    String topic = jsonObject.getString("Whats_Being_Taught");
                    final String periodID = jsonObject.getString("Period_ID");
                    TopicModel model = new TopicModel();
                    model.setTopic(topic);
                    model.setPeriodID(periodID);
                    model.setTopicObj(jsonObject);
                    // Pre-checks the topic whose period ID matches the current period, which is
                    // the entry addFirstTopic put at index 0.
                    if (periodID.equals(mPeriodID)) {
                        model.setIsSelected(true);
                    } else {
                        model.setIsSelected(false);
                    }
                    mSelTopicModel.add(model);
                }
                mTopicAdapter = new MultiSelectAdapter(mSelTopicModel);
                LayoutUtility.setRecyclerListView(mRecyclerView, mContext, false);
                mRecyclerView.setAdapter(mTopicAdapter);
                // Toggles the model under the touch. While searching, the list position is mapped
                // through mSearchIndxArr, which is valid because models were built in mTopicArr's
                // order. Toggles stay in the models only; mAddMoreTopicMap changes only when Add
                // is pressed.
                mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        TopicModel model;
                        if (isSearch) {
                            int indx = mSearchIndxArr.get(position);
                            model = mSelTopicModel.get(indx);
                        } else {
                            model = mSelTopicModel.get(position);
                        }
                        if (model.getIsSelected()) {
                            model.setIsSelected(false);
                        } else {
                            model.setIsSelected(true);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                editSearchTxt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit reruns the search over all topics, so clearing the box lists
                        // every topic again.
                        performSearch(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable mEdit) {

                    }
                });

                // Replaces the chosen topics with the checked models. One topic makes it the
                // current period, copies its section, subject and description, and refetches the
                // task. Several topics show "N more topics added" in the highlight colour, e.g. "3
                // more topics added", and hide the class grid. None keeps the dialog open and
                // shows the grid.
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAddMoreTopicMap = new HashMap<String, JSONObject>();
                        for (int k = 0; k < mSelTopicModel.size(); k++) {
                            try {
                                TopicModel model = mSelTopicModel.get(k);
                                boolean isSelected = model.getIsSelected();
                                String periodID = model.getPeriodID();
                                JSONObject jsonObject = model.getTopicObj();
                                if (isSelected) {
                                    mAddMoreTopicMap.put(periodID, jsonObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mAddMoreTopicMap.size() > 0) {
                            if (mAddMoreTopicMap.size() == 1) {
                                try {
                                    // With exactly one key, that key is the new current period ID.
                                    mPeriodID = mAddMoreTopicMap.keySet().iterator().next();
                                    mClassLayout.setVisibility(View.VISIBLE);
                                    JSONObject selectedObject = mAddMoreTopicMap.get(mPeriodID);
                                    mSAYCode = selectedObject.getString("Section_AY_Code");
                                    mSubjectCode = selectedObject.getString("Subject_Code");
                                    mTopicDesc = selectedObject.getString("Whats_Being_Taught");
                                    // Progress is shown because getTeacherTask's reply paths hide
                                    // it.
                                    KaHOUtility.showProgressDialog(mContext);
                                    getTeacherTask();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String txt = String.valueOf(mAddMoreTopicMap.size()) + " more topics added";
                                mTxtTopic.setTextColor((getResources()).getColor(R.color.colorHighlight));
                                ValidateUtility.checkEmptyStringWithHTML(mTxtTopic, txt);
                                mClassLayout.setVisibility(View.GONE);
                            }
                            // hide, not dismiss, keeps the dialog and its models for the next time
                            // it opens.
                            mAddTopicDialog.hide();
                        } else {
                            KaHOUtility.showToast(mContext, "Please select topic");
                            mTxtTopic.setText("");
                            mClassLayout.setVisibility(View.VISIBLE);
                        }
                        enableBtn();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAddTopicDialog.hide();
                    }
                });
            } else {
                // Reopening discards toggles that were never confirmed with Add: each model's
                // check is set again from mAddMoreTopicMap.
                for (int k = 0; k < mSelTopicModel.size(); k++) {
                    TopicModel model = mSelTopicModel.get(k);
                    String optVal = model.getPeriodID();
                    if (mAddMoreTopicMap.containsKey(optVal)) {
                        model.setIsSelected(true);
                    } else {
                        model.setIsSelected(false);
                    }
                }
                mTopicAdapter.setData(mSelTopicModel);
                mTopicAdapter.notifyDataSetChanged();
                mAddTopicDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists TopicModel rows with a checkbox. While isSearch is true, row count and positions go
     * through mSearchIndxArr instead of the full list.
     */
    public class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.ViewHolder> {
        ArrayList<TopicModel> modelList;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTopic;
            public KaHOCheckBox chkSelect;

            public ViewHolder(View view) {
                super(view);
                chkSelect = (KaHOCheckBox) view.findViewById(R.id.chkBx);
                txtTopic = (KaHOTextView) view.findViewById(R.id.txtTop);
            }
        }

        public MultiSelectAdapter(ArrayList<TopicModel> arrList) {
            modelList = arrList;
        }

        /**
         * Swaps in the list without refreshing the rows, so callers must notify the adapter
         * afterwards, as showAddTopicsDialog does.
         */
        public void setData(ArrayList<TopicModel> arrList) {
            modelList = arrList;
        }



        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_add_more_topics, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                TopicModel model;
                if (isSearch) {
                    int indx = mSearchIndxArr.get(position);
                    model = modelList.get(indx);
                } else {
                    model = modelList.get(position);
                }
                String optionTxt = model.getTopic();
                ValidateUtility.checkDescIsEmpty(holder.txtTopic, optionTxt);
                if (model.getIsSelected()) {
                    holder.chkSelect.setChecked(true);
                } else {
                    holder.chkSelect.setChecked(false);
                }
            } catch (Exception e) {
                // Bind failures are logged with an empty message and leave the row as it was.
                Log.d("Exception", "");
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            // In search mode only the matching rows count: 2 matches out of 10 topics gives 2.
            return (isSearch) ? mSearchIndxArr.size() : modelList.size();
        }

    }

    /**
     * Rebuilds the match list with a case-insensitive substring test on each topic's text and
     * refreshes the dialog list. For example, "alg" matches "Algebra basics". An empty search text
     * matches every topic, since every string contains the empty string.
     */
    private void performSearch(String searchTxt) {
        try {
            mSearchIndxArr = new ArrayList<Integer>();
            for (int i = 0; i < mTopicArr.length(); i++) {
                String topic = mTopicArr.getJSONObject(i).getString("Whats_Being_Taught");
                if (topic.toLowerCase().contains(searchTxt.toLowerCase())) {
                    mSearchIndxArr.add(i);
                }
            }
            isSearch = true;
            mTopicAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new plan-change dialog on each call, with the submit button hidden until an option
     * is picked. Opening it clears mIsMyClass even if it is closed without submitting, so later
     * task fetches use the server class list. Each radio sets one flag and clears the other two,
     * so submit acts on exactly one choice.
     */
    private void showPlanChangeDialog() {
        try {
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
            mIsMyClass = false;
            mIsOtherClass = false;
            mIsMakeFreePeriod = false;
            mSubmit.setVisibility(View.GONE);
            mPlanChangeDialog.show();

            mRadioFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mSubmit.setVisibility(View.VISIBLE);
                        mSpinnerLayout.setVisibility(View.GONE);
                        mIsOtherClass = false;
                        mIsMyClass = false;
                        mIsMakeFreePeriod = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mRadioMyClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSubmit.setVisibility(View.VISIBLE);
                    mIsOtherClass = false;
                    mIsMyClass = true;
                    mIsMakeFreePeriod = false;
                    mSpinnerLayout.setVisibility(View.VISIBLE);
                    subLayout.setVisibility(View.VISIBLE);
                    // My Class loads only the teacher's own sections; picking one in the class
                    // spinner then loads its subjects.
                    getMyClassSectionList();
                }
            });

            mRadioOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSubmit.setVisibility(View.VISIBLE);
                    mIsOtherClass = true;
                    mIsMyClass = false;
                    mIsMakeFreePeriod = false;
                    mSpinnerLayout.setVisibility(View.VISIBLE);
                    subLayout.setVisibility(View.GONE);
                    // Other Class loads every section and hides the subject row, because only the
                    // section name is passed on.
                    getAllClassSectionList();
                }
            });

            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlanChangeDialog.dismiss();
                    // Restarts the whole load for the chosen section and subject and keeps the
                    // current period ID; the class code is cleared so the no-plan title path uses
                    // the empty string.
                    if (mIsMyClass) {
                        initializeData();
                        mSubjectCode = mSelectedSubCode;
                        mSAYCode = mSelectedSAY;
                        mClassCode = "";
                        getTeacherTask();
                    }
                    if (mIsMakeFreePeriod) {
                        try {
                            Intent freeIntent = new Intent(getActivity(), KaHOFreePeriodActivity.class);
                            // The shared period JSON is changed in place, with From and
                            // IsCompleted "0", before it is serialized for the free-period
                            // activity.
                            mPeriodObj.put("From", "MakeFreePeriod");
                            mPeriodObj.put("IsCompleted", "0");
                            freeIntent.putExtra("freePeriodObject", mPeriodObj.toString());
                            // Both launches use request code 100.
                            startActivityForResult(freeIntent, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (mIsOtherClass) {
                        try {
                            Intent freeIntent = new Intent(getActivity(), KaHOFreePeriodActivity.class);
                            mPeriodObj.put("From", "OtherClass");
                            mPeriodObj.put("IsCompleted", "0");
                            mPeriodObj.put("SelectedClassSection", mSelectedClassSectionName);
                            freeIntent.putExtra("freePeriodObject", mPeriodObj.toString());
                            startActivityForResult(freeIntent, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ImageView cancel = (ImageView) mPlanChangeDialog.findViewById(R.id.imgClose);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlanChangeDialog.dismiss();
                }
            });

            // The position indexes the array loaded for the active option: all sections for Other
            // Class, own sections for My Class. Picking an own section also stores its SAY code
            // and reloads the subject spinner.
            mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject selectedObject = new JSONObject();
                        if (mIsOtherClass) {
                            selectedObject = mAllClassArr.getJSONObject(position);
                            mSelectedClassSectionName = selectedObject.getString("Option_Text");
                        } else {
                            selectedObject = mMyClassSectionArr.getJSONObject(position);
                            mSelectedSAY = selectedObject.getString("Option_Value");
                            mSelectedClassSectionName = selectedObject.getString("Option_Text");
                            getSubjects();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Stores the chosen subject's code for the refetch and its name for the short name in
            // the toolbar title.
            mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject selectedSubjectObject = mSubjectArr.getJSONObject(position);
                        mSelectedSubCode = selectedSubjectObject.getString("Option_Value");
                        mSelectedSubName = selectedSubjectObject.getString("Option_Text");
                    } catch (Exception e) {
                        if (Const.__DEBUG)
                            Log.d("Exception subject ", e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the teacher's own class sections into the class spinner; the reply is checked only for
     * msg "Success", and the request sends no parameters.
     */
    private void getMyClassSectionList() {
        try {
            mMyClassSectionArr = new JSONArray();
            HashMap map = new HashMap();
            KaHOBClassSection.getKaHObClass(mContext).getClassSectionListByUser(map, "ClassSectionListByUser", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject clsObject = (JSONObject) viewResponse;
                        String msg = clsObject.getString("msg");
                        String code = clsObject.getString("code");
                        String cusmsg = clsObject.getString("cusmsg");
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

    /**
     * Loads every class section into the class spinner. Unlike the own-section list, it needs both
     * msg "Success" and code "SUC001".
     */
    private void getAllClassSectionList() {
        try {
            mAllClassArr = new JSONArray();
            HashMap map = new HashMap();
            KaHOBClassSection.getKaHObClass(mContext).getAllClassSectionList(map, "GetClassSectionList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject clsObject = (JSONObject) viewResponse;
                        String msg = clsObject.getString("msg");
                        String code = clsObject.getString("code");
                        String cusmsg = clsObject.getString("cusmsg");
                        if (msg.equals("Success") && code.equals("SUC001")) {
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

    /**
     * Loads the subjects for the chosen section, with heirarchy set to "0", into the subject
     * spinner. It needs msg "Success" and code "SUC001"; otherwise the spinner keeps its previous
     * items.
     */
    public void getSubjects() {
        try {
            mSubjectArr = new JSONArray();
            HashMap params = new HashMap<>();
            params.put("SAY_Code", mSelectedSAY);
            params.put("heirarchy", "0");
            KaHObSubject.getKaHObSubjectInstance(mContext).getSubjectListByUser
                    (params, "GetSubjectListByUser", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                JSONObject subObject = (JSONObject) viewResponse;
                                String msg = subObject.getString("msg");
                                String code = subObject.getString("code");
                                String cusmsg = subObject.getString("cusmsg");
                                if (msg.equals("Success") && code.equals("SUC001")) {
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
}
