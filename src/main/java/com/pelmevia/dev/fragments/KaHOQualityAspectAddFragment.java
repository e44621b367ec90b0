/*
 * Walks a teacher through a quality-aspect checklist for each selected student in turn, showing
 * one student per page and saving that student's answers to the server as the teacher leaves the
 * page. onCreateView reads the teacher, section and subject codes from the "QualityObj" argument
 * and the checklist template from app config, and showList then draws the form for the student at
 * mIndx. Next and Submit call processInputData, which reads the answers back from the view tree
 * into a copy of the template, caches it per student code in mPersistMap and posts it through
 * addQualityAspect. The transaction ID from each successful reply is kept in mStrHeaderID and sent
 * with every later save. Submit also sets mIsFinish, so its successful reply closes the flow
 * through mListener.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObQualityCheck;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through mSelectedStudentList by the zero-based mIndx. Only Next and Submit save, so going
 * back with Prev leaves the current page's edits unsaved.
 */
public class KaHOQualityAspectAddFragment extends KaHOFragment {

    private KaHOCircularImageView mImgStudent;
    private ArrayList<KaHOStudentModel> mSelectedStudentList;
    private LinearLayout mLayout, mMainLayout;
    private KaHOTextView mNextBtn, mPrevBtn, mSubmitBtn, mTxtName, mTxtPageCnt;
    /**
     * mQualityTempObj is the config's "Quality_Aspect" object, and mSelObj is the parsed
     * "QualityObj" argument.
     */
    private JSONObject mQualityTempObj, mSelObj;
    /**
     * mTemplateArr is the untouched form template, and mUserInputArr is the answered copy for the
     * student on screen.
     */
    private JSONArray mTemplateArr, mUserInputArr;
    /**
     * Rebuilt on each save, so it holds only the current student's code and answer JSON.
     */
    private HashMap<String, String> mPostUserInputMap;

