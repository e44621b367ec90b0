/*
 * Screen for composing a homework assignment for the class returned by
 * KaHOAppController.getSelectedClass(). It loads that class's subjects from the server into a
 * spinner, takes remarks and a submission date from a picker, collects attachments through
 * KaHOAddAttachmentDialog and KaHOSelectedFileFragment, and embeds KaHOSelectTagFragment for tags.
 * The subject code is kept in mSelectedSubject, and the file list is kept in mSelFileArr and
 * mirrored by the file fragment. The tag map is read from the tag fragment only when the user
 * submits. onCreateView must run first because it sets the class map, fragment manager and tag
 * fragment that the menu and submit paths use. A successful submit reports "true" to the inherited
 * mListener.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObHomework;
import com.pelmevia.dev.managerclasses.KaHObSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOComposeHomeworkFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {

    private Spinner mSpnSubject;

    private String mFileName ,mFilePath, mSelectedSubject, mSelectedDate;

    private HashMap<String, String> mSelectedClass;

    private JSONArray mSelFileArr, mSubjectArray;

    private Calendar mCalendar;

    private Uri mFileURI;

    private DatePickerDialog.OnDateSetListener mOnDateSetListener;

    private KaHOEditText mTxtRemarks, mTxtDate;

    private KaHOButton mSubmitButton, mCancelButton;

    private FragmentManager mFragmentManager;

    private KaHOSelectedFileFragment mSelectedFileFragment;

    private KaHOAddAttachmentDialog mAttachDialog;

    public HashMap<String, String> mSelectedTagList;

    private KaHOSelectTagFragment mTagFragment;

    public KaHOComposeHomeworkFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kaho_compose_homework, container, false);

        mSelectedClass = KaHOAppController.getSelectedClass();

        mTxtDate = (KaHOEditText) view.findViewById(R.id.txtDate);

        // Removing the key listener stops keyboard typing, so the date can only come from the
        // picker.
        mTxtDate.setKeyListener(null);

        mCalendar = Calendar.getInstance();

        mSelectedDate = DateUtility.getCurrentDate();

        mTxtDate.setText(mSelectedDate);

        mSpnSubject = (Spinner) view.findViewById(R.id.spnSubject);

        mTxtRemarks = (KaHOEditText) view.findViewById(R.id.txtRemarks);

        mSubmitButton = (KaHOButton) view.findViewById(R.id.btnSubmit);

        mFragmentManager = getActivity().getSupportFragmentManager();

        mSelFileArr = new JSONArray();

        mFileName = "";

        mSelectedTagList = new HashMap<>();

        mTagFragment = new KaHOSelectTagFragment();
        // "OBJHW" is the same object type that is later passed to the attachment dialog.
        mTagFragment.mTagKey = "OBJHW";
        FragmentTransaction tagFragmentTransaction = mFragmentManager.beginTransaction();
        tagFragmentTransaction.replace(R.id.tagsFrameLayout, mTagFragment, "selectTagFragment");
        tagFragmentTransaction.commit();



        // The touch listener reads mOnDateSetListener when a touch happens, not when it is
        // registered, so assigning that field further down still works before the first tap.
        mTxtDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens only on ACTION_UP, so one tap opens one dialog instead of one
                // on press and another on release.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    DateUtility.openDatePickerFromToday(mContext, mOnDateSetListener, mCalendar);


                }
                // Returning true consumes every touch, so the field never gets the default focus
                // and cursor handling.
                return true;
            }
        });


        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                DateUtility.updateDateLabel(mContext, mTxtDate, mCalendar);

                // mSelectedDate takes the formatted label text rather than the raw calendar
                // fields.
                mSelectedDate = mTxtDate.getText().toString();

            }

        };

        mSpnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                try {

                    // The spinner position is used as the index into mSubjectArray, so the spinner
                    // items must keep the array's order.
                    mSelectedSubject = ((JSONObject) mSubjectArray.get(position)).getString("Option_Value");
                }
                catch (Exception e)
                {
                    // Any failure, such as an index into the empty array that getSubject sets
                    // before its response arrives, clears the subject. assignHomework then rejects
                    // the submit with the subject message.
                    mSelectedSubject = "";
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                assignHomework();


            }
        });

        getSubject();



        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu is never called and the attachment item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.attachment_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {

                case R.id.attachment:

                    // Once the file fragment exists, its list replaces mSelFileArr, so the dialog
                    // receives the selection as the file fragment holds it rather than the last
                    // uploaded array.
                    if(mSelectedFileFragment!=null) {
                        mSelFileArr = mSelectedFileFragment.mSelectedFileArr;
                    }

                    mAttachDialog = new KaHOAddAttachmentDialog();

                    mAttachDialog.setRetainInstance(true);

                    Bundle dialogBundle = new Bundle();

                    dialogBundle.putString("Object_Type", "OBJHW");

                    dialogBundle.putString("SelectedFile" , mSelFileArr.toString());

                    mAttachDialog.setArguments(dialogBundle);

                    // A non-cancelable dialog can't be dismissed by back or an outside touch, so
                    // it closes only through its own buttons.
                    mAttachDialog.setCancelable(false);

                    // The dialog reports uploads back through this field into OnUploadBtnClick.
                    mAttachDialog.mBtnClickListener = KaHOComposeHomeworkFragment.this;

                    mAttachDialog.show(mFragmentManager, "attachDialog");

                    break;


            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }


        // False is returned for every item, including the handled attachment item.
        return false;
    }



    private void getSubject() {

        // The array is reset before the request, so any spinner selection made before the response
        // lands in the catch and gives an empty subject.
        mSubjectArray = new JSONArray();

        HashMap<String, String> requestMap = new HashMap<>();

        requestMap.put("SAY_Code" , mSelectedClass.get("SectionAYCode"));
        requestMap.put("heirarchy", "0");

        KaHOUtility.showProgressDialog(mContext);
        KaHObSubject.getKaHObSubjectInstance(mContext).getSubjectListByUser(requestMap, "GetSubjectListByUser", getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                // The progress dialog is hidden before parsing, so a malformed response can't
                // leave it showing.
                KaHOUtility.hideProgressDialog();

                JSONObject responseObject  = (JSONObject) viewResponse;


                try {

                    String msg = responseObject.getString("msg");

                    String code = responseObject.getString("code");

                    // The spinner is filled only when both msg and code match. Any other response
                    // leaves it empty and shows no message.
                    if (msg.equals("Success") && code.equals("SUC001")) {


                        mSubjectArray = responseObject.getJSONArray("GetSubjectListByUser");



                        LayoutUtility.createSpinnerWithObj(mSubjectArray, mSpnSubject, getActivity());

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


    }

    private void showFileLayout()

    {

        try {

            // An existing fragment that is still attached is only refreshed. Otherwise a new one
            // is built from the current array and added, replacing the reference.
            if(mSelectedFileFragment!=null&&mSelectedFileFragment.isAdded()) {

                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            }
            else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();

                Bundle b = new Bundle();

                b.putString("SelectedFiles", mSelFileArr.toString());

                mSelectedFileFragment.setArguments(b);

                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

                fragmentTransaction.add(R.id.selectedFile, mSelectedFileFragment, "selectFileTag");

                fragmentTransaction.commit();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    /**
     * Fields are checked in order: subject, then remarks, then date. The first failure shows its
     * snackbar and nothing is sent. With both subject and remarks empty, only the subject message
     * appears.
     */
    private void assignHomework() {

        try {

            HashMap<String , String> requestMap = new HashMap<>();

            // "SAYCode" is the same class value that getSubject sends under the key "SAY_Code".
            requestMap.put("SAYCode" , mSelectedClass.get("SectionAYCode"));


            String strRemarks = mTxtRemarks.getText().toString();

            if (mSelectedSubject == null || mSelectedSubject.equals("")) {
                KaHOUtility.showErrorMsgSnackBar(mContext, mContext.getString(R.string.subject_validate_msg));
            } else {

                requestMap.put("Subject_Code" , mSelectedSubject);

                if (strRemarks.equals("")) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, mContext.getString(R.string.hw_remarks_validate_msg));
                } else {

                    requestMap.put("Remarks", strRemarks);

                    if (mTxtDate.getText().toString().equals("")) {
                        KaHOUtility.showErrorMsgSnackBar(mContext, mContext.getString(R.string.hw_submission_date_validate_msg));
                    } else {
                        // The date is read from the field again rather than from mSelectedDate.
                        requestMap.put("Submit_By", mTxtDate.getText().toString());

                        // The file fragment exists only after a first upload, so with no upload
                        // the request gets empty attachment entries.
                        if (mSelectedFileFragment != null) {
                            JSONArray fileArr = mSelectedFileFragment.mSelectedFileArr;

                            LayoutUtility.addSelectedAttachmentToMap(requestMap,  fileArr);

                        }else{
                            LayoutUtility.addEmptyAttachmentToMap(requestMap);


                        }

                        // The tag map's keys become the "Tags" values. An empty map still produces
                        // a call with an empty list.
                        mSelectedTagList = mTagFragment.mSelectedTagsMap;

                        List<String> tagList = new ArrayList<String>(mSelectedTagList.keySet());

                        LayoutUtility.getArrayListMultiSelectedId(requestMap, tagList, "Tags");

                        KaHOUtility.showProgressDialog(mContext);

                        // The button stays disabled while the request is pending to block
                        // duplicate submits. It is re-enabled in the callback before parsing,
                        // whatever the outcome.
                        LayoutUtility.disableBtn(mSubmitButton);

                        KaHObHomework.getKaHObHW(mContext).composeHomework(requestMap, "" , mContext, new KaHOViewInterface() {
                            @Override
                            public void viewHandler(Object viewResponse) {

                                KaHOUtility.hideProgressDialog();

                                LayoutUtility.enableBtn(mSubmitButton);

                                try {

                                    JSONObject responseObj = (JSONObject) viewResponse;

                                    String msg = responseObj.getString("msg");

                                    String code = responseObj.getString("code");

                                    // getString throws when "cusmsg" is absent, so neither the
                                    // toast nor the snackbar is shown in that case.
                                    String cusmsg = responseObj.getString("cusmsg");

                                    if (msg.equals("Success") && code.equals("SUC001")) {

                                        KaHOUtility.showToast(mContext, cusmsg);

                                       // The host is told about success only here. Failures stay
                                       // on this screen with the server's message.
                                       updateFragment("true");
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

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /*  Method called when user clicks on upload option in dialog

    Stores the selected files and shows them in the file layout*/

    @Override
    public void OnUploadBtnClick(Object fileObj) {

        try {

            // A non-JSONArray argument throws ClassCastException, which is caught, so the previous
            // selection and file layout stay as they were.
            mSelFileArr = (JSONArray) fileObj;


            showFileLayout();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void OnIntentData(Intent intentData , String type) {

    }

    private void updateFragment(String data) {
        // The result is forwarded to the listener inherited from KaHOFragment.
        mListener.OnItemClick(data);
    }
}
