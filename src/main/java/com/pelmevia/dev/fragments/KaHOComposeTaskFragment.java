/*
 * Builds a task-creation form with a title, a description, two read-only date fields, a priority
 * spinner, a tag picker and an assignee multi-select, then posts the entered values as a task.
 * Loading is chained: the priority request runs first, and its callback always starts the
 * teacher-list request, whose callback hides the progress dialog and adds the multi-select
 * fragment. Submitting checks assignees, title and description in that order, then flattens
 * everything into one string map. When the reply's "msg" is "Success" it shows the server's
 * message and calls goBack("true").
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacher;
import com.pelmevia.dev.managerclasses.KaHObTicket;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOComposeTaskFragment extends KaHOFragment{
    private KaHOEditText mEdtTitle,mEdtDescription, mEdtFinishBy, mEdtFollowupDate;
    private Spinner mSpnPriority;
    private KaHOButton mBtnAssign;

    /**
     * Both date listeners write into this one Calendar, so whichever date was picked last
     * overwrites the fields set by the other pick.
     */
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mOnFinishByDateListener, mOnFollowUpDateListener;
    private JSONArray mAssigneeArray,mPriorityArray;
    /**
     * Stays null until the spinner fires onItemSelected, and becomes "" when the lookup into
     * mPriorityArray fails.
     */
    private String mSelectedPriority;
    /**
     * Null until the teacher-list callback creates it, so assignTask depends on that request
     * having returned.
     */
    private KaHOMultiSelectDialogFragment mMemberFragment;
    private FragmentManager mFragmentManager;

    private KaHOSelectTagFragment mTagFragment;
    /**
     * Replaced at submit time by the tag fragment's own map, so the empty map made in onCreateView
     * only matters before the first submit.
     */
    public HashMap<String,String> mSelectedTagList;

    public KaHOComposeTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_assign_task, container, false);
        mEdtTitle = (KaHOEditText) view.findViewById(R.id.edtTitle);
        mEdtDescription = (KaHOEditText) view.findViewById(R.id.edtDescription);
        mEdtFinishBy = (KaHOEditText) view.findViewById(R.id.edtFinishBy);
        mEdtFollowupDate = (KaHOEditText) view.findViewById(R.id.edtFollowupDate);
        mSpnPriority = (Spinner) view.findViewById(R.id.spnPrioriy);
        mBtnAssign = (KaHOButton) view.findViewById(R.id.btnSubmit);

        mCalendar = Calendar.getInstance();

        // Removing the key listener blocks keyboard input, so these dates change only through the
        // picker while setText below still works.
        mEdtFinishBy.setKeyListener(null);
        mEdtFollowupDate.setKeyListener(null);

        mEdtFinishBy.setText(DateUtility.getCurrentDate());
        mEdtFollowupDate.setText(DateUtility.getCurrentDate());

        // The activity's manager is used, so both child fragments are added to containers inside
        // this fragment's inflated layout through the activity.
        mFragmentManager = getActivity().getSupportFragmentManager();

        mSelectedTagList = new HashMap<String,String>();

        mTagFragment = new KaHOSelectTagFragment();
        // The tag key is set on the instance before the transaction is committed, so the fragment
        // already has it when it is attached.
        mTagFragment.mTagKey = "OBJTASK";

        FragmentTransaction tagUsrTransaction = mFragmentManager.beginTransaction();
        tagUsrTransaction.add(R.id.tagsFrameLayout, mTagFragment, "selectTagFragment");
        tagUsrTransaction.commit();

        mBtnAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assignTask();
            }
        });

        // Returning true consumes every touch event, and the dialog opens only on ACTION_UP, so
        // one tap opens one picker rather than one per down and up.
        mEdtFinishBy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // mOnFinishByDateListener is assigned further down in this method, but touches
                    // can only arrive after onCreateView returns, so it is set by then.
                    DateUtility.openDatePickerFromToday(mContext,mOnFinishByDateListener,mCalendar);
                }
                return true;
            }


        });

        mEdtFollowupDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    DateUtility.openDatePickerFromToday(mContext,mOnFollowUpDateListener,mCalendar);
                }
                return true;
            }


        });

        mOnFinishByDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value passes
                // straight through: picking 15 March gives monthOfYear 2.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                DateUtility.updateDateLabel(mContext, mEdtFinishBy, mCalendar);
            }
        };

        mOnFollowUpDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                DateUtility.updateDateLabel(mContext, mEdtFollowupDate, mCalendar);
            }
        };

        mSpnPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Spinner position is used as an index into mPriorityArray, which relies on
                    // the spinner having been built from that array in the same order. If the
                    // array is still null, the catch yields "".
                    mSelectedPriority = ((JSONObject)mPriorityArray.get(position)).getString("Option_Value");
                }catch (Exception ex){
                    mSelectedPriority = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts the loading chain; the progress dialog shown here is hidden only in the
        // teacher-list callback.
        getTaskPriority();

        return view;
    }



    private void getTaskPriority(){

        // The dialog opened here is not hidden in this callback; getTaskAssignee's callback closes
        // it.
        KaHOUtility.showProgressDialog(mContext);
        HashMap<String,String> queryData = new HashMap<String,String>();
        KaHObTicket.getKaHObTicketInstance(mContext).getTaskPriorityList(queryData, "GetTaskPriorityList", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {

                JSONObject resJSONObj = (JSONObject) viewResponse;
                try {
                    String responseMsg = resJSONObj.getString("msg");
                    String responseCusMsg = resJSONObj.getString("cusmsg");
                    String responseCode = resJSONObj.getString("code");

                    // The spinner is filled only when both the message is "Success" and the code
                    // is "SUC001"; otherwise it stays empty and no priority gets selected.
                    if (responseMsg.equals("Success")) {

                        if (responseCode.equals("SUC001")) {
                            mPriorityArray = resJSONObj.getJSONArray("GetTaskPriorityList");
                            LayoutUtility.createSpinnerWithObj(mPriorityArray, mSpnPriority, mContext);
                        }
                    }

                    // Called on the success path and again in the catch, so the assignee step, and
                    // with it the dialog hide, runs even when this reply cannot be parsed.
                    getTaskAssignee();

                } catch (Exception ex) {
                    getTaskAssignee();
                }

            }
        });
    }

    private void getTaskAssignee(){
        // Reset up front so any failure below leaves an empty array instead of null before it is
        // serialised.
        mAssigneeArray = new JSONArray();
        HashMap<String,String> queryData = new HashMap<String,String>();
        queryData.put("Is_Heirarchy","0");
        KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherList(queryData, "GetTeachersList", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                // Hides the dialog opened in getTaskPriority, whatever the reply contains.
                KaHOUtility.hideProgressDialog();
                JSONObject resJSONObj = (JSONObject) viewResponse;
                try {
                    String responseMsg = resJSONObj.getString("msg");
                    String responseCusMsg = resJSONObj.getString("cusmsg");
                    String responseCode = resJSONObj.getString("code");

                    if (responseMsg.equals("Success")) {

                        if (responseCode.equals("SUC001")) {
                            mAssigneeArray = resJSONObj.getJSONArray("GetTeachersList");
                        }
                    }
                } catch (Exception ex) {
                    // A reply that cannot be parsed gives the multi-select an empty list.
                    mAssigneeArray = new JSONArray();
                }
                try {
                    mMemberFragment = new KaHOMultiSelectDialogFragment();

                    Bundle bundle = new Bundle();
                    // The whole list is passed as its JSON string under "MultiSelectArr" in the
                    // fragment arguments.
                    bundle.putString("MultiSelectArr", mAssigneeArray.toString());
                    mMemberFragment.setArguments(bundle);

                    FragmentTransaction memberTransaction=mFragmentManager.beginTransaction();
                    memberTransaction.add(R.id.frameLayout,mMemberFragment,"membersFragment");
                    memberTransaction.commit();
                } catch (Exception ex) {
                    // Covers the case where building or adding the fragment throws after the
                    // dialog was already hidden above.
                    KaHOUtility.hideProgressDialog();
                }

            }
        });
    }

    /**
     * Only the first failing check is shown: assignees, then title, then description. Any
     * exception, including mMemberFragment still being null, ends up in the outer catch and is
     * printed.
     */
    private void assignTask(){
        try{
            HashMap<String,String> queryData = new HashMap<>();
            HashMap<String,String> selectedAssignee = mMemberFragment.mSelectedMap;
            if(selectedAssignee.size()>0) {
                // The keys of the multi-select's map are taken as the assignee ids.
                List<String> list = new ArrayList<String>(selectedAssignee.keySet());
                // The helper writes the id list into queryData under "Assigned_To", so the request
                // stays a flat string map.
                LayoutUtility.getArrayListMultiSelectedId(queryData, list, "Assigned_To");

                // Only an exactly empty title fails; a title made of spaces passes.
                if (mEdtTitle.getText().toString().equals("")) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, mContext.getString(R.string.task_title_validate));
                } else if (mEdtDescription.getText().toString().equals("")) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, mContext.getString(R.string.task_desc_validate));
                } else {
                    // The tags are read at submit time from the tag fragment, so selections made
                    // after loading are included.
                    mSelectedTagList = mTagFragment.mSelectedTagsMap;
                    List<String> tagList = new ArrayList<String>(mSelectedTagList.keySet());
                    // Tag keys are added under "Tags" the same way as assignees; an empty tag
                    // selection does not stop the submit.
                    LayoutUtility.getArrayListMultiSelectedId(queryData, tagList, "Tags");
                    queryData.put("Title", mEdtTitle.getText().toString());
                    queryData.put("Description", mEdtDescription.getText().toString());
                    // This can be null if the spinner never reported a selection, for example when
                    // the priority list failed to load.
                    queryData.put("Priority", mSelectedPriority);
                    // Both dates are sent exactly as the text in their fields, in whatever format
                    // DateUtility produced.
                    queryData.put("Finish_By", mEdtFinishBy.getText().toString());
                    queryData.put("FollowUp_Date", mEdtFollowupDate.getText().toString());

                    KaHOUtility.showProgressDialog(mContext);
                    // The button stays disabled while the request is in flight, to block duplicate
                    // submissions. Any response re-enables it.
                    LayoutUtility.disableBtn(mBtnAssign);

                    // The "TaskAdd" request reuses the ticket manager's postTicket call with this
                    // map.
                    KaHObTicket.getKaHObTicketInstance(mContext).postTicket(queryData, "TaskAdd", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {

                            KaHOUtility.hideProgressDialog();
                            // Re-enabled before parsing, so a malformed reply still frees the
                            // button.
                            LayoutUtility.enableBtn(mBtnAssign);

                            JSONObject resJSONObj = (JSONObject) viewResponse;
                            try {
                                String responseMsg = resJSONObj.getString("msg");
                                String responseCusMsg = resJSONObj.getString("cusmsg");
                                String responseCode = resJSONObj.getString("code");

                                // Only "msg" decides the outcome here, unlike the loaders, which
                                // also check "code". The server's "cusmsg" is shown in both
                                // branches.
                                if(responseMsg.equals("Success")) {
                                    KaHOUtility.showToast(mContext,responseCusMsg);
                                    goBack("true");
                                }else{
                                    KaHOUtility.showErrorMsgSnackBar(mContext, responseCusMsg);
                                }
                            } catch (Exception ex) {
                            }

                        }
                    });

                }
            }else{
                // This overload takes the string resource id directly rather than a resolved
                // string.
                KaHOUtility.showErrorMsgSnackBar(mContext,R.string.task_assignee_validate);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the result string to mListener, inherited from KaHOFragment; "true" is the value
     * passed after a successful post.
     */
    private void goBack(String data){
        mListener.OnItemClick(data);
    }

}
