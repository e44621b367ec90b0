/*
 * Lists feedback surveys for the logged-in user in pending mode (IsTaken "0") or completed mode
 * (IsTaken "1"), page by page, and opens a tapped survey in KaHOFeedbackUserInputActivity.
 * getPendingList and getCompletedList set the mode fields and, while mOnLoad is true, start a
 * first-page request through getMyFeedbackList. That method sends paging, mode and user parameters
 * to KaHObFeedback and merges each successful page into mFeedbackListArr. A scroll listener
 * requests later pages, guarded by mPageLoading and mRecExists, and shows a total-records toast on
 * every scroll. After a pending survey returns RESULT_OK, the pending list is rebuilt and
 * KaHOMyFeedbackListTabsFragment.refreshCompletedList is called.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOFeedbackUserInputActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFeedback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOMyFeedbackListFragment extends KaHOFragment {

    public boolean mOnLoad;
    /**
     * mStrType and mStrIsTaken hold the current mode. onCreateView reads mStrIsTaken, so it must
     * be non-null before the view is created.
     */
    public String mStrType, mStrIsTaken, mStrUserCode, mStrUserType;
    private JSONArray mFeedbackListArr;
    private RecyclerView mRecyclerView;
    private FeedbackListAdapter mAdapter;
    /**
     * Both totals are strings taken from the latest successful page; mTotalRecords starts at "0".
     */
    private String mTotalPages, mTotalRecords;
    private int mPageNum;
    private boolean mRecExists;
    private boolean mPageLoading;
    private ProgressBar mProgressbar;
    /**
     * Position of the row bound most recently, passed to the record-count toast.
     */
    private int mHolderPos;
    private FeedbackListAdapter.ViewHolder mHolder;
    private KaHOTextView mTxtNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfeedback_list, container, false);
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.feedbackList);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            // Set only here and on success, so initializeListView does not allow paging again
            // after a failed response.
            mRecExists = true;

            mStrUserCode = KaHOAppController.getLoggedInUserCode();
            mStrUserType = KaHOAppController.getLoggedInUserType();

            // Uses mRecyclerView, so it has to run after the view lookups above.
            initializeListView();

            mAdapter = new FeedbackListAdapter(mFeedbackListArr);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        JSONObject obj = mFeedbackListArr.getJSONObject(position);

                        // The stored row object is changed in place: the user and mode keys are
                        // added to it and stay there before it is serialised for the next screen.
                        obj.put("User_Code", mStrUserCode);
                        obj.put("User_Name",KaHOAppController.getLoggedInUserName());
                        obj.put("Type", mStrType);
                        obj.put("IsTaken", mStrIsTaken);

                        Intent intent = new Intent(getActivity(), KaHOFeedbackUserInputActivity.class);
                        intent.putExtra("InstanceUserObject", obj.toString());

                        // Pending rows use request 110 and completed rows use 111;
                        // onActivityResult acts only on 110.
                        if(mStrIsTaken.equals("0")) {
                            startActivityForResult(intent, 110);
                        }else {
                            startActivityForResult(intent, 111);
                        }
                    }catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                    /* not implemented */
                }
            }));

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int currentVisibleItemCount;
                int currentScrollState;
                int currentFirstVisibleItem;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    this.currentVisibleItemCount = recyclerView.getChildCount();
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                    // Runs on every scroll callback, with the latest total and the last bound row
                    // position.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, true);
                }

                private void isScrollCompleted() {
                    try {
                        if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading && this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                                && this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount()) {
                            // Same trigger as a bottom-of-list check: scrolling has stopped, the
                            // last row is shown, no page is loading and the previous response
                            // succeeded.
                            ++mPageNum;
                            mOnLoad = false;
                            // Pages beyond mTotalPages are skipped, and a parse failure is caught
                            // below.
                            if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                // The lookup returns null when the last row is not laid out, so
                                // the row spinner is optional.
                                mHolder = (FeedbackListAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (mHolder != null) mHolder.pBar.setVisibility(View.VISIBLE);
                                mPageLoading = true;
                                getMyFeedbackList();
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Only pending mode loads on creation. Completed mode waits for getCompletedList or
        // refreshCompletedList.
        if(mStrIsTaken.equals("0")) getPendingList();

        return view;
    }

    /*
    * get all pending lists by page
    * @param none
    * @return none
    * */
    public void getPendingList() {
        mStrType = Const.CREATE;
        mStrIsTaken = "0";
        // After the first response mOnLoad is false, so this call does nothing until
        // initializeListView sets it again.
        if (mOnLoad) {
            // The adapter keeps its previous array until generateList calls setData with this one.
            mFeedbackListArr = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);
            getMyFeedbackList();
        }
    }

    /*
    * get all completed list by page
    * @param none
    * @return none
    * */
    public void getCompletedList() {
        mStrType = Const.READONLY;
        mStrIsTaken = "1";
        if (mOnLoad) {
            mFeedbackListArr = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);
            getMyFeedbackList();
        }
    }
    public void refreshCompletedList() {
        // Resetting first sets mOnLoad to true, so the guard in getCompletedList lets a fresh
        // first-page request through.
        initializeListView(); getCompletedList();
    }

    /*
    * reload the pending and completed lists after a pending feedback was submitted
    * @param none
    * @return none
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Only a pending survey returning RESULT_OK reloads; completed-mode results are ignored.
        if (requestCode == 110) {
            if(resultCode == Activity.RESULT_OK) {
                initializeListView();
                getPendingList();
                KaHOMyFeedbackListTabsFragment.refreshCompletedList();
            }
        }
    }

    /*
    * Initialize before loading fragment
    * @param none
    * @return none
    * */
    private void initializeListView() {
        // Puts back the first-page state: page 1, no row spinner, zero records, and a hidden list
        // until data arrives.
        mHolder = null;
        mOnLoad = true;
        mHolderPos = 0;
        mTotalRecords = "0";
        mFeedbackListArr = new JSONArray();
        mPageNum = 1;
        mRecyclerView.setVisibility(View.GONE);
    }

    /*
    * communicate with feedback manager provider
    * @param none
    * @return none
    * */
    private void getMyFeedbackList() {

        HashMap<String, String> params = new HashMap<>();
        params.put("PageNo", String.valueOf(mPageNum));
        params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
        params.put("IsTaken", mStrIsTaken);
        params.put("userCode", mStrUserCode);
        params.put("userType", mStrUserType);

        // The full-screen bar is used only for a first-page load; later pages use the row spinner.
        if(mOnLoad) mProgressbar.setVisibility(View.VISIBLE);

        KaHObFeedback.getKaHOBFeedbackInstance(mContext).getSurveyListForUser(params, mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                // Cleared before parsing, so a failure below still lets another page be requested.
                mPageLoading = false;
                JSONObject response = (JSONObject) viewResponse;
                try {

                    // The full-screen bar is hidden for a first load or when no row spinner was
                    // shown; otherwise the row spinner is hidden.
                    if(mOnLoad || mHolder == null) mProgressbar.setVisibility(View.GONE);
                    else mHolder.pBar.setVisibility(View.GONE);

                    String resultMsg = response.getString("msg");
                    String displayMsg = response.getString("cusmsg");
                    response.getString("code");

                    if (resultMsg.equals("Success")) {
                        JSONArray list = response.getJSONArray("GetSurveyListForUser");
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTxtNoData.setVisibility(View.GONE);

                        // Totals are read from each page's array, so they follow the latest
                        // response.
                        mTotalPages = KaHOUtility.getTotalNumPages(list);
                        mTotalRecords = KaHOUtility.getTotalNumRecords(list);
                        KaHOUtility.addToJSONArray(list, mFeedbackListArr);
                        mRecExists = true;
                        generateList();

                    }else {
                        // A failed response stops paging. Only a first load shows the message as
                        // text and as a snackbar.
                        mRecExists = false;
                        if(mOnLoad) {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(displayMsg);
                            KaHOUtility.showErrorMsgSnackBar(mContext, displayMsg);
                        }
                    }
                    // Cleared after any parsed response, so getPendingList and getCompletedList do
                    // nothing until a reset.
                    mOnLoad = false;
                }catch (Exception e) {
                    mProgressbar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * pass the feedback Json Array to the adapter
    *@param none
    * @return none
    * */
    private void generateList() {

        try {
            mAdapter.setData(mFeedbackListArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Recycler View Adapter for feedback list
    * */
    public class FeedbackListAdapter extends RecyclerView.Adapter<FeedbackListAdapter.ViewHolder> {
        public JSONArray mJSONArr;

        /**
         * Holds one row's views. pBar is the spinner shown while the next page loads.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle, txtAssignedTo, txtAssignedBy, txtDate;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtCreatedDate);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }

        public FeedbackListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.template_my_feedback_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // Records the last bound row for the record-count toast.
                mHolderPos = position;

                JSONObject obj = mJSONArr.getJSONObject(position);
                holder.txtTitle.setText(obj.getString("Instance_Title"));
                // Created_Date is changed from dd/MM/yyyy into the dd MMM form.
                holder.txtDate.setText(DateUtility.changeDateFormat(obj.getString("Created_Date"),
                        "dd/MM/yyyy", "dd MMM"));

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the length of the array set most recently through the constructor
            // or setData.
            return mJSONArr.length();
        }
    }
}
