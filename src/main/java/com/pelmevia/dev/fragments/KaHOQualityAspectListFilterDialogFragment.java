/*
 * Filter dialog for the quality-aspect list. The user picks a teacher, then a class section, then
 * a subject, and Apply hands the choice to mApplyBtnClickListener as one JSON object. The teacher
 * list comes from the "TeacherArr" argument. Class sections are fetched for the chosen teacher,
 * and subjects for the chosen section and teacher, so each spinner's selection listener loads the
 * next spinner's data. Selections live in the mSelected fields; applyFilter copies them into
 * mSelectedObj, and setFilters reads them back to reposition the spinners.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObSubject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each spinner listener indexes its backing JSONArray by spinner position, so each array must stay
 * in the same order as the items its spinner shows.
 */
public class KaHOQualityAspectListFilterDialogFragment extends DialogFragment {

    private String mSelectedSAY, mSelectedTeacher, mStrSelTeachName;
    private String mSelectedSubject;
    private Spinner mClsSecSpinner, mTeachSpinner, mSubjectSpinner;
    private JSONArray mClsJsonArray, mSubJsonArray, mTeacherArr, mTagsArr;
    /**
     * The caller sets this before Apply is pressed; applyFilter calls onClick on it directly.
     */
    public KaHOIApplyFilterClickListener mApplyBtnClickListener;
    private KaHOButton mBtnApply;
    private ImageView mImgClose;
    /**
     * Holds the last applied filter under SAY_Code, Teacher_Code, Teacher_Name and Subject_Code,
     * which setFilters reads back.
     */
    public JSONObject mSelectedObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pop_up_quality_aspect_filter, container,
                false);

        try {
            mClsSecSpinner = (Spinner) view.findViewById(R.id.clsSpinner);
            mSubjectSpinner = (Spinner) view.findViewById(R.id.subSpinner);
            mTeachSpinner = (Spinner) view.findViewById(R.id.teacherSpinner);
            mBtnApply = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mImgClose = (ImageView) view.findViewById(R.id.imgClose);

            // Runs before the arguments are read, so a missing bundle still leaves empty strings
            // and empty arrays in place of nulls.
            initializeData();

            Bundle bundle = getArguments();
            if (bundle != null) {
                // Without arguments, mTeacherArr stays empty and the teacher spinner is never
                // filled.
                mTeacherArr = new JSONArray(bundle.getString("TeacherArr"));

                if (mTeacherArr.length() > 0) {
                    // The first teacher is preselected, so a teacher code and name exist before
                    // the user touches the spinner.
                    mSelectedTeacher = mTeacherArr.getJSONObject(0).
                            getString("Option_Value");
                    mStrSelTeachName = mTeacherArr.getJSONObject(0).
                            getString("Option_Text");
                    LayoutUtility.createSpinnerWithSelection(mTeacherArr, mTeachSpinner, getActivity(),
                            mSelectedTeacher);
                }
            }

            showDialog();

            //Teacher spinner Item Listener
            mTeachSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {

                            try {

                                // The position indexes mTeacherArr directly, because the spinner
                                // was built from that array.
                                JSONObject selectedObject = mTeacherArr
                                        .getJSONObject(position);
                                mSelectedTeacher = selectedObject
                                        .getString("Option_Value");
                                mStrSelTeachName = selectedObject
                                        .getString("Option_Text");
                                // A teacher change refetches class sections, whose spinner in turn
                                // drives the subject list.
                                getClassSectionListByUser();

                            } catch (Exception e) {

                                if (true == Const.__DEBUG) {
                                    Log.d("Exception on subject", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

            //Class Spinner Item Listener
            mClsSecSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {

                            try {
                                // Position 0 is the "All" entry that getClassSectionListByUser
                                // puts in front of the server results.
                                JSONObject selectedObject = mClsJsonArray
                                        .getJSONObject(position);
                                mSelectedSAY = selectedObject
                                        .getString("Option_Value");
                                // Subjects depend on both section and teacher, so they are
                                // refetched on every section change.
                                getSubjectListBySAY();
                            } catch (Exception e) {
                                if (true == Const.__DEBUG) {
                                    Log.d("Exception ", e.getMessage());
                                }

                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

            //Subject Spinner Item Listener
            mSubjectSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {

                            try {

                                // The last level only stores the code; nothing more is fetched.
                                JSONObject selectedSubjectObject = mSubJsonArray
                                        .getJSONObject(position);
                                mSelectedSubject = selectedSubjectObject
                                        .getString("Option_Value");

                            } catch (Exception e) {

                                if (true == Const.__DEBUG) {
                                    Log.d("Exception on subject", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

            mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter();
                    // Uses hide rather than dismiss, so the same Dialog and its views remain for a
                    // later showDialog.
                    hideDialog();
                }
            });

            mImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Every selection starts as "" and every array starts empty.
     */
    private void initializeData() {
        mClsJsonArray = new JSONArray();
        mSubJsonArray = new JSONArray();
        mTeacherArr = new JSONArray();
        mTagsArr = new JSONArray();
        mSelectedSAY = "";
        mSelectedSubject = "";
        mSelectedTeacher = "";
        mStrSelTeachName = "";
    }

    public void showDialog() {

        try {
            getDialog().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideDialog() {

        try {
            getDialog().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the four current selections into a new mSelectedObj, replacing the previous one.
     */
    private void applyFilter() {

        try {
            mSelectedObj = new JSONObject();
            mSelectedObj.put("SAY_Code", mSelectedSAY);
            mSelectedObj.put("Teacher_Code", mSelectedTeacher);
            mSelectedObj.put("Teacher_Name", mStrSelTeachName);
            mSelectedObj.put("Subject_Code", mSelectedSubject);
            // A JSONException or listener failure is only printed, and the Apply handler still
            // hides the dialog afterwards.
            mApplyBtnClickListener.onClick(mSelectedObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mSelectedObj from an earlier applyFilter or from the caller; if it is null or lacks a
     * key, getString throws and nothing is restored. Each spinner is given its current array and
     * the saved code, so restoring depends on those arrays being loaded.
     */
    public void setFilters() {

        try {
            mSelectedSAY = mSelectedObj.getString("SAY_Code");
            mSelectedSubject = mSelectedObj.getString("Subject_Code");
            mSelectedTeacher = mSelectedObj.getString("Teacher_Code");
            mStrSelTeachName = mSelectedObj.getString("Teacher_Name");

            LayoutUtility.setSpinnerItemPosition(mClsSecSpinner, mClsJsonArray, mSelectedSAY);
            LayoutUtility.setSpinnerItemPosition(mSubjectSpinner, mSubJsonArray, mSelectedSubject);
            LayoutUtility.setSpinnerItemPosition(mTeachSpinner, mTeacherArr, mSelectedTeacher);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getClassSectionListByUser() {

        try {
            // The "All" item is added before the request, and the spinner below is rebuilt from
            // mClsJsonArray whether or not the reply is Success.
            mClsJsonArray = LayoutUtility.addFirstItemToArr(mClsJsonArray, "All");
            HashMap params = new HashMap<>();
            // IsMine "1" and heirarchy "0" are sent as fixed values; userCode is the chosen
            // teacher.
            params.put("IsMine", "1");
            params.put("heirarchy", "0");
            params.put("userCode", mSelectedTeacher);

            KaHOBClassSection.getKaHObClass(getActivity())
                    .getClassSectionListByUser(params, "ClassSectionListByUser",
                            getActivity(), new KaHOViewInterface() {
                                @Override
                                public void viewHandler(Object viewResponse) {

                                    try {
                                        JSONObject jsonObject = (JSONObject) viewResponse;
                                        String str = jsonObject.getString("msg");

                                        if (str.equals("Success")) {

                                            JSONArray jsonArray = jsonObject
                                                    .getJSONArray("ClassSectionListByUser");
                                            // Server results are merged in after the leading item.
                                            mClsJsonArray = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mClsJsonArray);
                                        }

                                        // Runs outside the Success check, so a failed reply still
                                        // redraws the spinner from mClsJsonArray as it stands.
                                        LayoutUtility.createSpinnerWithObj(mClsJsonArray, mClsSecSpinner, getActivity());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSubjectListBySAY() {

        try {
            // Same pattern as the class list: a leading "All" entry, then the server's subjects
            // for this section and teacher.
            mSubJsonArray = LayoutUtility.addFirstItemToArr(mSubJsonArray, "All");
            HashMap params = new HashMap<>();
            params.put("Section_AY_Code", mSelectedSAY);
            params.put("IsMine", "1");
            params.put("userCode", mSelectedTeacher);

            KaHObSubject.getKaHObSubjectInstance(getActivity())
                    .getSubjectListBySAY(params, getActivity(), new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {

                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String str = jsonObject.getString("msg");

                                if (str.equals("Success")) {
                                    JSONArray jsonArray = jsonObject
                                            .getJSONArray("GetSubjectListBySAY");
                                    mSubJsonArray = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mSubJsonArray);
                                }
                                // Also runs without Success, leaving the subject spinner with the
                                // array as it stands.
                                LayoutUtility.createSpinnerWithObj(mSubJsonArray, mSubjectSpinner, getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
