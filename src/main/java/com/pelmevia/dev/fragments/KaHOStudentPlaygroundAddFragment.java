/*
 * Runs a student through a multiple-choice quiz one question at a time, records the chosen answer
 * IDs per question and sends them to a service. onCreateView binds the views, reads the quiz JSON
 * from the arguments, wires the listeners and requests the questions; the callback stores them and
 * calls showQuestion. Checkbox clicks toggle answer IDs in mUserInputMap under the current
 * question ID, and Next and Prev save changed answers, move mQuesIndx and redraw. Submit posts
 * with IsCompleted "1" and, on success, notifies the listener. Checkbox handling depends on
 * mStrQuesID and mAnsIDArr, which showQuestion sets.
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
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObMCQ;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentPlaygroundAddFragment extends KaHOFragment {

    private WebView mQuestionWV;
    private KaHOTextView mTxtTitle;
    private KaHOTextView mTxtQues, mTxtAns1, mTxtAns2, mTxtAns3, mTxtAns4, mBtnNext, mBtnPrev, mBtnSubmit;
    private WebView mAnsWV1, mAnsWV2, mAnsWV3, mAnsWV4;
    private LinearLayout mAns1Layout, mAns2Layout, mAns3Layout, mAns4Layout;
    private KaHOCheckBox mChkBx1, mChkBx2, mChkBx3, mChkBx4;
    private JSONArray mQuesArr;
    private JSONObject mMCQObj;
    private String mStrStudentMCQID, mStrQuesID;
    /**
     * One-based position in mQuesArr; showQuestion reads element mQuesIndx - 1.
     */
    private int mQuesIndx;
    /**
     * Answer IDs of the shown question in display order, so checkbox n maps to index n - 1; null
     * until the first question is shown.
     */
    private String[] mAnsIDArr;
    /**
     * Question ID to selected answer IDs, kept across Next and Prev so restoreUserSelection can
     * re-check the boxes when a question is shown again.
     */
    private HashMap<String, ArrayList<String>> mUserInputMap;
    private ArrayList<String> mUserAnsIDArr;
    /**
     * Set by any checkbox click and cleared by clearData, so Next and Prev post only when the
     * shown question's selection was touched.
     */
    private boolean mIsChkBxChanged;
    /**
     * "0" after every clearData and "1" only from Submit; sent as IsCompleted.
     */
    private String mStrIsCompleted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_play_ground, container, false);

        try {
            mQuestionWV = (WebView) v.findViewById(R.id.questionWV);
            mTxtTitle = (KaHOTextView) v.findViewById(R.id.txtTitle);
            mAnsWV1 = (WebView) v.findViewById(R.id.ans1);
            mAnsWV2 = (WebView) v.findViewById(R.id.ans2);
            mAnsWV3 = (WebView) v.findViewById(R.id.ans3);
            mAnsWV4 = (WebView) v.findViewById(R.id.ans4);
            mTxtQues = (KaHOTextView) v.findViewById(R.id.txtQues);
            mTxtAns1 = (KaHOTextView) v.findViewById(R.id.txtAns1);
            mTxtAns2 = (KaHOTextView) v.findViewById(R.id.txtAns2);
            mTxtAns3 = (KaHOTextView) v.findViewById(R.id.txtAns3);
            mTxtAns4 = (KaHOTextView) v.findViewById(R.id.txtAns4);
            mBtnNext = (KaHOTextView) v.findViewById(R.id.BtnNext);
            mBtnPrev = (KaHOTextView) v.findViewById(R.id.BtnPrev);
            mBtnSubmit = (KaHOTextView) v.findViewById(R.id.BtnSubmit);
            mAns1Layout = (LinearLayout) v.findViewById(R.id.ans1Layout);
            mAns2Layout = (LinearLayout) v.findViewById(R.id.ans2Layout);
            mAns3Layout = (LinearLayout) v.findViewById(R.id.ans3Layout);
            mAns4Layout = (LinearLayout) v.findViewById(R.id.ans4Layout);
            mChkBx1 = (KaHOCheckBox) v.findViewById(R.id.chk1);
            mChkBx2 = (KaHOCheckBox) v.findViewById(R.id.chk2);
            mChkBx3 = (KaHOCheckBox) v.findViewById(R.id.chk3);
            mChkBx4 = (KaHOCheckBox) v.findViewById(R.id.chk4);
            mUserInputMap = new HashMap<>();

            Bundle bundle = getArguments();
            String strMcq = bundle.getString("mcqObject");
            // The bundle must carry "mcqObject" as a JSON string with Student_MCQ_ID and Title; a
            // missing key throws into the outer catch, which skips wiring the listeners and
            // fetching the questions.
            mMCQObj = new JSONObject(strMcq);
            mStrStudentMCQID = mMCQObj.getString("Student_MCQ_ID");
            String strMCQTitle = mMCQObj.getString("Title");
            ValidateUtility.checkDescIsEmpty(mTxtTitle,strMCQTitle);

            mQuesArr = new JSONArray();

            mChkBx1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mAnsIDArr is null until the first question arrives from the service, so
                    // clicks before then are ignored.
                    if (mAnsIDArr == null) return;
                    String ansId = mAnsIDArr[0];
                    processUserInput(ansId);
                }
            });

            mChkBx2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAnsIDArr == null) return;
                    String ansId = mAnsIDArr[1];
                    processUserInput(ansId);
                }
            });

            mChkBx3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAnsIDArr == null) return;
                    String ansId = mAnsIDArr[2];
                    processUserInput(ansId);
                }
            });

            mChkBx4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAnsIDArr == null) return;
                    String ansId = mAnsIDArr[3];
                    processUserInput(ansId);
                }
            });

            // The first question has no Prev, and Submit appears only when showQuestion reaches
            // the last question.
            mBtnPrev.setVisibility(View.GONE);
            mBtnSubmit.setVisibility(View.GONE);
            mQuesIndx = 1;

            mBtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addUserInput("NEXT");
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            mBtnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addUserInput("PREV");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // postUserAns reads this field; the next clearData sets it back to "0".
                    mStrIsCompleted = "1";
                    postUserAns();
                }
            });

            // Asynchronous; the question is drawn from the callback, not here.
            getQuestionsForStudent();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Takes the stored selection for the current question and then moves one step. NEXT refuses to
     * move with a toast when nothing is selected, posts if the selection changed, and advances.
     * PREV posts only when something changed and is still selected, so a cleared selection is not
     * sent, then steps back. Both redraw through showQuestion.
     */
    private void addUserInput(String fromNextOrPrev) {

        try {

            mBtnSubmit.setVisibility(View.GONE);

            // Without a stored entry, mUserAnsIDArr is still the empty list left by clearData, so
            // the size check below fails for an unanswered question.
            if (mUserInputMap.containsKey(mStrQuesID)) {
                mUserAnsIDArr = mUserInputMap.get(mStrQuesID);
            }

            if (fromNextOrPrev.equals("NEXT")) {

                if (mUserAnsIDArr.size() == 0) {
                    KaHOUtility.showToast(mContext, R.string.fragment_play_ground_select_ans_error);
                    return;
                }
                if (mIsChkBxChanged) {
                    postUserAns();
                }

                // Next is hidden on the last question by showQuestion, so this index stays at most
                // mQuesArr.length().
                mQuesIndx++;
                mBtnPrev.setVisibility(View.VISIBLE);

            } else {

                if (mIsChkBxChanged && mUserAnsIDArr.size() > 0) {
                    postUserAns();
                }
                mQuesIndx--;
                mBtnNext.setVisibility(View.VISIBLE);
            }
            showQuestion();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles one answer in the current question's selection. For example, with [a], clicking a
     * gives [] and clicking b gives [a, b]. An emptied list stays in the map, so a later NEXT
     * still sees size 0 and shows the error.
     */
    private void processUserInput(String ansId) {

        mIsChkBxChanged = true;

        if (mUserInputMap.containsKey(mStrQuesID)) {
            mUserAnsIDArr = mUserInputMap.get(mStrQuesID);
        } else {
            mUserAnsIDArr = new ArrayList<>();
        }

        if (mUserAnsIDArr.contains(ansId)) {
            mUserAnsIDArr.remove(ansId);
        } else {
            mUserAnsIDArr.add(ansId);
        }

        mUserInputMap.put(mStrQuesID, mUserAnsIDArr);
    }

    /*
      Service calling
    */
    private void getQuestionsForStudent() {

        try {

            HashMap<String, String> getQuesMap = new HashMap<>();
            getQuesMap.put("Student_MCQ_ID", mStrStudentMCQID);

            KaHObMCQ.getKaHObMCQ(mContext).getQuestionsForStudent(getQuesMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject result = (JSONObject) viewResponse;

                    try {

                        // Any reply other than "Success" leaves the screen empty, and parse errors
                        // in this callback are dropped silently.
                        if (result.getString("msg").equals("Success")) {

                            JSONArray mainArr = result.getJSONArray("GetQuestionsForStudent");

                            // Only the first result object's Question_ID array is used as the
                            // question list.
                            JSONObject subObj = mainArr.getJSONObject(0);
                            mQuesArr = subObj.getJSONArray("Question_ID");

                            showQuestion();

                        }

                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Show Question, Answers, mQuesIndx
    */
    private void showQuestion() {

        // Draws question mQuesIndx together with its answers and sets which navigation buttons are
        // visible. Index 0 or below draws nothing.
        try {

            // Resets the text, checks and per-question state first so values from the previous
            // question do not carry over.
            clearData();

            if (mQuesIndx > 0) {

                // For example, with 5 questions, index 5 shows Submit and hides Next, and index 3
                // shows Next and hides Submit.
                if (mQuesArr.length() == mQuesIndx) {
                    mBtnSubmit.setVisibility(View.VISIBLE);
                    mBtnNext.setVisibility(View.GONE);
                } else {
                    mBtnSubmit.setVisibility(View.GONE);
                    mBtnNext.setVisibility(View.VISIBLE);
                }

                // Prev is only hidden here; addUserInput makes it visible again after a NEXT.
                if (mQuesIndx == 1) {
                    mBtnPrev.setVisibility(View.GONE);
                }

                JSONObject subObj = mQuesArr.getJSONObject(mQuesIndx - 1);
                String strQuesDesc = subObj.getString("Question_Description");
                String strStudentAnswerId = subObj.getString("Student_Answer");
                mStrQuesID = subObj.getString("Question_ID");

                checkObjectIsText(mTxtQues, mQuestionWV, strQuesDesc);

                JSONArray ansArr = subObj.getJSONArray("Answer_ID");

                // Sized to this question's answer count, so the checkbox listeners index only
                // slots that are filled.
                mAnsIDArr = new String[ansArr.length()];

                // Rows 3 and 4 are hidden for two- or three-answer questions; clearData shows them
                // again before each question.
                if (ansArr.length() == 2) {
                    mAns3Layout.setVisibility(View.GONE);
                    mAns4Layout.setVisibility(View.GONE);
                } else if (ansArr.length() == 3) {
                    mAns4Layout.setVisibility(View.GONE);
                }

                for (int xi = 0; xi < ansArr.length(); xi++) {

                    // One-based slot number that picks the matching row in the switch.
                    int i = xi + 1;

                    JSONObject objMcqDetail = ansArr.getJSONObject(xi);
                    String strDesc = objMcqDetail.getString("Answer_Description");
                    String strIsCorrect = objMcqDetail.getString("IsCorrect");
                    String strAnsId = objMcqDetail.getString("Answer_ID");
                    mAnsIDArr[xi] = strAnsId;

                    switch (i) {
                        case 1:
                            checkObjectIsText(mTxtAns1, mAnsWV1, strDesc);
                            restoreUserSelection(mChkBx1, strIsCorrect, strAnsId, strStudentAnswerId);
                            break;
                        case 2:
                            checkObjectIsText(mTxtAns2, mAnsWV2, strDesc);
                            restoreUserSelection(mChkBx2, strIsCorrect, strAnsId, strStudentAnswerId);
                            break;
                        case 3:
                            checkObjectIsText(mTxtAns3, mAnsWV3, strDesc);
                            restoreUserSelection(mChkBx3, strIsCorrect, strAnsId, strStudentAnswerId);
                            break;
                        case 4:
                            checkObjectIsText(mTxtAns4, mAnsWV4, strDesc);
                            restoreUserSelection(mChkBx4, strIsCorrect, strAnsId, strStudentAnswerId);
                            break;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the box when the stored selection for the current question contains strAnsId; the
     * selection comes from mUserInputMap alone.
     */
    private void restoreUserSelection(KaHOCheckBox kaHOCheckBox, String strIsCorrect, String strAnsId, String strStudentAnswerId) {

        try {


            if (mUserInputMap.containsKey(mStrQuesID)) {

               ArrayList<String> mUserAnsIDArr = mUserInputMap.get(mStrQuesID);

                for (int i=0;i<mUserAnsIDArr.size();i++){
                    String strUserAns = mUserAnsIDArr.get(i);
                    if (strUserAns.equals(strAnsId)){
                        kaHOCheckBox.setChecked(true);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides both views so that exactly one shows. Plain text goes into the text view, while HTML
     * or a valid URL is loaded into the WebView through LayoutUtility.
     */
    private void checkObjectIsText(KaHOTextView kaHOTextView, WebView webView, String strQuesDesc) {

        kaHOTextView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        if (!LayoutUtility.isHTML(strQuesDesc) && (!URLUtil.isValidUrl(strQuesDesc))) {
            kaHOTextView.setVisibility(View.VISIBLE);
            kaHOTextView.setText(strQuesDesc);
        } else {
            webView.setVisibility(View.VISIBLE);
            LayoutUtility.setDataToWebView(webView, strQuesDesc, mContext);
        }
    }

    /**
     * Must run before a question is filled. It also gives mUserAnsIDArr a fresh empty list so the
     * size checks in addUserInput start from zero.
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
        mStrQuesID = "";
        mStrIsCompleted = "0";
        mIsChkBxChanged = false;
        mUserAnsIDArr = new ArrayList<>();
        mAns3Layout.setVisibility(View.VISIBLE);
        mAns4Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the current question's selection, with Answer_ID built from the stored list by
     * LayoutUtility, together with the completion flag.
     */
    private void postUserAns() {

        try {
            HashMap<String, String> postUserAns = new HashMap<>();
            postUserAns.put("Student_MCQ_ID", mStrStudentMCQID);
            postUserAns.put("Question_ID", mStrQuesID);

            ArrayList<String> userInputList = mUserInputMap.get(mStrQuesID);
            LayoutUtility.getArrayListMultiSelectedId(postUserAns, userInputList, "Answer_ID");

           postUserAns.put("IsCompleted", mStrIsCompleted);
            // Captured now because the reply arrives later, after addUserInput's showQuestion may
            // already have reset mStrIsCompleted through clearData.
            final String isCompleted = mStrIsCompleted;

            KaHObMCQ.getKaHObMCQ(mContext).addMCQStudentAnswer(postUserAns, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject result = (JSONObject) viewResponse;

                    String msg, cusMsg;

                    try {


                        msg = result.getString("msg");
                        cusMsg = result.getString("cusmsg");

                        if (msg.equals("Success")) {

                            // Only the final submit reports back: on success it notifies the
                            // listener with "true" and refreshes the completed tab. Saves between
                            // questions give no feedback.
                            if (isCompleted.equals("1")) {

                                mListener.OnItemClick("true");
                                KaHOStudentMCQDetailTabsFragment.refreshCompletedTab();
                            }

                        } else {

                            // On failure, the server's cusmsg is shown only for the final submit.
                            if (isCompleted.equals("1")) {
                                KaHOUtility.showErrorMsgSnackBar(mContext, cusMsg);
                            }
                        }


                    } catch (Exception e) {
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
