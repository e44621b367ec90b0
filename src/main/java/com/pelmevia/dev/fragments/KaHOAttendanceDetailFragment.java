/*
 * Shows the students recorded absent for one section, period and date, and lets the user tick
 * those who are now present and add a comment for each before submitting. onCreateView reads the
 * arguments, hides the edit controls and attaches an adapter to an empty list. It fetches the
 * student records only when the absent count is not "0". A successful fetch flows through
 * generateStudentModel, makeEditEnable and showList. Submit runs getSelectedStudents and then
 * updateAttendance, which sends online or queues offline. The outcome goes to the inherited
 * listener through updateFragment as "true" or "false".
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObAttendence;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Depends on mContext and mListener from KaHOFragment. The adapter and getSelectedStudents share
 * the same KaHOStudentModel objects, so checkbox and comment edits made in the list are exactly
 * what gets submitted.
 */
public class KaHOAttendanceDetailFragment extends KaHOFragment{
    // UI Variables
    private RecyclerView mRecyclerView;
    private KaHOButton mCancelButton;
    private KaHOButton mSubmitButton;
    private KaHOTextView mTxtHeader;
    /**
     * Holds the raw records from the server. getSelectedStudents edits their IsAbsent flags in
     * place.
     */
    public JSONArray mStudentArray;
    private ProgressBar mPBar;
    private KaHOStudentsAdapter mAdapter;
    private RelativeLayout mStLayout;
    /**
     * Rebuilt on every submit as "studentCode~comment" strings, one per ticked student.
     */
    private ArrayList<String> mSelectedStudents;
    private LinearLayout mOverrideLayout;
    private LinearLayout mButtonsLayout;
    private LinearLayout mSearchLayout;
    private KaHOTextView mTxtOverrideMsg;
    private String mSAYCode;
    private String mSelectedDate;
    private String mPeriodNum;
    private String mAttendanceID;
    private String mIsTaken;
    private String mNumAbsents;
    /**
     * Read by the adapter on every bind. It stays false until a fetch succeeds, so rows bound
     * before then have no checkbox.
     */
    private boolean mIsEdit;
    private int mClickCnt;
    private String mIsClassTeacher;
    /**
     * Only the records that are absent in a taken attendance. The adapter shares this list until
     * generateStudentModel replaces it and showList hands the new list over.
     */
    private ArrayList<KaHOStudentModel> mStudentsAbsentList;


