/*
 * Shows the detail items of one parent engagement, one at a time, with next and previous buttons.
 * onCreateView parses the engagement object passed in the engagementObject argument, shows its
 * Description as the title, and requests the detail list with its IsCompleted and
 * UserEngagement_ID. The response fills mDetailArr. showNextEngagement then renders the item at
 * the 1-based mQuesIndx, with its comment and like icon. The button handlers hide next on reaching
 * the last item and previous on returning to the first.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEngagement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to provide the view design, validations and functionality
 * for parent engagement
 *
 */

public class KaHOParentEngagementViewFragment extends KaHOFragment {

    /**
     * Identifier and completion flag come from the passed object and are sent with the detail
     * request. mStrIsLiked is only declared here.
     */
    private String mStrUserEngID, mStrIsCompleted, mStrIsLiked;
    private WebView mTxtTitle, mTxtDesc;
    private ImageView mImgLike;
    private LinearLayout mBtnNxtLayout, mBtnPrevLayout,
            mCommentLayout;
    /**
     * Detail items from the server; empty until the response arrives.
     */
    private JSONArray mDetailArr;
    /**
     * 1-based position of the shown item; showNextEngagement subtracts one to index mDetailArr.
     */
    private int mQuesIndx;
    private JSONObject mEngObject;
    private KaHOTextView mTxtComment;

    public KaHOParentEngagementViewFragment() {
        // required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_parent_engagement_view, container, false);
        try {

            mTxtTitle = (WebView) rootView.findViewById(R.id.txtTitle);
            mTxtDesc = (WebView) rootView.findViewById(R.id.txtDesc);
            mImgLike = (ImageView) rootView.findViewById(R.id.likeImg);
            mBtnNxtLayout = (LinearLayout) rootView.findViewById(R.id.nextLayout);
            mBtnPrevLayout = (LinearLayout) rootView.findViewById(R.id.prevLayout);
            mTxtComment = (KaHOTextView) rootView.findViewById(R.id.txtComment);
            mCommentLayout = (LinearLayout) rootView.findViewById(R.id.commentLayout);

            //get arguments from previous screen
            Bundle bundle = getArguments();

            // Starts empty so that the length checks in the button handlers have an array to read
            // before the response arrives.
            mDetailArr = new JSONArray();
            // The first item is shown first, so previous starts hidden and next starts visible.
            mQuesIndx = 1;
            mBtnPrevLayout.setVisibility(View.GONE);
            mBtnNxtLayout.setVisibility(View.VISIBLE);

            // The argument is JSON text of a list row, with IsCompleted added. A missing key
            // throws JSONException and skips the rest of this setup.
            mEngObject = new JSONObject(bundle.getString("engagementObject"));
            mStrUserEngID = mEngObject.getString("UserEngagement_ID");
            mStrIsCompleted = mEngObject.getString("IsCompleted");
            String title = mEngObject.getString("Description");
            LayoutUtility.setDataToWebView(mTxtTitle, title, mContext);

            mBtnNxtLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBtnPrevLayout.setVisibility(View.VISIBLE);
                    mQuesIndx++;
                    // The next button hides on reaching the last item. For example, with 3 items
                    // the index goes 1, 2, 3, and at 3 the length equals the index.
                    if (mDetailArr.length() == mQuesIndx) {
                        mBtnNxtLayout.setVisibility(View.GONE);
                    }
                    showNextEngagement(mQuesIndx);
                }
            });

            mBtnPrevLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mBtnNxtLayout.setVisibility(View.VISIBLE);
                    mQuesIndx--;
                    // Index 1 is the first item, so previous hides there; next is shown again
                    // because the index has moved back from the end.
                    if (mQuesIndx == 1) {
                        mBtnPrevLayout.setVisibility(View.GONE);
                    }
                    showNextEngagement(mQuesIndx);
                }
            });

            // Sent only after the buttons are wired; the response shows the item at the current
            // index.
            getEngagementDetail();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Get the Engagement Detail from server for parent
     */
    private void getEngagementDetail() {

        //map the request parameters
        HashMap<String, String> hmParams = new HashMap<>();
        hmParams.put("IsCompleted", mStrIsCompleted);
        hmParams.put("UserEngagement_ID", mStrUserEngID);

        KaHObEngagement.getKaHObEngagement(mContext).
                getParentEngDetail(hmParams, mContext,
                        new KaHOViewInterface() {

                            @Override
                            public void viewHandler(Object viewResponse) {

                                JSONObject jsonObject = (JSONObject) viewResponse;
                                try {
                                    String msg = jsonObject.getString("msg");
                                    String cusmsg = jsonObject.getString("cusmsg");
                                    jsonObject.getString("code");

                                    if (msg.equals("Success")) {
                                        mDetailArr = jsonObject.getJSONArray("GetEngagementDetailForParent");
                                        // A single item needs no navigation, so both buttons are
                                        // hidden.
                                        if (mDetailArr.length() == 1) {
                                            mBtnNxtLayout.setVisibility(View.GONE);
                                            mBtnPrevLayout.setVisibility(View.GONE);
                                        }
                                        // Renders the current index, which is 1 on first load. An
                                        // empty array makes the lookup throw, and the catch leaves
                                        // the description unchanged.
                                        showNextEngagement(mQuesIndx);
                                    } else {
                                        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    private void showNextEngagement(int pos) {

        try {

            // Converts the 1-based index to the array's 0-based position: pos 1 reads element 0.
            JSONObject engObject = mDetailArr.getJSONObject(pos - 1);
            String title = engObject.getString("Description");
            LayoutUtility.setDataToWebView(mTxtDesc, title, mContext);
            String comment = engObject.getString("Comments");
            String isLiked = engObject.getString("IsLiked");

            showComments(comment);
            showLike(isLiked);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showComments(String comment) {

        // A JSON null read through getString comes back as the text "null", so it is treated like
        // an empty comment and the comment block is hidden.
        if ((comment == null) || (comment.equals("")) || (comment.equals("null"))) {
            mCommentLayout.setVisibility(View.GONE);
            mTxtComment.setText("");
        } else {
            mCommentLayout.setVisibility(View.VISIBLE);
            mTxtComment.setText(comment);
        }
    }

    private void showLike(String isLiked) {

        // A value of "0", empty, or null, including the text "null", hides the like icon; any
        // other value shows it.
        if ((isLiked == null) || (isLiked.equals(""))
                || (isLiked.equals("null")) || (isLiked.equals("0"))) {
            mImgLike.setVisibility(View.GONE);
        } else {
            mImgLike.setVisibility(View.VISIBLE);
        }
    }
}
