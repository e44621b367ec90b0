/*
 * Steps through the students selected elsewhere in the app one at a time and records an evaluation
 * for each one. Each evaluation holds either marks or a grade picked from a server-supplied list,
 * plus comments, and, when the evaluation carries a template, answers to a form built from that
 * template. onCreateView reads the evaluation JSON from the arguments and wires the Next, Previous
 * and Submit buttons, and showList renders the student at mIndx, restoring earlier input from
 * mPersistMap by student code. Next and Submit call processInputData, which reads the form back
 * into a copy of the template, stores the result and has addEvalDetail post that one student's
 * record. Submit also sets mIsFinish, so a successful response shows a toast and notifies the
 * listener.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHORadioButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObEvaluation;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOAddStudentEvaluationDetailFragment extends KaHOFragment {
    /**
     * Zero-based position of the displayed student in mSelectedStudentList.
     */
    private int mIndx;
    /**
     * mStrIsMark is compared with "1" for marks entry and with "0" for grade entry, and
     * mStrSelGrade holds the Option_Value of the chosen grade.
     */
    private String mStrStudentName,mStrTotalStudents,mStrStudentCode,mStrIsMark,mStrEvalID,mStrSelGrade;
    private KaHOTextView mNextBtn,mPrevBtn,mSubmitBtn,mTxtPageCnt,mTxtTitle,mTxtDesc,mTxtName;
    /**
     * mTemplateArr is the template's field list, mUserInputArr is a filled-in copy of it, and
     * mGradeArr backs the grade spinner with a placeholder first item.
     */
    private JSONArray mTemplateArr,mUserInputArr,mGradeArr;
    private LinearLayout mMainLayout,mMarksLayout,mGradeLayout;
    private KaHOCircularImageView mImgStudent;
    /**
     * Rebuilt on every processInputData call, so it only ever holds the current student's record,
     * as a JSON string.
     */
    private HashMap<String, String> mPostUserInputMap;
    private JSONObject mTempObj;
    private KaHOEditText mEditComments,mEditMarks;
    private ArrayList<KaHOStudentModel> mSelectedStudentList;
    /**
     * mIsFinish is set only by Submit and tells the post callback to finish the flow on success.
     */
    private boolean mHasTemplate,mIsFinish;
    /**
     * Keyed by student code; each value holds Marks, Grade and Comments, plus UserInputArr when a
     * template exists, and is used to refill the screen when a student is shown again.
     */
    private HashMap<String, JSONObject> mPersistMap;
    private JSONObject mSelObj;
    private Spinner mGradeSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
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
            mUserInputArr = new JSONArray();
            mTempObj = new JSONObject();
            mStrSelGrade = "";
            mGradeArr = new JSONArray();
            mIndx = 0;
            mPersistMap = new HashMap<>();
            mPrevBtn.setVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);
            mSelectedStudentList = KaHOAppController.getSelectedStudentsModel();
            // Kept as a string for the "x of y" page counter.
            mStrTotalStudents = String.valueOf(mSelectedStudentList.size());
            Bundle bundle = getArguments();
            // Any missing key here throws into the outer catch, which leaves the rest of the setup
            // undone, although the view is still returned.
            mSelObj = new JSONObject(bundle.getString("EvalObj"));
            mStrIsMark = mSelObj.getString("IsMark");
            mStrEvalID = mSelObj.getString("Evaluation_ID");
            String title = mSelObj.getString("Evaluation_Title");
            String desc = mSelObj.getString("Evaluation_Description");
            ValidateUtility.checkDescIsEmpty(mTxtDesc, desc);
            ValidateUtility.checkDescIsEmpty(mTxtTitle, title);
            String tempID = mSelObj.getString("Template_ID");
            // A template counts as present unless its ID is "0", empty or the text "null".
            if (!tempID.equals("0") && tempID != null && !tempID.equals("") && !tempID.equals("null")) {
                mHasTemplate = true;
                // The template object's "Data" array lists the sections that generateQualityForm
                // turns into views.
                mTempObj = mSelObj.optJSONObject("Template");
                mTemplateArr = mTempObj.getJSONArray("Data");
            } else {
                mHasTemplate = false;
            }
            mGradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The spinner is built from mGradeArr itself, so the selected position
                        // indexes straight into it.
                        JSONObject selectedObject = mGradeArr.getJSONObject(position);
                        mStrSelGrade = selectedObject.getString("Option_Value");
                    } catch (Exception ex) {
                        if (Const.__DEBUG)
                            Log.d("Exception ", ex.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Next saves the current student's input and posts it before moving on;
            // processInputData catches its own exceptions, so the index advances even if saving
            // fails.
            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        processInputData();
                        mIndx++;
                        mPrevBtn.setVisibility(View.VISIBLE);
                        mSubmitBtn.setVisibility(View.GONE);
                        showList(mIndx);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mPrevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Previous moves back without calling processInputData, so only input
                        // already saved by Next or Submit is restored.
                        mIndx--;
                        mNextBtn.setVisibility(View.VISIBLE);
                        mSubmitBtn.setVisibility(View.GONE);
                        showList(mIndx);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag must be set before processInputData, because the asynchronous
                    // response handler in addEvalDetail reads it.
                    mIsFinish = true;
                    processInputData();
                }
            });
            // In marks mode the first student is shown at once; in grade mode showList runs from
            // the grades callback, after the spinner has its items.
            if (mStrIsMark.equals("1")) {
                mMarksLayout.setVisibility(View.VISIBLE);
                showList(mIndx);
            } else {
                mGradeLayout.setVisibility(View.VISIBLE);
                getGrades();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Puts the "Select" item first in mGradeArr, then fetches grades and places them after it. The
     * spinner is built even when msg is not "Success", with only the placeholder, and the current
     * student is shown from inside the callback.
     */
    public void getGrades() {
        try {
            mGradeArr = LayoutUtility.addFirstItemToArr(mGradeArr, "Select");
            HashMap<String, String> params = new HashMap<String, String>();
            KaHObCommon.getKaHObCommonInstance(getActivity()).getGrades(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("GetGrades");
                            mGradeArr = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray,mGradeArr);
                        }
                        LayoutUtility.createSpinnerWithObj(mGradeArr, mGradeSpinner, getActivity());
                        showList(mIndx);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilding the spinner resets its selection, and the stored grade is cleared to match, so a
     * new student starts with no grade.
     */
    private void clearGradeSpinner() {
        mStrSelGrade = "";
        LayoutUtility.createSpinnerWithObj(mGradeArr, mGradeSpinner, getActivity());
    }

    /**
     * The parameter shadows the field of the same name. With three students, index 0 hides
     * Previous and index 2 hides Next and shows Submit. Index 1 matches no branch and keeps
     * whatever visibility the button handlers last set.
     */
    private void showList(int mIndx) {
        try {
            int arrSize = mSelectedStudentList.size();
            if (arrSize == 1) {
                mNextBtn.setVisibility(View.GONE);
                mPrevBtn.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.VISIBLE);
            } else if (mIndx == 0) {
                mPrevBtn.setVisibility(View.GONE);
            } else if (arrSize == mIndx + 1) {
                mNextBtn.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.VISIBLE);
            }
            // For example, index 1 of three students gives "2 of 3".
            String pageCnt = String.valueOf(mIndx + 1) + " of " + mStrTotalStudents;
            mTxtPageCnt.setText(pageCnt);
            mEditComments.setText("");
            mEditMarks.setText("");
            // With a template the form is cleared so it can be rebuilt below; without one the form
            // area is simply hidden.
            if (mHasTemplate) {
                mMainLayout.removeAllViews();
            } else {
                mMainLayout.setVisibility(View.GONE);
            }
            if (mStrIsMark.equals("0")) {
                clearGradeSpinner();
            }
            KaHOStudentModel studentModel = mSelectedStudentList.get(mIndx);
            mStrStudentName = studentModel.getStudentName();
            mStrStudentCode = studentModel.getmStudentCode();
            String photoPath = studentModel.getPhotoURL();
            mTxtName.setText(mStrStudentName);
            LayoutUtility.setNetWorkImage(mImgStudent, mContext, photoPath);
            if (mHasTemplate) {
                // A student already saved gets the form rebuilt from their stored answers;
                // otherwise the blank template is used.
                if (mPersistMap.containsKey(mStrStudentCode)) {
                    JSONObject jsonObject = mPersistMap.get(mStrStudentCode);
                    mUserInputArr = jsonObject.optJSONArray("UserInputArr");
                    setComments(jsonObject);
                    LayoutUtility.generateQualityForm(mUserInputArr, mContext, mMainLayout, true, true);
                } else {
                    LayoutUtility.generateQualityForm(mTemplateArr, mContext, mMainLayout, false, true);
                }
            } else {
                if (mPersistMap.containsKey(mStrStudentCode)) {
                    JSONObject jsonObject = mPersistMap.get(mStrStudentCode);
                    setComments(jsonObject);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refills comments, marks and, in grade mode, the spinner selection from a saved record.
     * processInputData always writes all three keys, so getString finds each one.
     */
    private void setComments(JSONObject jsonObject) {
        try {
            String marks = jsonObject.getString("Marks");
            String grade = jsonObject.getString("Grade");
            String comments = jsonObject.getString("Comments");
            mEditComments.setText(comments);
            mEditMarks.setText(marks);
            if (mStrIsMark.equals("0")) {
                LayoutUtility.createSpinnerWithSelection(mGradeArr, mGradeSpinner, mContext, grade);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the on-screen input for the current student into a JSON record, keeps it in
     * mPersistMap and posts it through addEvalDetail. Relies on mStrStudentCode having been set by
     * showList.
     */
    private void processInputData() {
        mPostUserInputMap = new HashMap<>();
        JSONObject jsonObject, fieldObj;
        JSONArray fieldArr;
        // A fresh array per call, so answers never leak from one student to the next.
        mUserInputArr = new JSONArray();
        JSONObject userObj = new JSONObject();
        String commets = mEditComments.getText().toString();
        String marks = mEditMarks.getText().toString();
        try {
            if (mHasTemplate) {
                // Copying through a string round trip gives each student their own objects, so
                // writing SelVal never changes mTemplateArr.
                for (int k = 0; k < mTemplateArr.length(); k++) {
                    String strObj;
                    jsonObject = mTemplateArr.getJSONObject(k);
                    strObj = jsonObject.toString(); //copy template to input array
                    mUserInputArr.put(new JSONObject(strObj));
                }
                // Assumes child i of the form layout matches template entry i. In each section
                // layout, child 0 is the heading and each later child is one question, hence m + 1
                // and count - 1.
                for (int i = 0; i < mMainLayout.getChildCount(); i++) {
                    LinearLayout headLayout = (LinearLayout) mMainLayout.getChildAt(i);
                    jsonObject = mUserInputArr.getJSONObject(i);
                    for (int m = 0; m < headLayout.getChildCount() - 1; m++) {
                        LinearLayout quesLayout = (LinearLayout) headLayout.getChildAt(m + 1);
                        // The second child of a question layout holds the answer widgets.
                        LinearLayout ansLayout = (LinearLayout) quesLayout.getChildAt(1);
                        String selVal = "";
                        fieldArr = new JSONArray();
                        // "Field" may be a single object or an array; a single object is wrapped
                        // so that index m still works.
                        Object obj = jsonObject.opt("Field");
                        if (obj instanceof JSONArray)
                            fieldArr = (JSONArray) obj;
                        else if (obj instanceof JSONObject)
                            fieldArr.put((JSONObject) obj);
                        // The object returned here is the one stored inside mUserInputArr, so
                        // putting SelVal on it updates the copied template in place.
                        fieldObj = fieldArr.getJSONObject(m);
                        int chkCnt = 0;
                        for (int k = 0; k < ansLayout.getChildCount(); k++) {
                            View elem = ansLayout.getChildAt(k);
                            if (elem instanceof KaHOCheckBox) {
                                KaHOCheckBox checkBox = (KaHOCheckBox) elem;
                                if (checkBox.isChecked()) {
                                    String val = checkBox.getText().toString();
                                    // Checked boxes are joined with commas; for example, checking
                                    // A and C gives "A,C".
                                    if (chkCnt == 0)
                                        selVal = val;
                                    else
                                        selVal += "," + val;
                                    chkCnt++;
                                }
                            } else if (elem instanceof RadioGroup) {
                                RadioGroup radioGroup = (RadioGroup) elem;
                                // Takes the text of the checked radio button; if none is checked,
                                // selVal stays empty.
                                for (int c = 0; c < radioGroup.getChildCount(); c++) {
                                    KaHORadioButton button = (KaHORadioButton) radioGroup.getChildAt(c);
                                    if (button.isChecked())
                                        selVal = button.getText().toString();
                                }
                            } else if (elem instanceof KaHOEditText) {
                                KaHOEditText editText = (KaHOEditText) elem;
                                selVal = editText.getText().toString();
                            } else if (elem instanceof Spinner) {
                                Spinner spinner = (Spinner) elem;
                                selVal = spinner.getSelectedItem().toString();
                            }
                        }
                        // SelVal is the empty string when nothing was entered or chosen.
                        fieldObj.put("SelVal", selVal);
                    }
                }
                userObj.put("UserInputArr", mUserInputArr);
            }
            // Only the value for the active mode is sent; the other one is posted as an empty
            // string.
            if (mStrIsMark.equals("1")) {
                userObj.put("Grade", "");
                userObj.put("Marks", marks);
            } else {
                userObj.put("Grade", mStrSelGrade);
                userObj.put("Marks", "");
            }
            userObj.put("Comments", commets);
            mPostUserInputMap.put(mStrStudentCode, userObj.toString());
            // Stored as the object rather than a string so that showList can read it back
            // directly.
            mPersistMap.put(mStrStudentCode, userObj);
            addEvalDetail();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request for the single student in mPostUserInputMap and sends it to the server.
     * On success the user sees something only after Submit; on failure mIsFinish is cleared and
     * the server's cusmsg appears in a snackbar.
     */
    public void addEvalDetail() {
        try {
            HashMap<String, String> map = new HashMap<>();
            // Because the map holds one entry, index 0 of both lists is the current student's code
            // and record.
            List<String> studentList = new ArrayList<>(mPostUserInputMap.keySet());
            List<String> input = new ArrayList<>(mPostUserInputMap.values());
            JSONObject userObj = new JSONObject(input.get(0));
            String comments = userObj.optString("Comments");
            String marks = userObj.optString("Marks");
            String grade = userObj.optString("Grade");
            if (mHasTemplate) {
                JSONArray inputArr = userObj.getJSONArray("UserInputArr");
                JSONObject inputObj = new JSONObject();
                // The answers are wrapped under the first key that the template object's iterator
                // returns and are sent as the Template_XML string.
                Iterator<String> keys = mTempObj.keys();
                String key = keys.next();
                inputObj.put(key, inputArr);
                map.put("Template_XML", inputObj.toString());
            } else {
                map.put("Template_XML", "");
            }
            map.put("Student_Code", studentList.get(0));
            map.put("Comments", comments);
            map.put("Marks", marks);
            map.put("Grade", grade);
            map.put("Evaluation_ID",mStrEvalID);
            KaHObEvaluation.getKaHObEvaluation(mContext).addStudentEvaluationDetail(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            // Successful posts triggered by Next stay silent; only after Submit
                            // does the toast show and the listener receive "true".
                            if (mIsFinish) {
                                KaHOUtility.showToast(mContext, cusmsg);
                                mListener.OnItemClick("true");
                            }
                        } else {
                            // Clearing the flag means a later Submit must start over, and the user
                            // stays on the current student.
                            mIsFinish = false;
                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
