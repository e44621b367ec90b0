/*
 * Shows a multiple-choice set one question at a time. The "mcqObject" argument supplies the ID,
 * title and type, and the questions are fetched by that ID. The current question, selected by the
 * 1-based mQuesIndx, is drawn with up to four answers. Each answer appears as plain text, or in a
 * WebView when it is HTML or a valid URL. Correct answers are pre-checked, and the READONLY type
 * stops the user from toggling checkboxes. Next and Prev move mQuesIndx and hide themselves at the
 * last and first question; showQuestion repeats those visibility checks on every draw.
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
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObMCQ;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOTeacherPlayGroundFragment extends KaHOFragment {

    private WebView mQuestionWV, mAnsWV1, mAnsWV2, mAnsWV3, mAnsWV4;
    private KaHOTextView mTxtTitle, mBtnNext, mBtnPrev;
    private LinearLayout mAns1Layout, mAns2Layout, mAns3Layout, mAns4Layout;
    private KaHOTextView mTxtQues, mTxtAns1, mTxtAns2, mTxtAns3, mTxtAns4;
    private KaHOCheckBox mChkBx1, mChkBx2, mChkBx3, mChkBx4;
    /**
     * Question objects from the detail response; the array is empty until that response arrives.
     */
    private JSONArray mQuesArr;
    private JSONObject mMCQObj;
    private String mStrTopicID, mStrType;
    /**
     * A 1-based position from 1 to mQuesArr.length(); the question drawn is mQuesArr[mQuesIndx -
     * 1].
     */
    private int mQuesIndx;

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
            mAns1Layout = (LinearLayout) view.findViewById(R.id.ans1Layout);
            mAns2Layout = (LinearLayout) view.findViewById(R.id.ans2Layout);
            mAns3Layout = (LinearLayout) view.findViewById(R.id.ans3Layout);
            mAns4Layout = (LinearLayout) view.findViewById(R.id.ans4Layout);

            mChkBx1 = (KaHOCheckBox) view.findViewById(R.id.chk1);
            mChkBx2 = (KaHOCheckBox) view.findViewById(R.id.chk2);
            mChkBx3 = (KaHOCheckBox) view.findViewById(R.id.chk3);
            mChkBx4 = (KaHOCheckBox) view.findViewById(R.id.chk4);

            // The arguments must hold "mcqObject" as a JSON string with these keys. If not, the
            // exception skips the listener setup and the fetch, and an empty view is returned.
            String obj = getArguments().getString("mcqObject");
            mMCQObj = new JSONObject(obj);
            mStrTopicID = mMCQObj.getString("Topic_Question_ID");
            String topic = mMCQObj.getString("Title");
            ValidateUtility.checkDescIsEmpty(mTxtTitle, topic);
            mStrType = mMCQObj.getString("Type");
            mQuesArr = new JSONArray();

            // Read-only only blocks user clicks; checkIsCorrect still sets the boxes in code.
            if (mStrType.equals(Const.READONLY)) {
                disableCheckBox();
            }

            // The first question is shown first, so there is no previous question to go to.
            mBtnPrev.setVisibility(View.GONE);
            mQuesIndx = 1;

            mBtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mBtnPrev.setVisibility(View.VISIBLE);
                        // Advances first, then hides Next once the last question is reached. For
                        // example, with three questions, going from 2 to 3 hides Next.
                        mQuesIndx++;
                        if (mQuesArr.length() == mQuesIndx) {
                            mBtnNext.setVisibility(View.GONE);
                        } else {
                            mBtnNext.setVisibility(View.VISIBLE);
                        }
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
                        mBtnNext.setVisibility(View.VISIBLE);
                        // Steps back and hides Prev once the first question is reached again.
                        mQuesIndx--;

                        if (mQuesIndx == 1) {
                            mBtnPrev.setVisibility(View.GONE);
                        } else {
                            mBtnPrev.setVisibility(View.VISIBLE);
                        }
                        showQuestion();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            getMCQByID();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sends Topic_Question_ID as "MCQ_ID". On msg "Success", the question list is the
     * "Question_ID" array of the first "GetMCQBYID" element. Only msg is checked, not code. A
     * non-success reply does nothing, while a parsing error shows the internal-error snackbar.
     */
    private void getMCQByID() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("MCQ_ID", mStrTopicID);

            KaHObMCQ.getKaHObMCQ(mContext).getMCQDetailByID(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject responseObject = (JSONObject) viewResponse;
                    try {
                        String msg = responseObject.getString("msg");
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = responseObject.getJSONArray("GetMCQBYID");
                            mQuesArr = jsonArray.getJSONObject(0).getJSONArray("Question_ID");
                            showQuestion();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the question at mQuesIndx. Rows 3 and 4 are shown again on every draw and then
     * hidden to fit the answer count: two answers hide rows 3 and 4, and three answers hide row 4.
     */
    private void showQuestion() {
        JSONObject jsonObject;
        try {
            // Clears text and unchecks every box first, so marks from the previous question never
            // carry over.
            clearData();
            if (mQuesIndx > 0) {
                if (mQuesIndx == 1) {
                    mBtnPrev.setVisibility(View.GONE);
                }

                if (mQuesArr.length() == mQuesIndx) {
                    mBtnNext.setVisibility(View.GONE);
                } else {
                    mBtnNext.setVisibility(View.VISIBLE);
                }
                mAns3Layout.setVisibility(View.VISIBLE);
                mAns4Layout.setVisibility(View.VISIBLE);

                // Converts the 1-based index to the array's 0-based position.
                jsonObject = mQuesArr.getJSONObject(mQuesIndx - 1);
                String quesDesc = jsonObject.getString("Question_Description");
                checkObjectIsText(mTxtQues, mQuestionWV, quesDesc);

                JSONArray ansArray = jsonObject.getJSONArray("Answer_ID");
                if (ansArray.length() == 2) {
                    mAns3Layout.setVisibility(View.GONE);
                    mAns4Layout.setVisibility(View.GONE);
                } else if (ansArray.length() == 3) {
                    mAns4Layout.setVisibility(View.GONE);
                }
                for (int i = 0; i < ansArray.length(); i++) {
                    // Answer i fills row i + 1. Answers past the fourth match no case and are not
                    // shown.
                    int indx = i + 1;
                    jsonObject = ansArray.getJSONObject(i);
                    String ansDesc = jsonObject.getString("Answer_Description");
                    String isCorrect = jsonObject.getString("IsCorrect");

                    switch (indx) {
                        case 1:
                            checkObjectIsText(mTxtAns1, mAnsWV1, ansDesc);
                            checkIsCorrect(mChkBx1, isCorrect);
                            break;
                        case 2:
                            checkObjectIsText(mTxtAns2, mAnsWV2, ansDesc);
                            checkIsCorrect(mChkBx2, isCorrect);
                            break;
                        case 3:
                            checkObjectIsText(mTxtAns3, mAnsWV3, ansDesc);
                            checkIsCorrect(mChkBx3, isCorrect);
                            break;
                        case 4:
                            checkObjectIsText(mTxtAns4, mAnsWV4, ansDesc);
                            checkIsCorrect(mChkBx4, isCorrect);
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact string "1" checks the box. Any other value leaves it unchecked, as set by
     * clearData.
     */
    private void checkIsCorrect(KaHOCheckBox checkBox, String isCorrect) {
        if (isCorrect.equals("1")) {
            checkBox.setChecked(true);
        }
    }

    /**
     * Hides both views, then shows only one of them. HTML or a valid URL goes to the WebView
     * through LayoutUtility; anything else, such as "Paris", goes to the text view.
     */
    private void checkObjectIsText(KaHOTextView txtView, WebView webView, String txt) {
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
     * The WebViews are not reset here; checkObjectIsText hides or reloads them for each row it
     * fills.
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
    }

    /**
     * Blocks user toggling while setChecked calls still work.
     */
    private void disableCheckBox() {
        mChkBx1.setClickable(false);
        mChkBx2.setClickable(false);
        mChkBx3.setClickable(false);
        mChkBx4.setClickable(false);
    }
}
