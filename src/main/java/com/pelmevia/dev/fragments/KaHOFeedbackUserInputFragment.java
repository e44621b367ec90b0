/*
 * Shows one user's survey as a form built from a server template and, unless the survey is
 * read-only, sends the answers back. onCreateView reads the selected survey instance from the
 * "InstanceUserObject" argument JSON, then calls getSurveyTemplateForUser, whose callback fills
 * mMainLayout. On submit, processData walks the generated view tree to build a single answer
 * string, and postInputData posts it with the survey instance id. A successful post reports "true"
 * to the host through mListener. mMainLayout and the fields parsed from the argument JSON are the
 * state these steps share.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHORadioButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFeedback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOFeedbackUserInputFragment extends KaHOFragment {

    private KaHOTextView mTxtTitle;
    private JSONObject mSelObj;
    private KaHOButton mBtnSubmit;
    /**
     * Values copied from the argument JSON; the id, type, taken flag and user code are reused by
     * the fetch and post requests.
     */
    private String mStrSurveyInstID, mStrType, mStrIsTaken, mStrUserCode, mStrUserName;
    private JSONArray mTemplateArr, mUserInputArr;
    private LinearLayout mMainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_user_input, container,
                false);
        try {
            mTxtTitle = (KaHOTextView) view.findViewById(R.id.heading);
            mMainLayout = (LinearLayout) view.findViewById(R.id.dynamicLayout);
            mBtnSubmit = (KaHOButton) view.findViewById(R.id.btnSubmit);
            // Every key read below is required: a missing key throws JSONException, which skips
            // the rest of the setup, including the click listener and the template fetch.
            String strObj = getArguments().getString("InstanceUserObject");
            mSelObj = new JSONObject(strObj);
            String title = mSelObj.getString("Title");
            mStrType = mSelObj.getString("Type");
            mStrSurveyInstID = mSelObj.getString("Survey_Instance_ID");
            mStrIsTaken = mSelObj.getString("IsTaken");
            mStrUserCode = mSelObj.getString("User_Code");
            mStrUserName = mSelObj.getString("User_Name");
            mTemplateArr = new JSONArray();
            mUserInputArr = new JSONArray();
            ValidateUtility.checkDescIsEmpty(mTxtTitle, title);
            // Read-only surveys only display stored answers, so the submit button is hidden for
            // them.
            if (mStrType.equals(Const.READONLY)) {
                mBtnSubmit.setVisibility(View.GONE);
            } else {
                mBtnSubmit.setVisibility(View.VISIBLE);
            }
            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processData();
                }
            });

            // Runs last so the type and ids it depends on are already parsed.
            getSurveyTemplateForUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Requests the template for this user and instance and builds the form in the callback; the
     * response must carry "msg" and "cusmsg", and any other "msg" than "Success" shows "cusmsg" as
     * an error snackbar.
     */
    public void getSurveyTemplateForUser() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userCode", mStrUserCode);
            params.put("Survey_Instance_ID", mStrSurveyInstID);
            params.put("IsTaken", mStrIsTaken);
            KaHObFeedback.getKaHOBFeedbackInstance(mContext).getSurveyTemplateForUser(params, mContext,
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");
                                if (msg.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("GetSurveyTemplateForUser");
                                    // The question template is read from
                                    // GetSurveyTemplateForUser[0].XMLData.SurveyForm.Root.
                                    JSONObject tempObj = jsonArray.getJSONObject(0).optJSONObject("XMLData").
                                            optJSONObject("SurveyForm");
                                    mTemplateArr = tempObj.optJSONArray("Root");
                                    // In read-only mode the form is built with the user's saved
                                    // answers, taken from the Question array of the first
                                    // User_Input entry; otherwise a blank form is built with the
                                    // false flag.
                                    if (mStrType.equals(Const.READONLY)) {
                                        JSONArray arr = jsonArray.getJSONObject(0).getJSONArray("User_Input");
                                        mUserInputArr = arr.optJSONObject(0).optJSONArray("Question");
                                        LayoutUtility.generateSurveyForm(mTemplateArr, mContext, mMainLayout, mUserInputArr);
                                    } else {
                                        LayoutUtility.generateSurveyForm(mTemplateArr, mContext, mMainLayout, false);
                                    }
                                } else {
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

    /**
     * Builds the answer string as "'n','value'" pairs joined by "|", numbering questions from 1
     * across all sections. For example, two questions where boxes A and B are checked and the text
     * field holds "hi" give "'1','A,B'|'2','hi'".
     */
    private void processData() {
        String postInput = "";
        int qIndx = 0;
        try {
            // Assumes each child of mMainLayout is a section LinearLayout whose child 0 is a
            // heading and whose later children are question layouts.
            for (int i = 0; i < mMainLayout.getChildCount(); i++) {
                LinearLayout headLayout = (LinearLayout) mMainLayout.getChildAt(i);
                // Runs childCount-1 times, and the m+1 below skips the heading at index 0.
                for (int m = 0; m < headLayout.getChildCount() - 1; m++) {
                    // The separator goes before every question except the first overall, since
                    // qIndx is never reset between sections.
                    if (qIndx == 0) {
                        postInput = "";
                    } else {
                        postInput = postInput + "|";
                    }
                    LinearLayout quesLayout = (LinearLayout) headLayout.getChildAt(m + 1);
                    // The answer widgets are expected at index 1 of each question layout.
                    LinearLayout ansLayout = (LinearLayout) quesLayout.getChildAt(1);
                    int chkCnt = 0;
                    String selVal = "";
                    for (int k = 0; k < ansLayout.getChildCount(); k++) {
                        View elem = ansLayout.getChildAt(k);
                        if (elem instanceof KaHOCheckBox) {
                            KaHOCheckBox checkBox = (KaHOCheckBox) elem;
                            if (checkBox.isChecked()) {
                                String val = checkBox.getText().toString();
                                // Checked boxes are joined with commas in view order.
                                if (chkCnt == 0) {
                                    selVal = val;
                                } else {
                                    selVal = selVal + "," + val;
                                }
                                chkCnt++;
                            }
                        } else if (elem instanceof RadioGroup) {
                            RadioGroup radioGroup = (RadioGroup) elem;
                            int radioButtonID = radioGroup.getCheckedRadioButtonId();
                            // -1 means no button in the group is checked, giving an empty answer.
                            if (radioButtonID != -1) {
                                KaHORadioButton radioButton = (KaHORadioButton) radioGroup.findViewById(radioButtonID);
                                selVal = radioButton.getText().toString();
                            } else {
                                selVal = "";
                            }
                        } else if (elem instanceof KaHOEditText) {
                            KaHOEditText editText = (KaHOEditText) elem;
                            selVal = editText.getText().toString();
                        } else if (elem instanceof Spinner) {
                            Spinner spinner = (Spinner) elem;
                            selVal = spinner.getSelectedItem().toString();
                        }
                    }
                    // Incremented before use, so numbering starts at 1.
                    qIndx++;
                    postInput = postInput + "'" + qIndx + "','" + selVal + "'";
                }
            }
            postInputData(postInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog and disables the submit button before the request so the form cannot
     * be sent twice while it is pending.
     */
    private void postInputData(String input) {
        try {
            KaHOUtility.showProgressDialog(mContext);
            LayoutUtility.disableBtn(mBtnSubmit);
            HashMap<String, String> map = new HashMap<>();
            map.put("Survey_Instance_ID", mStrSurveyInstID);
            map.put("Input", input);
            KaHObFeedback.getKaHOBFeedbackInstance(mContext).addSurveyUserInput(map, mContext,
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                // Undone first so the dialog and button recover whatever the
                                // response holds.
                                KaHOUtility.hideProgressDialog();
                                LayoutUtility.enableBtn(mBtnSubmit);
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");
                                if (msg.equals("Success")) {
                                    KaHOUtility.showToast(mContext, cusmsg);
                                    // Tells the host the submission succeeded.
                                    mListener.OnItemClick("true");
                                } else {
                                    KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // Hides the dialog if building or sending the request throws before any callback runs.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }
}
