/*
 * Takes a parent through one engagement as a chain of steps. The title and the user engagement ID
 * come from the JSON string passed as the "engagementObject" argument. getEngagementDetail loads
 * every step, and processEngagement shows the first. Each of up to four option buttons holds the
 * ID of a next step. Pressing one saves the current step, with its like flag and comment, through
 * addEngagement, then shows that next step, or marks the engagement completed when the option has
 * no next ID. The like state, option IDs and current step ID are shared fields that initializeView
 * resets for every step.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEngagement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOParentEngagementAddFragment extends KaHOFragment {

    private WebView mTxtTitle, mTxtDesc;
    private ImageView mImgLike, mImgDisLike;

    /**
     * mStrIsLiked is "0" or "1" and is sent as IsLiked; mStrOptID1 to mStrOptID4 hold the
     * next-step IDs behind the four buttons.
     */
    private String mStrIsLiked, mStrOptID1, mStrOptID2, mStrOptID3, mStrOptID4;
    private LinearLayout mLikeLayout;
    private String mStrEngID, mStrIsCompleted, mStrUserEngID;
    private KaHOEditText mEditTxtComment;
    /**
     * Every step returned by the detail request; option IDs are looked up here by Engagement_ID.
     */
    private JSONArray mDetailArr;
    private JSONObject mEngObject;
    private KaHOButton mBtn1, mBtn2, mBtn3, mBtn4;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_engagement_add, container, false);
        try {
            mTxtTitle = (WebView) view.findViewById(R.id.txtTitle);
            mTxtDesc = (WebView) view.findViewById(R.id.txtDesc);
            mImgLike = (ImageView) view.findViewById(R.id.likeImg);
            mImgDisLike = (ImageView) view.findViewById(R.id.nlikeImg);
            mEditTxtComment = (KaHOEditText) view.findViewById(R.id.txtComment);
            mBtn1 = (KaHOButton) view.findViewById(R.id.btn1);
            mBtn2 = (KaHOButton) view.findViewById(R.id.btn2);
            mBtn3 = (KaHOButton) view.findViewById(R.id.btn3);
            mBtn4 = (KaHOButton) view.findViewById(R.id.btn4);

            mLikeLayout = (LinearLayout) view.findViewById(R.id.layoutLike);

            Bundle bundle = this.getArguments();

            mDetailArr = new JSONArray();

            // Runs before any listener is set, so mStrIsLiked is already "0" when the like layout
            // compares it, and all buttons stay hidden until a step loads.
            initializeView();

            // Only JSONException is caught, so a missing key here skips the listeners and the
            // detail request, but the inflated view is still returned.
            mEngObject = new JSONObject(bundle.getString("engagementObject"));

            mStrUserEngID = mEngObject.getString("UserEngagement_ID");
            mStrIsCompleted = mEngObject.getString("IsCompleted");
            String title = mEngObject.getString("Description");

            LayoutUtility.setDataToWebView(mTxtTitle,title, mContext);
            // Tapping the layout toggles the like state. Tapping an image sets the opposite state,
            // and since only one image is visible at a time, every tap flips it.
            mLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStrIsLiked.equals("0")) {
                        makeLike();
                    } else {
                        makeDisLike();
                    }
                }
            });

            mImgLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeDisLike();
                }
            });

            mImgDisLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeLike();
                }
            });

            mBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateNextEng(mStrOptID1);
                }
            });

            mBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateNextEng(mStrOptID2);
                }
            });

            mBtn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateNextEng(mStrOptID3);
                }
            });

            mBtn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateNextEng(mStrOptID4);
                }
            });

            getEngagementDetail();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void validateNextEng(String optID) {
        String isLast;
        // An ID of null, "0", "" or "null" means the option ends the engagement. For example, ID
        // "0" saves with IsCompleted "1" and shows nothing further, while ID "7" saves with
        // IsCompleted "0" and then shows the step whose Engagement_ID is "7".
        if (optID == null || optID.equals("0") || optID.equals("") || optID.equals("null")) {
            isLast = "1";
            addEngagement(optID, isLast);
        } else {
            isLast = "0";
            // Must come before showNextEngagement: addEngagement reads mStrEngID, mStrIsLiked and
            // the comment text while building its parameters. processEngagement would otherwise
            // reset those values and replace the step ID first.
            addEngagement(optID, isLast);
            showNextEngagement(optID);
        }
    }

    /**
     * Exactly one image is visible: like when mStrIsLiked is "1", dislike when it is "0".
     */
    private void makeLike() {
        mStrIsLiked = "1";
        mImgDisLike.setVisibility(View.GONE);
        mImgLike.setVisibility(View.VISIBLE);
    }

    private void makeDisLike() {
        mStrIsLiked = "0";
        mImgDisLike.setVisibility(View.VISIBLE);
        mImgLike.setVisibility(View.GONE);
    }

    /**
     * processEngagement calls this before filling in a new step, so a step with fewer options
     * never keeps buttons, IDs or a comment from the previous step.
     */
    private void initializeView() {
        mStrIsLiked = "0";
        mStrOptID1 = "";
        mStrOptID2 = "";
        mStrOptID3 = "";
        mStrOptID4 = "";
        mImgDisLike.setVisibility(View.VISIBLE);
        mEditTxtComment.setText("");
        mImgLike.setVisibility(View.GONE);

        mBtn1.setVisibility(View.GONE);
        mBtn2.setVisibility(View.GONE);
        mBtn3.setVisibility(View.GONE);
        mBtn4.setVisibility(View.GONE);
    }

    private void getEngagementDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("IsCompleted", mStrIsCompleted);
        params.put("UserEngagement_ID", mStrUserEngID);

        KaHObEngagement.getKaHObEngagement(mContext).getParentEngDetail(params, mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                JSONObject responseObject = (JSONObject) viewResponse;
                try {
                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");
                    // Only msg is checked. The first element is the starting step; an empty array
                    // makes getJSONObject(0) throw, the error is caught, and the buttons stay
                    // hidden.
                    if (msg.equals("Success")) {
                        mDetailArr = responseObject.getJSONArray("GetEngagementDetailForParent");
                        JSONObject object = mDetailArr.getJSONObject(0);
                        processEngagement(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showNextEngagement(String optID) {
        try {
            // IDs are compared as strings, so "7" matches "7" but not "07". Every match is
            // processed in turn, so with duplicate IDs the last match stays shown. A step lacking
            // Engagement_ID before the match ends the search through the catch.
            for (int i = 0; i < mDetailArr.length(); i++) {
                JSONObject jsonObject = mDetailArr.getJSONObject(i);
                String id = jsonObject.getString("Engagement_ID");

                if (optID.equals(id)) {
                    processEngagement(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processEngagement(JSONObject object) {
        try {
            // A missing key anywhere below stops processing with the view already reset, so no
            // button is shown for that step.
            initializeView();
            mStrEngID = object.getString("Engagement_ID");
            String desc = object.getString("Description");
            LayoutUtility.setDataToWebView(mTxtDesc,desc, mContext);
            mStrOptID1 = object.getString("Opt1_ID");
            String txt1 = object.getString("Opt1_Text");
            mStrOptID2 = object.getString("Opt2_ID");
            String txt2 = object.getString("Opt2_Text");
            mStrOptID3 = object.getString("Opt3_ID");
            String txt3 = object.getString("Opt3_Text");
            mStrOptID4 = object.getString("Opt4_ID");
            String txt4 = object.getString("Opt4_Text");

            showButton(mStrOptID1, mBtn1, txt1);
            showButton(mStrOptID2, mBtn2, txt2);
            showButton(mStrOptID3, mBtn3, txt3);
            showButton(mStrOptID4, mBtn4, txt4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showButton(String optID, KaHOButton button, String txt) {
        // Visibility depends only on the text: null, empty, or "null" in any letter case hides the
        // button. A visible button whose option ID is empty still ends the engagement when
        // pressed.
        if (txt == null || txt.equals("") || txt.toLowerCase().equals("null")) {
            button.setVisibility(View.GONE);
            button.setText("");
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(txt);
        }
    }

    private void addEngagement(String optID, final String isLastOne) {
        String comments = mEditTxtComment.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        // IsCompleted is "1" only for an ending option; Engagement_ID is the step that was on
        // screen when the button was pressed.
        params.put("IsCompleted", isLastOne);
        params.put("UserEngagement_ID", mStrUserEngID);
        params.put("Engagement_ID", mStrEngID);
        params.put("Opt_ID", optID);
        params.put("IsLiked", mStrIsLiked);
        params.put("Comments", comments);

        KaHObEngagement.getKaHObEngagement(mContext).adUserEngagement(params, mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                JSONObject responseObject = (JSONObject) viewResponse;
                try {
                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");
                    if (msg.equals("Success")) {
                        // Only the final save gives feedback: a thank-you toast with the logged-in
                        // user's name, then "true" reported through mListener.
                        if (isLastOne.equals("1")) {
                            KaHOUtility.showToast(mContext, "Thank you " + KaHOAppController.getLoggedInUserName());
                            mListener.OnItemClick("true");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