    private int mIndx;
    /**
     * mStrHeaderID starts empty and is replaced by the TRANSACTION_ID of each successful save.
     */
    private String mStrStudentName, mStrStudentCode, mStrTotalStudents, mStrTeacherCode, mStrSAYCode, mStrSubjectCode, mStrHeaderID;
    private boolean mIsFinish;
    /**
     * Keyed by student code. A student with an entry is redrawn with their saved answers instead
     * of the blank template.
     */
    private HashMap<String, JSONArray> mPersistMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quality_aspect_add, container, false);

        try {
            mNextBtn = (KaHOTextView) view.findViewById(R.id.BtnNext);
            mPrevBtn = (KaHOTextView) view.findViewById(R.id.BtnPrev);
            mSubmitBtn = (KaHOTextView) view.findViewById(R.id.btnSubmit);
            mTxtPageCnt = (KaHOTextView) view.findViewById(R.id.pageCnt);
            mTxtName = (KaHOTextView) view.findViewById(R.id.textName);
            mMainLayout = (LinearLayout) view.findViewById(R.id.dynamicLayout);
            mLayout = (LinearLayout) view.findViewById(R.id.layout);
            mImgStudent = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);
            mSelectedStudentList = KaHOAppController.getSelectedStudentsModel();
            mStrTotalStudents = String.valueOf(mSelectedStudentList.size());

            Bundle bundle = getArguments();
            // The bundle must carry "QualityObj" with all three code keys. getString throws
            // JSONException if a key is missing, and the catch below then skips the rest of setup,
            // including the click listeners.
            mSelObj = new JSONObject(bundle.getString("QualityObj"));
            mStrTeacherCode = mSelObj.getString("Teacher_Code");
            mStrSAYCode = mSelObj.getString("Section_AY_Code");
            mStrSubjectCode = mSelObj.getString("Subject_Code");

            mTemplateArr = new JSONArray();
            mUserInputArr = new JSONArray();
            mQualityTempObj = new JSONObject();
            mIndx = 0;
            mStrHeaderID = "";
            mPersistMap = new HashMap<>();
            // The first page has no previous page. showList decides whether Next or Submit is
            // shown.
            mPrevBtn.setVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);

            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Saves before the index moves, because processInputData uses
                        // mStrStudentCode, which showList overwrites for the next student.
                        processInputData();
                        mIndx = mIndx + 1;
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
                        // Nothing is saved here, so answers typed on this page are kept only if
                        // Next or Submit saved them earlier.
                        mIndx = mIndx - 1;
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
                    // Set before saving so the reply handler in addQualityAspect treats this save
                    // as the final one and closes the flow.
                    mIsFinish = true;
                    processInputData();
                }
            });

            mQualityTempObj = KaHOAppController.getConfig().optJSONObject("Quality_Aspect");
            // As processInputData reads them, each "Data" entry matches one top-level child of
            // mMainLayout, and its "Field" items match that child's question rows.
            mTemplateArr = mQualityTempObj.optJSONArray("Data");
            showList(mIndx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The parameter shadows the field mIndx; callers pass the field itself.
     */
    private void showList(int mIndx) {
        try {
            int arrSize = mSelectedStudentList.size();
            // With one student, Submit is the only button shown. With five students, index 0 hides
            // Prev, and index 4 hides Next and shows Submit. Middle pages keep whatever the click
            // handlers set.
            if (arrSize == 1) {
                mNextBtn.setVisibility(View.GONE);
                mPrevBtn.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.VISIBLE);
            } else {
                if (mIndx == 0) {
                    mPrevBtn.setVisibility(View.GONE);
                } else if (arrSize == (mIndx + 1)) {
                    mNextBtn.setVisibility(View.GONE);
                    mSubmitBtn.setVisibility(View.VISIBLE);
                }
            }

            // For example, index 1 with 5 students shows "2 of 5".
            String pageCnt = String.valueOf(mIndx + 1) + " of " + mStrTotalStudents;
            mTxtPageCnt.setText(pageCnt);
            // Cleared before rebuilding so processInputData finds only this student's rows.
            mMainLayout.removeAllViews();
            KaHOStudentModel studentModel = mSelectedStudentList.get(mIndx);
            mStrStudentName = studentModel.getStudentName();
            mStrStudentCode = studentModel.getmStudentCode();
            String photoPath = studentModel.getPhotoURL();

            mTxtName.setText(mStrStudentName);
            LayoutUtility.setNetWorkImage(mImgStudent, mContext, photoPath);

            // Saved answers are drawn with the first flag true and the template with it false.
            // mUserInputArr is also pointed at the saved array.
            if (mPersistMap.containsKey(mStrStudentCode)) {
                mUserInputArr = mPersistMap.get(mStrStudentCode);
                LayoutUtility.generateQualityForm(mUserInputArr, mContext, mMainLayout, true, true);
            } else {
                LayoutUtility.generateQualityForm(mTemplateArr, mContext, mMainLayout, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a fresh post map, so only the student on screen is sent.
     */
    private void processInputData() {

        mPostUserInputMap = new HashMap<>();

        try {
            // Copies each template object through its JSON text, so writing "SelVal" never changes
            // mTemplateArr, from which later students' blank forms are built.
            mUserInputArr = new JSONArray();

            for (int k = 0; k < mTemplateArr.length(); k++) {
                JSONObject tempObj = mTemplateArr.getJSONObject(k);
                String strObj = tempObj.toString();
                mUserInputArr.put(new JSONObject(strObj));
            }

            // Assumes the layout mirrors the template. Top-level child i matches entry i, its
            // child 0 is skipped, and child m+1 is field m, with the answer controls in that row's
            // child 1. A mismatch throws, and the catch skips the whole save.
            for (int i = 0; i < mMainLayout.getChildCount(); i++) {
                LinearLayout headLayout = (LinearLayout) mMainLayout.getChildAt(i);
                JSONObject jsonObject = mUserInputArr.getJSONObject(i);

                for (int m = 0; m < headLayout.getChildCount() - 1; m++) {
                    LinearLayout quesLayout = (LinearLayout) headLayout.getChildAt(m + 1);
                    LinearLayout ansLayout = (LinearLayout) quesLayout.getChildAt(1);
                    JSONArray fieldArr = new JSONArray();
                    // "Field" may be an array or a single object; a single object is wrapped so
                    // that index 0 reaches it. Either way fieldObj is the object inside
                    // mUserInputArr, so the put below writes into the copy.
                    Object obj = jsonObject.opt("Field");
                    if (obj instanceof JSONArray) {
                        fieldArr = (JSONArray) obj;
                    } else if (obj instanceof JSONObject) {
                        fieldArr.put(obj);
                    }

                    JSONObject fieldObj = fieldArr.getJSONObject(m);
                    String selVal = "";
                    int chkCnt = 0;
                    // Checked boxes are joined in order, for example "A,B". A radio group gives
                    // its last checked button, a text box its text, and a spinner its selected
                    // item. When nothing is chosen, the value stays "".
                    for (int k = 0; k < ansLayout.getChildCount(); k++) {
                        final View elem = ansLayout.getChildAt(k);

                        if (elem instanceof KaHOCheckBox) {

                            KaHOCheckBox checkBox = (KaHOCheckBox) elem;
                            if (checkBox.isChecked()) {
                                String val = checkBox.getText().toString();
                                if (chkCnt == 0) {
                                    selVal = val;
                                } else {
                                    selVal += "," + val;
                                }
                                chkCnt++;
                            }

                        } else if (elem instanceof RadioGroup) {

                            RadioGroup radioGroup = (RadioGroup) elem;
                            for (int c = 0; c < radioGroup.getChildCount(); c++) {
                                KaHORadioButton button = (KaHORadioButton) radioGroup.getChildAt(c);
                                if (button.isChecked()) {
                                    selVal = button.getText().toString();
                                }
                            }

                        } else if (elem instanceof KaHOEditText) {

                            KaHOEditText editText = (KaHOEditText) elem;
                            selVal = editText.getText().toString();

                        } else if (elem instanceof Spinner) {

                            Spinner spinner = (Spinner) elem;
                            selVal = spinner.getSelectedItem().toString();
                        }
                    }
                    fieldObj.put("SelVal", selVal);
                }
            }
            mPostUserInputMap.put(mStrStudentCode, mUserInputArr.toString());
            // Caches the same array that was just filled, so coming back to this student redraws
            // their answers.
            mPersistMap.put(mStrStudentCode, mUserInputArr);
            addQualityAspect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the single entry of mPostUserInputMap together with the header, section, teacher and
     * subject codes.
     */
    public void addQualityAspect() {

        try {
            HashMap map = new HashMap<>();
            List<String> studentList = new ArrayList<>(mPostUserInputMap.keySet());
            List<String> input = new ArrayList<>(mPostUserInputMap.values());

            LayoutUtility.getArrayListMultiSelectedId(map, studentList, "Student_Codes");
            // Index 0 works because processInputData has just put exactly one entry in the map.
            String strCheckArr = input.get(0);

            // The answer array is wrapped under the first key returned for the Quality_Aspect
            // config object, giving {key: [answers]}.
            Iterator<String> keys = mQualityTempObj.keys();
            String key = keys.next();

            JSONObject inputObj = new JSONObject();
            inputObj.put(key, new JSONArray(strCheckArr));

            // Empty on the first save. After that it carries the TRANSACTION_ID of the last
            // successful reply, so later students' saves share that header.
            map.put("Header_ID", mStrHeaderID);
            map.put("Section_AY_Code", mStrSAYCode);
            map.put("Teacher_Code", mStrTeacherCode);
            map.put("Subject_Code", mStrSubjectCode);
            map.put("CheckList", inputObj.toString());

            KaHObQualityCheck.getKaHObQuality(mContext)
                    .addQualityCheckList(map, mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {

                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");

                                if (msg.equals("Success")) {

                                    JSONArray respArr = jsonObject.getJSONArray("QualityDetailAdd");
                                    // Stored so the next student's save is sent against this
                                    // header.
                                    mStrHeaderID = respArr.getJSONObject(0).getString("TRANSACTION_ID");

                                    // Only a Submit save ends the flow; successful Next saves stay
                                    // silent.
                                    if (mIsFinish) {
                                        KaHOUtility.showToast(mContext, cusmsg);
                                        mListener.OnItemClick("true");
                                    }
                                } else {
                                    // Reset so that a later successful save from Next does not
                                    // close the flow.
                                    mIsFinish = false;
                                    KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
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

}
