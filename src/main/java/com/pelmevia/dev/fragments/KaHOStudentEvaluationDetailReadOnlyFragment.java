/*
 * Shows one student's recorded evaluation in a form whose inputs are all disabled, reading
 * everything from the JSON string passed in the fragment arguments under "EvalObj". onCreateView
 * parses that object and its nested "StudentObj", fills in the comments, and then fills either
 * marks or grade depending on "IsMark". It also decides from "Template_ID" whether a template form
 * is drawn. In marks mode showList runs at once. In grade mode getGrades first fetches the grade
 * list and builds the disabled spinner with the stored grade selected, and only then calls
 * showList, which fills in the name and photo and renders the template rows or hides that area.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentEvaluationDetailReadOnlyFragment extends KaHOFragment {
    private Spinner mGradeSpinner;
    private JSONArray mTemplateArr, mGradeArr;
    private int mIndx;
    private KaHOTextView mNextBtn;
    private KaHOTextView mPrevBtn;
    private KaHOTextView mSubmitBtn;
    private KaHOTextView mTxtPageCnt;
    private KaHOTextView mTxtTitle;
    private KaHOTextView mTxtDesc;
    private KaHOTextView mTxtName;
    private LinearLayout mMainLayout;
    private LinearLayout mMarksLayout;
    private LinearLayout mGradeLayout;
    /**
     * Only the value "1" selects marks mode; any other value, including empty, selects grade mode.
     */
    private String mStrIsMark;
    private KaHOEditText mEditMarks;
    private KaHOEditText mEditComments;
    private JSONObject mSelObj;
    private JSONObject mStudentObj;
    private String mStrStudentCode;
    private String mStrStudentName;
    /**
     * Grade stored for the student, used to preselect the spinner; it stays empty in marks mode.
     */
    private String mStrSelGrade;
    /**
     * Decided once in onCreateView from Template_ID and read by showList to choose between
     * rendering the form and hiding its container.
     */
    private boolean mHasTemplate;
    private boolean mIsFinish;
    private KaHOCircularImageView mImgStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_add_student_evalution_detail, container, false);
        try {
            mEditMarks = (KaHOEditText) view.findViewById(R.id.edtMarks);
            mEditComments = (KaHOEditText) view.findViewById(R.id.txtComments);
            mNextBtn = (KaHOTextView) view.findViewById(R.id.BtnNext);
            mPrevBtn = (KaHOTextView) view.findViewById(R.id.BtnPrev);
            mSubmitBtn = (KaHOTextView) view.findViewById(R.id.btnSubmit);
            mTxtPageCnt = (KaHOTextView) view.findViewById(R.id.pageCnt);
            mTxtTitle = (KaHOTextView) view.findViewById(R.id.textTitle);
            mTxtDesc = (KaHOTextView) view.findViewById(R.id.textDesc);
            mTxtName = (KaHOTextView) view.findViewById(R.id.textName);
            mMainLayout = (LinearLayout) view.findViewById(R.id.dynamicLayout);
            mMarksLayout = (LinearLayout) view.findViewById(R.id.marksLayout);
            mGradeLayout = (LinearLayout) view.findViewById(R.id.gradeLayout);
            mGradeSpinner = (Spinner) view.findViewById(R.id.gradeSpinner);
            mImgStudent = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);
            mTemplateArr = new JSONArray();
            mStudentObj = new JSONObject();
            mStrSelGrade = "";
            mGradeArr = new JSONArray();
            mIndx = 0;

            // Paging and submit controls are hidden because this screen shows one record and
            // offers no action on it.
            mPrevBtn.setVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
            mTxtPageCnt.setVisibility(View.GONE);

            Bundle bundle = this.getArguments();
            // The arguments must carry "EvalObj" as a JSON string; a missing key or malformed JSON
            // throws into the catch below, and every view after the failing step keeps its layout
            // defaults.
            mSelObj = new JSONObject(bundle.getString("EvalObj"));
            mStudentObj = new JSONObject(mSelObj.getString("StudentObj"));
            mStrIsMark = mSelObj.getString("IsMark");

            String title = mSelObj.getString("Evaluation_Title");
            String desc = mSelObj.getString("Evaluation_Description");

            ValidateUtility.checkDescIsEmpty(mTxtDesc, desc);
            ValidateUtility.checkDescIsEmpty(mTxtTitle, title);

            String tempID = mSelObj.getString("Template_ID");
            // A template counts as present only when the ID is not "0", "" or "null"; for example
            // "12" sets the flag and reads the rows from StudentObj.Template.Data.
            if (!tempID.equals("0") && (tempID != null) && !tempID.equals("")
                    && !tempID.equals("null")) {
                mHasTemplate = true;
                // optJSONObject returns null when "Template" is absent, so the chained call then
                // throws into the catch below and the remaining fields stay unfilled.
                mTemplateArr = mStudentObj.optJSONObject("Template").getJSONArray("Data");
            } else {
                mHasTemplate = false;
            }

            // Hints are cleared so that empty read-only fields show nothing instead of input
            // prompts.
            mEditMarks.setHint("");
            mEditComments.setHint("");

            mGradeSpinner.setEnabled(false);
            mEditMarks.setEnabled(false);
            mEditComments.setEnabled(false);

            mEditComments.setText(mStudentObj.getString("Comments"));

            if (mStrIsMark.equals("1")) {
                mEditMarks.setText(mStudentObj.getString("Marks"));
                mMarksLayout.setVisibility(View.VISIBLE);
                showList();
            } else {
                mStrSelGrade = mStudentObj.getString("Grade");
                mGradeLayout.setVisibility(View.VISIBLE);
                // showList is not called here; the grade request's callback calls it once the
                // spinner is built.
                getGrades();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void getGrades(){
        try {
            // The "Select" placeholder goes in first so the server's grades are placed after it.
            mGradeArr = LayoutUtility.addFirstItemToArr(mGradeArr, "Select");
            HashMap params = new HashMap<String, String>();
            KaHObCommon.getKaHObCommonInstance(getActivity()).getGrades(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONArray arr;
                        JSONObject obj = (JSONObject) viewResponse;
                        if (obj.getString("msg").equals("Success")) {
                            arr = obj.getJSONArray("GetGrades");
                            // On a response other than "Success" this is skipped, so the spinner
                            // is built with only the placeholder and showList still runs.
                            mGradeArr = LayoutUtility.addObjectAfterFirstItemToArr(arr,
                                    mGradeArr);
                        }
                        LayoutUtility.createSpinnerWithSelection(mGradeArr, mGradeSpinner, getActivity(), mStrSelGrade);
                        showList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showList() {
        try {
            mStrStudentName = mStudentObj.getString("Student_Name");
            mStrStudentCode = mStudentObj.getString("Student_Code");
            String photoPath = mStudentObj.getString("Photo_Path");
            mTxtName.setText(mStrStudentName);
            LayoutUtility.setNetWorkImage(mImgStudent, mContext, photoPath);
            if (mHasTemplate) {
                mMainLayout.removeAllViews();
                // removeAllViews above keeps repeated calls from stacking a second copy of the
                // form.
                LayoutUtility.generateQualityForm(mTemplateArr, mContext,
                        mMainLayout, true, false);
            } else {
                mMainLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
