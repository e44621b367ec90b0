/*
 * Records, for one chosen date, whether the midday meal was served: a student count when it was,
 * or a reason when it was not, where the reason is a listed one or free text under Other, plus
 * optional photo attachments. onCreateView binds the views and sets today's defaults through
 * initialize. It then calls checkIsUpdated, which refills the form from a locally stored record
 * for the date and reloads the reason spinner from the server. Picking another date runs
 * checkIsUpdated again. Photos go through the attachment dialog, are uploaded one by one and
 * appended to mSelFileArr, which a child file-list fragment displays. On submit, validateFileds
 * checks the fields and builds the post map; with no network it stores the record locally and
 * queues it for the offline sender, otherwise it posts it, and both paths end in redirectList.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.data.tMiddayMeal;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOCacheManager;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObMidDayMeal;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the attachment dialog's button listener, so a chosen file comes back through
 * OnUploadBtnClick and is uploaded from here.
 */
public class KaHOCreateMiddayMealFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {
    /**
     * Section containers whose visibility the radio group, the reason spinner and checkIsUpdated
     * switch between the served and not-served forms.
     */
    private LinearLayout mUpdateLay, mBtnLay, mOverLay, mOtherReasonLay, mAttendanceLay, mReasonLayout;
    private KaHOEditText mEditTxtDate;
    /**
     * mReasonArr backs the spinner by position; mSelFileArr holds the uploaded file objects that
     * are sent as attachments.
     */
    private JSONArray mReasonArr, mSelFileArr;
    private KaHOChooseImageDialogFragment mAttachDialog;
    private FragmentManager mFragmentManager;
    private KaHOButton mSubmitBtn;
    private RadioGroup mRadioGroup;
    private KaHOEditText mEdtTxtNumStudents, mEditTxtOtherReason;

