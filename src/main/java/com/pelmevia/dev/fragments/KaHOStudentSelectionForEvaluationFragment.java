/*
 * Lets the user pick students for a new evaluation. onCreateView parses the evaluation JSON from
 * the arguments and requests the students' evaluation detail. It builds models only for students
 * whose evaluation is not completed. A radio group switches between "all" mode, where every model
 * is pre-checked and rows ignore taps, and "individual" mode, where each tap toggles a model; each
 * switch rebuilds the list from the cached server array. Next collects the checked models, stores
 * them through KaHOAppController and opens the detail activity with request code 10. A RESULT_OK
 * reply reports "true" to the listener.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.pelmevia.dev.activities.KaHOAddStudentEvaluationDetailActivity;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOStudentsAdapter;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEvaluation;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOStudentSelectionForEvaluationFragment extends KaHOFragment {

    private RadioGroup mRadioGroup;
    private RecyclerView mStudentListView;
    private FragmentManager mFragmentManager;
    private FloatingActionButton mNextBtn;
    /**
     * mAllStudentModelList is replaced by a new list rather than cleared, so the adapter must be
     * handed each new list through setData; mSelectedStudents is rebuilt on every Next press.
     */
    private ArrayList<KaHOStudentModel> mAllStudentModelList, mSelectedStudents;
    private KaHOStudentsAdapter mAdapter;
    /**
     * mStrRBType is "all" or "individual" and decides both how models are built and whether taps
     * toggle them.
     */
    private String mStrSAYCode, mStrEvalID, mStrRBType;
    private JSONObject mSelObj;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtNoData;
    /**
     * Caches the server array so a radio switch can rebuild the models without a second request.
     */
    private JSONArray mAllStudentsArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_kaho_student_select_for_evaluation,
                        container, false);

        try{
            mRadioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
            mStudentListView = (RecyclerView)view.findViewById(R.id.list);
            mProgressbar = (ProgressBar)view.findViewById(R.id.progress_bar);
            mNextBtn = (FloatingActionButton)view.findViewById(R.id.nextButton);
            mTxtNoData = (KaHOTextView)view.findViewById(R.id.txtNoData);

            mFragmentManager = getChildFragmentManager();

            // Must run before the adapter is built and before generateStudentModel appends, since
            // the list field starts out null.
            initializeView();

            // Starting in "all" mode means the models built from the first response come
            // pre-checked.
            mStrRBType = "all";
            mAllStudentsArr = new JSONArray();
            Bundle bundle = getArguments();
            // Malformed or missing evaluation JSON throws into the JSONException catch below,
            // which skips the adapter, the request and all listener setup but still returns the
            // inflated view.
            mSelObj = new JSONObject(bundle.getString("EvalObj"));
            mStrSAYCode = mSelObj.getString("Section_AY_Code");
            mStrEvalID = mSelObj.getString("Evaluation_ID");

            mAdapter = new KaHOStudentsAdapter(mAllStudentModelList, mContext);
            LayoutUtility.setRecyclerListView(mStudentListView,mContext);
            mStudentListView.setAdapter(mAdapter);
            // The response arrives through a callback, so the listeners below are attached before
            // any data is shown.
            getStudentsEvaluationDetail();

            mStudentListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mStudentListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        KaHOStudentsAdapter.ViewHolder holder = (KaHOStudentsAdapter.ViewHolder)mStudentListView.getChildViewHolder(view);

                        // The position indexes mAllStudentModelList, which is the same list last
                        // passed to the adapter through setData.
                        KaHOStudentModel model = mAllStudentModelList.get(position);
                        // Selection can only be toggled in individual mode
                        if(mStrRBType.equals("individual")){
                            // Next is enabled on any tap, even one that unchecks; the
                            // empty-selection check in the Next handler covers the case where
                            // nothing is left checked.
                            LayoutUtility.makeEnableView(mNextBtn);
                            // Both the model and the visible holder are updated, so the checkbox
                            // and colors change without rebinding the row.
                            if(model.getIsChecked()){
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
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Shows the list even if no-data was showing; generateStudentList hides it
                    // again when the rebuilt list is empty.
                    mStudentListView.setVisibility(View.VISIBLE);
                    switch (i){
                        case R.id.all:
                            LayoutUtility.makeEnableView(mNextBtn);
                            // A fresh list is needed because generateStudentModel appends. With 3
                            // pending students, rebuilding into the old list would give 6 rows,
                            // then 9 on the next switch.
                            initializeView();
                            mStrRBType = "all";
                            generateStudentModel(mAllStudentsArr);
                            break;
                        case R.id.individual:
                            // Next stays disabled until the first tap on a row in individual mode.
                            LayoutUtility.makeDisableView(mNextBtn);
                            initializeView();
                            mStrRBType = "individual";
                            generateStudentModel(mAllStudentsArr);
                            break;
                        // Any other id falls back to "all" without rebuilding the list.
                        default:
                            mStrRBType = "all";
                            break;
                    }

                }
            });

            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        getSelectedStudents();
                        // In "all" mode this count equals the number of pending students. In
                        // individual mode, a zero count shows the select-student snackbar instead
                        // of navigating.
                        if (mSelectedStudents.size() > 0) {
                            // mSelObj itself is modified, so the Type key stays set on the shared
                            // object after this press.
                            mSelObj.put("Type", Const.CREATE);
                            // The selected models go through KaHOAppController, while only the
                            // evaluation JSON travels as an intent extra.
                            KaHOAppController.setSelectedStudentsModel(mSelectedStudents);
                            Intent intent = new Intent(mContext, KaHOAddStudentEvaluationDetailActivity.class);
                            intent.putExtra("EvalObj", mSelObj.toString());
                            startActivityForResult(intent, 10);
                        } else {
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_student);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException je) {
                je.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        switch (requestCode) {
            // Request 10 is the one started by Next. Only RESULT_OK forwards "true" to mListener;
            // other results and request codes are ignored.
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        mListener.OnItemClick("true");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void initializeView(){
        mAllStudentModelList = new ArrayList<>();
    }

    /**
     * Hides the list and no-data text and shows progress until the callback runs. On "Success" the
     * callback caches the array and builds models; otherwise it shows the server's cusmsg.
     * Exceptions while parsing the response are swallowed.
     */
    public void getStudentsEvaluationDetail() {
        mProgressbar.setVisibility(View.VISIBLE);
        mStudentListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Evaluation_ID",mStrEvalID);
        KaHObEvaluation.getKaHObEvaluation(mContext).getStudentsEvaluationDetail(map,getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                mProgressbar.setVisibility(View.GONE);
                JSONObject responseObject = (JSONObject) viewResponse;
                try {
                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");
                    // Only an exact "Success" message counts as success; any other value shows
                    // cusmsg.
                    if (msg.equals("Success")) {
                        mStudentListView.setVisibility(View.VISIBLE);
                        mTxtNoData.setVisibility(View.GONE);
                        mAllStudentsArr = responseObject.getJSONArray("GetStudentsEvaluationDetail");
                        generateStudentModel(mAllStudentsArr);
                    } else {
                        mStudentListView.setVisibility(View.GONE);
                        mTxtNoData.setVisibility(View.VISIBLE);
                        mTxtNoData.setText(cusmsg);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Appends to mAllStudentModelList, so callers reset it first through initializeView; on the
     * first load it is still the empty list from onCreateView.
     */
    private void generateStudentModel(JSONArray studentsArray) {
        try {
            for (int i=0; i < studentsArray.length(); i++){
                JSONObject studentObject = studentsArray.getJSONObject(i);
                String isCompleted = studentObject.getString("IsCompleted");
                // Only students whose evaluation is not yet completed
                if(isCompleted.equals("0")){
                    KaHOStudentModel model = new KaHOStudentModel();
                    model.setStudentCode(studentObject.getString("Student_Code"));
                    model.setStudentName(studentObject.getString("Student_Name"));
                    model.setSectionAYCode(mStrSAYCode);
                    model.setStudentPhoto(studentObject.getString("Photo"));
                    // optString yields an empty string for a missing Photo_Path. The other keys
                    // use getString, so one missing key throws out of the loop and skips
                    // generateStudentList.
                    model.setPhotoURL(studentObject.optString("Photo_Path"));

                    // In all mode every pending student is checked and unclickable, so Next sends
                    // them all.
                    if(mStrRBType.equals("individual")){
                        model.setIsChecked(false);
                        model.setIsClickEnabled(true);
                    } else {
                        model.setIsClickEnabled(false);
                        model.setIsChecked(true);
                    }
                    mAllStudentModelList.add(model);
                }
            }
            generateStudentList();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void generateStudentList(){
        try {
            // When no student is pending, the list is hidden and the no-data view is shown without
            // setting its text here.
            if(mAllStudentModelList.size() > 0){
                // setData is required because initializeView swapped in a new list object the
                // adapter does not hold yet.
                mAdapter.setData(mAllStudentModelList, mContext);
                mAdapter.notifyDataSetChanged();
            } else {
                mStudentListView.setVisibility(View.GONE);
                mTxtNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){

        }
    }

    /**
     * Rebuilds the selection from scratch on each call, so toggles made after returning from the
     * detail screen are reflected.
     */
    private void getSelectedStudents(){
        mSelectedStudents  = new ArrayList<>();
        for(int i=0; i < mAllStudentModelList.size(); i++){
            KaHOStudentModel model = mAllStudentModelList.get(i);
            if(model.getIsChecked()){
                mSelectedStudents.add(model);
            }
        }
    }

}