    /**
     * Method to show list of absent students and selected date
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Load view
        View view = inflater.inflate(R.layout.fragment_attendance_detail,
                container, false);

        // Getting all reference
        try {
            {
                mRecyclerView = (RecyclerView) view.findViewById(R.id.studentList);
                mCancelButton = (KaHOButton) view.findViewById(R.id.btnCancel);
                mSubmitButton = (KaHOButton) view.findViewById(R.id.btnSubmit);
                mTxtHeader = (KaHOTextView) view.findViewById(R.id.txtHeading);
                mOverrideLayout = (LinearLayout) view.findViewById(R.id.override);
                mButtonsLayout = (LinearLayout) view.findViewById(R.id.buttons);
                mSearchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
                mStLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
                mTxtOverrideMsg = (KaHOTextView) view.findViewById(R.id.overrideMsg);
                mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);

                // Getting string value from calling components
                mSAYCode = getArguments().getString("Section_AY_Code");
                // Each argument is stored as a string and passed unchanged to the fetch and update
                // requests.
                mSelectedDate = getArguments().getString("Attendance_Date");
                mPeriodNum = getArguments().getString("PeriodNum");
                mAttendanceID = getArguments().getString("Attendance_ID");
                mIsTaken = getArguments().getString("IsTaken");
                mIsClassTeacher = getArguments().getString("IsClassTeacher");

                // Initialize and hiding fields
                mOverrideLayout.setVisibility(View.GONE);
                mTxtOverrideMsg.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.GONE);
                mClickCnt = 0;
                mIsEdit = false;
                {
                    // Must run before the adapter is built, because it creates the empty
                    // mStudentsAbsentList that the adapter holds. Without it, getItemCount would
                    // be called on a null list.
                    initializeView();
                }

                // Hiding buttons
                mButtonsLayout.setVisibility(View.GONE);
                // The list is empty at this point, so nothing is drawn until showList supplies the
                // fetched models.
                mAdapter = new KaHOStudentsAdapter(mStudentsAbsentList);
                LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
                mRecyclerView.setAdapter(mAdapter);

                // hiding progress shows "All students are present" if no absent
                // student list
                mNumAbsents = getArguments().getString("NoOfAbsent");
                // Compared as text, so only the exact string "0" skips the fetch. In that case the
                // progress bar is hidden and no network call is made.
                if (mNumAbsents.equals("0")) {
                    mPBar.setVisibility(View.GONE);
                    mTxtHeader.setText(getString(R.string.att_detail_read_only_all_present));
                } else {
                    // Get list of students having absent value more than 0
                    mTxtHeader.setText(getString(R.string.att_detail_read_only_header));
                    // The progress bar stays visible and the list hidden until the fetch callback
                    // runs.
                    getStudentsForAttendance();
                }

                {
                    mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {

                        @Override
                        public void onClick(View view, final int position) {

                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));

                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "false" tells the listener that nothing was changed.
                            updateFragment("false");
                        }
                    });

                    // Order matters here: getSelectedStudents builds mSelectedStudents, which
                    // updateAttendance then reads and sends.
                    mSubmitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Get all selected students
                            getSelectedStudents();
                            // Update the record
                            updateAttendance();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initializeView() {
        mStudentArray = new JSONArray();
        mStudentsAbsentList = new ArrayList<>();
        mButtonsLayout.setVisibility(View.GONE);
        mPBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Get the students of the section for the selected period and date
     */
    public void getStudentsForAttendance() {
        // Request keys expected by the attendance manager. The code and date are passed exactly as
        // they arrived in the arguments.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("SAYCode", mSAYCode);
        maps.put("periodno", mPeriodNum);
        maps.put("attendance_date", mSelectedDate);

        try {
            KaHObAttendence.getKaHObAttendance(mContext)
                    .getStudentsForAttendance(maps,"GetStudentsForAttendance",
                            mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                // Hidden first, so the spinner disappears on success, on failure
                                // and on a parse error alike.
                                mPBar.setVisibility(View.GONE);
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                jsonObject.getString("code");
                                String cusmsg = jsonObject.getString("cusmsg");

                                // Only the exact text "Success" counts as success. Any other msg
                                // shows the server's cusmsg and leaves the list hidden.
                                if (msg.equals("Success")) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mStudentArray = jsonObject.getJSONArray("GetStudentsForAttendance");
                                    // This order is required. The models must exist before
                                    // showList passes them to the adapter, and makeEditEnable sets
                                    // mIsEdit before the rows bind, so the checkboxes appear.
                                    generateStudentModel();
                                    makeEditEnable();
                                    showList();
                                } else {
                                    showNoData(cusmsg);
                                }
                            } catch (Exception e) {
                                // A response missing msg or cusmsg, or a non-JSON response, ends
                                // here with the spinner hidden and no message shown.
                                mPBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers failures raised while starting the request, not ones raised inside the
            // callback.
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * The server message is shown as a snackbar, and the list is hidden so an earlier list is not
     * left on screen.
     */
    private void showNoData(String cusmsg) {
        mRecyclerView.setVisibility(View.GONE);
        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
    }

    /**
     * Method to update attendance record
     */
    private void updateAttendance() {
        try {
            // With nothing ticked, a prompt is shown and nothing is sent, so the fragment stays
            // open.
            if (mSelectedStudents.size() == 0) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_student);
                return;
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("Attendance_ID", mAttendanceID);
                String code;

                // Each selection becomes an indexed key. For example, S1 with comment "late" and
                // S2 with no comment give Students[0]="S1~late" and Students[1]="S2~".
                for (int i = 0; i < mSelectedStudents.size(); i++) {
                    code = mSelectedStudents.get(i);
                    params.put("Students[" + i + "]", code);
                }

                // Picks the offline path when the app's network type is the text "NoNetwork"; any
                // other value takes the online request.
                if (KaHOAppController.mNetworkType
                        .equals("NoNetwork")) {
                    KaHOUtility.hideProgressDialog();
                    // The update is only queued here. Success is reported and the fragment closed
                    // at once, without waiting for any server reply.
                    updateViaSMS(params);
                    LayoutUtility.enableBtn(mSubmitButton);
                    KaHOUtility.showToast(mContext, "Attendance updated successfully");
                    // Change status of fragment
                    updateFragment("true");
                } else {
                    // The button stays disabled while the request is in flight, which blocks a
                    // second submit. The callback re-enables it.
                    KaHOUtility.showProgressDialog(mContext);
                    LayoutUtility.disableBtn(mSubmitButton);
                    KaHObAttendence.getKaHObAttendance(mContext).attendanceUpdate(params,
                            mContext, new KaHOViewInterface() {
                                @Override
                                public void viewHandler(Object viewResponse) {
                                    try {
                                        // Runs before parsing, so the dialog closes and the button
                                        // comes back even if the response cannot be read.
                                        KaHOUtility.hideProgressDialog();
                                        LayoutUtility.enableBtn(mSubmitButton);
                                        JSONObject responseObject = (JSONObject) viewResponse;
                                        String msg = responseObject.getString("msg");
                                        String cusmsg = responseObject.getString("cusmsg");
                                        responseObject.getString("code");

                                        // On success the fragment is closed with "true". On any
                                        // other msg it stays open, keeping the ticks and comments
                                        // so the user can retry.
                                        if (msg.equals("Success")) {
                                            KaHOUtility.showToast(mContext, cusmsg);
                                            // Change status of fragment
                                            updateFragment("true");
                                        } else {
                                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    // Sending the update as offline data when there is no network
    private void updateViaSMS(HashMap map) {
        // Adds the user code to the same map that holds Attendance_ID and the Students entries,
        // then hands the map to the offline sender under a fixed key and URL.
        map.put("User_Code", KaHOAppController.getLoggedInUserCode());
        String url = Const.OfflineURL.STUDENT_ATTENDANCE_UPDATE_URL;
        KaHOAppController.sendOfflinePostData("STUDENT_ATTENDANCE_UPDATE", url, map, mContext);
    }

    /**
     * Walks the displayed models in list order, so the Students indexes follow the on-screen order
     * of the ticked rows.
     */
    private void getSelectedStudents() {
        try {
            mSelectedStudents = new ArrayList<>();
            KaHOStudentModel model;
            for (int i=0; i < mStudentsAbsentList.size(); i++) {
                model = mStudentsAbsentList.get(i);
                if (model.getIsChecked()) {
                    String code = model.getmStudentCode();
                    String txt = model.getComment();
                    // An empty comment still produces the separator. For example, code S7 with no
                    // text becomes "S7~".
                    String combineTxt = code + "~" + txt;
                    // Adding StudentCode and its respective Comment
                    mSelectedStudents.add(combineTxt);

                    // Code to change isAbsent value
                    for (int k = 0; k < mStudentArray.length(); k++) {
                        // Every record with a matching Student_Code is marked present, so
                        // duplicate codes would all be flipped. optString returns an empty string
                        // for a missing code, which does not match a real code.
                        JSONObject studentObject = mStudentArray.optJSONObject(k);
                        String studentCode = studentObject.optString("Student_Code");
                        if (studentCode.equals(code)) {
                            // student is Present so changing absent flag
                            studentObject.put("IsAbsent", "0");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert JSON array into POJO objects
     */
    private void generateStudentModel() {
        // Builds a new list instead of clearing the old one. The adapter keeps the old reference
        // until showList calls setData.
        mStudentsAbsentList = new ArrayList<>();

        try {
            for (int i = 0; i < mStudentArray.length(); i++) {
                //Getting json object
                JSONObject studentObject = mStudentArray.getJSONObject(i);
                KaHOStudentModel model = new KaHOStudentModel();

                // getString throws on a missing key. The loop then stops, and only the records
                // read before the bad one stay in the list.
                model.setStudentCode(studentObject.getString("Student_Code"));
                model.setStudentName(studentObject.getString("Student_Name"));
                model.setStudentPhoto(studentObject.getString("Photo"));
                model.setPhotoURL(studentObject.getString("Photo_Path"));
                model.setIsAbsent(studentObject.getString("IsAbsent"));
                model.setComment("");
                model.setIsChecked(false);

                // Adding only those record whose status is taken and has absent value
                if (mIsTaken.equals("1") &&
                        studentObject.getString("IsAbsent").equals("1")) {
                    mStudentsAbsentList.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set whole list
     */
    private void showList() {
        try {
            //Set it to Adapter
            mAdapter.setData(mStudentsAbsentList);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the buttons and make change in labels for editing
     */
    private void makeEditEnable() {
        // Rows bound after this show checkboxes, and ticked rows show their comment box.
        mIsEdit = true;
        mButtonsLayout.setVisibility(View.VISIBLE);
        mTxtHeader.setText(getString(R.string.att_detail_update_present));
    }

    /**
     * Notify the listener with the result
     */
    private void updateFragment(String data) {
        // Assumes the host has set the inherited listener. The string is passed as-is to
        // OnItemClick.
        mListener.OnItemClick(data);
    }

    /**
     * Student Adapter
     */
    public class KaHOStudentsAdapter extends RecyclerView.Adapter<KaHOStudentsAdapter.ViewHolder> {
        ArrayList<KaHOStudentModel> arrList;

        public KaHOStudentsAdapter(ArrayList<KaHOStudentModel> arrList) {
            this.arrList = arrList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOCheckBox chkSelect;
            public KaHOTextView txtName;
            public KaHOCircularImageView imgStudentImage;
            public LinearLayout studentLayout;
            public LinearLayout commentLayout;
            public KaHOEditText txtComment;
            /**
             * Kept on the holder so that the next bind can remove it before attaching a new one.
             */
            public TextWatcher commentWatcher;

            public ViewHolder(View view) {
                super(view);
                {
                    chkSelect = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
                    txtName = (KaHOTextView) view.findViewById(R.id.textName);
                    imgStudentImage = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);
                    studentLayout = (LinearLayout) view.findViewById(R.id.studentLayout);
                    commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
                    txtComment = (KaHOEditText) view.findViewById(R.id.txtCmnt);
                }
            }
        }

        /**
         * Only swaps the reference. The caller must notify the adapter for the change to show.
         */
        public void setData(ArrayList<KaHOStudentModel> arrList) {
            this.arrList = arrList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_attendance_detail, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                final KaHOStudentModel studentModel = arrList.get(position);
                // Every bind resets the visibility and colours first, because a recycled holder
                // may still carry the selected look of another student.
                holder.chkSelect.setVisibility(View.GONE);
                holder.commentLayout.setVisibility(View.GONE);
                // The saved comment is restored before this bind adds its own watcher, so this
                // bind's watcher does not fire for the restored text. The watcher from an earlier
                // bind of this holder is removed first.
                if (holder.commentWatcher != null) {
                    holder.txtComment.removeTextChangedListener(holder.commentWatcher);
                }
                holder.txtComment.setText(studentModel.getComment());
                holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));

                // A roll number is appended when present. For example, a name with roll number
                // "12" is shown as "Name (12)". A null, empty or literal "null" roll number shows
                // just the name.
                if (studentModel.getRollNum() == null) {
                    holder.txtName.setText(studentModel.getStudentName());
                } else {
                    String rollNum = studentModel.getRollNum();
                    if (rollNum.equals("") || rollNum.equals("null")) {
                        holder.txtName.setText(studentModel.getStudentName());
                    } else {
                        holder.txtName.setText(studentModel.getStudentName() + " (" + rollNum + ")");
                    }
                }

                // Loads the photo from the model's photo path, not from the Photo field.
                LayoutUtility.setNetWorkImage(holder.imgStudentImage, mContext,
                        studentModel.getPhotoURL());

                // Show/Hide checkbox if mIsEdit is true
                if (mIsEdit) {
                    holder.chkSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.chkSelect.setVisibility(View.GONE);
                }

                // Set text comment layout
                if (studentModel.getIsChecked()) {
                    if (mIsEdit) {
                        holder.commentLayout.setVisibility(View.VISIBLE);
                    }
                    holder.chkSelect.setChecked(true);
                    holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                } else {
                    holder.chkSelect.setChecked(false);
                }

                // Captures the bind position and writes every keystroke into the model at that
                // index, so comments survive scrolling and rebinding.
                holder.commentWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        KaHOStudentModel studentModel = arrList.get(position);
                        studentModel.setComment(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable mEdit) {

                    }
                };
                holder.txtComment.addTextChangedListener(holder.commentWatcher);

                // Changes the captured model and restyles the row directly, without a rebind.
                // Unticking hides the comment box but leaves the typed comment in the model.
                holder.chkSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KaHOCheckBox chkBox = (KaHOCheckBox) v;
                        if (chkBox.isChecked()) {
                            holder.commentLayout.setVisibility(View.VISIBLE);
                            studentModel.setIsChecked(true);
                            holder.studentLayout.setBackgroundColor(
                                    mContext.getResources().getColor(R.color.colorSelectedBackground));
                            holder.txtName.setTextColor(
                                    mContext.getResources().getColor(R.color.colorHighlight));
                        } else {
                            holder.commentLayout.setVisibility(View.GONE);
                            studentModel.setIsChecked(false);
                            holder.studentLayout.setBackgroundColor(
                                    mContext.getResources().getColor(R.color.colorWhite));
                            holder.txtName.setTextColor(
                                    mContext.getResources().getColor(R.color.colorContent));
                        }
                    }
                });
            } catch (Exception e) {
                // If anything throws during binding, the row stays partly set up and only an empty
                // debug message is logged.
                Log.d("Exception", "");
            }
        }

        @Override
        public int getItemCount() {
            // Counts whichever list setData last supplied, which is empty until a fetch succeeds.
            return arrList.size();
        }
    }
}
