/*
 * Shows a student's already-answered multiple-choice set one question at a time, without letting
 * the answers be changed. onCreateView binds the views, parses the "mcqObject" argument, makes the
 * checkboxes inert, wires Next and Prev to step the 1-based mQuesIndx, and then requests the
 * questions through KaHObMCQ. The response callback stores the question array and calls
 * showQuestion. showQuestion resets the views with clearData and renders the question and up to
 * four answers, choosing text or WebView per string. It marks each checkbox drawable by
 * correctness and by the student's choice. Exceptions are printed and swallowed, so a failure
 * leaves the screen partly filled.
 */
package com.pelmevia.dev.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObMCQ;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentPlayGroundReadOnlyFragment extends KaHOFragment {

    /**
     * Parsed from the "mcqObject" argument; supplies Student_MCQ_ID and Title.
     */
    private JSONObject mMCQObj;
    private WebView mQuestionWV, mAnsWV1, mAnsWV2, mAnsWV3, mAnsWV4;
    private KaHOTextView mTxtTitle, mTxtQues, mTxtAns1, mTxtAns2, mTxtAns3, mTxtAns4, mBtnNext, mBtnPrev, mBtnSubmit;
    /**
     * Questions from the server response; holds an empty array until the callback replaces it.
     */
    private JSONArray mQuesArr;
    /**
     * 1-based position of the shown question; showQuestion reads element mQuesIndx - 1, so index 3
     * shows element 2.
     */
    private int mQuesIndx;
    private KaHOCheckBox mChkBx1, mChkBx2, mChkBx3, mChkBx4;
    private String mStrStudentMCQID;
    private LinearLayout mAns1Layout, mAns2Layout, mAns3Layout, mAns4Layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_ground, container, false);

        try {

            mQuestionWV = (WebView) view.findViewById(R.id.questionWV);
            mTxtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
            mAnsWV1 = (WebView) view.findViewById(R.id.ans1);
            mAnsWV2 = (WebView) view.findViewById(R.id.ans2);
            mAnsWV3 = (WebView) view.findViewById(R.id.ans3);
            mAnsWV4 = (WebView) view.findViewById(R.id.ans4);
            mTxtQues = (KaHOTextView) view.findViewById(R.id.txtQues);
            mTxtAns1 = (KaHOTextView) view.findViewById(R.id.txtAns1);
            mTxtAns2 = (KaHOTextView) view.findViewById(R.id.txtAns2);
            mTxtAns3 = (KaHOTextView) view.findViewById(R.id.txtAns3);
            mTxtAns4 = (KaHOTextView) view.findViewById(R.id.txtAns4);
            mBtnNext = (KaHOTextView) view.findViewById(R.id.BtnNext);
            mBtnPrev = (KaHOTextView) view.findViewById(R.id.BtnPrev);
            mBtnSubmit = (KaHOTextView) view.findViewById(R.id.BtnSubmit);

            mAns1Layout = (LinearLayout) view.findViewById(R.id.ans1Layout);
            mAns2Layout = (LinearLayout) view.findViewById(R.id.ans2Layout);
            mAns3Layout = (LinearLayout) view.findViewById(R.id.ans3Layout);
            mAns4Layout = (LinearLayout) view.findViewById(R.id.ans4Layout);

            mChkBx1 = (KaHOCheckBox) view.findViewById(R.id.chk1);
            mChkBx2 = (KaHOCheckBox) view.findViewById(R.id.chk2);
            mChkBx3 = (KaHOCheckBox) view.findViewById(R.id.chk3);
            mChkBx4 = (KaHOCheckBox) view.findViewById(R.id.chk4);
            // A missing or malformed argument throws here and is caught at the end, so the view is
            // returned with no title, no questions and no button listeners.
            String obj = getArguments().getString("mcqObject");
            mMCQObj = new JSONObject(obj);
            mStrStudentMCQID = mMCQObj.getString("Student_MCQ_ID");

            String topic = mMCQObj.getString("Title");
            ValidateUtility.checkDescIsEmpty(mTxtTitle, topic);

            // Starting empty means a Next tap before the response arrives fails inside
            // showQuestion's own catch rather than on a null array.
            mQuesArr = new JSONArray();
            // Answers are display-only; the checkboxes serve just to show correct or wrong
            // drawables.
            disableCheckBox();

            mBtnPrev.setVisibility(View.GONE);
            // Submit is hidden here and by showQuestion, and nothing in this class shows it again.
            mBtnSubmit.setVisibility(View.GONE);
            mQuesIndx = 1;

            mBtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // There is no upper bound check here; showQuestion hides Next once the
                        // index equals the array length. For example, with 5 questions Next
                        // disappears at index 5.
                        mQuesIndx++;
                        mBtnPrev.setVisibility(View.VISIBLE);
                        showQuestion();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            mBtnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The lower bound is kept the same way: showQuestion hides Prev when the
                        // index reaches 1.
                        mQuesIndx--;
                        mBtnNext.setVisibility(View.VISIBLE);
                        showQuestion();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Requested last so both listeners are already set when the response arrives.
            getQuestionsForStudent();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Sends Student_MCQ_ID. On success it takes the Question_ID array of the first
     * GetQuestionsForStudent entry as the question list and shows the current index, which is 1
     * unless the buttons were tapped.
     */
    private void getQuestionsForStudent() {
        try {
            HashMap< String, String> data = new HashMap<String, String>();
            data.put("Student_MCQ_ID", mStrStudentMCQID);

            KaHObMCQ.getKaHObMCQ(mContext).getQuestionsForStudent(data, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject responseObject = (JSONObject) viewResponse;
                    try {
                        // Any msg other than "Success" leaves mQuesArr empty and the question area
                        // blank.
                        if (responseObject.getString("msg").equals("Success")) {
                            JSONArray jsonArray = responseObject.getJSONArray("GetQuestionsForStudent");
                            mQuesArr = jsonArray.getJSONObject(0).getJSONArray("Question_ID");
                            showQuestion();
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

    private void showQuestion() {
        try {

            // Needed because the previous question may have hidden answer rows 3 and 4 or left
            // text behind.
            clearData();

            if (mQuesIndx > 0) {

                // Exact equality. An index past the end is not caught here but fails at
                // getJSONObject below.
                if (mQuesArr.length() == mQuesIndx) {
                    mBtnNext.setVisibility(View.GONE);
                } else {
                    mBtnSubmit.setVisibility(View.GONE);
                    mBtnNext.setVisibility(View.VISIBLE);
                }
                if (mQuesIndx == 1) {
                    mBtnPrev.setVisibility(View.GONE);
                }

                JSONObject jsonObject = mQuesArr.getJSONObject(mQuesIndx - 1);
                String quesDesc = jsonObject.getString("Question_Description");
                String studentAns = jsonObject.getString("Student_Answer");


                checkObjectIsText(mTxtQues, mQuestionWV, quesDesc);

                JSONArray ansArray = jsonObject.getJSONArray("Answer_ID");

                // Three answers hide only row 4, and four or more keep every row. Answers beyond
                // the fourth fall through the switch and are not shown.
                if (ansArray.length() == 2) {
                    mAns3Layout.setVisibility(View.GONE);
                    mAns4Layout.setVisibility(View.GONE);
                } else if (ansArray.length() == 3) {
                    mAns4Layout.setVisibility(View.GONE);
                }



                for (int i = 0; i < ansArray.length(); i++) {
                    // Maps the 0-based loop index to the 1-based row slot.
                    int indx = i + 1;

                    JSONObject ansObj = ansArray.getJSONObject(i);
                    String ansDesc = ansObj.getString("Answer_Description");
                    String isCorrect = ansObj.getString("IsCorrect");
                    String ansID = ansObj.getString("Answer_ID");

                    switch (indx) {
                        case 1:
                            checkObjectIsText(mTxtAns1, mAnsWV1, ansDesc);
                            checkIsCorrect(mChkBx1, isCorrect, ansID, studentAns);
                            break;
                        case 2:
                            checkObjectIsText(mTxtAns2, mAnsWV2, ansDesc);
                            checkIsCorrect(mChkBx2, isCorrect, ansID, studentAns);
                            break;
                        case 3:
                            checkObjectIsText(mTxtAns3, mAnsWV3, ansDesc);
                            checkIsCorrect(mChkBx3, isCorrect, ansID, studentAns);
                            break;
                        case 4:
                            checkObjectIsText(mTxtAns4, mAnsWV4, ansDesc);
                            checkIsCorrect(mChkBx4, isCorrect, ansID, studentAns);
                            break;

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIsCorrect(KaHOCheckBox checkBox, String isCorrect, String ansID, String studentAns) {
        try {

            // Reset first, because the same checkbox views are reused for every question.
            checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.cb_default));

            // A correct answer gets the correct drawable whether or not the student picked it.
            if (isCorrect.equals("1")) {
                checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.cb_correct));
            }


            // An answer counts as the student's pick when any comma-separated entry of
            // Student_Answer equals its ID.
            String[] stArr = studentAns.split(",");
            for (int k = 0; k < stArr.length; k++) {

                // Trim lets "12, 15" match ID "15". A picked correct answer keeps cb_correct, and
                // a picked wrong one turns to cb_wrong.
                if (stArr[k].trim().equals(ansID)) {
                    if (isCorrect.equals("1")) {
                        checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.cb_correct));
                    } else {
                        checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.cb_wrong));
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An HTML or valid-URL string goes to the WebView through LayoutUtility; any other string is
     * set as plain text.
     */
    private void checkObjectIsText(KaHOTextView txtView, WebView webView, String txt) {
        // Both views are hidden first so the view chosen for the previous question does not stay
        // visible.
        txtView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        if (LayoutUtility.isHTML(txt) || URLUtil.isValidUrl(txt)) {
            webView.setVisibility(View.VISIBLE);
            LayoutUtility.setDataToWebView(webView, txt, mContext);
        } else {
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(txt);
        }
    }

    /**
     * Drawables are not reset here; checkIsCorrect resets the drawable of each answer it renders.
     */
    private void clearData() {
        mTxtQues.setText("");
        mTxtAns1.setText("");
        mTxtAns2.setText("");
        mTxtAns3.setText("");
        mTxtAns4.setText("");

        mChkBx1.setChecked(false);
        mChkBx2.setChecked(false);
        mChkBx3.setChecked(false);
        mChkBx4.setChecked(false);

        // Restores rows 3 and 4, and showQuestion hides them again when the question has fewer
        // answers.
        mAns3Layout.setVisibility(View.VISIBLE);
        mAns4Layout.setVisibility(View.VISIBLE);
    }

    private void disableCheckBox() {
        mChkBx1.setClickable(false);
        mChkBx2.setClickable(false);
        mChkBx3.setClickable(false);
        mChkBx4.setClickable(false);
    }
}
