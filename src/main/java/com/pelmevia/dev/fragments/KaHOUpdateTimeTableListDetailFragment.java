/*
 * Lets a user edit one weekday's timetable as a list, one row per period, each with a
 * class-section spinner, a subject spinner and a free-period checkbox, then submit the whole day.
 * onCreateView reads the weekday, period count and the day's existing entries from the arguments.
 * It then fetches class sections and subjects in sequence, and only after both succeed builds the
 * row models and shows the list. Each row's UpdateTimetableModel is shared by the adapter's
 * listeners, which write choices into its "new" fields, and by getSelectedVal, which reads them
 * back, checks each row and builds the request. A successful update calls mListener.OnItemClick
 * with "true".
 */
package com.pelmevia.dev.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.managerclasses.KaHObTimetable;
import com.pelmevia.dev.models.UpdateTimetableModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOUpdateTimeTableListDetailFragment extends KaHOFragment {


    /**
     * Disabled while an update request is in flight and re-enabled when its response arrives.
     */
    private KaHOButton mSubmitBtn;
    private RecyclerView mRecyclerView;
    private TimetableUpdateAdapter mPeriodUpdateAdapter;
    /**
     * mWeekDayArr holds the day's existing period entries from the arguments; mClassSectionArr and
     * mSubjectArr are the option lists fetched from the server, and every row model gets the same
     * two array instances.
     */
    private JSONArray mWeekDayArr, mClassSectionArr, mSubjectArr;
    /**
     * Both arrive as strings; mStrWeekDay is parsed as an int index and mStrPeriodCnt is only used
     * when the day has no entries yet.
     */
    private String mStrWeekDay, mStrPeriodCnt;
    private Toolbar mToolbar;
    /**
     * The same list instance is handed to the adapter at creation and again through setData, so
     * adding models here is what the adapter shows.
     */
    private ArrayList<UpdateTimetableModel> mTimeTableModelList;
    /**
     * Rebuilt on each submit; its "Data" array is sent as a string in the Data_XML parameter.
     */
    private JSONObject mPostTimeTableObj;
    private int mItemCnt;
    /**
     * True when the arguments carried an empty entry array, which switches generateModel from
     * copying entries to creating blank rows.
     */
    private boolean mIsNewTimetable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_time_table_list_detail, container, false);
        try {
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
            // The toolbar lives in the hosting activity's layout, not in this fragment's view.
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            // Must run after mRecyclerView is found, because it hides it, and before the adapter
            // is built, because it creates the list the adapter holds. It also blanks the weekday
            // and period count, so it has to come before they are read from the bundle.
            initialize();
            // The adapter starts with an empty list; rows appear only when showList runs after
            // both fetches.
            mPeriodUpdateAdapter = new TimetableUpdateAdapter(mTimeTableModelList);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mPeriodUpdateAdapter);

            Bundle bundle = getArguments();
            // If this fails to parse, the catch below skips the rest of setup, so the submit
            // listener is never set and nothing is fetched.
            mWeekDayArr = new JSONArray(bundle.getString("WeekDayArr"));

            mStrWeekDay = bundle.getString("WeekDay");
            mStrPeriodCnt = bundle.getString("PeriodCnt");

            // The stored index is shifted by one before naming it, e.g. "0" becomes 1 for
            // getWeekDayName.
            int weekDay = Integer.parseInt(mStrWeekDay) + 1;
            String weekdayName = DateUtility.getWeekDayName(weekDay);

            String title = getString(R.string.update_time_table) + " - " + weekdayName;

            setToolBarTitle(mToolbar, title);
            if (mWeekDayArr.length() == 0) {
                mIsNewTimetable = true;
            } else {
                mIsNewTimetable = false;
            }

            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog();
                }
            });

            // Starts the chain getAllClassSectionList, then getAllSubjectList, then generateModel,
            // then showList; each step runs only from the previous step's success callback.
            getAllClassSectionList();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Asks for confirmation; only the positive button reaches getSelectedVal, and cancelling
     * leaves the rows untouched.
     */
    private void showDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.timetable_update_dialog));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.submit_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    getSelectedVal();
                }
            });

            builder.setNegativeButton(R.string.settings_dialog_negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all per-screen state to empty defaults and hides the list until there are rows to
     * show.
     */
    private void initialize() {
        mStrPeriodCnt = "";
        mStrWeekDay = "";
        mItemCnt = 0;
        mWeekDayArr = new JSONArray();
        mClassSectionArr = new JSONArray();
        mSubjectArr = new JSONArray();
        mRecyclerView.setVisibility(View.GONE);
        mTimeTableModelList = new ArrayList<>();
        mPostTimeTableObj = new JSONObject();
    }

    /**
     * Sends an empty parameter map. On a "Success" msg it stores the list and moves on to
     * subjects; any other msg ends the chain quietly, leaving the list hidden.
     */
    private void getAllClassSectionList() {
        try {
            HashMap<String, String> params = new HashMap<>();
            KaHOBClassSection.getKaHObClass(mContext).getAllClassSectionList(params, "GetClassSectionList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject clsObject = (JSONObject) viewResponse;
                        String msg = clsObject.getString("msg");
                        // The value is not kept, but a response without "cusmsg" throws here and
                        // the catch stops the chain.
                        clsObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = clsObject.getJSONArray("GetClassSectionList");
                            // The array returned by addFirstObjectToArr, not the raw server array,
                            // is what every row's class spinner indexes into.
                            mClassSectionArr = KaHOUtility.addFirstObjectToArr(jsonArray);
                            getAllSubjectList();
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
     * Requests subjects with IsAll "1" and heirarchy "0"; only a "Success" msg leads on to
     * building the rows.
     */
    public void getAllSubjectList() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("IsAll", "1");
            params.put("heirarchy", "0");
            KaHObSubject.getKaHObSubjectInstance(mContext).getAllSubjectList(params, "GetSubjectList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("GetSubjectList");
                            mSubjectArr = KaHOUtility.addFirstObjectToArr(jsonArray);
                            generateModel();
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
     * Fills mTimeTableModelList from either the period count or the existing entries. It only
     * catches JSONException, so a bad period count throws NumberFormatException back to the
     * subject callback's catch, and no rows are shown.
     */
    private void generateModel() {
        try {
            if (mIsNewTimetable) {
                // New day: one row per period, e.g. PeriodCnt "3" gives three rows.
                mItemCnt = Integer.parseInt(mStrPeriodCnt);


            } else {
                // Existing day: one pass per entry, but entries whose PeriodNum is "0" are skipped
                // below, so the row count can be smaller than this.
                mItemCnt = mWeekDayArr.length();

            }

            for (int k = 0; k < mItemCnt; k++) {
                // Blank rows are numbered from 1 (k = 0 gives "1") and start as free periods with
                // no class or subject.
                if (mIsNewTimetable) {
                    UpdateTimetableModel model = new UpdateTimetableModel();
                    String pNum=String.valueOf(k+1);
                    model.setPeriodNum(pNum);
                    model.setClassSection("");
                    model.setSectionAYCode("");
                    model.setSubjectCode("");
                    model.setSubjectName("");
                    model.setNewClassSection("");
                    model.setNewSectionAYCode("");
                    model.setNewSubjectCode("");
                    model.setNewSubjectName("");
                    model.setIsFreePeriod("1");
                    model.setClsArr(mClassSectionArr);
                    model.setSubArr(mSubjectArr);
                    model.setIsClsSelected(false);
                    model.setIsSubSelected(false);
                    model.setIsUpdate(false);
                    model.setValTxt("");
                    mTimeTableModelList.add(model);
                } else {
                    JSONObject jsonObject = mWeekDayArr.getJSONObject(k);
                    // The value is not used, but an entry missing this key throws, which aborts
                    // the whole loop before showList.
                    jsonObject.getString("Oth_Period_Enabled");
                    String pNum = jsonObject.getString("PeriodNum");
                    // Entries with PeriodNum "0" produce no row and are therefore never posted.
                    if (!pNum.equals("0")) {
                        UpdateTimetableModel model = new UpdateTimetableModel();
                        String sayCode = jsonObject.getString("Section_AY_Code");
                        String clsSec = jsonObject.getString("Class_Section");


                        String subCode = jsonObject.getString("Subject_Code");
                        String subName = jsonObject.getString("Subject_Name");



                        model.setPeriodNum(pNum);
                        model.setClassSection(clsSec);
                        model.setSectionAYCode(sayCode);
                        model.setSubjectCode(subCode);
                        model.setSubjectName(subName);
                        // Marks rows that came from existing entries; blank rows get false.
                        model.setIsUpdate(true);
                        model.setValTxt("");
                        // An empty Section_AY_Code means the period is free. Otherwise the "new"
                        // fields start as copies of the current values, so an untouched row
                        // resubmits what it already had.
                        if(sayCode.equals("")) {
                            model.setNewClassSection("");
                            model.setNewSectionAYCode("");
                            model.setNewSubjectCode("");
                            model.setNewSubjectName("");
                            model.setIsFreePeriod("1");
                        }else{
                            model.setNewClassSection(clsSec);
                            model.setNewSectionAYCode(sayCode);
                            model.setNewSubjectCode(subCode);
                            model.setNewSubjectName(subName);
                            model.setIsFreePeriod("0");
                        }

                        model.setClsArr(mClassSectionArr);
                        model.setSubArr(mSubjectArr);
                        model.setIsClsSelected(false);
                        model.setIsSubSelected(false);

                        mTimeTableModelList.add(model);
                    }


                }

            }

            showList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a non-empty list makes the view visible; with no rows the list stays hidden.
     * notifyDataSetChanged rebinds every row, which is how validation messages appear.
     */
    private void showList() {
        if (mTimeTableModelList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mPeriodUpdateAdapter.setData(mTimeTableModelList);
            mPeriodUpdateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one post object per row and checks every row before deciding, so all errors are shown
     * together; a single error blocks the whole submit.
     */
    private void getSelectedVal() {
        try {
            boolean isError = false;
            mPostTimeTableObj = new JSONObject();
            JSONArray postArr = new JSONArray();
            for (int m = 0; m < mTimeTableModelList.size(); m++) {
                UpdateTimetableModel model = mTimeTableModelList.get(m);
                // Clears the previous message first so only this pass's errors are shown.
                model.setValTxt("");
                JSONObject pObject = new JSONObject();
                String pNum = model.getPeriodNum();



                String postSAY = "", postSub = "";
                String postFreePeriod = "0";

                String newClsSection = model.getNewSectionAYCode();
                String newSubCode = model.getNewSubjectCode();
                String isFreePeriod=model.getIsFreePeriod();



                // A ticked free-period box wins: blanks and "1" are posted whatever the spinners
                // hold.
                if(isFreePeriod.equals("1")){
                    postSAY=postSub="";
                    postFreePeriod="1";
                }else {
                    // With the box unticked: section empty but subject set, or section set but
                    // subject empty, is an error. Both empty is posted as a free period ("1").
                    // Both set is posted as "0" with the two codes.
                    if (newClsSection.equals("") && !newSubCode.equals("")){
                                isError = true;
                                setErrorMsg(m, getString(R.string.update_time_table_free_period_say_error));
                            }else if (!newClsSection.equals("") && newSubCode.equals("")){
                                isError = true;
                                setErrorMsg(m, getString(R.string.update_time_table_free_period_subject_error));
                            }else if (newClsSection.equals("") && newSubCode.equals("")){
                        postSAY = newClsSection;
                        postSub = newSubCode;
                        postFreePeriod = "1";
                    }else{
                        postSAY = newClsSection;
                        postSub = newSubCode;
                        postFreePeriod = "0";
                    }
                }

                // Rows with errors are still appended, but the array is discarded when isError is
                // true.
                pObject.put("WeekDay", mStrWeekDay);
                pObject.put("Period", pNum);
                pObject.put("SectionAY", postSAY);
                pObject.put("SubjectCode", postSub);
                pObject.put("IsFreePeriod", postFreePeriod);


                postArr.put(pObject);


            }

            // Rebinds so the messages set by setErrorMsg become visible.
            showList();
            if (!isError) {
                mPostTimeTableObj.put("Data", postArr);
                updateTimetable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog and disables submit before sending; the callback undoes both.
     */
    public void updateTimetable() {
        try {
            KaHOUtility.showProgressDialog(mContext, true);
            LayoutUtility.disableBtn(mSubmitBtn);
            KaHObTimetable kaHObTimetable = new KaHObTimetable();
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("Teacher_Code", KaHOAppController.getLoggedInUserCode());
            // The JSON object is sent as its string form under this key.
            params.put("Data_XML", mPostTimeTableObj.toString());
            params.put("Week_Day", mStrWeekDay);
            // Always sent empty from this screen.
            params.put("ClassTeacher_Section_AY_Code", "");
            kaHObTimetable.updateTimetable(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Done before any parsing, so a response that fails to parse still clears
                        // the progress dialog and frees the button.
                        KaHOUtility.hideProgressDialog();
                        LayoutUtility.enableBtn(mSubmitBtn);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");


                        if (msg.equals("Success")) {


                            KaHOUtility.showToast(mContext, cusmsg);
                            // Signals the host that the update succeeded; the server's cusmsg is
                            // shown as a toast first.
                            mListener.OnItemClick("true");


                        } else {
                            // On failure the server's cusmsg is shown in a snackbar and the rows
                            // are kept for another try.
                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        } catch (Exception e) {
            // Reached only if building or sending the request throws; the callback is then never
            // expected.
            KaHOUtility.hideProgressDialog();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_server_error);
            e.printStackTrace();
        }
    }

    /**
     * Stores the message on the row's model; it is drawn on the next bind. An out-of-range
     * position is caught and ignored.
     */
    private void setErrorMsg(int pos, String msg) {
        try {
            UpdateTimetableModel model = mTimeTableModelList.get(pos);
            model.setValTxt(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addJsonObjToArr(String key, String val, JSONObject pObject, JSONArray mainArr) {

        try {
            pObject.put(key, val);
            mainArr.put(pObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Greys out and locks both spinners of a row together, using the enable or disable alpha from
     * Const.
     */
    private void setSpinnersEnabled(Spinner clsSpinner, Spinner subSpinner, boolean isEnable) {
        clsSpinner.setEnabled(isEnable);
        clsSpinner.setClickable(isEnable);
        subSpinner.setEnabled(isEnable);
        subSpinner.setClickable(isEnable);
        if (isEnable) {
            clsSpinner.setAlpha(Const.ENABLE_ALPHA);
            subSpinner.setAlpha(Const.ENABLE_ALPHA);
        } else {
            clsSpinner.setAlpha(Const.DISABLE_ALPHA);
            subSpinner.setAlpha(Const.DISABLE_ALPHA);
        }
    }


    /**
     * Holds a reference to the fragment's model list, not a copy, so changes made by the listeners
     * are what getSelectedVal reads.
     */
    private class TimetableUpdateAdapter extends RecyclerView.Adapter<TimetableUpdateAdapter.ViewHolder> {
        private ArrayList<UpdateTimetableModel> modelList;

        private TimetableUpdateAdapter(ArrayList<UpdateTimetableModel> list) {
            modelList = list;
        }

        public void setData(ArrayList<UpdateTimetableModel> list) {
            modelList = list;
        }

        /**
         * Caches the row's views so that binding only sets values and listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private KaHOTextView txtPeriod, txtVal;
            private Spinner clsSpinner, subSpinner;
            private LinearLayout valLayout;
            private KaHOCheckBox mChkFree;

            public ViewHolder(View view) {
                super(view);
                txtPeriod = (KaHOTextView) view.findViewById(R.id.period);
                txtVal = (KaHOTextView) view.findViewById(R.id.txtValidation);
                valLayout = (LinearLayout) view.findViewById(R.id.valLayout);

                clsSpinner = (Spinner) view.findViewById(R.id.clsSpinner);
                subSpinner = (Spinner) view.findViewById(R.id.subSpinner);
                mChkFree = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_fragment_update_time_table_list_detail, parent, false);

            return new ViewHolder(itemView);
        }

        /**
         * Listeners are replaced on every bind and capture this row's model, so a recycled holder
         * writes only to the model it currently shows.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            try {

                final UpdateTimetableModel model = modelList.get(position);
                String valtxt = model.getValTxt();
                // An empty message hides the validation area; otherwise the text is shown.
                if (valtxt.equals("")) {
                    holder.valLayout.setVisibility(View.GONE);
                } else {
                    holder.txtVal.setText(valtxt);
                    holder.valLayout.setVisibility(View.VISIBLE);
                }
                String sayCode = model.getNewSectionAYCode();
                String subCode = model.getNewSubjectCode();
                JSONArray clsArr = model.getClsArr();
                JSONArray subArr = model.getSubArr();

                holder.txtPeriod.setText(model.getPeriodNum());

                // Each spinner is built from the row's option array, with the row's current "new"
                // code passed for selection.
                LayoutUtility.createSpinnerWithSelection(clsArr, holder.clsSpinner, mContext, sayCode);
                LayoutUtility.createSpinnerWithSelection(subArr, holder.subSpinner, mContext, subCode);
                // The checkbox and spinner lock state come from the model, not from the holder's
                // previous row.
                if(model.getIsFreePeriod().equals("1")){
                    holder.mChkFree.setChecked(true);
                    setSpinnersEnabled(holder.clsSpinner, holder.subSpinner, false);
                }else{
                    holder.mChkFree.setChecked(false);
                    setSpinnersEnabled(holder.clsSpinner, holder.subSpinner, true);
                }

                // A click listener is used, so the setChecked calls above do not fire it; only a
                // user tap changes the model's free flag.
                holder.mChkFree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KaHOCheckBox chkBx = (KaHOCheckBox) v;
                        if (chkBx.isChecked()) {
                            setSpinnersEnabled(holder.clsSpinner, holder.subSpinner, false);
                            model.setIsFreePeriod("1");
                        }else{
                            setSpinnersEnabled(holder.clsSpinner, holder.subSpinner, true);
                            model.setIsFreePeriod("0");
                        }

                    }
                });

                // The spinner position is used as an index into the model's class array, so the
                // spinner items must keep that array's order. Android can also fire this when the
                // spinner is first laid out, writing the shown option back into the model.
                holder.clsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        try{
                            JSONArray jsonArray = model.getClsArr();
                            JSONObject selObj = jsonArray.getJSONObject(pos);
                            String selSayCode = selObj.getString("Option_Value");
                            String selClsTxt = selObj.getString("Option_Text");
                            model.setNewSectionAYCode(selSayCode);
                            model.setNewClassSection(selClsTxt);
                            // An empty Option_Value counts as no class chosen, even though its
                            // text is still stored.
                            if (selSayCode.equals("")) {
                                model.setIsClsSelected(false);
                            } else {
                                model.setIsClsSelected(true);
                            }
                        }catch (Exception e){
                            // If the lookup throws, the flag is cleared but the earlier "new" code
                            // and name stay in the model.
                            model.setIsClsSelected(false);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        model.setIsClsSelected(false);
                    }
                });

                // Mirrors the class spinner, indexing the model's subject array by position and
                // storing the chosen code and name.
                holder.subSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        try{
                            JSONArray jsonArray = model.getSubArr();
                            JSONObject selObj = jsonArray.getJSONObject(pos);
                            String selSubCode = selObj.getString("Option_Value");
                            String selSubTxt = selObj.getString("Option_Text");
                            model.setNewSubjectCode(selSubCode);
                            model.setNewSubjectName(selSubTxt);
                            // An empty subject code counts as nothing chosen.
                            if (selSubCode.equals("")) {

                                model.setIsSubSelected(false);
                            } else {
                                model.setIsSubSelected(true);
                            }
                        }catch (Exception e){
                            model.setIsSubSelected(false);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        model.setIsSubSelected(false);

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Counts every model in the list, which matches the rows built by generateModel.
            return modelList.size();
        }


    }

}
