/*
 * Lists, read-only, the students whose evaluation is already completed (IsCompleted "1") for one
 * evaluation. It fetches the same evaluation detail as the editable fragment and filters the
 * matching entries into mStudentsArr. An inner adapter binds each entry's name and photo straight
 * from the JSON, with the checkbox hidden. Tapping a row opens the detail activity with Type
 * READONLY and that student's JSON under "StudentObj", using request code 11. A returning result
 * only updates the activity tag.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAddStudentEvaluationDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEvaluation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOStudentSelectionForEvaluationReadOnlyFragment extends KaHOFragment {

    private RecyclerView mStudentListView;
    private FragmentManager mFragmentManager;
    private KaHOStudentsAdapter mAdapter;
    private String mStrEvalID;
    private JSONObject mSelObj;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtNoData;
    /**
     * Holds only the completed entries; row positions index into it, and it is replaced by a new
     * array on each fetch.
     */
    private JSONArray mStudentsArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_student_selection_evaluation_read_only_fragment,
                        container, false);

        try{
            mStudentListView = (RecyclerView)view.findViewById(R.id.list);
            mProgressbar = (ProgressBar)view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView)view.findViewById(R.id.txtNoData);

            mFragmentManager = getChildFragmentManager();

            Bundle bundle = getArguments();
            mSelObj = new JSONObject(bundle.getString("EvalObj"));
            mStrEvalID = mSelObj.getString("Evaluation_ID");

            // The adapter receives the field's current value here; showList later hands it the
            // filled array through setData.
            mAdapter = new KaHOStudentsAdapter(mStudentsArr);
            LayoutUtility.setRecyclerListView(mStudentListView,mContext);
            mStudentListView.setAdapter(mAdapter);
            getStudentsEvaluationDetail();

            mStudentListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mStudentListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        // The position maps into mStudentsArr, the same array given to the
                        // adapter, so the tapped row's JSON is sent.
                        JSONObject obj = mStudentsArr.getJSONObject(position);
                        mSelObj.put("Type", Const.READONLY);
                        // The student is nested as a JSON string so the whole payload travels as
                        // one extra. mSelObj is kept, so each later tap overwrites StudentObj.
                        mSelObj.put("StudentObj", obj.toString());
                        Intent intent = new Intent(mContext, KaHOAddStudentEvaluationDetailActivity.class);
                        intent.putExtra("EvalObj", mSelObj.toString());
                        startActivityForResult(intent, 11);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        } catch (JSONException je) {
                je.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including one for request 11, only updates the tag; the list is not
        // reloaded.
        super.setActivityTag(getActivity().getLocalClassName());
    }


    public void getStudentsEvaluationDetail() {
        // A fresh array keeps a repeated fetch from appending to the entries of an earlier one.
        mStudentsArr = new JSONArray();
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
                    // The no-data text was already hidden before the request, so the success path
                    // only needs to show the list.
                    if (msg.equals("Success")) {
                        mStudentListView.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = responseObject.getJSONArray("GetStudentsEvaluationDetail");
                        processObj(jsonArray);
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

    private void processObj(JSONArray jsonArray){
        try {
            for (int i=0; i < jsonArray.length(); i++){
                JSONObject studentObject = jsonArray.getJSONObject(i);
                String isCompleted = studentObject.getString("IsCompleted");
                // Only students whose evaluation is already completed
                if(isCompleted.equals("1")){

                    mStudentsArr.put(studentObject);
                }
            }

            showList();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showList(){
        try {
            // With no completed students the list is hidden and no-data is shown, keeping whatever
            // text the view already has.
            if(mStudentsArr.length() > 0){
                mAdapter.setData(mStudentsArr);
                mAdapter.notifyDataSetChanged();
            } else {
                mStudentListView.setVisibility(View.GONE);
                mTxtNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){

        }
    }

    /**
     * Declared as an inner class so it can use the fragment's mContext for colors and image
     * loading; it binds raw JSON rather than student models.
     */
    public class KaHOStudentsAdapter extends RecyclerView.Adapter<KaHOStudentsAdapter.ViewHolder> {

        /**
         * After setData this refers to the fragment's mStudentsArr.
         */
        JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder{
            public KaHOCheckBox chkSelect;
            public KaHOCircularImageView imgStudentImage;
            public KaHOTextView txtName, txtStudentCode;
            public LinearLayout studentLayout;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                chkSelect = (KaHOCheckBox)view.findViewById(R.id.chkSelect);
                txtName = (KaHOTextView)view.findViewById(R.id.textName);
                imgStudentImage = (KaHOCircularImageView)view.findViewById(R.id.imgStudentPic);
                studentLayout = (LinearLayout)view.findViewById(R.id.studentLayout);
            }
        }

        public KaHOStudentsAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray){
            mJSONArr = jsonArray;
        }

        @Override
        public KaHOStudentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_my_students, parent, false);

            return new KaHOStudentsAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            try {
                // The checkbox is hidden because rows here are not selectable.
                holder.chkSelect.setVisibility(View.GONE);
                JSONObject jsonObject = mJSONArr.getJSONObject(position);
                holder.txtName.setText(jsonObject.getString("Student_Name"));
                // Background and text colors are set on every bind, so a recycled row view always
                // shows the plain unselected look.
                holder.studentLayout.setBackgroundColor(mContext
                        .getResources().getColor(R.color.colorWhite));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));
                // A missing Photo_Path throws into the catch after the name and colors are set, so
                // only the image loading is skipped for that row.
                LayoutUtility.setNetWorkImage(holder.imgStudentImage,mContext,jsonObject.getString("Photo_Path"));
            } catch (Exception e){
                Log.d("Exception", "");
            }
        }

        @Override
        public int getItemCount() {
            // Counts every entry in the current array, which after filtering holds only completed
            // students.
            return mJSONArr
                    .length();
        }
    }


}