    private Spinner mReasonSpinner;
    /**
     * mStrIsServed is "1" or "0" and picks which fields are validated and posted; mStrDate is the
     * date text that keys the local cache.
     */
    private String mStrSelReason, mStrReasonTxt, mStrIsServed, mStrDate;
    private KaHOSelectedFileFragment mSelectedFileFragment;
    private LinearLayout mImgTakeMdm, mImgLayout;
    private KaHOTextView mTxtTotalStudents;
    private boolean mIsUpdated;
    /**
     * Shared by the date picker and the label formatter, so each new pick opens on the last chosen
     * day.
     */
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mOnStartDateSetListener;
    /**
     * Binds the views, applies defaults, wires the listeners and finally loads the record for
     * today. initialize must run before checkIsUpdated, because it sets mStrDate and creates the
     * arrays that checkIsUpdated reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_create_midday_meal, container, false);
        try {
            mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            mReasonLayout = (LinearLayout) view.findViewById(R.id.reasonLayout);
            mUpdateLay = (LinearLayout) view.findViewById(R.id.updateLayout);
            mOverLay = (LinearLayout) view.findViewById(R.id.doneLay);
            mBtnLay = (LinearLayout) view.findViewById(R.id.buttons);
            mOtherReasonLay = (LinearLayout) view.findViewById(R.id.remarksLayout);
            mAttendanceLay = (LinearLayout) view.findViewById(R.id.attLay);
            mReasonSpinner = (Spinner) view.findViewById(R.id.reasonSpinner);
            mTxtTotalStudents = (KaHOTextView) view.findViewById(R.id.txtTotalStudents);
            mEdtTxtNumStudents = (KaHOEditText) view.findViewById(R.id.txtNumStudents);
            mEditTxtOtherReason = (KaHOEditText) view.findViewById(R.id.txtRemarks);
            mEditTxtDate = (KaHOEditText) view.findViewById(com.google.android.gms.R.id.date);
            mImgTakeMdm = (LinearLayout) view.findViewById(R.id.imgTakeMdm);
            mImgLayout = (LinearLayout) view.findViewById(R.id.imgLayout);
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            
            mFragmentManager = getActivity().getSupportFragmentManager();
            mCalendar=Calendar.getInstance();
            initialize();
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the served and not-served ids are handled. The -1 that clearCheck sends
                    // matches neither case, which is why checkIsUpdated sets the layouts itself in
                    // that case.
                    switch (checkedId) {
                        case R.id.servedRadio:
                            mStrIsServed = "1";
                            mAttendanceLay.setVisibility(View.VISIBLE);
                            mReasonLayout.setVisibility(View.GONE);
                            mOtherReasonLay.setVisibility(View.GONE);

                            break;
                        case R.id.notServedRadio:
                            mStrIsServed = "0";
                            mAttendanceLay.setVisibility(View.GONE);
                            mReasonLayout.setVisibility(View.VISIBLE);
                            // Shows the reason section without touching the Other text box; the
                            // spinner's current selection decides that box.
                            break;
                    }
                }
            });

            mImgTakeMdm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Photos are uploaded as soon as they are picked, so the dialog is not
                        // opened at all while offline.
                        if(KaHOAppController.mNetworkType.equals("NoNetwork")){
                            KaHOUtility.showToast(mContext,"Please connect to network to add photo");
                        }else{
                            mAttachDialog = new KaHOChooseImageDialogFragment();
                            mAttachDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
                            // Retaining the instance keeps the dialog, and with it
                            // mBtnClickListener, across configuration changes.
                            mAttachDialog.setRetainInstance(true);
                            mAttachDialog.mBtnClickListener = KaHOCreateMiddayMealFragment.this;
                            mAttachDialog.show(mFragmentManager, "attachDialog");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            mReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Spinner positions map one-to-one onto mReasonArr. A position with no
                        // object yields null, and the empty catch below then leaves the previous
                        // selection in place.
                        JSONObject selObj = mReasonArr.optJSONObject(position);
                        mStrSelReason = selObj.optString("Option_Value");
                        mStrReasonTxt = selObj.optString("Option_Text");
                        // "OTHER" is the value addOtherItem appends, so choosing that last item
                        // reveals the free-text reason box.
                        if(mStrSelReason.equals("OTHER")){
                            mOtherReasonLay.setVisibility(View.VISIBLE);
                        }else{
                            mOtherReasonLay.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                            validateFileds();
                       }catch (Exception e){
                        KaHOUtility.hideProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
            // With no key listener the date cannot be typed, so it only changes through the
            // picker.
            mEditTxtDate.setKeyListener(null);
            mEditTxtDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The picker opens once per tap, on finger release, and returning true
                    // consumes the touch so the field never takes focus.
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        DateUtility.openDatePickerTillToday(mContext, mOnStartDateSetListener,mCalendar);
                    }
                    return true;
                }
            });
            // Assigned after the touch listener is set, which is fine because that listener reads
            // the field only when the user taps, after onCreateView has returned.
            mOnStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // DatePicker months are zero-based, as Calendar.MONTH is, so monthOfYear is
                    // stored unchanged.
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mEditTxtDate, mCalendar);
                    // Reads the date back from the formatted label so the cache key matches what
                    // is shown and later submitted.
                    mStrDate = mEditTxtDate.getText().toString();
                    checkIsUpdated();
                }

            };
            // Loads any stored record for today's date set by initialize.
            checkIsUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  view;
    }

    /**
     * Prefills the form from any cached record for mStrDate. When no record exists, the form is
     * emptied as it first opens. The reasons are always refetched so the spinner can preselect
     * mStrSelReason.
     */
    private void checkIsUpdated(){
        try{
            mEditTxtOtherReason.setText("");mEditTxtOtherReason.setText("");
            // A stored record for this date selects the prefill branch; otherwise the form is
            // reset to its served default.
            mIsUpdated= tMiddayMeal.isCheckDataExist(mStrDate);
            // Each day starts from an empty form: no count and no files of the day shown before.
            mEdtTxtNumStudents.setText("");
            mSelFileArr = new JSONArray();
            if (mSelectedFileFragment != null) {
                showFileLayout();
            }
            if(mIsUpdated){
                JSONArray dataArr=KaHOCacheManager.getInstance().getMidDayMeal(mStrDate);
                // A date flagged as existing but with an empty cache array falls through with
                // nothing prefilled.
                if(dataArr.length()>0){
                    JSONObject dataObj=dataArr.optJSONObject(0);
                    mStrSelReason=dataObj.optString("Reason_ID");
                    mStrIsServed=dataObj.optString("Is_Served");
                    String noStudents=dataObj.optString("Number_Served");
                    String attachment=dataObj.optString("Attachment_XML");
                    mStrReasonTxt=dataObj.optString("Remarks");
                    if(mStrIsServed.equals("0")) {
                        // check fires the radio listener, which sets mStrIsServed again and
                        // switches the served and reason sections.
                        mRadioGroup.check(R.id.notServedRadio);
                        // Only an Other reason has free text to restore; for a listed reason, the
                        // spinner preselection done in getMDMReasons is enough.
                        if(mStrSelReason.equals("OTHER")){
                            mEditTxtOtherReason.setText(mStrReasonTxt);
                            mOtherReasonLay.setVisibility(View.VISIBLE);
                        }
                    }else{
                        mRadioGroup.check(R.id.servedRadio);
                        mEdtTxtNumStudents.setText(noStudents);
                        mOtherReasonLay.setVisibility(View.GONE);
                    }
                   // The attachment is stored as a JSON array string. An empty or unparsable value
                   // leaves the file list empty.
                   if(attachment.length()>0&& KaHOUtility.checkStringIsValidJSONArr(attachment)){
                       mSelFileArr=new JSONArray(attachment);
                       if(mSelFileArr.length()>0){
                           showFileLayout();
                       }
                   }
                }
        }else{
                // clearCheck leaves neither button selected, so the layouts and the served default
                // are set by hand below.
                mRadioGroup.clearCheck();
                mAttendanceLay.setVisibility(View.VISIBLE);
                mReasonLayout.setVisibility(View.GONE);
                mOtherReasonLay.setVisibility(View.GONE);
                mStrIsServed = "1";
                // An empty reason makes the refetched spinner open without a preselected reason.
                mStrSelReason = "";
        }
            mUpdateLay.setVisibility(View.VISIBLE);
            mBtnLay.setVisibility(View.VISIBLE);
            mOverLay.setVisibility(View.GONE);
            // Runs last so the spinner preselects the mStrSelReason value just read from the cache
            // or cleared.
            getMDMReasons();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void sendSms(){
        try{
            KaHOUtility.showProgressDialog(mContext,true);
            JSONObject object=new JSONObject();
            object.put("Type","MidDayMeal");
            object.put("Teacher_Name",KaHOAppController.getLoggedInUserName());
            object.put("Time",DateUtility.getCurrentDateTime(mContext));
            String title= KaHOAppController.getLoggedInUserName()+" updated Mid day meal";
            object.put("Title",title);
            KaHOUtility.smsSendMessage(object,mContext);
            KaHOUtility.hideProgressDialog();
            sendSms();
            KaHOUtility.showToast(mContext,"Success");
            mListener.OnItemClick("true");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Gives the first-open defaults: served, no reason, and today's date both stored and shown.
     */
    private void initialize() {
        mReasonArr = new JSONArray();
        mSelFileArr = new JSONArray();
        mImgLayout.setVisibility(View.VISIBLE);
        mReasonLayout.setVisibility(View.GONE);
        mOtherReasonLay.setVisibility(View.GONE);
        mAttendanceLay.setVisibility(View.VISIBLE);
        mStrIsServed = "1";
        mStrSelReason = "";
        mStrDate = DateUtility.getCurrentDate();
        mEditTxtDate.setText(mStrDate);
    }

    @Override
    public void OnIntentData(Intent intentData, String type) {

    }
    /**
     * Rebuilds the spinner list from scratch on every call. The placeholder goes first, the server
     * reasons after it and Other at the end, and the callback builds the spinner.
     */
    private void getMDMReasons() {
        try {
            mReasonArr = new JSONArray();
            mReasonArr = LayoutUtility.addFirstItemToArr(mReasonArr, "Select option");
            HashMap<String, String> postMap = new HashMap<String, String>();
            KaHObCommon.getKaHObCommonInstance(mContext).getReasonList(postMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try {
                        String msg = jsonObject.getString("msg");
                        // msg, code and cusmsg must all be present; a missing key throws
                        // JSONException, and the spinner is then not rebuilt.
                        jsonObject.getString("code");
                        jsonObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            JSONArray arr = jsonObject.optJSONArray("GetMDMReasons");
                            // Server reasons are placed after the placeholder so it stays at
                            // position zero.
                            mReasonArr = LayoutUtility.addObjectAfterFirstItemToArr(arr, mReasonArr);
                        }
                        // Runs whether or not the request succeeded, so the spinner always offers
                        // the placeholder and Other even without server reasons.
                        addOtherItem();
                        // Preselects the entry whose value equals mStrSelReason, which is how a
                        // stored record's reason comes back.
                        LayoutUtility.createSpinnerWithSelection(mReasonArr, mReasonSpinner,mContext,mStrSelReason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends a fixed entry whose value "OTHER" is what the spinner listener, validateFileds and
     * checkIsUpdated test for.
     */
    private void addOtherItem() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Option_Text", "Other");
            obj.put("Option_Value", "OTHER");
            mReasonArr.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnUploadBtnClick(Object object) {
        try {
            // The dialog passes a JSON object, and only its File_Path is used, to pick the file to
            // upload.
            JSONObject obj = (JSONObject) object;
            String filePath = obj.optString("File_Path");
            MediaUtility.getFileName(filePath);
            uploadFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to show the attached file name
     */
    private void showFileLayout() {
        try {
            // A list fragment that is already added is refreshed in place; otherwise a new one is
            // created with the files as a JSON string argument and added to the selectedFile
            // container.
            if ( mSelectedFileFragment != null && mSelectedFileFragment.isAdded()) {
                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            } else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SelectedFiles", mSelFileArr.toString());
                mSelectedFileFragment.setArguments(bundle);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // The transaction is made on the activity's fragment manager, using the manager
                // saved in onCreateView.
                transaction.add(R.id.selectedFile, mSelectedFileFragment, "selectFileTag");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to upload attachment file
     */
    private void uploadFile(final String mFilePath) {
        try {

            // The progress dialog is closed in the callback, or in the catch below if building the
            // request throws.
            KaHOUtility.showProgressDialog(mContext, mContext.getString(R.string.attachment_uploading));
            MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The picked file is compressed before upload, and only the compressed file is sent as
            // the "attachment" part.
            File file = MediaUtility.compressFile(mFilePath, mContext);
            FileBody fileBody = new FileBody(file);
            multiPartEntity.addPart("attachment", fileBody);
            HashMap<String, String> postMap = new HashMap<String, String>();
            KaHObCommon.getKaHObCommonInstance(mContext).uploadFileToServer(mContext, Const.MID_DAY_MEAL_UPLOAD_URL, postMap, multiPartEntity, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        KaHOUtility.hideProgressDialog();
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");
                        if(msg.equals("Success")){
                            String key = "UploadAnnouncementAttachment";
                            // The uploaded file's description is read from the response under this
                            // key and appended, so each successful upload adds one entry to
                            // mSelFileArr.
                            JSONObject fileObj = MediaUtility.getUploadedFileObject(jsonObject, key);
                            mSelFileArr.put(fileObj);
                            showFileLayout();
                        }else{
                            // On a non-success reply, the server's own message is shown and
                            // mSelFileArr stays unchanged.
                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }


    /**
     * Function to validate fields
     */
    public void validateFileds() {
        try {
            // The date is taken from the field at submit time, so it is whatever the picker last
            // set.
            mStrDate = mEditTxtDate.getText().toString();
            // Stays "0" when the meal was not served; the count field is read only in the served
            // case.
            String noOfStudent="0";
            if (mStrIsServed.equals("1")) {
                noOfStudent = mEdtTxtNumStudents.getText().toString();
                if (noOfStudent.length() == 0) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, R.string.mdm_no_students_error);
                    return;
                }
            }
            // A served meal carries no reason, so any earlier selection is cleared before posting.
            if (mStrIsServed.equals("1")) {
                mStrSelReason = "";
                mStrReasonTxt = "";
            } else {
                // Not served needs a reason; choosing Other also needs non-empty text in the
                // remarks box.
                if (mStrSelReason.length() == 0) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, R.string.mdm_reason_error);
                    return;
                } else if (mStrSelReason.equals("OTHER")) {
                    mStrReasonTxt = mEditTxtOtherReason.getText().toString();
                    if (mStrReasonTxt.length() == 0) {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.mdm_edt_reason_error);
                        return;
                    }
                }
            }

            HashMap<String, String> postMap = new HashMap<String, String>();
            postMap.put("Number_Served", noOfStudent);
            postMap.put("Is_Served", mStrIsServed);
            postMap.put("Date", mStrDate);
            // Example: not served with Other and text "Rain" posts Remarks "Rain" and Reason_ID
            // "0"; not served with reason "5" posts Remarks "" and Reason_ID "5"; served with 42
            // posts Number_Served "42" and Reason_ID "".
            if (mStrIsServed.equals("0") && mStrSelReason.equals("OTHER")) {
                postMap.put("Remarks", mStrReasonTxt);
                postMap.put("Reason_ID", "0");
            } else {
                postMap.put("Remarks", "");
                postMap.put("Reason_ID", mStrSelReason);
            }
            if (mSelectedFileFragment != null) {
                // The file list's own copy, so files taken off with their close mark stay off.
                mSelFileArr = mSelectedFileFragment.mSelectedFileArr;
            }
            // The attachment fields are always added to the map, either from the file list or as
            // empty values.
            if (mSelFileArr != null && mSelFileArr.length() > 0) {
                LayoutUtility.addSelectedAttachmentToMap(postMap, mSelFileArr);
            } else {
                LayoutUtility.addEmptyAttachmentToMap(postMap);
            }

            // Offline, the record is saved locally so checkIsUpdated can show it for this date,
            // then queued for the offline sender, and the form closes right away.
            if(KaHOAppController.mNetworkType.equals("NoNetwork")){
                storeForOffline(noOfStudent);
                updateViaSMS(postMap);
                redirectList();
            }else {
                postData(postMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Saves the form under mStrDate in the shape checkIsUpdated reads. Unlike the post map, it
     * keeps Reason_ID as "OTHER", so reopening the date shows the text box again with Remarks
     * filled in.
     */
    private void storeForOffline(String noOfStudent){
        try{
            JSONObject obj = new JSONObject();
            obj.put("Is_Served", mStrIsServed);
            obj.put("Number_Served", noOfStudent);
            obj.put("Reason_ID", mStrSelReason);
            obj.put("Remarks", mStrReasonTxt);
            obj.put("Updated_On", DateUtility.getCurrentDate());
            obj.put("MDM_Date", mStrDate);
            // Attachments are stored as a JSON array string, which checkIsUpdated parses back into
            // mSelFileArr.
            if (mSelFileArr != null && mSelFileArr.length() > 0) {
                obj.put("Attachment_XML", mSelFileArr.toString());
            }else{
                obj.put("Attachment_XML", "");
            }
            tMiddayMeal.insertMidDayMealData(obj.toString(),mStrDate);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Function to hand midday meal data to the offline sender
     */
    private void updateViaSMS(HashMap postMap) {
        // Adds the user code to the caller's map before it is handed over with the
        // MID_DAY_MEAL_ADD type and the offline URL.
        postMap.put("School_User_Code", KaHOAppController.getLoggedInUserCode());
        String url = Const.OfflineURL.MID_DAY_MEAL_ADD_URL;
        KaHOAppController.sendOfflinePostData("MID_DAY_MEAL_ADD", url, postMap, mContext);
    }

    /**
     * Function to post midday meal to the server
     */
    public void postData(HashMap postMap) {
        try {
            // On a success reply the form closes through redirectList; on any other reply, or when
            // reading the reply fails, a failure snackbar is shown and the form stays open.
            KaHObMidDayMeal.getKaHObMidDayMealInstance(mContext).addMidDayMeal(postMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try {
                        String msg = jsonObject.getString("msg");
                        jsonObject.getString("code");
                        jsonObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            redirectList();
                        } else {
                            KaHOUtility.showSnackBar(mContext, "Failed to update");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        KaHOUtility.showSnackBar(mContext, "Failed to update");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * Function to redirect list page to fetch updated data
     */
    private void redirectList() {
            // Shared by the online success path and the offline path, so this toast also appears
            // when the record was only queued.
            KaHOUtility.showToast(mContext, "Updated Successfully");
          mListener.OnItemClick("true");
    }

}
