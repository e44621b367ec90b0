/*
 * Builds the screen for creating a calendar event with a title, description, start and end
 * date-time, holiday flag, tags, member groups and attachments. onCreateView wires the views and
 * adds the tag child fragment, then getGroups loads the group options and adds the member
 * multi-select fragment; the Add button reports an error until that fragment exists. postData
 * checks the input and either sends the event to the server through KaHObCalendar or, with no
 * network, writes it into the cached events response and queues an offline post. The attachment
 * dialog returns the chosen files through OnUploadBtnClick, which shows or refreshes the
 * selected-file fragment.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCalendar;
import com.pelmevia.dev.managerclasses.KaHObGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the attachment dialog listener so the dialog can hand the chosen file list back
 * through OnUploadBtnClick.
 */
public class KaHOAddEventsFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {

    /**
     * One Calendar is shared by the start and end pickers: both date listeners write year, month
     * and day into it, so each picker is passed whatever date was set last.
     */
    private Calendar mCalendar;
    /**
     * Of these, only mStrHoliday is read: it holds "1" or "0" and is sent as IsHoliday and stored
     * in offline events.
     */
    private String mStrStartDate, mStrEndDate, mStrTitle,
                   mStrDesc, mStrHoliday;

    KaHOEditText mEditTitle, mEditDesc, mEditStartDate, mEditEndDate;
    private KaHOButton mAddButton;
    private KaHOCheckBox mChkHoliday;

    /**
     * Replaced in postData by the tag fragment's selected map; only its keys are sent, as the Tags
     * parameter.
     */
    public HashMap<String, String> mSelectedTagList;

    private TimePickerDialog.OnTimeSetListener mOnStartTimeSetListner, mOnEndTimeSetListner;
    private DatePickerDialog.OnDateSetListener mOnStartDateSetListener, mOnEndDateSetListener;

    private KaHOSelectTagFragment mTagFragment;
    /**
     * Stays null until getGroups has finished and addMemberFragment has run; the Add button checks
     * it before calling postData.
     */
    private KaHOMultiSelectDialogFragment mMemberFragment;
    private KaHOAddAttachmentDialog mAttachDialog;
    private KaHOSelectedFileFragment mSelectedFileFragment;

