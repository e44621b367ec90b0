/*
 * Shows the selected child's dashboard summary as a list and opens the screen that matches each
 * tapped item. onCreateView binds the views, wires an empty adapter and the row click handler,
 * then calls getParentEngList. That call's response replaces mEngArr and hands it to the adapter
 * through showList. Tapping a row whose Is_Seen is "0" first sends addUserFollowUp, then starts
 * the activity chosen from Object_Type under request code 120, and coming back with that code
 * reloads the list. The click handler and the adapter both index into mEngArr by position, so they
 * must always hold the same array.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAboutKidActivity;
import com.pelmevia.dev.activities.KaHOAnnouncementActivity;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOLearningResourcesActivity;
import com.pelmevia.dev.activities.KaHOMailActivity;
import com.pelmevia.dev.activities.KaHOParentEngagementListActivity;
import com.pelmevia.dev.activities.KaHOStudentGalleryActivity;
import com.pelmevia.dev.activities.KaHOStudentMCQListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObParent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOWhatCanIDoFragment extends KaHOFragment {

    private RecyclerView mRecyclerView;
    private WhatCanIDOAdapter mAdapter;
    private KaHOTextView mTxtNoData;
    /**
     * Dashboard items for the selected child. It starts as an empty array and is replaced by a new
     * array on each successful load; both the row click handler and the adapter read it by
     * position.
     */
    private JSONArray mEngArr;
    /**
     * mStrStudentCode is read once in onCreateView and reused by every reload, so a reload keeps
     * asking for the child that was selected when the view was created.
     */
    private String mStrStudentCode, mStrPageNum, mStrISCompleted;
    private ProgressBar mPBar;

    @Override
    public View onCreateView(LayoutInflater inflaterObj, ViewGroup containerObj, Bundle savedInstanceState) {
        View viewObj = inflaterObj.inflate(R.layout.fragment_what_can_i_do, containerObj, false);
        try {
            mPBar = (ProgressBar) viewObj.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) viewObj.findViewById(R.id.txtNoData);
            mRecyclerView = (RecyclerView) viewObj.findViewById(R.id.list);
            // Created before the adapter so that getItemCount has a non-null array of length 0
            // before the first response arrives.
            mEngArr = new JSONArray();
            mStrStudentCode = KaHOAppController.getSelectedKidCode();
            mAdapter = new WhatCanIDOAdapter(mEngArr);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        // The position indexes mEngArr, which after showList is the same array the
                        // adapter draws from, so the object read here is the one shown in the
                        // tapped row.
                        JSONObject eachObj = mEngArr.getJSONObject(position);
                        String strObjType = eachObj.getString("Object_Type");
                        String strIsSeen = eachObj.getString("Is_Seen");
                        String strID = eachObj.getString("Ref_ID");
                        // Only unseen items report a follow-up. For example, a row with Is_Seen
                        // "1" skips the network call and goes straight to navigation.
                        if (strIsSeen.equals("0")) {
                            addUserFollowUp(strObjType, strID);
                        }
                        Class clsName = null;
                        // Three object types share the about-kid screen. A type not listed here
                        // leaves clsName null.
                        switch (strObjType) {
                            case "OBJOBSERVATION":
                            case "OBJCOMPLIMENT":
                            case "OBJHW":
                                clsName = KaHOAboutKidActivity.class;
                                break;
                            case "OBJANNOUNCEMENT":
                                clsName = KaHOAnnouncementActivity.class;
                                break;
                            case "OBJENGAGEMENT":
                                clsName = KaHOParentEngagementListActivity.class;
                                break;
                            case "OBJMCQ":
                                clsName = KaHOStudentMCQListActivity.class;
                                break;
                            case "OBJLRNGRESC":
                                clsName = KaHOLearningResourcesActivity.class;
                                break;
                            case "OBJGALLERY":
                                clsName = KaHOStudentGalleryActivity.class;
                                break;
                            case "OBJMAIL":
                                clsName = KaHOMailActivity.class;
                                break;
                            default:
                                break;
                        }

                        // The follow-up request above is only started, not awaited, so it runs
                        // while the next activity opens.
                        redirect(clsName);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            // Called last, after mPBar and mTxtNoData are assigned, because it changes their
            // visibility straight away.
            getParentEngList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewObj;
    }

    private void redirect(Class clsName) {
        try {
            Intent intent = new Intent(getActivity(), clsName);
            // Request code 120 is the one onActivityResult below matches to trigger a reload.
            startActivityForResult(intent, 120);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // The reload runs for code 120 whatever the resultCode is, so leaving the opened screen by
        // Back also refreshes the list. A row reported through addUserFollowUp can then be redrawn
        // from fresh server data.
        switch (requestCode) {
            case 120:
                getParentEngList();
                break;
        }
    }

    /**
     * Shows the spinner, hides the no-data text and asks KaHObParent for the dashboard summary of
     * mStrStudentCode, with an empty Time and NoOfRec of "100". The reply arrives later in
     * viewHandler.
     */
    public void getParentEngList() {
        try {
            mPBar.setVisibility(View.VISIBLE);
            mTxtNoData.setVisibility(View.GONE);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("selectedStudentCode", mStrStudentCode);
            paramsMap.put("Time", "");
            paramsMap.put("NoOfRec", "100");
            final KaHObParent engObj = KaHObParent.getKaHObParent(mContext);
            engObj.getDashboardSummary(paramsMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewObj) {
                    try {
                        // The spinner is hidden before parsing, so a malformed reply, whose
                        // exception is swallowed below, still clears it.
                        mPBar.setVisibility(View.GONE);
                        JSONObject jsonObj = (JSONObject) viewObj;
                        String strMsg = jsonObj.getString("msg");
                        String strCusMsg = jsonObj.getString("cusmsg");
                        if (strMsg.equals("Success")) {
                            // This is a new array object, so showList has to pass it to the
                            // adapter. Otherwise the adapter would keep drawing the old array
                            // while clicks read the new one.
                            mEngArr = jsonObj.getJSONArray("GetParentDashboardSummary");
                            showList();
                        } else {
                            // Any msg other than exactly "Success" shows the server's cusmsg
                            // instead of the list. A "Success" with an empty array leaves the list
                            // empty and the no-data text hidden.
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(strCusMsg);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }
    }


    /**
     * Reports that the user opened an item, sending its Object_Type and its Ref_ID as
     * Transaction_ID. Its reply only hides the spinner; the list changes only when
     * getParentEngList runs again on return.
     */
    public void addUserFollowUp(String strObjType, String strObjID) {
        try {
            mPBar.setVisibility(View.VISIBLE);
            mTxtNoData.setVisibility(View.GONE);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("Object_Type", strObjType);
            paramsMap.put("Transaction_ID", strObjID);
            final KaHObCommon engObj = KaHObCommon.getKaHObCommonInstance(mContext);
            engObj.addUserFollowUp(paramsMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewObj) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        JSONObject jsonObj = (JSONObject) viewObj;
                        String strMsg = jsonObj.getString("msg");
                        String strCusMsg = jsonObj.getString("cusmsg");
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }
    }


    private void showList() {
        try {
            // The adapter must point at the new array before notifyDataSetChanged, or the redraw
            // would use the previous contents.
            mAdapter.setData(mEngArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each dashboard item to a row showing its Concated_Val as the title and its Trans_Date.
     * The item's Is_Seen value sets the text weight.
     */
    public class WhatCanIDOAdapter extends RecyclerView.Adapter<WhatCanIDOAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public WhatCanIDOAdapter(JSONArray jArr) {
            mJSONArr = jArr;
        }

        public void setData(JSONArray jsonArr) {
            mJSONArr = jsonArr;
        }


        @Override
        public WhatCanIDOAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewObj = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_what_can_i_do, parent, false);
            WhatCanIDOAdapter.ViewHolder viewHolderObj = new WhatCanIDOAdapter.ViewHolder(viewObj);
            return viewHolderObj;
        }

        @Override
        public void onBindViewHolder(WhatCanIDOAdapter.ViewHolder holderObj, final int position) {
            try {

                JSONObject eachObj = mJSONArr.getJSONObject(position);

                String strTitle = eachObj.getString("Concated_Val");
                ValidateUtility.checkDescIsEmpty(holderObj.txtTitle, strTitle);
                String strDate = eachObj.getString("Trans_Date");

                String isSeen = eachObj.getString("Is_Seen");
                // Weight is set in both branches because row holders are recycled. A holder that
                // last showed an unseen item in bold would otherwise stay bold when rebound to a
                // seen one.
                if (isSeen.equals("1")) {
                    LayoutUtility.setNormalText(holderObj.txtTitle, mContext);
                    LayoutUtility.setNormalText(holderObj.txtDate, mContext);
                } else {
                    LayoutUtility.setBoldText(holderObj.txtTitle, mContext);
                    LayoutUtility.setBoldText(holderObj.txtDate, mContext);
                }

                // Trans_Date is not shown as received; it goes through
                // DateUtility.getDifferenceFromCurrDate first.
                String strFormattedDate = DateUtility.getDifferenceFromCurrDate(strDate);
                holderObj.txtDate.setText(strFormattedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // This is 0 until the first successful load, since the adapter starts with the empty
            // array from onCreateView.
            return mJSONArr.length();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public KaHOTextView txtDate;
            public ProgressBar pBar;

            public ViewHolder(View viewObj) {
                super(viewObj);
                txtTitle = (KaHOTextView) viewObj.findViewById(R.id.text);
                txtDate = (KaHOTextView) viewObj.findViewById(R.id.date);
            }
        }
    }
}
