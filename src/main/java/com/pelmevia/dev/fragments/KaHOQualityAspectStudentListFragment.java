/*
 * Lets the user choose which students a quality check applies to, in one of three modes picked
 * from a radio group: all students, a server-chosen random sample of a typed size, or students
 * tapped one by one. The mode sets three shared fields (mStrRBType, mStrFilterType,
 * mStrNoOfStudents), which the server request, the model builder and the tap handler all read.
 * Fetched JSON is turned into KaHOStudentModel items in mAllStudentList, and the inner adapter
 * displays them. The next button collects the checked models, hands them to KaHOAppController and
 * opens KaHOQualityAspectAddActivity with the same quality object.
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
import android.widget.RadioGroup;

import com.android.volley.toolbox.ImageLoader;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOQualityAspectAddActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObQualityCheck;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOQualityAspectStudentListFragment extends KaHOFragment {

    /**
     * Backing list for the adapter. Each mode change or fetch replaces it with a new empty list,
     * so rebuilt models are not appended to old ones.
     */
    private ArrayList<KaHOStudentModel> mAllStudentList;
    /**
     * Rebuilt from the checked models in mAllStudentList each time the next button is pressed.
     */
    private ArrayList<KaHOStudentModel> mSelectedStudents;
    private RecyclerView mStudentListView;
    private KaHOButton mNextBtn, mNumBtn;
    private KaHOEditText mEditTxtNum;
    private RadioGroup mRadioGroup;
    /**
     * Quality object parsed from the "QualityObj" argument. Its Section_AY_Code keys the student
     * request, and its text is forwarded unchanged to the add activity.
     */
    private JSONObject mSelObj;
    private ProgressBar mProgressbar;
    private FragmentManager mFragmentManager;
    /**
     * mStrRBType is "all", "random" or "individual". mStrFilterType is the server filter: "1" for
     * the full list, "2" for a random sample. mStrNoOfStudents is the sample size and is empty
     * outside random mode.
     */
    private String mStrSAYCode, mStrRBType, mStrFilterType, mStrNoOfStudents;
    /**
     * True until the first full-list response arrives. After that, switching back to "all"
     * rebuilds from the cached mAllStudentsArr instead of asking the server again.
     */
    private boolean mIsStudentsListOnLoad;
    /**
     * Cached raw responses: mAllStudentsArr holds the full list and mRandomStudentArr the latest
     * random sample.
     */
    private JSONArray mAllStudentsArr, mRandomStudentArr;
    private ImageLoader mImageLoader;
    private KaHOStudentsAdapter mAdapter;
    private LinearLayout mRandomLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quality_aspect_select_student, container, false);

        try {

            mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            mStudentListView = (RecyclerView) view.findViewById(R.id.list);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mNextBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mNumBtn = (KaHOButton) view.findViewById(R.id.btnCnt);
            mRandomLayout = (LinearLayout) view.findViewById(R.id.randomLayout);
            mEditTxtNum = (KaHOEditText) view.findViewById(R.id.txtCnt);

            mFragmentManager = getActivity().getSupportFragmentManager();
            mImageLoader = KaHOAppController.getInstance(getActivity()).getImageLoader();

            mStrRBType = "all";
            mStrFilterType = "1";
            mStrNoOfStudents = "";
            mIsStudentsListOnLoad = true;
            mAllStudentsArr = new JSONArray();
            mRandomStudentArr = new JSONArray();
            Bundle bundle = getArguments();
            // The arguments must carry a "QualityObj" string. If parsing fails or Section_AY_Code
            // is missing, control jumps to the catch below and none of the listeners after this
            // point are set.
            mSelObj = new JSONObject(bundle.getString("QualityObj"));
            mStrSAYCode = mSelObj.getString("Section_AY_Code");

            mRandomLayout.setVisibility(View.GONE);
            // Creates the empty list before the adapter is built around it.
            initializeView();

            mAdapter = new KaHOStudentsAdapter(mAllStudentList);
            LayoutUtility.setRecyclerListView(mStudentListView, mContext);

            mStudentListView.setAdapter(mAdapter);

            // The initial load runs in "all" mode, sending Filter_Type "1" and an empty
            // Num_Students.
            getStudentListQuality();

            //On item click toggle the student's selection in individual mode
            mStudentListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mStudentListView, new KaHOIRecyclerViewItemClickListener() {

                @Override
                public void onClick(View view, int position) {

                    try {

                        // The touched row's holder is updated directly, so the row changes colour
                        // without a rebind. The matching model change keeps later binds
                        // consistent.
                        KaHOStudentsAdapter.ViewHolder holder = (KaHOStudentsAdapter.ViewHolder) mStudentListView.getChildViewHolder(view);
                        KaHOStudentModel studentModel = mAllStudentList.get(position);

                        // Only individual mode toggles. In all and random modes every model is
                        // already checked and not clickable.
                        if (mStrRBType.equals("individual")) {
                            // Any tap enables next, even one that unchecks the last selected
                            // student. The empty case is caught when next is pressed.
                            LayoutUtility.makeEnableView(mNextBtn);
                            if (studentModel.getIsChecked()) {
                                studentModel.setIsChecked(false);
                                holder.chkSelect.setChecked(false);

                                holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));
                            } else {
                                holder.chkSelect.setChecked(true);

                                holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));

                                studentModel.setIsChecked(true);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Each case resets mAllStudentList and the mode fields before showing data, so
                    // the list and the request parameters match the chosen mode.
                    switch (checkedId) {

                        case R.id.all:
                            LayoutUtility.makeEnableView(mNextBtn);
                            initializeView();

                            mStrRBType = "all";
                            mStrNoOfStudents = "";
                            mStrFilterType = "1";
                            mRandomLayout.setVisibility(View.GONE);
                            mStudentListView.setVisibility(View.VISIBLE);

                            //Call the API only if the full list has not been loaded yet
                            if (mIsStudentsListOnLoad) {
                                getStudentListQuality();
                            } else {
                                generateStudentModel(mAllStudentsArr);
                            }

                            break;

                        case R.id.random:
                            // Random mode waits for a count. Next stays disabled and the list
                            // stays hidden until the count button fetches a sample.
                            LayoutUtility.makeDisableView(mNextBtn);
                            initializeView();
                            mRandomLayout.setVisibility(View.VISIBLE);
                            // A default of 10 is shown in the box and stored, but nothing is
                            // requested until the count button is pressed.
                            mEditTxtNum.setText("10");
                            mStrRBType = "random";
                            mStrFilterType = "2";
                            mStrNoOfStudents = "10";
                            mStudentListView.setVisibility(View.GONE);

                            break;

                        case R.id.individual:
                            // Next stays disabled until the first tap. Models are rebuilt from the
                            // cached full list, unchecked and clickable. If the full list has not
                            // loaded yet, the cached array is empty and the list shows nothing.
                            LayoutUtility.makeDisableView(mNextBtn);
                            initializeView();
                            mStrRBType = "individual";
                            mStrFilterType = "1";
                            mStrNoOfStudents = "";
                            mRandomLayout.setVisibility(View.GONE);
                            mStudentListView.setVisibility(View.VISIBLE);
                            generateStudentModel(mAllStudentsArr);

                            break;

                        // For an unrecognised id, the "all" fields are set without reloading or
                        // rebuilding the list.
                        default:
                            mRandomLayout.setVisibility(View.GONE);
                            mStudentListView.setVisibility(View.VISIBLE);
                            mStrRBType = "all";
                            mStrFilterType = "1";
                            break;
                    }
                }
            });

            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: in individual mode with two of five rows tapped on, two models are
                    // selected. In all or random mode every displayed model is checked, so all of
                    // them are sent.
                    getSelectedStudents();

                    if (mSelectedStudents.size() > 0) {

                        // The selection is handed over through KaHOAppController rather than the
                        // intent. Only the quality object text travels as an extra.
                        KaHOAppController.setSelectedStudentsModel(mSelectedStudents);

                        Intent i = new Intent(mContext, KaHOQualityAspectAddActivity.class);
                        i.putExtra("QualityObj", mSelObj.toString());
                        // Request code 1 is the value onActivityResult checks.
                        startActivityForResult(i, 1);
                    } else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_student);
                    }
                }
            });

            mNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The typed text is sent as Num_Students without a numeric check here. Only an
                    // empty box is refused.
                    mStrNoOfStudents = mEditTxtNum.getText().toString();

                    if (mStrNoOfStudents.equals("")) {
                        LayoutUtility.makeDisableView(mNextBtn);
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.quality_aspect_random_student_select);
                    } else {
                        LayoutUtility.makeEnableView(mNextBtn);
                        // The displayed list is cleared before the request, and
                        // getStudentListQuality also hides it, so the old sample is not visible
                        // while loading. Example: typing 5 sends Filter_Type "2" and Num_Students
                        // "5".
                        initializeView();
                        getStudentListQuality();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * A submitted checklist closes this screen too, with RESULT_OK for the quality list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Records the hosting activity's class name with the base class before the result is
        // checked.
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            mListener.OnItemClick("true");
        }
    }

    /**
     * Swaps in a fresh empty list. The adapter keeps pointing at the old one until
     * generateStudentList passes the new list through setData.
     */
    private void initializeView() {

        mAllStudentList = new ArrayList<>();
    }

    /**
     * Shows the progress bar, hides the list and requests students for the current filter. The
     * list is filled when the callback runs.
     */
    public void getStudentListQuality() {

        mRandomStudentArr = new JSONArray();
        // The filter is captured at request time, so the response is filed under what was asked
        // for even if the user changes mode before it arrives.
        final String strFilterType = mStrFilterType;
        mProgressbar.setVisibility(View.VISIBLE);
        mStudentListView.setVisibility(View.GONE);

        HashMap<String, String> getQualityMap = new HashMap<>();
        getQualityMap.put("Section_AY_Code", mStrSAYCode);
        getQualityMap.put("Filter_Type", mStrFilterType);
        getQualityMap.put("Num_Students", mStrNoOfStudents);

        KaHObQualityCheck.getKaHObQuality(mContext).getQualityStudentList(getQualityMap, getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {

                mProgressbar.setVisibility(View.GONE);
                JSONObject StudentObjs = (JSONObject) viewResponse;

                try {
                    String strMsg = StudentObjs.getString("msg");
                    String strCusMsg = StudentObjs.getString("cusmsg");
                    String strCode = StudentObjs.getString("code");

                    // For any other msg the list stays hidden. A missing msg, cusmsg or code key
                    // throws, is caught below, and also leaves the list hidden.
                    if (strMsg.equals("Success")) {

                        mStudentListView.setVisibility(View.VISIBLE);

                        if (strFilterType.equals("1")) {
                            // Only a full-list response clears the first-load flag and refreshes
                            // the cache.
                            mIsStudentsListOnLoad = false;

                            mAllStudentsArr = StudentObjs.getJSONArray("GetStudentListQuality");

                            generateStudentModel(mAllStudentsArr);

                        } else {
                            mRandomStudentArr = StudentObjs.getJSONArray("GetStudentListQuality");

                            // A random sample is shown only if the screen is still in random mode.
                            // Otherwise it is just stored.
                            if (mStrFilterType.equals("2")) {
                                generateStudentModel(mRandomStudentArr);
                            }

                        }
                    }
                    else {
                        mStudentListView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    //Parsing the JSON Object to Model Class
    private void generateStudentModel(JSONArray studentArray) {

        try {
            // Student_Code, Student_Name and Photo are required. If one is missing, the call
            // throws and ends the loop before generateStudentList runs. Photo_Path uses optString
            // and becomes empty when absent.
            for (int i = 0; i < studentArray.length(); i++) {

                JSONObject studentObject = studentArray.getJSONObject(i);

                KaHOStudentModel studentModel = new KaHOStudentModel();
                studentModel.setStudentCode(studentObject.getString("Student_Code"));
                String strName = studentObject.getString("Student_Name");
                studentModel.setStudentName(strName);
                studentModel.setSectionAYCode(mStrSAYCode);
                String photo = studentObject.getString("Photo");
                studentModel.setStudentPhoto(photo);
                String photoPath = studentObject.optString("Photo_Path");
                studentModel.setPhotoURL(photoPath);

                // Individual mode starts every student unchecked and tappable. All and random
                // modes start every student checked and fixed.
                if (mStrRBType.equals("individual")) {
                    studentModel.setIsChecked(false);
                    studentModel.setIsClickEnabled(true);
                } else {
                    studentModel.setIsClickEnabled(false);
                    studentModel.setIsChecked(true);
                }

                // This appends to the list, so callers reset mAllStudentList first through
                // initializeView.
                mAllStudentList.add(studentModel);
            }

            generateStudentList();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void generateStudentList() {

        try {
            // The adapter must be pointed at the current list because initializeView replaced the
            // list object it was built with.
            mAdapter.setData(mAllStudentList);
            mAdapter.notifyDataSetChanged();

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds mSelectedStudents from the checked models, in list order.
     */
    private void getSelectedStudents() {

        mSelectedStudents = new ArrayList<>();

        for (int i = 0; i < mAllStudentList.size(); i++) {

            KaHOStudentModel studentModel = mAllStudentList.get(i);

            if (studentModel.getIsChecked()) {
                mSelectedStudents.add(studentModel);
            }
        }
    }

    /**
     * Renders student models. The list it reads is swapped through setData rather than changed in
     * place.
     */
    private class KaHOStudentsAdapter extends RecyclerView.Adapter<KaHOStudentsAdapter.ViewHolder> {

        ArrayList<KaHOStudentModel> mStudentList;

        public KaHOStudentsAdapter(ArrayList<KaHOStudentModel> studentList) {
            mStudentList = studentList;
        }

        public void setData(ArrayList<KaHOStudentModel> allStudentList) {
            mStudentList = allStudentList;
        }

        @Override
        public KaHOStudentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View studentListView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_my_students, parent, false);
            KaHOStudentsAdapter.ViewHolder viewHolder = new KaHOStudentsAdapter.ViewHolder(studentListView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KaHOStudentsAdapter.ViewHolder holder, int position) {

            try {

                // The checkbox only mirrors the model. Selection changes come from the row touch
                // listener.
                holder.chkSelect.setClickable(false);
                KaHOStudentModel studentModel = mStudentList.get(position);
                holder.txtName.setText(studentModel.getStudentName());

                // Colours are reset to the unselected look first because a recycled holder may
                // still show a previous row's selection.
                holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));

                //Setting the ImageView
                LayoutUtility.setNetWorkImage(holder.imgStudentImage, mContext, studentModel.getPhotoURL());

                boolean isClickable = studentModel.getIsClickEnabled();

                // Rows are clickable only when the model allows it, which happens only in
                // individual mode.
                holder.studentLayout.setClickable(isClickable);

                if (studentModel.getIsChecked()) {
                    holder.chkSelect.setChecked(true);

                    holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));

                } else {
                    holder.chkSelect.setChecked(false);
                }

            } catch (Exception ignored) {
                Log.d("Exception", "");
            }
        }

        @Override
        public int getItemCount() {

            return mStudentList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtStudentCode, txtName;
            public KaHOCheckBox chkSelect;
            public KaHOCircularImageView imgStudentImage;
            public LinearLayout studentLayout;
            public ProgressBar pBar;

            public ViewHolder(final View itemView) {
                super(itemView);

                chkSelect = (KaHOCheckBox) itemView.findViewById(R.id.chkSelect);
                txtName = (KaHOTextView) itemView.findViewById(R.id.textName);
                imgStudentImage = (KaHOCircularImageView) itemView.findViewById(R.id.imgStudentPic);
                studentLayout = (LinearLayout) itemView.findViewById(R.id.studentLayout);
                pBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            }

        }

    }

}