    /**
     * mGroupsArr holds the options for the member multi-select; mSelFileArr holds the current
     * attachment list as a JSON array.
     */
    private JSONArray mGroupsArr, mSelFileArr;
    private FragmentManager mFragmentManager;
    private Uri mFileURI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during the wiring below is only printed, and the view is still returned
        // even if some listeners were never set.
        View view = inflater.inflate(R.layout.fragment_add_events, container, false);
        try {

            mEditTitle = (KaHOEditText) view.findViewById(R.id.txtTitle);
            mEditDesc = (KaHOEditText) view.findViewById(R.id.txtDesc);
            mEditStartDate = (KaHOEditText) view.findViewById(R.id.edtStart);
            mEditEndDate = (KaHOEditText) view.findViewById(R.id.edtEnd);
            mAddButton = (KaHOButton) view.findViewById(R.id.btnAdd);
            mChkHoliday = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
            mGroupsArr = new JSONArray();

            mCalendar = Calendar.getInstance();

            mFragmentManager = getActivity().getSupportFragmentManager();
            // A retained attachment dialog outlives this fragment, so point it at this instance.
            if (mFragmentManager.findFragmentByTag("attachDialog") instanceof KaHOAddAttachmentDialog) {
                mAttachDialog = (KaHOAddAttachmentDialog) mFragmentManager.findFragmentByTag("attachDialog");
                mAttachDialog.mBtnClickListener = this;
            }

            // Starts at "0"; only the checkbox listener changes it afterwards.
            mStrHoliday = "0";
            mSelFileArr = new JSONArray();

            // Removing the key listeners stops keyboard editing, so the start and end fields
            // change only through the date and time pickers.
            mEditStartDate.setKeyListener(null);
            mEditEndDate.setKeyListener(null);


            //*************Handling Calendar Start Date Event**************//
            mEditStartDate.setText(DateUtility.getCurrentDateTime(mContext));
            // The touch handler reads mOnStartDateSetListener when a touch happens, not now, so it
            // works even though that field is assigned further down.
            mEditStartDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Opening the picker only on ACTION_UP gives one picker per tap, and returning
                    // true for every event consumes the touch so the field does not take focus or
                    // show a keyboard.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerFromToday(mContext, mOnStartDateSetListener, mCalendar);
                    }
                    return true;
                }
            });

            //****************Updating Tags*************//
            mSelectedTagList = new HashMap<>();
            // The tag fragment is given the key "OBJCALENDAR" before the transaction commits, so
            // the value is set before the fragment starts.
            mTagFragment = new KaHOSelectTagFragment();
            mTagFragment.mTagKey = "OBJCALENDAR";
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.tagsFrameLayout, mTagFragment, "selectTagFragment");
            transaction.commit();

            // Picking a date stores it in mCalendar, rewrites the start field's label, then opens
            // the time picker; the chosen time is appended to the field by mOnStartTimeSetListner.
            mOnStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mEditStartDate, mCalendar);
                    // The time picker opens only after the label has been rewritten, so appendTime
                    // adds to the new date text rather than the old one.
                    DateUtility.openTimePickerDialog(mContext, mOnStartTimeSetListner, mCalendar);
                }
            };

            mOnStartTimeSetListner = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    DateUtility.appendTime(hourOfDay, minute, mEditStartDate, mContext);
                }
            };
            //*************Handling Calendar Start Date Event Ends**************//

            //*************Handling Calendar End Date Event**************//
            mEditEndDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerFromToday(mContext, mOnEndDateSetListener, mCalendar);
                    }
                    return true;
                }
            });

            // Same chain as the start date: date into mCalendar, label on the end field, then the
            // time picker with mOnEndTimeSetListner.
            mOnEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mEditEndDate, mCalendar);
                    DateUtility.openTimePickerDialog(mContext, mOnEndTimeSetListner, mCalendar);
                }
            };

            mOnEndTimeSetListner = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    DateUtility.appendTime(hourOfDay, minute, mEditEndDate, mContext);
                }
            };
            //*************Handling Calendar End Date Event Ends**************//

            mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mMemberFragment is non-null only after getGroups has added it, so a tap
                    // before the groups load shows the member error instead of posting.
                    if (mMemberFragment != null) {
                        postData();
                    }
                    else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.event_member_error);
                    }
                }
            });

            mChkHoliday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        mStrHoliday = "1";
                    } else {
                        mStrHoliday = "0";
                    }
                }
            });

            //************Request to get Members List******************//
            getGroups();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    //********Inflating menu**********//
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.attachment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns false even after handling the attachment item, so the item is not reported as
     * consumed. Only Resources.NotFoundException is caught here; other exceptions propagate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.attachment:
                    // Attachments can be added only with a network; offline, postData sends
                    // Attachment as an empty string.
                    if(KaHOAppController.mNetworkType.equals("NoNetwork")){
                        KaHOUtility.showToast(mContext,"Please connect to network to add attachment");
                    }
                    else {
                        // Takes the list currently held by the selected-file fragment, so the
                        // dialog starts from what that fragment shows rather than from the last
                        // list OnUploadBtnClick delivered.
                        if (mSelectedFileFragment != null) {
                            mSelFileArr = mSelectedFileFragment.mSelectedFileArr;
                        }
                        mAttachDialog = new KaHOAddAttachmentDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("Object_Type", "OBJEVENTS");
                        bundle.putString("SelectedFile", mSelFileArr.toString());
                        mAttachDialog.setArguments(bundle);
                        // Retaining the dialog keeps it across configuration changes; onCreateView
                        // points mBtnClickListener at the new instance.
                        mAttachDialog.setRetainInstance(true);
                        mAttachDialog.mBtnClickListener = this;
                        mAttachDialog.show(mFragmentManager, "attachDialog");
                    }
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the group options for the member picker using the parameter Mine=0, then calls
     * addMemberFragment on both paths.
     */
    public void getGroups() {

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("Mine", "0");

            if(KaHOAppController.mNetworkType.equals("NoNetwork")){

                // Offline: builds a response with a single option, value "1" and text "All", and
                // stores it under the same cache key the group-members request would use, so the
                // cached entry has the shape of a server reply.
                JSONObject respObj = KaHOUtility.offLineRespFoundObj();
                mGroupsArr = new JSONArray();
                JSONObject allObj = new JSONObject();
                allObj.put("Option_Value", "1");
                allObj.put("Option_Text", "All");
                mGroupsArr.put(allObj);
                respObj.put("GetGroups", mGroupsArr);

                String url = KaHObGroup.getKaHObGroup(mContext).mGetGroupMembersURL;
                String key = KaHOUtility.getCacheKey(url, KaHOAppController.getLoggedInUserCode(), params);
                KaHOAppController.insertTransData(key, respObj.toString());

                addMemberFragment();
            }
            else {

                // Online: the groups replace mGroupsArr only when msg is "Success" and code is
                // "SUC001"; otherwise the array set in onCreateView is kept and the member
                // fragment is still added.
                KaHObGroup.getKaHObGroup(mContext).getGroupMembers(params, "GetGroups", mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {

                        try {
                            JSONObject jsonObject = (JSONObject) viewResponse;
                            String msg = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");
                            if (msg.equals("Success") && code.equals("SUC001")) {
                                mGroupsArr = jsonObject.optJSONArray("GetGroups");
                            }

                            addMemberFragment();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call adds a new member fragment to R.id.frameLayout, passing the group options as a
     * JSON string under "MultiSelectArr".
     */
    private void addMemberFragment() {

        mMemberFragment = new KaHOMultiSelectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MultiSelectArr", mGroupsArr.toString());
        mMemberFragment.setArguments(bundle);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.frameLayout, mMemberFragment, "membersFragment");
        transaction.commit();

    }

    /**
     * If the selected-file fragment exists and is attached, it is refreshed with mSelFileArr;
     * otherwise a new one is created and given the list as a JSON string under "SelectedFiles".
     */
    private void showFileLayout() {
        try {
            if (mSelectedFileFragment != null && mSelectedFileFragment.isAdded()) {
                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            } else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SelectedFiles", mSelFileArr.toString());
                mSelectedFileFragment.setArguments(bundle);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.selectedFile, mSelectedFileFragment, "selectFileTag");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks come in order: at least one selected member, then a non-empty title. The dates are
     * sent as the field text, without checks here.
     */
    public void postData() {

        try {
            String strTitle, strDesc, strStartDate, strEndDate, strCodes = "";
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> mSelectedMap = mMemberFragment.mSelectedMap;
            if (mSelectedMap.size() == 0) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.event_member_error);
            } else {

                strTitle = mEditTitle.getText().toString();
                strDesc = mEditDesc.getText().toString();
                strStartDate = mEditStartDate.getText().toString();
                strEndDate = mEditEndDate.getText().toString();

                // Only an exactly empty title is rejected; a title of spaces passes.
                if (strTitle.equals("")) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, R.string.event_title_error);
                } else {

                    mSelectedTagList = mTagFragment.mSelectedTagsMap;
                    List<String> list = new ArrayList<String>(mSelectedTagList.keySet());
                    LayoutUtility.getArrayListMultiSelectedId(params, list, "Tags");

                    params.put("IsHoliday", mStrHoliday);
                    params.put("Short_Desc", strTitle);
                    params.put("Desc", strDesc);
                    params.put("Start_Date", strStartDate);
                    params.put("End_Date", strEndDate);

                    // The progress dialog is hidden within this method on the offline path, and in
                    // the server callback on the online path.
                    KaHOUtility.showProgressDialog(mContext);

                    if(KaHOAppController.mNetworkType.equals("NoNetwork")){

                        params.put("Attachment","");
                        List<String> memlist = new ArrayList<String>(mSelectedMap.keySet());
                        // Joins the selected group IDs with "|": keys "3" and "7" give "3|7", and
                        // a single key gives just that key. Keys come from a HashMap key set, so
                        // their order is not fixed.
                        for( int i = 0; i < memlist.size(); i ++ ) {
                            String groupID = memlist.get(i);
                            if( i == 0 ){
                                strCodes = groupID;
                            }else{
                                strCodes = strCodes + "|" + groupID;
                            }
                        }

                        params.put("Group_IDs", strCodes);
                        // Offline order: the event is written into the cached month data first,
                        // then the request is queued, then the user is told and the host is
                        // notified with "true", the same call made after a server success.
                        setOfflineData(strTitle, strDesc, strStartDate, strEndDate, mStrHoliday);
                        updateViaSMS(params);
                        KaHOUtility.hideProgressDialog();
                        KaHOUtility.showToast(mContext, "Event added Successfully");
                        mListener.OnItemClick("true");

                    }else{

                        /*Getting List of Members*/
                        List<String> memlist = new ArrayList<String>(mSelectedMap.keySet());
                        // The online path hands the group IDs to LayoutUtility under "Group_IDs"
                        // instead of the "|" join used offline.
                        LayoutUtility.getArrayListMultiSelectedId(params, memlist, "Group_IDs");

                        // Attachments come from the selected-file fragment if one was ever
                        // created; otherwise empty attachment parameters are added.
                        if(mSelectedFileFragment != null){
                            JSONArray selFileArr = mSelectedFileFragment.mSelectedFileArr;
                            LayoutUtility.addSelectedAttachmentToMap(params, selFileArr);
                        }
                        else {
                            LayoutUtility.addEmptyAttachmentToMap(params);
                        }

                        // The button stays disabled while the request is pending, so a second tap
                        // cannot send the event again; the callback re-enables it.
                        LayoutUtility.disableBtn(mAddButton);
                        KaHObCalendar.getKaHObCalendarInstance(mContext).addEvents(params, mContext, new KaHOViewInterface() {
                            @Override
                            public void viewHandler(Object viewResponse) {
                                try {
                                    // Hiding the dialog and re-enabling the button come before any
                                    // parsing, so a malformed response cannot leave either one
                                    // stuck.
                                    KaHOUtility.hideProgressDialog();
                                    LayoutUtility.enableBtn(mAddButton);
                                    JSONObject jsonObject = (JSONObject) viewResponse;
                                    String msg = jsonObject.getString("msg");
                                    String cusmsg = jsonObject.getString("cusmsg");
                                    // The value is not used, but getString throws if "code" is
                                    // missing, which skips both the message and the listener call.
                                    jsonObject.getString("code");
                                    if (msg.equals("Success")) {
                                        KaHOUtility.showToast(mContext, cusmsg);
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
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //Updating offline Event
    private void setOfflineData(String title, String desc, String starTime, String ebdTime, String isHoliday) {
        try
        {
            HashMap<String, String> map = new HashMap<>();
            int monthNum = DateUtility.getMonthFromDate(starTime);
            int year = DateUtility.getYearFromDate(starTime);
            // Month is stored as the getMonthFromDate value plus one: a result of 0 is stored as
            // "1".
            map.put("Month",String.valueOf(monthNum + 1));
            map.put("Year",String.valueOf(year));
            map.put("userCode",KaHOAppController.getUserCode());

            String url = KaHObCalendar.getKaHObCalendarInstance(mContext).mGetEvents;
            String key = KaHOUtility.getCacheKey(url,KaHOAppController.getLoggedInUserCode(),map);
            Object object = KaHObCalendar.getKaHObCalendarInstance(mContext).getTransactionData(key);

            // When a cached response exists, the event is appended at
            // GetEvents[0].Calendar_Event_Details.Event_ID. A missing first element or details
            // object is created, but if GetEvents itself is absent, or the details object lacks an
            // Event_ID array, nothing is written.
            if(object != null)  {
                JSONObject respObj = (JSONObject)object;
                JSONArray jsonArray = respObj.optJSONArray("GetEvents");
                if(jsonArray != null) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    if(jsonObject == null) {
                        jsonObject = new JSONObject();
                        jsonArray.put(jsonObject);
                    }
                    JSONObject eventObj = jsonObject.optJSONObject("Calendar_Event_Details");
                    if(eventObj == null) {
                        JSONObject detailObj = new JSONObject();
                        JSONArray array = new JSONArray();
                        JSONObject evObj = generateEventObj(title, desc, starTime, ebdTime, isHoliday);
                        array.put(evObj);
                        detailObj.put("Event_ID", array);
                        jsonObject.put("Calendar_Event_Details", detailObj);
                        KaHOAppController.insertTransData(key, respObj.toString());
                    } else {
                        JSONArray eventArr = eventObj.optJSONArray("Event_ID");
                        if(eventArr != null) {
                            JSONObject evObj = generateEventObj(title, desc, starTime, ebdTime, isHoliday);
                            eventArr.put(evObj);
                            KaHOAppController.insertTransData(key,respObj.toString());
                        }
                    }
                }
            }
            else {

                // With no cached entry, a full response of the form
                // {GetEvents:[{Calendar_Event_Details:{Event_ID:[event]}}]} is built on the
                // offline base object and stored.
                JSONObject newObj = KaHOUtility.offLineRespFoundObj();
                JSONArray evnArr = new JSONArray();
                JSONObject evObj = new JSONObject();
                JSONObject detailObj = new JSONObject();
                JSONArray array = new JSONArray();
                JSONObject obj = generateEventObj(title, desc, starTime, ebdTime, isHoliday);
                array.put(obj);
                detailObj.put("Event_ID", array);
                evObj.put("Calendar_Event_Details", detailObj);
                evnArr.put(evObj);
                newObj.put("GetEvents", evnArr);
                KaHOAppController.insertTransData(key, newObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a cached event in the server's field layout. Event_ID is left empty, and the group is
     * always "1"/"All", matching the single option getGroups stores offline. A JSONException is
     * printed and the object filled so far is still returned.
     */
    private JSONObject generateEventObj(String title, String desc, String starTime, String ebdTime, String isHoliday) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Event_ID","");
            obj.put("Created_Date", DateUtility.getCurrentDate());
            obj.put("Created_By", KaHOAppController.getLoggedInUserCode());
            obj.put("Created_By_Name", KaHOAppController.getLoggedInUserName());
            obj.put("Event_Short_Description",title);
            obj.put("Event_Description", desc);
            obj.put("Start_Date_Time", starTime);
            // Start_Date and End_Date hold the date part taken from the full date-time text, which
            // is stored whole in Start_Date_Time and End_Date_Time.
            obj.put("Start_Date", DateUtility.getDateFromDateTime(starTime));
            obj.put("End_Date_Time", ebdTime);
            obj.put("End_Date", DateUtility.getDateFromDateTime(ebdTime));
            obj.put("IsHoliday",isHoliday);
            obj.put("Event_Attachment","");
            obj.put("Attachment_XML","");
            obj.put("Group_ID","1");
            obj.put("Group_Names","All");
            obj.put("Tags","");
            obj.put("Event_Type_Name","event");
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Adds the logged-in user code as School_User_Code to the request parameters and passes them,
     * tagged "EVENT_ADD", to the app controller's offline post queue with the offline event URL.
     */
    private void updateViaSMS(HashMap map)
    {
        String url = "";
        map.put("School_User_Code",KaHOAppController.getLoggedInUserCode());
        url = Const.OfflineURL.EVENT_ADD_URL;
        KaHOAppController.sendOfflinePostData("EVENT_ADD",url,map,mContext);
    }


    @Override
    public void OnIntentData(Intent intentData, String type) {

    }

    /**
     * Replaces the attachment list with the array the dialog returns and shows or refreshes the
     * file list. If obj is not a JSONArray, the cast fails, the exception is printed and nothing
     * changes.
     */
    @Override
    public void OnUploadBtnClick(Object obj) {
        try{

            mSelFileArr = (JSONArray) obj;

            showFileLayout();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
