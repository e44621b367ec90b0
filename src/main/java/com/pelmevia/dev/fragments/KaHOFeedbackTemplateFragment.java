/*
 * Shows one survey's title, description and form template, and offers a menu action that creates a
 * new instance of it. onCreateView reads the survey JSON passed under "FeedbackObject", fills the
 * heading fields and requests the template by Survey_ID. getFeedbackTemplate then draws the
 * returned form into the dynamic layout. The create action opens the instance-creation screen with
 * request code 101, and a RESULT_OK for that code asks the tabs fragment to refresh the instance
 * list.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOFeedbackCreateInstanceActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFeedback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOFeedbackTemplateFragment extends KaHOFragment {
    private KaHOTextView mTxtTitle, mTxtDesc;
    private JSONObject mSelObj;
    private String mStrSurveyID;
    private JSONArray mTemplateArr;
    private LinearLayout mMainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_template, container, false);

        try {
            mTxtTitle = (KaHOTextView) view.findViewById(R.id.heading);
            mTxtDesc = (KaHOTextView) view.findViewById(R.id.desc);
            mMainLayout = (LinearLayout) view.findViewById(R.id.dynamicLayout);

            Bundle bundle = getArguments();
            String strObj = bundle.getString("FeedbackObject");
            // Bad JSON or a missing key throws JSONException here, which skips the template
            // request and leaves only the fields filled so far.
            mSelObj = new JSONObject(strObj);

            String title = mSelObj.getString("Title");
            mStrSurveyID = mSelObj.getString("Survey_ID");
            String desc = mSelObj.getString("Title_Description");

            mTemplateArr = new JSONArray();

            ValidateUtility.checkDescIsEmpty(mTxtTitle, title);
            ValidateUtility.checkDescIsEmpty(mTxtDesc, desc);

            getFeedbackTemplate();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    public void getFeedbackTemplate() {
        try {
            HashMap params = new HashMap<>();
            params.put("Survey_ID", mStrSurveyID);

            KaHObFeedback.getKaHOBFeedbackInstance(mContext).getSurveyTemplate(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        JSONObject obj;

                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");

                        if (msg.equals("Success")) {

                            // The form is the "Root" array of the "SurveyForm" object in the first
                            // "GetSurveyDetail" entry; if that array, entry or object is missing,
                            // the code ends in the catch below and no form is drawn.
                            obj = jsonObject.optJSONArray("GetSurveyDetail").getJSONObject(0).optJSONObject("SurveyForm");
                            mTemplateArr = obj.optJSONArray("Root");

                            LayoutUtility.generateSurveyForm(mTemplateArr, mContext, mMainLayout, true);

                        } else {
                            // On any non-success reply the server's cusmsg is shown in a snackbar
                            // and the form layout stays empty.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity tag is set for every result, before the request code is checked.
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // 101 matches the request code used to start the create screen, so a creation that
            // returns RESULT_OK reloads the instance tab.
            KaHOFeedbackTabsFragment.refreshInstanceList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the create action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        inflator.inflate(R.menu.feedback_create_menu, menu);
        super.onCreateOptionsMenu(menu, inflator);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                case R.id.btnCreate:
                    Intent intent = new Intent(getActivity(), KaHOFeedbackCreateInstanceActivity.class);
                    intent.putExtra("FeedbackObject", mSelObj.toString());
                    // The whole survey object is passed on, so the create screen gets the same
                    // data this tab received.
                    startActivityForResult(intent, 101);
                    break;
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Returns false for every item, btnCreate included, so the selection is also offered to
        // other handlers.
        return false;
    }


}
