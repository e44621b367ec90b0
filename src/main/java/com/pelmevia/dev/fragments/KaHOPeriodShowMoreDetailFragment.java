/*
 * Shows the detail of one lesson-plan task, built from two JSON strings passed as fragment
 * arguments: a config object that supplies the section labels and a task object that supplies the
 * content. onCreateView binds the views, then calls setLabels and setTaskObject. setTaskObject
 * fills the text fields and the school-specific list, then either requests the media files by
 * Media_ID or shows the "no learning resources" text. Files that load are shown in a nested child
 * fragment, which is reused on later loads. A separate set of dialog fields and methods pages
 * through MCQ questions held in mMCQDataArr, with mCurIndex as the shared cursor.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOPeriodSchoolSpecAdapter;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObLearningResources;
import com.pelmevia.dev.managerclasses.KaHObMCQ;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOPeriodShowMoreDetailFragment extends KaHOFragment {

    /**
     * The "Label" views get their captions from the config object; the others get their content
     * from the task object.
     */
    private KaHOTextView mTxtLOLabel, mTxtLALabel, mTxtRescLabel, mTxtAssessmtLabel, mTxtRemedialLabel, mTxtLO, mTxtHW, mTxtLA,
            mTxtActivity, mTxtResc, mTxtAssessmt, mTxtAddMoreTopic, mTxtRemedial, mTxtMCQ, mTxtNoVideos, mTxtAssetsLabel,
            mTxtHWLabel, mTxtActivityLabel, mTxtMCQLabel;

    private LinearLayout mSchoolSpecLayout, mMediaLayout;
    private RecyclerView mSchoolSpecListView;
    private KaHOPeriodSchoolSpecAdapter mSpecAdapter;
    private KaHOViewLRFilesFragment mViewFileFragment;
    private FragmentManager mFragmentManager;
    /**
     * Both IDs are kept exactly as read from the task JSON, so placeholder values such as "0" or
     * "null" arrive as strings and are tested as strings.
     */
    private String mStrMediaID, mStrMCQID;
    private JSONObject mConfigObj;

    // MCQ Popup
    private KaHOTextView mTxtQustn, mTxtTitle;
    /**
     * Each element is itself a JSONArray of answer objects for one question; the first answer
     * object also carries the topic and question text.
     */
    private JSONArray mMCQDataArr;
    private JSONArray mAssetsArr;
    /**
     * Zero-based position in mMCQDataArr of the question on screen; the Next and Prev buttons
     * change it and showMCQ reads it.
     */
    private int mCurIndex;
    private LinearLayout mAnsLayout, mNxtLayout, mPrevLayout;
    private KaHOButton mBtnPrev, mBtnNxt;

    private ImageView mCloseImg;
    private Dialog mQuestionDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_period_show_more_detail, container, false);
        mTxtMCQ = view.findViewById(R.id.txtMCQ);
        mTxtNoVideos = view.findViewById(R.id.txtNoVideos);
        mTxtHW = view.findViewById(R.id.txtHW);
        mTxtLO = view.findViewById(R.id.txtLO);

        mSchoolSpecLayout = view.findViewById(R.id.schoolSpecificLayout);
        mMediaLayout = view.findViewById(R.id.mediaLayout);
        mSchoolSpecListView = view.findViewById(R.id.schoolSpecList);

        mTxtLOLabel = view.findViewById(R.id.txtLOLabel);
        mTxtLALabel = view.findViewById(R.id.txtLALabel);
        mTxtRescLabel = view.findViewById(R.id.txtResLabel);
        mTxtAssessmtLabel = view.findViewById(R.id.txtAssmntLabel);
        mTxtRemedialLabel = view.findViewById(R.id.txtRemedialLabel);
        mTxtAssetsLabel = view.findViewById(R.id.txtAssetsLabel);
        mTxtHWLabel = view.findViewById(R.id.txtHomeWorkLabel);
        mTxtActivityLabel = view.findViewById(R.id.txtActivitiesLabel);
        mTxtAssessmt = view.findViewById(R.id.txtAssmntTools);
        mTxtMCQLabel = view.findViewById(R.id.txtMCQLabel);
        mTxtRemedial = view.findViewById(R.id.txtRemedial);
        mTxtLA = view.findViewById(R.id.txtLAType);
        mTxtResc = view.findViewById(R.id.txtRes);
        mTxtActivity = view.findViewById(R.id.txtActivities);

        mAssetsArr = new JSONArray();
        mMCQDataArr = new JSONArray();

        // The adapter starts with an empty array so the list has an adapter before any data
        // arrives; generateSchoolSpecLayout swaps in the real rows later.
        mSpecAdapter = new KaHOPeriodSchoolSpecAdapter(new JSONArray(), getActivity());

        LayoutUtility.setRecyclerListView(mSchoolSpecListView, getActivity(), false);
        mSchoolSpecListView.setAdapter(mSpecAdapter);

        // The child fragment manager hosts the media files fragment inside this fragment, so that
        // fragment shares this one's lifecycle.
        mFragmentManager = getChildFragmentManager();

        // Both arguments are JSON strings. mConfigObj must be parsed before setLabels reads it,
        // and a parse failure skips both setLabels and setTaskObject, leaving the layout defaults
        // in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                String object = bundle.getString("taskObject");
                String confObj = bundle.getString("configObject");
                mConfigObj = new JSONObject(confObj);
                JSONObject taskObj = new org.json.JSONObject(object);
                setLabels();
                setTaskObject(taskObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mTxtMCQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStrMCQID != null && !mStrMCQID.equals("") && !mStrMCQID.equals("0") && !mStrMCQID.equals("null")) {
                    // nothing is done for a valid MCQ id
                }
            }
        });

        return view;

    }

    public void setTaskObject(JSONObject jsonObject) {
        try {
            // getString throws if a key is missing. The catch below then ends the method, so views
            // already filled keep their values and later ones stay unset.
            mStrMediaID = jsonObject.getString("Media_ID");
            mStrMCQID = jsonObject.getString("MCQ_ID");

            ValidateUtility.checkEmptyStringWithHTML(mTxtLO, jsonObject.getString("Learning_OutCome"));
            ValidateUtility.checkEmptyStringWithHTML(mTxtHW, jsonObject.getString("HomeWork"));
            ValidateUtility.checkEmptyStringWithHTML(mTxtLA, jsonObject.getString("Learning_Activity"));
            ValidateUtility.checkEmptyStringWithHTML(mTxtResc, jsonObject.getString("Resources"));
            ValidateUtility.checkEmptyStringWithHTML(mTxtAssessmt, jsonObject.getString("Assessment_Strategy"));
            ValidateUtility.checkEmptyStringWithHTML(mTxtRemedial, jsonObject.getString("Remedial_Strategy"));
            ValidateUtility.checkEmptyStringWithHTML(mTxtActivity, jsonObject.getString("Activity_Name"));

            String strSchoolSpec = jsonObject.getString("School_Specific");
            // A plain substring test on the raw string decides whether it is parsed as an object
            // holding a "Field" array; any other value hides the school-specific section.
            if (strSchoolSpec.contains("Field")) {
                mSchoolSpecLayout.setVisibility(View.VISIBLE);
                JSONObject specObj = new JSONObject(strSchoolSpec);
                JSONArray scArr = specObj.getJSONArray("Field");
                generateSchoolSpecLayout(scArr);
            } else
                mSchoolSpecLayout.setVisibility(View.GONE);

            // An MCQ ID counts as present only if it is not null, "", "0" or "null". Example: "0"
            // gives the plain content colour and a "-" placeholder instead of the highlighted
            // topic title.
            if (mStrMCQID != null && !mStrMCQID.equals("") && !mStrMCQID.equals("0") && !mStrMCQID.equals("null")) {
                String mcqTitle = jsonObject.getString("MCQ_Topic");
                mTxtMCQ.setTextColor(getResources().getColor(R.color.colorHighlight));
                mTxtMCQ.setText(mcqTitle);
            } else {
                mTxtMCQ.setTextColor(getResources().getColor(R.color.colorContent));
                mTxtMCQ.setText("-");
            }
            // The progress dialog is hidden before the media request; the request callback hides
            // it again once its response arrives.
            KaHOUtility.hideProgressDialog();

            // Unlike the MCQ test, "0" is not excluded here, so a Media_ID of "0" still triggers a
            // media request.
            if (mStrMediaID != null && !mStrMediaID.equals("") && !mStrMediaID.equals("null"))
                getMediaForPlan();
            else {
                mMediaLayout.setVisibility(View.GONE);
                mTxtNoVideos.setText(mContext.getString(R.string.no_lr_available));
                mTxtNoVideos.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Any exception stops the remaining assignments. If the config lacks "Resources", for example,
     * the Resources label and every label after it keep their layout text.
     */
    private void setLabels() {
        try {
            mTxtLOLabel.setText(mConfigObj.getString("LO"));
            mTxtLALabel.setText(mConfigObj.getString("LearningActivities"));
            mTxtRescLabel.setText(mConfigObj.getString("Resources"));
            mTxtAssessmtLabel.setText(mConfigObj.getString("AssessmentStrategy"));
            mTxtRemedialLabel.setText(mConfigObj.getString("RemedialStrategy"));
            mTxtAssetsLabel.setText(mConfigObj.getString("Assets"));
            mTxtHWLabel.setText(mConfigObj.getString("HomeWork"));
            mTxtActivityLabel.setText(mConfigObj.getString("Activities"));
            mTxtMCQLabel.setText(mConfigObj.getString("MCQ"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the adapter's rows with the parsed "Field" entries and refreshes the list.
     */
    private void generateSchoolSpecLayout(JSONArray jsonArray) {
        try {
            mSpecAdapter.setData(jsonArray, mContext);
            mSpecAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the files for mStrMediaID and handles the reply asynchronously in the callback.
     */
    private void getMediaForPlan() {
        try {
            HashMap params = new HashMap();
            params.put("Media_ID", mStrMediaID);
            KaHObLearningResources bLR = KaHObLearningResources.getLRInstance(mContext);
            bLR.getFilesFromRepoById(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject Obj = (JSONObject) viewResponse;
                    KaHOUtility.hideProgressDialog();
                    try {
                        String message = Obj.getString("msg");
                        String cusmessage = Obj.getString("cusmsg");

                        // Only a "msg" of exactly "Success" shows the media section. Any other
                        // value shows the server's "cusmsg" text in place of the file list.
                        if (message.equals("Success")) {
                            mMediaLayout.setVisibility(View.VISIBLE);
                            // The stored array is also the one showFileLayout passes on, so it
                            // must be assigned before that call.
                            mAssetsArr = Obj.getJSONArray("GetFilesFromRepoById");
                            mTxtNoVideos.setVisibility(View.GONE);
                            showFileLayout();

                        } else {
                            mMediaLayout.setVisibility(View.GONE);
                            mTxtNoVideos.setText(cusmessage);
                            mTxtNoVideos.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        KaHOUtility.hideProgressDialog();
                    }

                }
            });

        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * The first successful load creates the files fragment and adds it to R.id.mediaFiles with the
     * array as its argument. Later loads push the new array into that same instance, so only one
     * child fragment is ever added.
     */
    private void showFileLayout() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SelectedFiles", mAssetsArr.toString());

            if (mViewFileFragment == null) {
                mViewFileFragment = new KaHOViewLRFilesFragment();
                mViewFileFragment.setArguments(bundle);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.mediaFiles, mViewFileFragment, "viewFileTag");
                transaction.commit();
            } else
                mViewFileFragment.notifyDataChanged(mAssetsArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the questions for one topic ID. Only a "Success" reply replaces mMCQDataArr; any
     * other reply leaves the previous questions in place.
     */
    private void getMCQByID(String MCQID) {
        try {
            KaHObMCQ mBMCQ = new KaHObMCQ();
            HashMap map = new HashMap();

            map.put("TopicQuestion_ID", MCQID);

            mBMCQ.getMCQDetailByID(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject responseObject = (JSONObject) viewResponse;
                    try {
                        String msg = responseObject.getString("msg");

                        if (msg.equals("Success")) {
                            mMCQDataArr = responseObject.getJSONArray("GetMCQBYID");
                        }

                    } catch (Exception e) {
                        KaHOUtility.hideProgressDialog();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the question popup with the app theme and no title bar, and stops it closing on
     * outside touches; only the close icon dismisses it. The cursor is reset to the first question
     * before the dialog is shown.
     */
    private void initializeDialog() {
        try {
            mQuestionDialog = new Dialog(mContext, R.style.AppTheme);
            mQuestionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mQuestionDialog.setContentView(R.layout.fragment_mcq_popup);
            mQuestionDialog.setCanceledOnTouchOutside(false);

            mNxtLayout = mQuestionDialog.findViewById(R.id.nextLayout);
            mPrevLayout = mQuestionDialog.findViewById(R.id.prevLayout);

            mCloseImg = mQuestionDialog.findViewById(R.id.imgClose);

            mAnsLayout = mQuestionDialog.findViewById(R.id.ansLayout);
            mBtnPrev = mQuestionDialog.findViewById(R.id.BtnPrev);
            mBtnNxt = mQuestionDialog.findViewById(R.id.BtnNext);
            mTxtQustn = mQuestionDialog.findViewById(R.id.txtQustn);
            mTxtTitle = mQuestionDialog.findViewById(R.id.txtTitle);

            mCurIndex = 0;
            getFirstQstn();

            mBtnNxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showMCQ sets the Prev visibility again from mCurIndex, so this line only
                    // takes effect until that call runs.
                    mPrevLayout.setVisibility(View.VISIBLE);
                    mCurIndex++;
                    showMCQ();
                }
            });

            mBtnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurIndex--;
                    showMCQ();
                }
            });

            mCloseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuestionDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    private void getFirstQstn() {
        mQuestionDialog.show();
        showMCQ();
    }

    /**
     * Rebuilds the answer list for mCurIndex and sets the navigation buttons from its position.
     * Next is hidden on the last index and Prev on index 0, so the buttons cannot move the cursor
     * out of range. Example: with three questions, index 0 hides Prev, index 1 shows both buttons,
     * and index 2 hides Next.
     */
    private void showMCQ() {
        try {
            // Answer views from the previous question are cleared before the new ones are added.
            mAnsLayout.removeAllViews();
            if (mCurIndex == mMCQDataArr.length() - 1)
                mNxtLayout.setVisibility(View.GONE);
            else
                mNxtLayout.setVisibility(View.VISIBLE);

            if (mCurIndex == 0)
                mPrevLayout.setVisibility(View.GONE);
            else
                mPrevLayout.setVisibility(View.VISIBLE);

            try {
                // A failure while reading a question is caught here, after the navigation
                // visibility has already been set.
                JSONArray jsonArray = (JSONArray) mMCQDataArr.get(mCurIndex);
                int AnsLength = jsonArray.length();

                for (int i = 0; i < AnsLength; i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    // The topic and question text are taken only from the first answer object; the
                    // same fields on later answers are ignored.
                    if (i == 0) {
                        mTxtTitle.setText(obj.getString("Topic_Description"));
                        mTxtQustn.setText(obj.getString("Question_Description"));
                    }
                    String isCorrect = obj.getString("IsCorrect");
                    String ans = obj.getString("Answer_Description");
                    KaHOTextView textView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font);

                    textView.setText(ans);
                    textView.setTextColor(getResources().getColor(R.color.colorContent));
                    // The single-argument setTextSize uses scaled pixels, while setPadding takes
                    // raw pixels.
                    textView.setTextSize(15);
                    textView.setPadding(10, 10, 10, 10);

                    // Answers whose "IsCorrect" is exactly "1" are shown in the submit-button
                    // colour, so the correct answer is marked on screen; all other answers keep
                    // the content colour.
                    if (isCorrect.equals("1"))
                        textView.setTextColor(getResources().getColor(R.color.colorSubmitBtn));

                    mAnsLayout.addView(textView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
