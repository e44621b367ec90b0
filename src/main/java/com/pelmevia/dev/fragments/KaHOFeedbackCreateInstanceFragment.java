/*
 * Collects the settings for a new instance of a feedback survey and submits them. The survey's
 * title and id come from the "FeedbackObject" argument. The user then enters a title, picks an
 * expiry date, chooses to trigger now or at a later date and time, and selects members in a
 * multi-select dialog fragment that getMembers builds once the user and group list arrives.
 * postData checks these inputs, posts them through KaHObFeedback.addSurveyInstance and on success
 * reports "true" to mListener. The two date fields share one Calendar, and postData reads
 * mMemberFragment, which exists only after the member request has answered.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHORadioButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObFeedback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOFeedbackCreateInstanceFragment extends KaHOFragment {

    private KaHOTextView mTxtHeading;
    /**
     * One calendar backs both date pickers and the time picker, so picking an expiry date moves
     * the starting point of the schedule picker too, and the reverse.
     */
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mOnExpSetListener;
    private DatePickerDialog.OnDateSetListener mOnScheduleSetListener;
    private TimePickerDialog.OnTimeSetListener mOnScheduleTimeSetListner;
    private KaHOMultiSelectDialogFragment mMemberFragment;
    private JSONObject mSelObj;
    private FragmentManager mFragmentManager;
    private JSONArray mMembersArr;
    private KaHORadioButton mNowBtn, mLaterBtn;
    private LinearLayout mLaterLayout;
    private KaHOEditText mTxtTitle, mTxtExpDate, mTxtScheduleDate;
    private KaHOButton mBtnCreate;
    private String mSurveyId,mSurveyName;
    /**
     * True while "Now" is chosen; it starts true to match the default choice and decides in
     * postData whether the trigger date is the current time or the schedule field's text.
     */
    private boolean isNowBtnClk;

    public KaHOFeedbackCreateInstanceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compose_feedback, container, false);
        try {
            mTxtHeading = (KaHOTextView) view.findViewById(R.id.heading);

            mTxtTitle = (KaHOEditText) view.findViewById(R.id.txtTitle);
            mTxtExpDate = (KaHOEditText) view.findViewById(R.id.expiryDate);
            mTxtScheduleDate = (KaHOEditText) view.findViewById(R.id.scheduleDate);
            mNowBtn = (KaHORadioButton) view.findViewById(R.id.now);
            mLaterBtn = (KaHORadioButton) view.findViewById(R.id.later);
            mLaterLayout = (LinearLayout) view.findViewById(R.id.laterLayout);
            mBtnCreate = (KaHOButton) view.findViewById(R.id.btnAdd);

            isNowBtnClk = true;
            mFragmentManager = getActivity().getSupportFragmentManager();
            mCalendar = Calendar.getInstance();

            // With no key listener, neither date field can be typed into, so their text comes only
            // from the pickers.
            mTxtExpDate.setKeyListener(null);
            mTxtScheduleDate.setKeyListener(null);

            mMembersArr = new JSONArray();
            // A missing Title or Survey_ID is caught here so the rest of the form is still wired;
            // a null argument bundle instead throws a NullPointerException that only the outer
            // catch handles, skipping all setup below.
            try {
                Bundle bundle = getArguments();
                String strObj = bundle.getString("FeedbackObject");
                mSelObj = new JSONObject(strObj);
                mSurveyName = mSelObj.getString("Title");
                mSurveyId = mSelObj.getString("Survey_ID");

                ValidateUtility.checkDescIsEmpty(mTxtHeading,mSurveyName);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The date listener field is read when the touch happens, not now, so it can be
            // assigned further down. The picker opens on finger lift, and returning true consumes
            // every touch event, so the field's own focus and cursor handling never runs.
            mTxtExpDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerFromToday(mContext, mOnExpSetListener, mCalendar);
                    }
                    return true;
                }
            });

            mOnExpSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mTxtExpDate, mCalendar);

                }
            };


            mTxtScheduleDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerFromToday(mContext, mOnScheduleSetListener, mCalendar);
                    }
                    return true;
                }
            });

            mOnScheduleSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mTxtScheduleDate, mCalendar);
                    // The time picker opens right after the date label is written, so appendTime
                    // adds the chosen hour and minute to the date text already in the field.
                    DateUtility.openTimePickerDialog(mContext, mOnScheduleTimeSetListner, mCalendar);
                }
            };

            mOnScheduleTimeSetListner = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    DateUtility.appendTime(hourOfDay, minute, mTxtScheduleDate, mContext);
                }
            };

            mNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLaterLayout.setVisibility(View.GONE);
                    isNowBtnClk = true;
                }
            });

            mLaterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLaterLayout.setVisibility(View.VISIBLE);
                    isNowBtnClk = false;
                }
            });

            mBtnCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postData();
                }
            });

         // The member request starts only after every listener above is set.
         getMembers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void getMembers() {
        try {
            HashMap<String, String> inputMap = new HashMap<>();
            inputMap.put("isHierarchy", "1");

            KaHObCommon.getKaHObCommonInstance(mContext).getAllUsersWithGroupList(inputMap, "GetAllUserListWithGroup", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {
                        JSONObject respObj = (JSONObject) viewResponse;
                        String msg = respObj.getString("msg");
                        String errCode = respObj.getString("code");

                        // On any other msg the empty array from onCreateView is kept, so the
                        // picker is still built, just with no entries.
                        if (msg.equals("Success")) {
                            mMembersArr = respObj.getJSONArray("GetAllUserListWithGroup");
                        }

                        mMemberFragment = new KaHOMultiSelectDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("MultiSelectArr",mMembersArr.toString());
                        mMemberFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                        // Any earlier picker under the same tag is removed before the new one is added.
                        Fragment oldMemberFragment = mFragmentManager.findFragmentByTag("membersFragment");
                        if (oldMemberFragment != null) {
                            fragmentTransaction.remove(oldMemberFragment);
                        }
                        // Added to the R.id.frameLayout container through the activity's fragment
                        // manager, under the tag the lookup above searches for.
                        fragmentTransaction.add(R.id.frameLayout, mMemberFragment, "membersFragment");
                        fragmentTransaction.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postData() {
        try {
            final String mStrTitle = mTxtTitle.getText().toString();
            final String mStrExpDate = mTxtExpDate.getText().toString();
            final String pushDate;
            final HashMap<String,String> postMap = new HashMap<>();

            // Checks run in order: title, then the schedule date (Later only), then members; the
            // first failure shows its snackbar and stops. The expiry date is not checked and may
            // be sent as an empty string.
            if (mStrTitle.equals("")) {

                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.feedback_create_instance_title_error);
            }
            else {

                // "Now" takes the current date and time from DateUtility; "Later" takes the
                // schedule field's text as the pickers left it.
                if(isNowBtnClk)
                    pushDate = DateUtility.getCurrentDateTime(mContext);
                else {
                    pushDate = mTxtScheduleDate.getText().toString();
                    if(pushDate.equals("")){
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.feedback_create_instance_schedule_date_error);
                        return;
                    }
                }

                // mMemberFragment is null until the getMembers response arrives; tapping Create
                // before then throws here and the outer catch ends the attempt with no message.
                HashMap<String, String> mSelectedMap = mMemberFragment.mSelectedMap;
                if(mSelectedMap.size() == 0)
                {
                    KaHOUtility.showErrorMsgSnackBar(mContext, R.string.feedback_create_instance_multiautocomplete_error);
                }
                else {
                    // Only the keys of the selection map are sent; LayoutUtility turns them into
                    // "Members" entries in postMap.
                    List mSelectedItemKeyList = new ArrayList<String>(mSelectedMap.keySet());
                    LayoutUtility.getArrayListMultiSelectedId(postMap,mSelectedItemKeyList,"Members");
                    postMap.put("Survey_ID", mSurveyId);
                    postMap.put("Title",mStrTitle);
                    postMap.put("Expiry_Date",mStrExpDate);
                    postMap.put("Trigger_Date",pushDate);

                    KaHOUtility.showProgressDialog(mContext);
                    // The button is disabled before the request so repeat taps can't send a second
                    // instance; it is re-enabled only on failure, so it stays disabled after
                    // success.
                    LayoutUtility.disableBtn(mBtnCreate);
                    KaHObFeedback.getKaHOBFeedbackInstance(mContext).addSurveyInstance(postMap, mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                // The dialog is hidden first so that an exception while parsing
                                // still leaves no dialog showing.
                                KaHOUtility.hideProgressDialog();
                                JSONObject respObj = (JSONObject) viewResponse;
                                String msg = respObj.getString("msg");
                                String cusMsg = respObj.getString("cusmsg");

                                if (msg.equals("Success")) {
                                    KaHOUtility.showToast(mContext, cusMsg);
                                    // "true" tells the host that the instance was created.
                                    mListener.OnItemClick("true");
                                }
                                else {
                                    KaHOUtility.showErrorMsgSnackBar(mContext, cusMsg);
                                    LayoutUtility.enableBtn(mBtnCreate);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LayoutUtility.enableBtn(mBtnCreate);
                            }
                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
