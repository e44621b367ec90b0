/*
 * Shows the logged detail of one lesson plan one topic at a time, with Next and Prev buttons
 * stepping between topics. onCreateView reads the header ID, teacher name and teacher code from
 * the fragment arguments and requests the plan detail through KaHObLessonplan. The callback stores
 * the topic array and renders topic 0. processResponse picks a topic and its first period.
 * showDetail fills the topic text and hands a task object to a child fragment.
 * generatePeriodLayout and showClassLayout then rebuild one block per period and one card per
 * class section. The one-based counter mTopicCnt is shared by both button listeners.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObLessonplan;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOLessonPlanLogDetailFragment extends KaHOFragment
{
    private KaHOTextView mTxtTopicLabel, mTxtTopic, mTxtDescLabel, mTxtDesc, mBtnPrev, mBtnNext, mTxtNoPeriods;
    private LinearLayout mClassLayout;

    /**
     * mDetailArr holds every topic of the plan. mPeriodArr holds the periods of the topic on
     * screen and is replaced by processResponse before generatePeriodLayout reads it.
     */
    private JSONArray mDetailArr, mPeriodArr;
    private JSONObject mConfigObj;

    private String mStrHeaderID, mStrTeachName, mStrTeachCode;
    /**
     * One-based position of the topic on screen; the array index used is always mTopicCnt - 1.
     */
    private int mTopicCnt;

    private FragmentManager mFragmentManager;
    /**
     * Created on the first showDetail call and reused afterwards, so later topics update it
     * instead of replacing it.
     */
    private KaHOPeriodShowMoreDetailFragment mPeriodMoreDetailFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_lesson_plan_log_detail,container,false);

        try {
            mTxtTopicLabel = (KaHOTextView) rootView.findViewById(R.id.txtTopicLabel);
            mTxtTopic = (KaHOTextView) rootView.findViewById(R.id.txtTopic);
            mTxtDescLabel = (KaHOTextView) rootView.findViewById(R.id.txtSubTopicLabel);
            mTxtDesc = (KaHOTextView) rootView.findViewById(R.id.txtSubTopic);
            mBtnNext = (KaHOTextView) rootView.findViewById(R.id.BtnNext);
            mBtnPrev = (KaHOTextView) rootView.findViewById(R.id.BtnPrev);
            mTxtNoPeriods = (KaHOTextView) rootView.findViewById(R.id.txtNum);
            mClassLayout = (LinearLayout) rootView.findViewById(R.id.dataLayout);
            // The first topic is shown first, so there is nothing to go back to.
            mBtnPrev.setVisibility(View.GONE);

            mFragmentManager = getActivity().getSupportFragmentManager();

            // The fields start as empty, non-null values until the detail response and the stored
            // config replace them.
            mDetailArr = new JSONArray();
            mPeriodArr = new JSONArray();
            mConfigObj = new JSONObject();
            // Starts at 1 to match the topic at index 0 that the response callback renders.
            mTopicCnt = 1;

            Bundle bundle = getArguments();
            mStrHeaderID = bundle.getString("Header_ID");
            mStrTeachName = bundle.getString("Teacher_Name");
            mStrTeachCode = bundle.getString("Teacher_Code");
            // Supplies the display labels looked up later by key, such as MainTopic, Description,
            // Anecdotal and Reason.
            mConfigObj = KaHOAppController.getLPConfig();

            // The request is sent before the listeners are attached; the callback it registers
            // does the first render.
            getLPDetail();
            mBtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  try
                  {
                      mBtnPrev.setVisibility(View.VISIBLE);
                      // With 3 topics, clicks move the counter from 1 to 2 to 3. At 3 it equals
                      // the length, so Next hides and index 3 is never requested.
                      mTopicCnt++;

                      if (mDetailArr.length() == mTopicCnt)
                      {
                          mBtnNext.setVisibility(View.GONE);
                      }

                      // Converts the one-based counter to an array index, e.g. counter 2 gives
                      // index 1.
                      int indx = mTopicCnt - 1;
                      processResponse(indx);
                  }
                  catch (Exception e)
                  {
                      e.printStackTrace();
                  }
                }
            });

            mBtnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // Stepping back always leaves a later topic, so Next is shown again. Prev
                        // hides only when the counter returns to 1, e.g. going from 2 to 1.
                        mTopicCnt--;
                        mBtnNext.setVisibility(View.VISIBLE);

                        if (mTopicCnt == 1)
                        {
                            mBtnPrev.setVisibility(View.GONE);
                        }
                        else
                        {
                            mBtnPrev.setVisibility(View.VISIBLE);
                        }

                        int indx = mTopicCnt - 1;
                        processResponse(indx);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }

    private void getLPDetail()
    {
        try
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("Header_ID", mStrHeaderID);
            params.put("userCode", mStrTeachCode);
            KaHObLessonplan.getKaHObLP(mContext).getLPDetail(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject responseObject = (JSONObject) viewResponse;
                        // The value is discarded, but getString throws JSONException if cusmsg is
                        // missing, so such a response ends in the catch without rendering.
                        responseObject.getString("cusmsg");
                        String msg = responseObject.getString("msg");

                        // Only a msg of exactly "Success" renders anything; any other message
                        // leaves the screen unchanged.
                        if (msg.equals("Success"))
                        {
                            JSONArray jsonArray = responseObject.getJSONArray("GetLessonPlanDetail");
                            // The topics come from the Plan_ID array of the first element of
                            // GetLessonPlanDetail.
                            mDetailArr = jsonArray.getJSONObject(0).getJSONArray("Plan_ID");

                            // A plan with one topic needs no navigation. Otherwise the buttons
                            // keep the state set in onCreateView: Prev hidden, Next as laid out.
                            if (mDetailArr.length() == 1)
                            {
                                mBtnNext.setVisibility(View.GONE);
                                mBtnPrev.setVisibility(View.GONE);
                            }
                            processResponse(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void processResponse(int indx)
    {
        try
        {
            // Clears the previous topic's period blocks; without this, each navigation would
            // append to the old ones.
            mClassLayout.removeAllViews();
            JSONObject topicObj = mDetailArr.getJSONObject(indx);
            mPeriodArr = topicObj.getJSONArray("Period_ID");
            // Only the first period supplies the attachment fields (MCQ, homework, media) passed
            // to the child fragment.
            JSONObject periodObj = mPeriodArr.getJSONObject(0);
            showDetail(periodObj, topicObj);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the topic and description views from the topic, with labels from the config. It packs
     * the detail fields into taskObj for the child fragment, then rebuilds the period list.
     */
    private void showDetail(JSONObject periodObj, JSONObject topicObj)
    {
        try
        {
            String noOfPeriods = topicObj.getString("NumPeriods");
            ValidateUtility.checkEmptyString(mTxtNoPeriods, noOfPeriods);
            ValidateUtility.checkEmptyString(mTxtTopicLabel, mConfigObj.getString("MainTopic"));
            ValidateUtility.checkEmptyString(mTxtDescLabel, mConfigObj.getString("Description"));
            ValidateUtility.checkEmptyString(mTxtTopic, topicObj.getString("Whats_Being_Taught"));
            ValidateUtility.checkEmptyString(mTxtDesc, topicObj.getString("Description"));

            // Several keys are renamed for the child fragment. Learning_Activity_Detail becomes
            // Learning_Activity, Activity becomes Activity_Name, Attached_MCQ becomes MCQ_Topic
            // and Attached_Homework becomes HomeWork.
            JSONObject taskObj = new JSONObject();
            taskObj.put("Learning_OutCome", topicObj.getString("Learning_OutCome"));
            taskObj.put("Learning_Activity", topicObj.getString("Learning_Activity_Detail"));
            taskObj.put("Resources", topicObj.getString("Resources"));
            taskObj.put("Assessment_Strategy", topicObj.getString("Assessment_Strategy"));
            taskObj.put("Remedial_Strategy", topicObj.getString("Remedial_Strategy"));
            taskObj.put("Activity_Name", topicObj.getString("Activity"));
            taskObj.put("School_Specific", topicObj.getString("School_Specific"));
            taskObj.put("MCQ_Topic", periodObj.getString("Attached_MCQ"));
            taskObj.put("HomeWork", periodObj.getString("Attached_Homework"));
            taskObj.put("Media_ID", periodObj.getString("Media_ID"));
            taskObj.put("MCQ_ID", periodObj.getString("MCQ_ID"));

            // On the first call the task and config travel as JSON strings in the arguments. Later
            // calls pass only the new task object through setTaskObject, so the config is sent
            // once.
            if (mPeriodMoreDetailFragment == null)
            {
                mPeriodMoreDetailFragment = new KaHOPeriodShowMoreDetailFragment();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("taskObject", taskObj.toString());
                bundle.putString("configObject", mConfigObj.toString());
                mPeriodMoreDetailFragment.setArguments(bundle);
                // Places the child in the showMoreFragment container under the tag
                // "detailFragment", replacing whatever that container held.
                transaction.replace(R.id.showMoreFragment, mPeriodMoreDetailFragment, "detailFragment");
                transaction.commit();
            }
            else
            {
                mPeriodMoreDetailFragment.setTaskObject(taskObj);
            }

            // Runs after the child fragment is set, using the mPeriodArr that processResponse just
            // assigned.
            generatePeriodLayout();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void generatePeriodLayout()
    {
        try
        {
            // Each period gets its own block headed with its position. For 3 periods the headings
            // read "Period 1 of 3" through "Period 3 of 3".
            for (int k = 0; k < mPeriodArr.length(); k++)
            {
                JSONArray clsArr = mPeriodArr.getJSONObject(k).getJSONArray("Section_AY_Code");

                LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                LinearLayout.LayoutParams nParams = LayoutUtility.setLinearLayoutParams();
                nParams.setMargins(0, 10, 0, 0);
                linearLayout.setLayoutParams(nParams);

                KaHOTextView textView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorHighlight, 15);
                textView.setText("Period "+(k+1)+" of "+mPeriodArr.length());
                linearLayout.addView(textView);

                LinearLayout clsLayout = LayoutUtility.generateLinearLayout(mContext);
                LinearLayout.LayoutParams carams = LayoutUtility.setLinearLayoutParams();
                carams.setMargins(0, 5, 0, 0);
                clsLayout.setLayoutParams(carams);
                linearLayout.addView(clsLayout);
                // The section cards are filled before the period block is added to mClassLayout.
                showClassLayout(clsArr, clsLayout);
                mClassLayout.addView(linearLayout);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds one bordered card per entry in Section_AY_Code. Each card has a header line, then
     * either a "Not Updated" note or the logged fields of that section.
     */
    private void showClassLayout(JSONArray jsonArray, LinearLayout clsLayout)
    {
        try
        {
            for (int k = 0; k < jsonArray.length(); k++)
            {
                JSONObject clsObj = jsonArray.getJSONObject(k);
                String className = clsObj.getString("Class_Name");
                String secName = clsObj.getString("Section_Name");
                String subName = clsObj.getString("Subject_Name");
                String taskID = clsObj.getString("Teacher_Task_Id");
                String rfnc = clsObj.getString("Reason_For_Not_Completion");
                String givenHW = clsObj.getString("Given_Homework");
                String moduleUsed = clsObj.getString("Smartboard_Usage_Detail");
                String feedback = clsObj.getString("Feedback");
                String teachComments = clsObj.getString("Comments");
                String pi = clsObj.getString("Parental_Interactions");
                String ref = clsObj.getString("Refection");

                LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                linearLayout.setBackgroundResource(R.drawable.border_for_layout);
                linearLayout.setPadding(10, 10, 10, 10);

                RelativeLayout relativeLayout = LayoutUtility.generateRelativeLayout(mContext);

                KaHOTextView txtTeach = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_semi_bold_font, R.color.colorLabel, 13);
                // Class and section are joined without a space. For example, class "5" and section
                // "A" give "5A" between the teacher name and the subject.
                txtTeach.setText(mStrTeachName + " " + className + secName + " " + subName);
                relativeLayout.addView(txtTeach);

                // An empty Teacher_Task_Id means nothing was logged for this section. The card
                // shows a centred "Not Updated" and skips the reflection and field rows.
                if (taskID.equals(""))
                {
                    linearLayout.addView(relativeLayout);
                    KaHOTextView notUpdatedView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorContent, 12);
                    LinearLayout.LayoutParams nParams = LayoutUtility.setLinearLayoutParams();
                    nParams.setMargins(0, 10, 0, 5);
                    notUpdatedView.setGravity(Gravity.CENTER);
                    notUpdatedView.setLayoutParams(nParams);
                    notUpdatedView.setText("Not Updated");
                    linearLayout.addView(notUpdatedView);
                }
                else
                {
                    // The reflection view shares the RelativeLayout with the header and is
                    // right-aligned. When Refection is empty, it is still added but left without
                    // text.
                    KaHOTextView refView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorLabel, 13);
                    LinearLayout.LayoutParams nParams = LayoutUtility.setLinearLayoutParams();
                    nParams.setMargins(20, 0, 0, 0);
                    refView.setGravity(Gravity.RIGHT);
                    refView.setLayoutParams(nParams);
                    if (!ref.equals(""))
                    {
                        String reflection = "Reflection - " + ref;
                        refView.setText(reflection);
                    }
                    relativeLayout.addView(refView);
                    linearLayout.addView(relativeLayout);

                    // Labels come from the config and values from the section. They always appear
                    // in this order, and addFields drops any with an empty value.
                    addFields(mConfigObj.getString("Anecdotal"), feedback, linearLayout);
                    addFields(mConfigObj.getString("Reason"), rfnc, linearLayout);
                    addFields(mConfigObj.getString("Student_HW"), givenHW, linearLayout);
                    addFields(mConfigObj.getString("module_used"), moduleUsed, linearLayout);
                    addFields(mConfigObj.getString("ParentInteraction"), pi, linearLayout);
                    addFields(mConfigObj.getString("TeacherComments"), teachComments, linearLayout);
                }
                clsLayout.addView(linearLayout);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends a label/value pair only when the value is non-empty; a blank value adds nothing to
     * mainLayout.
     */
    private void addFields(String label, String val, LinearLayout mainLayout)
    {
        try
        {
            if (!val.equals(""))
            {
                LinearLayout layout = addLinearLayout(label, val);
                mainLayout.addView(layout);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a vertical pair with the label in the label colour above the value in the content
     * colour. Each is given a top margin of 10 from its params.
     */
    private LinearLayout addLinearLayout(String label, String val)
    {
        LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
        LinearLayout.LayoutParams params = LayoutUtility.setLinearLayoutParams();
        params.setMargins(0, 10, 0, 0);
        linearLayout.setLayoutParams(params);

        KaHOTextView labelTxt = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorLabel, 13);
        labelTxt.setText(label);
        linearLayout.addView(labelTxt);

        KaHOTextView valTxt = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorContent, 12);
        LinearLayout.LayoutParams vParams = LayoutUtility.setLinearLayoutParams();
        vParams.setMargins(0, 10, 0, 0);
        valTxt.setLayoutParams(vParams);
        valTxt.setText(val);
        linearLayout.addView(valTxt);

        return linearLayout;
    }
}
