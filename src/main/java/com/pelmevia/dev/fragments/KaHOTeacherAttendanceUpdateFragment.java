/*
 * Shows the teachers for a chosen date, lets the user mark absent ones and posts that list to the
 * server. onCreateView wires the views and loads today's list. Picking a date resets state with
 * initializeListView and reloads with getTeachersForAttendance, whose response
 * generateTeacherModel turns into TeacherAttendanceModel objects for the inner adapter. The
 * fragment and adapter share one model list; each model's checked flag means absent and row taps
 * flip it. On submit, getSelectedTeachers gathers checked models, addAttendance posts their codes,
 * and sendUpdate sends a notification on success.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacherAttendance;
import com.pelmevia.dev.models.TeacherAttendanceModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives picked files from the attachment dialog through the
 * KaHOIAttachmentDialogClickListener callbacks, collecting them in mSelFileArr.
 */
public class KaHOTeacherAttendanceUpdateFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {
    //region Initialization

    private JSONArray mTeachersArray;
    /**
     * Child view of the picked attachments, created on the first pick and then only refreshed.
     */
    private KaHOSelectedFileFragment mSelectedFileFragment;
    private ProgressBar mPBar;
    private KaHOTextView mTxtNoData;
    private KaHOTextView mTxtHeader;
    /**
     * Date field that acts as a button: typing is disabled and a tap opens a date picker.
     */
    private KaHOEditText mEditSelectDate;
    private RecyclerView mUpdateListView, mAbsentListView;
    private KaHOButton mSubmitButton;
    private UpdateTeacherAttendanceAdapter mUpdateAttendanceAdapter;
    private RelativeLayout mMainLayout;
    private FragmentManager mFragmentManager;
    private KaHOChooseImageDialogFragment mAttachDialog;
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    /**
     * True when KaHOAppController reports a school session; rows then ignore taps, checkboxes are
     * disabled and the submit button stays hidden.
     */
    private boolean mIsReadOnly;
    /**
     * Date sent as the "Date" parameter in both the load and the submit request; after a pick it
     * is read back from the field's label, so it has whatever format DateUtility writes there.
     */
    private String mStrSelectedDate;
    /**
     * mAllTeacherList is the same object the adapter holds after showUpdateList, so a tap that
     * changes a model is seen by both the adapter and getSelectedTeachers.
     */
    private ArrayList<TeacherAttendanceModel> mSelectedTeachers, mAllTeacherList;
    /**
     * JSON file objects built in OnUploadBtnClick; emptied again by initializeListView on every
     * date change.
     */
    private JSONArray mSelFileArr;
    LinearLayout mFileLay, uploadLay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_attendance_list, container, false);
        try {

            mUpdateListView = (RecyclerView) view.findViewById(R.id.attendanceList);
            mEditSelectDate = (KaHOEditText) view.findViewById(R.id.selectDate);
            mSubmitButton = (KaHOButton) view.findViewById(R.id.btnAdd);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mTxtHeader = (KaHOTextView) view.findViewById(R.id.txtHeading);
            mMainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            uploadLay = (LinearLayout) view.findViewById(R.id.uploadLayout);
            mFileLay = (LinearLayout) view.findViewById(R.id.imgLayout);
            mFragmentManager = getActivity().getSupportFragmentManager();
            // A retained attachment dialog outlives this fragment, so point it at this instance.
            if (mFragmentManager.findFragmentByTag("attachDialog") instanceof KaHOChooseImageDialogFragment) {
                mAttachDialog = (KaHOChooseImageDialogFragment) mFragmentManager.findFragmentByTag("attachDialog");
                mAttachDialog.mBtnClickListener = this;
            }
            // With no key listener the keyboard cannot change the text, so the date only changes
            // through the picker.
            mEditSelectDate.setKeyListener(null);
            mCalendar = Calendar.getInstance();
            mStrSelectedDate = DateUtility.getCurrentDate();
            mEditSelectDate.setText(mStrSelectedDate);
            // Must run before the adapter is built, because it creates mAllTeacherList; the
            // adapter's getItemCount would otherwise call size() on null.
            initializeListView();
            mUpdateAttendanceAdapter = new UpdateTeacherAttendanceAdapter(mAllTeacherList);

            LayoutUtility.setRecyclerListView(mUpdateListView, mContext);
            mUpdateListView.setAdapter(mUpdateAttendanceAdapter);
            // Returning true consumes every touch, so the field never takes focus or shows a
            // cursor; the picker opens only on ACTION_UP so a single tap opens it once.
            mEditSelectDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // mOnDateSetListener is assigned just below; this callback reads the field
                        // when the user taps, by which time it is set.
                        DateUtility.openDatePickerTillToday(mContext, mOnDateSetListener, mCalendar);

                    }
                    return true;
                }
            });
            mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only the date fields change, so the time of day on mCalendar stays as it
                    // was.
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    DateUtility.updateDateLabel(mContext, mEditSelectDate, mCalendar);
                    mStrSelectedDate = mEditSelectDate.getText().toString();

                    // Resets the lists, file array and views and shows the progress bar before the
                    // reload; the previous date's selections and attachments are dropped.
                    initializeListView();
                    getTeachersForAttendance();

                }
            };
            // Flips one teacher's absent mark in the model and recolors that row through its
            // holder directly, with the same colors onBindViewHolder uses, so no adapter notify is
            // needed.
            mUpdateListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mUpdateListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (!mIsReadOnly) {
                        TeacherAttendanceModel model = mAllTeacherList.get(position);
                        UpdateTeacherAttendanceAdapter.ViewHolder holder = (UpdateTeacherAttendanceAdapter.ViewHolder) mUpdateListView.getChildViewHolder(view);
                        if (model.getIsChecked()) {
                            model.setIsChecked(false);
                            holder.chkSelect.setChecked(false);
                            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                            holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));
                        } else {
                            holder.chkSelect.setChecked(true);
                            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                            holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));

                            model.setIsChecked(true);
                        }
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            mSubmitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Must run first: addAttendance sends only what is in mSelectedTeachers, which
                    // this call rebuilds from the current checked flags.
                    getSelectedTeachers();
                    addAttendance();
                }
            });

            uploadLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // A new dialog is made on each click; setRetainInstance keeps it across
                        // recreation, and the "attachDialog" tag is what onCreateView searches for
                        // to reattach the listener.
                        mAttachDialog = new KaHOChooseImageDialogFragment();
                        mAttachDialog.setStyle(KaHOChooseImageDialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
                        mAttachDialog.setRetainInstance(true);
                        mAttachDialog.mBtnClickListener = KaHOTeacherAttendanceUpdateFragment.this;
                        mAttachDialog.show(mFragmentManager, "attachDialog");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            uploadLay.setVisibility(View.GONE);
            // Decided after the adapter exists but before any data loads; onBindViewHolder and the
            // tap handler read the flag at use time, so the change still applies.
            if (KaHOAppController.mIsSchoolSessionSet) {
                mIsReadOnly = true;
                mSubmitButton.setVisibility(View.GONE);
            }
            // First load, for today's date set above.
            getTeachersForAttendance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    //endregion

    //region Helper Methods


    /*----------------------------------------------------------------------------------

    @Method Name:                       initializeListView

    ----------------------------------------------------------------------------------*/
    private void initializeListView() {
        // Replaces every list with a new empty one instead of clearing it, so the adapter keeps
        // showing its old list until showUpdateList gives it the new one.
        mTeachersArray = new JSONArray();
        mSelFileArr = new JSONArray();
        mAllTeacherList = new ArrayList<>();
        mSelectedTeachers = new ArrayList<>();
        mUpdateListView.setVisibility(View.GONE);
        mFileLay.setVisibility(View.GONE);
        mPBar.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);
    }

    /*----------------------------------------------------------------------------------

      @Method Name:                       getTeachersForAttendance

     ----------------------------------------------------------------------------------*/
    private void getTeachersForAttendance() {
        // Sends the selected date, then handles the reply in a callback: "Success" fills and shows
        // the list, and any other msg hides the main layout and shows the server's cusmsg text
        // instead.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Date", mStrSelectedDate);
            KaHObTeacherAttendance.getKaHObTeacherAttendance(mContext).getTeacherAttendance(params, mContext,
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                // Hidden first, so the spinner goes away even if reading the reply
                                // below throws.
                                mPBar.setVisibility(View.GONE);
                                JSONObject responseObject = (JSONObject) viewResponse;
                                String msg = responseObject.getString("msg");
                                String cusmsg = responseObject.getString("cusmsg");

                                if (msg.equals("Success")) {
                                    mMainLayout.setVisibility(View.VISIBLE);
                                    mUpdateListView.setVisibility(View.VISIBLE);
                                    // optJSONArray yields null when the key is absent;
                                    // generateTeacherModel then throws on length(), catches it and
                                    // leaves the list empty.
                                    mTeachersArray = responseObject.optJSONArray("GetTeachersForAttendance");
                                    generateTeacherModel();

                                    // The header and submit button are set on every successful
                                    // load, since an earlier failed load may have hidden the
                                    // button.
                                    if (mIsReadOnly) {
                                        mTxtHeader.setText("Teachers List");
                                        mSubmitButton.setVisibility(View.GONE);

                                    } else {
                                        mTxtHeader.setText(mContext.getString(R.string.teacher_att_update_header));
                                        mSubmitButton.setVisibility(View.VISIBLE);
                                    }

                                    showUpdateList();

                                } else {
                                    mMainLayout.setVisibility(View.GONE);
                                    mTxtNoData.setVisibility(View.VISIBLE);
                                    mTxtNoData.setText(cusmsg);
                                    mSubmitButton.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached only when issuing the request throws right away; failures inside the
            // callback are handled there.
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /*----------------------------------------------------------------------------------

    @Method Name:                       addAttendance

   ----------------------------------------------------------------------------------*/
    private void addAttendance() {
        // Posts the selected date with one indexed parameter per absent teacher. With two checked
        // teachers coded T1 and T2, the keys are AbsentTeachers[0]=T1 and AbsentTeachers[1]=T2;
        // with none checked, a single AbsentTeachers key with an empty value is still sent.
        HashMap<String, String> params = new HashMap<>();

        TeacherAttendanceModel model;
        params.put("Date", mStrSelectedDate);
        if (mSelectedTeachers.size() > 0) {
            for (int i = 0; i < mSelectedTeachers.size(); i++) {
                model = mSelectedTeachers.get(i);
                String teacherCodes = model.getTeacherCode();
                params.put("AbsentTeachers[" + i + "]", teacherCodes);
            }
        } else {
            params.put("AbsentTeachers", "");
        }

        // The notification is sent only after the server confirms the attendance update.
        // Without a network, no request is made and only a toast is shown.
        if (!KaHOAppController.mNetworkType.equals("NoNetwork")) {


            KaHOUtility.showProgressDialog(mContext);
            // The button stays disabled while the request is in flight and is enabled again when
            // the reply arrives, which stops repeated submits.
            LayoutUtility.disableBtn(mSubmitButton);
            KaHObTeacherAttendance.getKaHObTeacherAttendance(mContext)
                    .addTeacherAttendance(params, mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                KaHOUtility.hideProgressDialog();
                                LayoutUtility.enableBtn(mSubmitButton);
                                JSONObject responseObject = (JSONObject) viewResponse;
                                String msg = responseObject.getString("msg");
                                String cusmsg = responseObject.getString("cusmsg");
                                if (msg.equals("Success")) {
                                    sendUpdate();
                                    KaHOUtility.showToast(mContext, cusmsg);
                                } else {
                                    KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                }
                            } catch (Exception e) {
                                // A reply without msg or cusmsg lands here; the button was already
                                // re-enabled above, so only the progress dialog needs hiding.
                                KaHOUtility.hideProgressDialog();
                            }
                        }
                    });
        } else {


            KaHOUtility.showToast(mContext, R.string.no_network_message);

        }
    }

    /**
     * Builds the notification payload: the logged-in user's name as Teacher_Name and in Title, the
     * current date and time, and a Location flag that is always true, then passes it to
     * KaHOUtility.smsSendMessage. Exceptions are only printed, so the user still sees the success
     * toast.
     */
    private void sendUpdate() {
        try {
            JSONObject object = new JSONObject();
            object.put("Type", "TeacherAttendance");
            object.put("Teacher_Name", KaHOAppController.getLoggedInUserName());
            object.put("Time", DateUtility.getCurrentDateTime(mContext));
            object.put("Location", true);
            String title = KaHOAppController.getLoggedInUserName() + " updated teacher attendance";
            object.put("Title", title);
            KaHOUtility.smsSendMessage(object, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*----------------------------------------------------------------------------------

    @Method Name:               getSelectedTeachers

     ---------------------------------------------------------------------------------*/
    private void getSelectedTeachers() {

        TeacherAttendanceModel model;
        mSelectedTeachers = new ArrayList<>();

        for (int i = 0; i < mAllTeacherList.size(); i++) {
            model = mAllTeacherList.get(i);
            if (model.getIsChecked()) {
                mSelectedTeachers.add(model);
            }
        }

    }

    /*----------------------------------------------------------------------------------

      @Method Name:               generateTeacherModel

     ----------------------------------------------------------------------------------*/
    private void generateTeacherModel() {

        mAllTeacherList = new ArrayList<>();
        try {
            TeacherAttendanceModel model;
            JSONObject teacherObject;

            String isAbsent;
            for (int i = 0; i < mTeachersArray.length(); i++) {
                teacherObject = mTeachersArray.getJSONObject(i);
                isAbsent = teacherObject.getString("IsAbsent");
                model = new TeacherAttendanceModel();

                String name = teacherObject.getString("Teacher_Name");
                model.setTeacherCode(teacherObject.getString("Teacher_Code"));
                model.setTeacherName(name);
                model.setPhoto(teacherObject.getString("Photo"));
                model.setPhotoPath(teacherObject.getString("Photo_Path"));
                model.setIsAbsent(isAbsent);

                // Only the exact string "0" means present; any other value, such as "1" or an
                // empty string, starts the row checked, that is, absent.
                if (isAbsent.equals("0")) {
                    model.setIsChecked(false);
                } else {
                    model.setIsChecked(true);
                }

                // Officials (bsa, beo, dm) are left out of the attendance list
                String str = name.toLowerCase();
                // Matching is by whole word of the lowercased name, so a name that merely
                // contains "bsa", "beo" or "dm" inside a longer word is kept.
                if (!str.matches(".*\\b(bsa|beo|dm)\\b.*")) {
                    mAllTeacherList.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*----------------------------------------------------------------------------------

       @Method Name:               showUpdateList

   ----------------------------------------------------------------------------------*/
    private void showUpdateList() {

        try {
            mUpdateAttendanceAdapter.setData(mAllTeacherList);
            mUpdateAttendanceAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Interface Methods

    @Override
    public void OnIntentData(Intent intentData, String type) {


    }

    /**
     * Reads File_Path from the dialog's JSON, uses the file name from that path for both name
     * arguments of the upload object typed "IMAGE", appends it to mSelFileArr and refreshes the
     * attachment view.
     */
    @Override
    public void OnUploadBtnClick(Object object) {
        try {
            JSONObject jsonObject = (JSONObject) object;
            String path = jsonObject.optString("File_Path");
            String name = MediaUtility.getFileName(path);
            JSONObject fileObj = MediaUtility.processUploadFileObj(name, name, "IMAGE", "", "", "IMAGE", path);
            mSelFileArr.put(fileObj);
            showFileLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Helper Methods
    private void showFileLayout() {
        // If the child fragment is already attached, it gets the whole updated array; otherwise a
        // new one is added whose argument is a string snapshot of the array at that moment, so
        // later picks reach it only through notifyDataChanged.
        try {
            mFileLay.setVisibility(View.VISIBLE);
            // isAdded is checked because the reference can outlive the fragment's attachment, for
            // example after the view is rebuilt.
            if (mSelectedFileFragment != null && mSelectedFileFragment.isAdded()) {
                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            } else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SelectedFiles", mSelFileArr.toString());
                mSelectedFileFragment.setArguments(bundle);

                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // mFragmentManager belongs to the activity, so R.id.frame is looked up in the
                // activity's layout.
                transaction.add(R.id.frame, mSelectedFileFragment, "selectFileTag");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//endregion

    //region Inner Class

    public class UpdateTeacherAttendanceAdapter extends RecyclerView.Adapter<UpdateTeacherAttendanceAdapter.ViewHolder> {

        /**
         * Holds only a reference to the caller's list, so changes made to models elsewhere show up
         * on the next bind.
         */
        ArrayList<TeacherAttendanceModel> mTeacherList;


        public UpdateTeacherAttendanceAdapter(ArrayList<TeacherAttendanceModel> arrList) {
            mTeacherList = arrList;
        }

        /**
         * Fields are public because the fragment's tap handler recolors rows straight through the
         * holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOCheckBox chkSelect;
            public KaHOTextView txtName;
            public KaHOCircularImageView imgImage;
            public LinearLayout mainLayout;

            public ViewHolder(View view) {
                super(view);
                chkSelect = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
                txtName = (KaHOTextView) view.findViewById(R.id.textName);
                imgImage = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);
                mainLayout = (LinearLayout) view.findViewById(R.id.maintLayout);
            }
        }

        /**
         * Does not notify; the caller must call notifyDataSetChanged after it.
         */
        public void setData(ArrayList<TeacherAttendanceModel> arrList) {
            mTeacherList = arrList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_select_teacher, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // In read-only mode the checkbox is greyed out, but its checked state still shows
                // who is absent.
                if (mIsReadOnly) {
                    holder.chkSelect.setEnabled(false);
                } else {
                    holder.chkSelect.setEnabled(true);
                }
                // The checkbox never handles taps itself, so every tap reaches the
                // RecyclerTouchListener on the list, which keeps model and checkbox in step.
                holder.chkSelect.setClickable(false);
                holder.chkSelect.setVisibility(View.VISIBLE);

                TeacherAttendanceModel attendanceModel = mTeacherList.get(position);
                holder.txtName.setText(attendanceModel.getTeacherName());
                LayoutUtility.setNetWorkImage(holder.imgImage, mContext, attendanceModel.getPhotoPath());
                // Colors are reset to the unselected ones before the check below, because holders
                // are recycled; without this a row reused from a checked teacher would keep its
                // highlight.
                holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));
                if (attendanceModel.getIsChecked()) {
                    holder.chkSelect.setChecked(true);
                    holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                } else {
                    holder.chkSelect.setChecked(false);
                }
            } catch (Exception e) {
                // Any failure while binding is logged with an empty message, and the row keeps
                // whatever it showed before.
                Log.d("Exception", "");
            }

        }

        @Override
        public int getItemCount() {

            // Counts the list given most recently by the constructor or setData, which may differ
            // from the fragment's current mAllTeacherList while a reload is running.
            return mTeacherList.size();
        }
    }

//endregion
}
