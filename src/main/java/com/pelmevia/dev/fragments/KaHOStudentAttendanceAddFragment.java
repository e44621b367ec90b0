/*
 * Lets a teacher mark which students of a section were absent for one date and period, then
 * submits that list. onCreateView reads the section, date and period from the fragment arguments
 * and decides whether the student list is shown at once or held behind an override checkbox.
 * getStudentsForAttendance loads the students into mStudentArray; generateStudentModel turns that
 * array into mStudentPendingList, and KaHOStudentsAdapter shows the list. Row taps toggle a
 * student's checked flag, and Submit runs getSelectedStudents before updateAttendance, which sends
 * the absentees online or stores and queues them offline. Each finished save, or a result from the
 * edit screen, reports "true" to the fragment listener.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOAttendanceDetailActivity;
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
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter, the touch listener and the submit path all read the same lists, so mStudentArray
 * and mStudentPendingList must stay index-aligned: entry i of each describes the same student.
 */
public class KaHOStudentAttendanceAddFragment extends KaHOFragment {

    private KaHOButton mCancelButton;
    private KaHOButton mSubmitButton;
    private KaHOTextView mTxtHeader;

    private KaHOStudentsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Raw student objects from the server, the offline student list or the edit screen. Their
     * "IsAbsent" flags are rewritten on submit and the array is cached as an offline response.
     */
    public JSONArray mStudentArray;
    /**
     * Models built from mStudentPendingList's source array in the same order. Each model's checked
     * flag is the live absent mark that row taps change.
     */
    private ArrayList<KaHOStudentModel> mStudentPendingList;
    /**
     * Rebuilt on every submit to hold only the checked models. The two branches of
     * updateAttendance turn it into absentee codes.
     */
    public ArrayList<KaHOStudentModel> mSelectedStudents;
    private String mSelectedDate;
    Bundle mBundle;
    private CheckBox mChkOverride;
    private LinearLayout mOverrideLayout;
    private LinearLayout mButtonsLayout;
    /**
     * Counts checks of the override box. Only the first check (count 0) triggers a load; later
     * checks just reveal the list that was already loaded.
     */
    private int mClickCnt;
    /**
     * Config flag "Class_Teacher_Attendance". It falls back to "0" when no config exists, so the
     * list is shown directly.
     */
    private String mIsClassTeachAtt;
    private String mIsClassTeacher;
    private FragmentManager mFragmentManager;
    private String mPeriodNum;
    private RelativeLayout mStLayout;
    private KaHOTextView mTxtOverrideMsg;
    private String mSAYCode;
    private String mNumAbsents;
    private ProgressBar mPBar;
    private KaHOEditText mEditTxtSearch;
    /**
     * Maps adapter positions to indices in mStudentPendingList while a search is active. Example:
     * names Anu, Bala, Arun searched with "ar" give [2], so position 0 is Arun.
     */
    private ArrayList<Integer> mSearchIndxArr;
    /**
     * Once set by a search it stays true, even after the text is cleared. An empty query matches
     * every name, so the whole list shows again through the index map.
     */
    private boolean mIsSearch;
    /**
     * Kept from onCreateOptionsMenu so showEditMenu can hide the edit item later. It is null until
     * the menu is created, which showEditMenu checks.
     */
    private Menu mMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything after inflation is inside one try block. A failure while wiring views is
        // printed and the partly set up view is still returned.
        View v = inflater.inflate(R.layout.fragment_attendance_detail, container, false);
        try {

            mRecyclerView = (RecyclerView) v.findViewById(R.id.studentList);
            mCancelButton = (KaHOButton) v.findViewById(R.id.btnCancel);
            mSubmitButton = (KaHOButton) v.findViewById(R.id.btnSubmit);
            mTxtHeader = (KaHOTextView) v.findViewById(R.id.txtHeading);
            mChkOverride = (CheckBox) v.findViewById(R.id.overrideCHK);
            mOverrideLayout = (LinearLayout) v.findViewById(R.id.override);
            mButtonsLayout = (LinearLayout) v.findViewById(R.id.buttons);
            mStLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
            mTxtOverrideMsg = (KaHOTextView) v.findViewById(R.id.overrideMsg);
            mPBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            mEditTxtSearch = (KaHOEditText)v.findViewById(R.id.txtSearch);
            mSearchIndxArr = new ArrayList<>();

            mEditTxtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Matching is case-insensitive because both the query here and each name in
                    // performSearch are lowercased.
                    performSearch(s.toString().toLowerCase());
                }
                @Override
                public void afterTextChanged(Editable mEdit) {

                }
            });
            // The caller must supply these string arguments. mIsClassTeacher and, later,
            // mNumAbsents are compared with equals without null checks.
            mBundle = getArguments();
            mSAYCode = mBundle.getString("Section_AY_Code");
            mSelectedDate = mBundle.getString("Attendance_Date");
            mPeriodNum = mBundle.getString("PeriodNum");
            mIsClassTeacher = mBundle.getString("IsClassTeacher");

            JSONObject configObject = KaHOAppController.getConfig();
            if (configObject != null)
                mIsClassTeachAtt = configObject.optString("Class_Teacher_Attendance","0");
            else
                mIsClassTeachAtt = "0";

            mNumAbsents = mBundle.getString("NoOfAbsent");
            mOverrideLayout.setVisibility(View.GONE);
            mTxtOverrideMsg.setVisibility(View.GONE);
            mClickCnt = 0;
            mFragmentManager = getChildFragmentManager();
            mTxtHeader.setText(getString(R.string.att_detail_update_header));

            // The list loads at once when class-teacher attendance is off, or when the user is the
            // class teacher. Otherwise only the override box and its message show, and loading
            // waits for the first check.
            if (mIsClassTeachAtt.equals("0")){
                hideOverideLay();
                getStudentsForAttendance();
            } else{
                if (mIsClassTeacher.equals("1")){
                    hideOverideLay();
                    getStudentsForAttendance();
                } else{
                    showOverideLay();
                }
            }

            // A row tap is handled here rather than by the checkbox, which onBindViewHolder makes
            // non-clickable. The tap flips the model's checked flag and restyles that one holder,
            // without notifying the adapter.
            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                public void onClick(View view, int position) {
                    KaHOStudentsAdapter.ViewHolder holder = (KaHOStudentsAdapter.ViewHolder) mRecyclerView.getChildViewHolder(view);
                    KaHOStudentModel model;
                    // While searching, the adapter position is translated through mSearchIndxArr
                    // so the tap edits the right model in the full list.
                    if (mIsSearch) {
                        int indx = mSearchIndxArr.get(position);
                        model = mStudentPendingList.get(indx);
                    }else{
                        model = mStudentPendingList.get(position);
                    }

                    if (model.getIsChecked()){
                        model.setIsChecked(false);
                        holder.chkSelect.setChecked(false);
                        holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                        holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));
                    } else {
                        holder.chkSelect.setChecked(true);
                        holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                        holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                        model.setIsChecked(true);
                    }
                }
                public void onLongClick(View view, int position) {
                }
            }));
            // Cancel reports "false" to the listener without sending anything.
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFragment("false");
                }
            });
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: getSelectedStudents rebuilds mSelectedStudents and writes the
                    // IsAbsent flags into mStudentArray, and updateAttendance then reads both.
                    getSelectedStudents();
                    updateAttendance();
                }
            });
            mChkOverride.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking shows the student list and the edit menu item; unchecking hides
                    // both and shows the override message again.
                    if (buttonView.isChecked()) {
                        showEditMenu(true);
                        mStLayout.setVisibility(View.VISIBLE);
                        mTxtOverrideMsg.setVisibility(View.GONE);
                        //Load the students only on the first check
                        if (mClickCnt == 0)
                            getStudentsForAttendance();
                        // Incremented after the test, so every check after the first skips the
                        // network load.
                        mClickCnt++;
                    } else {
                        showEditMenu(false);
                        mStLayout.setVisibility(View.GONE);
                        mTxtOverrideMsg.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Shows the override checkbox and message and hides the student list until the box is checked.
     */
    private void showOverideLay() {
        mOverrideLayout.setVisibility(View.VISIBLE);
        mTxtOverrideMsg.setVisibility(View.VISIBLE);
        mStLayout.setVisibility(View.GONE);
    }

    /**
     * Opposite of showOverideLay: hides the override controls and shows the student list.
     */
    private void hideOverideLay() {
        mOverrideLayout.setVisibility(View.GONE);
        mTxtOverrideMsg.setVisibility(View.GONE);
        mStLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the index map on every keystroke by scanning all models. Before any students are
     * loaded, the list or adapter is null; the resulting exception is caught and printed.
     */
    private void performSearch(String searchTxt) {
        try{
            mSearchIndxArr = new ArrayList<>();
            for (int i = 0; i < mStudentPendingList.size(); i++){
                KaHOStudentModel model = mStudentPendingList.get(i);
                String name = model.getStudentName().toLowerCase();
                if (name.contains(searchTxt)){
                    mSearchIndxArr.add(i);
                }
            }
            // The flag is set before notifying, so getItemCount and onBindViewHolder already read
            // the new index map.
            mIsSearch = true;
            mAdapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the students of this section, period and date. The callback either builds the list,
     * falls back to the offline student list, or shows the server's message.
     */
    public void getStudentsForAttendance() {
        // The array is reset before the request, so the offline fallback fills an empty array
        // instead of appending to old entries.
        mStudentArray = new JSONArray();
        mPBar.setVisibility(View.VISIBLE);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("SAYCode", mSAYCode);
        maps.put("periodno", mPeriodNum);
        maps.put("attendance_date", mSelectedDate);

        try {
            KaHObAttendence.getKaHObAttendance(mContext).getStudentsForAttendance(maps, "GetStudentsForAttendance", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        jsonObject.getString("code");
                        String cusmsg = jsonObject.getString("cusmsg");
                        // Success is judged by msg being "Success". The "code" value is read but
                        // not used.
                        if (msg.equals("Success")) {
                            mStudentArray = jsonObject.getJSONArray("GetStudentsForAttendance");
                            generateStudentModel();
                            generateStudentList(mStudentPendingList);
                        } else if (KaHOAppController.mNetworkType.equals("NoNetwork")){
                            getOfflineStudentData();
                        } else{
                            showNoData(cusmsg);
                        }
                    }catch (Exception e){
                        mPBar.setVisibility(View.GONE);
                    }

                }
            });
        } catch (Exception e) {
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * Hides the edit menu item and shows the server's custom message.
     */
    private void showNoData(String cusmsg) {
        showEditMenu(false);
        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
    }

    /**
     * Builds attendance entries from the general student list of the selected section when the
     * attendance request is unavailable offline. Every student starts as present.
     */
    private void getOfflineStudentData() {
        try {
            HashMap studentMap = KaHOUtility.getStudentBySAYMap(KaHOAppController.getSelectedSAYCode());
            KaHObStudent.getKaHObStudentInstance(mContext).getStudentList(studentMap, "GetStudentsList", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject responseObject = (JSONObject) viewResponse;
                    try {
                        responseObject.optString("msg");
                        String cusmsg = responseObject.optString("cusmsg");
                        // This response counts as a success only when its code is "SUC001". msg is
                        // read but ignored.
                        if (responseObject.optString("code").equals("SUC001")) {
                            JSONArray array = responseObject.optJSONArray("GetStudentsList");
                            for (int k = 0; k < array.length(); k++){
                                JSONObject stObj = new JSONObject();
                                JSONObject obj = array.optJSONObject(k);
                                String stCode = obj.optString("Student_Code");
                                String name = obj.optString("Student_Name");
                                String path = obj.optString("Photo_Path");
                                String photo = obj.optString("Photo");

                                stObj.put("Student_Code", stCode);
                                stObj.put("Student_Name", name );
                                stObj.put("Photo_Path", path);
                                stObj.put("Photo", photo);
                                // "0" means present. generateStudentModel maps it to an unchecked
                                // row.
                                stObj.put("IsAbsent", "0");
                                mStudentArray.put(stObj);
                            }
                            generateStudentModel();
                            generateStudentList(mStudentPendingList);
                        } else {
                            showNoData(cusmsg);
                        }
                    }catch (Exception e){

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current mStudentArray in the same response shape the attendance request returns.
     * It is stored under a cache key built from that request's URL, the logged-in user code and
     * the same three parameters.
     */
    private void setOfflineStudentAttData() {
        try {
            JSONObject respObj = KaHOUtility.offLineRespFoundObj();
            // The array already carries the IsAbsent flags set by getSelectedStudents, so the
            // cached copy reflects the submitted marks.
            respObj.put("GetStudentsForAttendance", mStudentArray);
            HashMap<String, String> maps = new HashMap<>();
            maps.put("SAYCode", mSAYCode);
            maps.put("periodno", mPeriodNum);
            maps.put("attendance_date", mSelectedDate);

            String url = KaHObAttendence.getKaHObAttendance(mContext).mGetStudentsForAttendanceURL;
            String key = KaHOUtility.getCacheKey(url, KaHOAppController.getLoggedInUserCode(), maps);
            KaHOAppController.insertTransData(key, respObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the absentee list in mSelectedStudents. getSelectedStudents must run first, or an
     * earlier selection (or null) is used.
     */
    private void updateAttendance() {
        try {
            HashMap<String, String> params = new HashMap<>();
            KaHOUtility.showProgressDialog(mContext);
            // The submit button is disabled while the request runs and re-enabled in both branches
            // once a result is known.
            LayoutUtility.disableBtn(mSubmitButton);
            String code;
            // Offline: the attendance is cached, then queued through updateViaSMS. Success is
            // reported at once without waiting for any reply.
            if (KaHOAppController.mNetworkType.equals("NoNetwork")) {
                setOfflineStudentAttData();
                params.put("School_User_Code", KaHOAppController.getLoggedInUserCode());
                params.put("Attendance_Date", mSelectedDate);
                params.put("Period", mPeriodNum);
                params.put("SAY_Code", mSAYCode);
                // The codes are joined with "|". Codes S1 and S2 give "S1|S2", and no selection
                // gives an empty string.
                String strCodes = "";
                for (int i = 0; i < mSelectedStudents.size(); i++) {
                    KaHOStudentModel model = mSelectedStudents.get(i);
                    code = model.getmStudentCode();
                    if (i == 0)
                        strCodes = code;
                    else
                        strCodes = strCodes + "|" + code;
                }
                params.put("Absent_Student_Code", strCodes);
                updateViaSMS(params);
                KaHOUtility.hideProgressDialog();
                LayoutUtility.enableBtn(mSubmitButton);
                KaHOUtility.showToast(mContext, "Attendance updated successfully");
                // The listener gets "true" immediately in the offline branch, as it does after a
                // successful online save.
                updateFragment("true");
            } else {
                params.put("attendance_date", mSelectedDate);
                params.put("periodno", mPeriodNum);
                params.put("SAYCode", mSAYCode);
                // Online, each absentee becomes its own indexed parameter: absent_students[0]=S1,
                // absent_students[1]=S2.
                for (int i = 0; i < mSelectedStudents.size(); i++) {
                    KaHOStudentModel model = mSelectedStudents.get(i);
                    code = model.getmStudentCode();
                    params.put("absent_students[" + i + "]", code);
                }
                KaHObAttendence.getKaHObAttendance(mContext).attendanceAdd(params, mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        try {
                            KaHOUtility.hideProgressDialog();
                            LayoutUtility.enableBtn(mSubmitButton);

                            JSONObject responseObject = (JSONObject) viewResponse;
                            String msg = responseObject.getString("msg");
                            String cusmsg = responseObject.getString("cusmsg");
                            responseObject.getString("code");
                            // Only msg "Success" closes the screen; otherwise the server's cusmsg
                            // is shown and the user can resubmit.
                            if (msg.equals("Success")) {
                                KaHOUtility.showToast(mContext, cusmsg);
                                updateFragment("true");
                            } else {
                                KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }

        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Passes the offline-format parameters and a fixed action key to sendOfflinePostData, together
     * with the offline attendance URL constant.
     */
    private void updateViaSMS(HashMap map) {
        String url = Const.OfflineURL.STUDENT_ATTENDANCE_ADD_URL;
        KaHOAppController.sendOfflinePostData("STUDENT_ATTENDANCE_ADD", url, map, mContext);
    }

    /**
     * Rebuilds mSelectedStudents from the checked models. It also writes "1" or "0" into the
     * matching mStudentArray entry so the cached array matches the marks.
     */
    private void getSelectedStudents() {
        mSelectedStudents = new ArrayList<>();
        try{
            for (int i = 0; i < mStudentPendingList.size(); i++){
                KaHOStudentModel model = mStudentPendingList.get(i);
                if (model.getIsChecked()){
                    mSelectedStudents.add(model);
                    // The array entry is found by the same index as the model. Its Student_Code is
                    // compared before writing, so a misaligned entry is left unchanged.
                    JSONObject obj = mStudentArray.optJSONObject(i);
                    if (obj != null) {
                        String stCode = obj.optString("Student_Code");
                        if (stCode.equals(model.getmStudentCode())) {
                            obj.put("IsAbsent", "1");
                        }
                    }
                } else{
                    JSONObject obj = mStudentArray.optJSONObject(i);
                    if (obj != null) {
                        String stCode = obj.optString("Student_Code");
                        if (stCode.equals(model.getmStudentCode())) {
                            obj.put("IsAbsent", "0");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh model list from mStudentArray; any IsAbsent value other than "0" (the
     * default) becomes a checked row.
     */
    private void generateStudentModel() {
        mStudentPendingList = new ArrayList<>();
        try {
            for (int i = 0; i < mStudentArray.length(); i++) {
                JSONObject object = mStudentArray.getJSONObject(i);
                KaHOStudentModel model = new KaHOStudentModel();
                model.setStudentCode(object.optString("Student_Code"));
                model.setStudentName(object.optString("Student_Name"));
                model.setStudentPhoto(object.optString("Photo"));
                // getString, unlike the optString calls, throws when "Photo_Path" is missing. The
                // catch then ends the loop, keeping only the models built so far.
                model.setPhotoURL(object.getString("Photo_Path"));
                model.setIsAbsent(object.optString("IsAbsent","0"));
                if (object.optString("IsAbsent","0").equals("0"))
                    model.setIsChecked(false);
                else
                    model.setIsChecked(true);

                mStudentPendingList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list leaves the previous adapter, if any, in place.
     */
    private void generateStudentList(ArrayList<KaHOStudentModel> arrayList) {
        if (arrayList.size() > 0) {
            mAdapter = new KaHOStudentsAdapter(arrayList);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Shows either the whole model list or, during a search, only the models listed in
     * mSearchIndxArr, in that order.
     */
    public class KaHOStudentsAdapter extends RecyclerView.Adapter<KaHOStudentsAdapter.ViewHolder> {

        ArrayList<KaHOStudentModel> arrList;

        public KaHOStudentsAdapter(ArrayList<KaHOStudentModel> arrayList) {
            arrList = arrayList;
        }

        public KaHOStudentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_attendance_detail, parent, false);
            return new ViewHolder(itemView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOCheckBox chkSelect;
            public KaHOTextView txtName;
            public KaHOCircularImageView imgStudentImage;
            public LinearLayout studentLayout, commentLayout;

            public ViewHolder(View view) {
                super(view);
                chkSelect = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
                txtName = (KaHOTextView) view.findViewById(R.id.textName);
                imgStudentImage = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);
                studentLayout = (LinearLayout) view.findViewById(R.id.studentLayout);
                commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
            }
        }

        /**
         * Resolves the model through the search index map when searching, then styles the row from
         * the model's checked flag.
         */
        public void onBindViewHolder(KaHOStudentsAdapter.ViewHolder holder, int position) {
            try{
                // The checkbox only displays state, so taps reach the RecyclerView touch listener
                // instead of toggling the box directly.
                holder.chkSelect.setClickable(false);
                KaHOStudentModel model;
                if (mIsSearch){
                    int indx = mSearchIndxArr.get(position);
                    model = arrList.get(indx);
                } else{
                    model = arrList.get(position);
                }

                // Defaults are reset first because holders are recycled: a holder reused from a
                // checked row would otherwise keep its highlight.
                holder.chkSelect.setVisibility(View.VISIBLE);
                holder.commentLayout.setVisibility(View.GONE);
                holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));

                // The roll number is appended only when it is not null, "" or "null". Name Anu
                // with roll 12 shows as "Anu (12)".
                if (model.getRollNum() == null) {
                    holder.txtName.setText(model.getStudentName());
                } else {
                    String rollNum = model.getRollNum();
                    if (rollNum.equals("") || rollNum.equals("null"))
                        holder.txtName.setText(model.getStudentName());
                    else
                        holder.txtName.setText(model.getStudentName() + " (" + rollNum + ")");
                }

                LayoutUtility.setNetWorkImage(holder.imgStudentImage, mContext, model.getPhotoURL());
                // Only checked rows get the selected background and highlight color; unchecked
                // rows keep the defaults set above.
                if (model.getIsChecked()){
                    holder.chkSelect.setChecked(true);
                    holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                } else{
                    holder.chkSelect.setChecked(false);
                }
            }catch (Exception e){
                Log.d("Exception", "");
            }
        }

        /**
         * The count follows the filtered index list while searching, so it stays consistent with
         * onBindViewHolder.
         */
        @Override
        public int getItemCount() {
            return mIsSearch?mSearchIndxArr.size():arrList.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Changes only the edit item's visibility, and does nothing before the menu exists.
     */
    private void showEditMenu(boolean visible) {

        try{
            if (mMenu != null) {
                MenuItem item = mMenu.findItem(R.id.editAttendance);
                item.setVisible(visible);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The edit item is hidden when no absentees were recorded or the user is not the class
     * teacher.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        inflater.inflate(R.menu.attendance_update_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        if (mNumAbsents.equals("0") || mIsClassTeacher.equals("0")) {
            showEditMenu(false);
        }
    }

    /**
     * The edit item opens the detail screen with the original arguments, under request code 121
     * that onActivityResult checks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.editAttendance:
                Intent intent = new Intent(mContext, KaHOAttendanceDetailActivity.class);
                intent.putExtra("SelVal", mBundle);
                startActivityForResult(intent, 121);

                break;
            default:
                break;
        }
        // The method returns false even when the edit item was handled.
        return false;
    }

    /**
     * Handles only request 121 with RESULT_OK, and reports "true" for it whether or not data came
     * back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("Student_Arr")) {
                    try {
                        String strArr = data.getStringExtra("Student_Arr");
                        // The returned array replaces the current one and is cached. Models,
                        // adapter and the selection are then rebuilt from it in that order, so all
                        // three stay aligned.
                        mStudentArray = new JSONArray(strArr);
                        setOfflineStudentAttData();
                        generateStudentModel();
                        generateStudentList(mStudentPendingList);
                        getSelectedStudents();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            updateFragment("true");
        }
    }

    /**
     * Reports the outcome to the listener kept by the base fragment: "true" after a save or edit,
     * "false" on cancel.
     */
    private void updateFragment(String data) {
        mListener.OnItemClick(data);
    }
}
