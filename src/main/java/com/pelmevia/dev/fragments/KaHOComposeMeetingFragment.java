/*
 * Builds the compose-meeting screen, with subject, description, location and start and end
 * date-time fields, a tag selector and an attendee picker. onCreateView finds the views and adds
 * the tag fragment. It sets touch handlers that open a date picker and then a time picker, and it
 * calls getTeachersWithGroup, whose server callback adds the attendee multi-select fragment.
 * postData reads the attendee and tag selections from those child fragments and checks the subject
 * and end date. It then sends a flat parameter map through KaHObCalendar and, on success, reports
 * "true" to mListener. Both the start and the end pickers receive and write the same mCalendar.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCalendar;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOComposeMeetingFragment extends KaHOFragment {

    KaHOEditText mEditTitle, mEditDesc, mEditStartDate, mEditEndDate, mEditLocation;
    private Calendar mCalendar;
    private KaHOButton mAddButton;
    /**
     * Set to the current year and month at creation. Only the start-date listener updates them;
     * choosing an end date leaves them unchanged.
     */
    public int mSelectedYear, mSelectedMonth;
    private FragmentManager mFragmentManager;
    private KaHOMultiSelectDialogFragment mMemberFragment;
    /**
     * Replaced in postData by the tag fragment's own selection map, so the empty map created in
     * onCreateView is only a placeholder until then.
     */
    public HashMap<String, String> mSelectedTagList;
    /**
     * Starts as an empty array and is replaced only by a successful server response. It is
     * serialized into the attendee fragment's arguments whether or not the request succeeded.
     */
    private JSONArray mTeachersWithGroupArr;
    /**
     * These listeners are assigned after the touch handlers that use them. This works because the
     * touch handlers read the fields when the user taps, not when the handlers are created.
     */
    private DatePickerDialog.OnDateSetListener mOnStartDateSetListener,mOnEndDateSetListener;
    private TimePickerDialog.OnTimeSetListener mOnStartTimeSetListner,mOnEndTimeSetListner;
    private KaHOSelectTagFragment mTagFragment;

    /**
     * Initializes all members and sets the listeners on the components.
     *
     * @param inflater  Type LayoutInflater, LayoutInflater object used to inflate any views in the fragment.
     * @param container Type ViewGroup, Used to pass parent view as params.
     * @return This Function Only returns View attached Object.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_compose_meeting, container, false);
        try {
            mEditTitle = (KaHOEditText) view.findViewById(R.id.txtSubject);
            mEditDesc = (KaHOEditText) view.findViewById(R.id.txtDesc);
            mEditLocation = (KaHOEditText) view.findViewById(R.id.txtLocation);
            mEditStartDate = (KaHOEditText) view.findViewById(R.id.edtFrom);
            mEditEndDate = (KaHOEditText) view.findViewById(R.id.edtTo);
            mAddButton = (KaHOButton) view.findViewById(R.id.btnAdd);
            mTeachersWithGroupArr = new JSONArray();
            mCalendar = Calendar.getInstance();
            // With no key listener the fields accept no typed input, so their text changes only
            // through setText and the picker callbacks.
            mEditStartDate.setKeyListener(null);
            mEditEndDate.setKeyListener(null);
            mSelectedYear = mCalendar.get(Calendar.YEAR);
            mSelectedMonth = mCalendar.get(Calendar.MONTH);
            mSelectedTagList = new HashMap<>();
            // Uses the activity's fragment manager rather than a child manager, so the tag and
            // attendee fragments are added at activity level under "selectTagFragment" and
            // "membersFragment".
            mFragmentManager = getActivity().getSupportFragmentManager();
            mTagFragment = new KaHOSelectTagFragment();
            // Set before the fragment is added, so the tag fragment has its object type from the
            // start.
            mTagFragment.mTagKey = "OBJMEETING";
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.tagsFrameLayout, mTagFragment, "selectTagFragment");
            transaction.commit();
            // Only the start field is pre-filled. The end field stays empty until the user picks a
            // value, and postData rejects an empty end field.
            mEditStartDate.setText(DateUtility.getCurrentDateTime(mContext));
            mEditStartDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Opening the picker only on ACTION_UP gives one dialog per tap instead of one
                    // on press and another on release.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerFromToday(mContext, mOnStartDateSetListener, mCalendar);
                    }
                    // Returning true consumes every touch event, so the edit text's default touch
                    // handling never runs on these fields.
                    return true;
                }
            });
            // Writes the picked year, month and day into the shared calendar and updates the start
            // label. It then chains into a time picker whose result completes the same field.
            mOnStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, month);
                    mCalendar.set(Calendar.DAY_OF_MONTH, day);
                    mSelectedYear = year;
                    mSelectedMonth = month;
                    DateUtility.updateDateLabel(mContext, mEditStartDate, mCalendar);
                    // The time picker is given the calendar that now holds the picked date, and
                    // its result goes to mOnStartTimeSetListner.
                    DateUtility.openTimePickerDialog(mContext,mOnStartTimeSetListner,mCalendar);
                }
            };
            mOnStartTimeSetListner = new  TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    // Passes the picked hour and minute together with the start field, whose date
                    // label was set just before the time picker opened.
                    DateUtility.appendTime(hourOfDay,minute,mEditStartDate,mContext);
                }
            };



            mEditEndDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerFromToday(mContext, mOnEndDateSetListener, mCalendar);
                    }
                    return true;
                }
            });
             // Mirrors the start listener but leaves mSelectedYear and mSelectedMonth as they
             // were.
             mOnEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Writes into the same calendar as the start listener, so whichever date was
                    // picked last is what both pickers receive next.
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, month);
                    mCalendar.set(Calendar.DAY_OF_MONTH, day);
                    DateUtility.updateDateLabel(mContext, mEditEndDate, mCalendar);
                    DateUtility.openTimePickerDialog(mContext,mOnEndTimeSetListner,mCalendar);
                }
            };

            mOnEndTimeSetListner = new  TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    DateUtility.appendTime(hourOfDay,minute,mEditEndDate,mContext);
                }
            };

            mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postData();
                }
            });
            // mMemberFragment is created only when this response arrives. Until then postData
            // treats the attendee selection as empty.
            getTeachersWithGroup();
        } catch (Exception e) {
            // Any setup failure is only printed, and the view is still returned, wired only up to
            // the step that threw.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Sends an empty parameter map. The callback always creates the attendee fragment, with the
     * fetched list or with an empty array.
     */
    public void getTeachersWithGroup(){
        try {
            HashMap<String,String> params = new HashMap<>();
            KaHObCommon.getKaHObCommonInstance(mContext).getTeachersWithGroup(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try{
                        JSONObject jsonObject = (JSONObject)viewResponse;
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");

                        // Both msg "Success" and code "SUC001" must match. Otherwise
                        // mTeachersWithGroupArr keeps its earlier value, which on first load is
                        // the empty array.
                        if(msg.equals("Success") && code.equals("SUC001")){
                            mTeachersWithGroupArr = jsonObject.getJSONArray("GetTeachersWithGroup");
                        }
                        // Created outside the success check, so a failed request still produces an
                        // attendee picker, showing an empty list.
                        mMemberFragment = new KaHOMultiSelectDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("MultiSelectArr", mTeachersWithGroupArr.toString());
                        mMemberFragment.setArguments(bundle);
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        // Each call adds another fragment to R.id.frameLayout; onCreateView calls
                        // this method once.
                        transaction.add(R.id.frameLayout, mMemberFragment, "membersFragment");
                        transaction.commit();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used to post the meeting.
     * At least one attendee, the subject and the end date are compulsory.
     */
    public void postData(){
        try{
            // Until the attendee fragment exists, an empty map is used, so postData ends with the
            // select-user error.
            HashMap<String ,String> mSelectedMap = mMemberFragment != null ? mMemberFragment.mSelectedMap : new HashMap<String, String>();
            // Checks run in this order: at least one attendee, then a non-empty subject, then a
            // non-empty end date. Only the first failing check's message is shown.
            if(mSelectedMap.size() > 0) {

                HashMap<String, String> params = new HashMap<>();
                String strTitle = mEditTitle.getText().toString();
                String strDesc = mEditDesc.getText().toString();
                String strStartDate = mEditStartDate.getText().toString();
                String strEndDate = mEditEndDate.getText().toString();
                String strLocation = mEditLocation.getText().toString();
                // Only an exactly empty string is rejected; a subject made of spaces passes.
                if (strTitle.equals("")) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, R.string.meeting_subject_error);
                } else if (strEndDate.equals("")) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, R.string.meeting_end_time_error);
                } else {
                    // Takes the tag fragment's map itself and sends its keys as the tag ids.
                    mSelectedTagList = mTagFragment.mSelectedTagsMap;
                    List<String> list = new ArrayList<>(mSelectedTagList.keySet());
                    LayoutUtility.getArrayListMultiSelectedId(params, list, "Tags");
                    // Attendee ids are the keys of the multi-select map. For example, a map with
                    // two selected entries sends both keys under "Attendees".
                    List<String> multiselection = new ArrayList<>(mSelectedMap.keySet());
                    LayoutUtility.getArrayListMultiSelectedId(params, multiselection, "Attendees");
                    params.put("Location", strLocation);
                    params.put("Subject", strTitle);
                    params.put("Desc", strDesc);
                    params.put("Meeting_From", strStartDate);
                    params.put("Meeting_To", strEndDate);
                    // The progress dialog is shown and the button disabled before the request, and
                    // the callback undoes both before it parses the response.
                    KaHOUtility.showProgressDialog(mContext);
                    LayoutUtility.disableBtn(mAddButton);
                    KaHObCalendar.getKaHObCalendarInstance(mContext).addMeetings(params, mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                KaHOUtility.hideProgressDialog();
                                LayoutUtility.enableBtn(mAddButton);
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");
                                String code = jsonObject.getString("code");
                                // Success again needs both msg and code. Either way the server's
                                // cusmsg is shown, as a toast on success or as an error snackbar
                                // otherwise.
                                if (msg.equals("Success") && code.equals("SUC001")) {
                                    KaHOUtility.showToast(mContext, cusmsg);
                                    // Signals the host through mListener with the string "true".
                                    mListener.OnItemClick("true");
                                } else {
                                    KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }else{
                KaHOUtility.showErrorMsgSnackBar(mContext,R.string.meeting_select_user_error);
            }
        }catch (Exception e){
            // Clears a progress dialog that may have been shown before the exception.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }
}
