/*
 * Shows a paged list of engagements for the selected kid, either pending or completed depending on
 * mStrIsCompleted, and opens a detail screen when a row is tapped. mStrIsCompleted is read in
 * onCreateView, so it has to be set before the view is created. initializeListView resets the
 * paging state. getPendingList or getCompletedList then clears the array and, while mOnLoad is
 * true, fetches page one through KaHObEngagement. Each response is appended to mEngArr and
 * showList hands that array to the adapter. Later pages are requested by the scroll listener once
 * the last row is visible and scrolling has stopped. When the detail screen returns RESULT_OK,
 * this list and the completed tab are both reset and reloaded.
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
import com.pelmevia.dev.activities.KaHOParentEngagementDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEngagement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to get the list of engagement provided by parents and teacher for
 * the parent alongwith viewing the details of each one of them depending on the
 * status as pending or completed
 */

public class KaHOParentEngagementListFragment extends KaHOFragment {

    /**
     * True while the first page of a listing is pending. It makes getPendingList and
     * getCompletedList fetch, picks the full-screen progress bar over the row bar, and allows the
     * no-data message. It is cleared after any response and when paging starts.
     */
    public boolean mOnLoad;
    /**
     * Set false by a non-success response, which blocks scroll paging until a later success or a
     * new view.
     */
    private boolean mRecExists;
    /**
     * True from the moment a page request is sent until its response arrives, so idle scroll
     * events do not send a second request.
     */
    private boolean mPageLoading;
    /**
     * mStrIsCompleted is "0" for pending or "1" for completed and is sent as IsCompleted.
     * mStrTotalRecords comes from each successful response and resets to "0".
     */
    public String mStrStudentCode, mStrIsCompleted, mStrTotalRecords;
    private RecyclerView mRecyclerView;
    /**
     * Rows from every page fetched so far. It is replaced with a new array on reset; the adapter
     * keeps the previous array until showList passes it the new one, and the list is hidden in the
     * meantime.
     */
    private JSONArray mEngArr;
    private EngagementAdapter mAdapter;
    private KaHOTextView mTxtNoData;
    private ProgressBar mProgressbar;
    /**
     * Position of the most recently bound row. It feeds the records toast.
     */
    private int mHolderPos;
    /**
     * Holder of the last row, whose small progress bar is shown while a further page loads. It
     * stays null when that row is not laid out.
     */
    private EngagementAdapter.ViewHolder mHolder;
    /**
     * Page count as text from the last successful response, parsed when deciding whether to page.
     */
    private String mTotalPages;
    /**
     * 1-based page index sent as PageNo; initializeListView resets it to 1.
     */
    private int mPageNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_parent_engagement_list, container, false);
        try {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.engagementList);
            mProgressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) rootView.findViewById(R.id.txtNoData);
            // Starts true so that the first scroll to the bottom is allowed to page.
            mRecExists = true;
            //get Student code of selected kid
            mStrStudentCode = KaHOAppController.getSelectedKidCode();
            // Runs after mRecyclerView is found, because it hides that view; it also creates the
            // empty array the adapter starts with.
            initializeListView();
            mAdapter = new EngagementAdapter(mEngArr);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);
            /* Click event listener for mRecyclerView item */
            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mRecyclerView, new KaHOIRecyclerViewItemClickListener() {

                @Override
                public void onClick(View view, int position) {

                    try {

                        // The tapped position indexes mEngArr directly, which matches the adapter
                        // because showList gives the adapter this same array.
                        JSONObject engObject = mEngArr.getJSONObject(position);
                        // The tab's completion flag goes into the row object.
                        // KaHOParentEngagementViewFragment reads IsCompleted together with
                        // UserEngagement_ID from an object passed under the same key.
                        engObject.put("IsCompleted", mStrIsCompleted);
                        Intent nextScreen = new Intent(getActivity(), KaHOParentEngagementDetailActivity.class);
                        nextScreen.putExtra("engagementObject", engObject.toString());
                        // Request code 110 is matched in onActivityResult to reload the lists
                        // after a change.
                        startActivityForResult(nextScreen, 110);

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                    // Do nothing
                }
            }));

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // These values are kept across callbacks: onScrolled records which rows are
                // visible, and onScrollStateChanged records the state before checking for paging.
                int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;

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
                    // The first visible row is the adapter position of child 0. With no children
                    // it falls back to 0, and the paging check then fails on its zero-count test.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                    //show toast with the total records and the current position
                    KaHOUtility.showTotalRecordsToast(mStrTotalRecords, mHolderPos, mContext, true);
                }

                private void isScrollCompleted() {
                    try {
                        // Page only when all hold: the last row is shown, no page is loading, the
                        // last fetch succeeded, and scrolling has come to rest.
                        if (((this.currentVisibleItemCount) > 0) && (mRecExists) && (!mPageLoading)
                                && (this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount())
                                && (this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE)) {

                            // The page number is raised before the bound check. For example, with
                            // 3 total pages and mPageNum at 3, it becomes 4, 4 <= 3 fails, and no
                            // request is sent.
                            mPageNum++;
                            // Marks this as a follow-up page. The response then hides the row bar
                            // instead of the full-screen bar, and an empty later page shows no
                            // no-data message.
                            mOnLoad = false;
                            if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                // Null when the last row is not currently laid out; then no
                                // row progress bar is shown.
                                mHolder = (EngagementAdapter.ViewHolder)
                                        mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (mHolder != null) {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }
                                // Set before the request so that further idle events skip paging
                                // until the response clears it.
                                mPageLoading = true;
                                getEngagementList();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the pending list loads when the view is created. The completed list waits for its
        // tab to be selected, which calls getCompletedList.
        if (mStrIsCompleted.equals("0")) {
            getPendingList();
        }

        return rootView;
    }

    public void getPendingList() {

        // The flag is set even when no fetch happens, so later pages keep asking for this status.
        mStrIsCompleted = "0";
        // Once a list has loaded, mOnLoad is false and this call only sets the flag, so selecting
        // the tab again does not reload. Calling initializeListView first forces a reload.
        if (mOnLoad) {
            mEngArr = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);
            getEngagementList();
        }
    }

    public void getCompletedList() {

        mStrIsCompleted = "1";
        if (mOnLoad) {
            mEngArr = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);
            getEngagementList();
        }
    }

    /**
     * Resets first so that mOnLoad is true and getCompletedList actually fetches page one again.
     */
    public void refreshCompletedList() {

        initializeListView();
        getCompletedList();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        // set this activity name as a tag for logs
        super.setActivityTag(getActivity().getLocalClassName());
        // 110 is the request code used when a row opens the detail screen; other codes and non-OK
        // results leave the lists as they are.
        if (reqCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                // Update the pending list fragment
                initializeListView();
                // initializeListView has just set mOnLoad, so this refetches page one of the
                // pending list.
                getPendingList();
                // Update the completed list also (from parent fragment of tabs)
                KaHOParentEngagementTabsFragment.refreshCompletedList();
            }
        }
    }

    /**
     * Returns paging to its starting point: page 1, no rows, zero records, toast position 0, no
     * row holder, and mOnLoad true. It hides the list until data arrives, but it leaves mRecExists
     * and mPageLoading unchanged.
     */
    private void initializeListView() {

        mHolder = null;
        mOnLoad = true;
        mHolderPos = 0;
        mEngArr = new JSONArray();
        mPageNum = 1;
        mStrTotalRecords = "0";
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Get the Engagement list from server for parent
     */
    private void getEngagementList() {

        //map the request parameters
        HashMap<String, String> hmParams = new HashMap<>();
        // PageNo is 1-based, and NoOfRec is the page size from Const.mNumOfRecords.
        hmParams.put("PageNo", String.valueOf(mPageNum));
        hmParams.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
        hmParams.put("IsCompleted", mStrIsCompleted);
        hmParams.put("Student_Code", mStrStudentCode);

        // Only the first page shows the full-screen bar; later pages use the row bar set by the
        // scroll listener.
        if (mOnLoad) {
            mProgressbar.setVisibility(View.VISIBLE);
        }
        KaHObEngagement.getKaHObEngagement(mContext).
                getEngagementListForParent(hmParams, mContext,
                        new KaHOViewInterface() {

                            @Override
                            public void viewHandler(Object viewResponse) {

                                // Cleared before parsing, so an exception below still lets the
                                // scroll listener send the next request.
                                mPageLoading = false;
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                try {

                                    // The row bar is hidden only for a follow-up page whose last
                                    // row was laid out; every other case hides the full-screen
                                    // bar.
                                    if ((!mOnLoad) && (mHolder != null)) {
                                        mHolder.pBar.setVisibility(View.GONE);
                                    } else {
                                        mProgressbar.setVisibility(View.GONE);
                                    }

                                    String msg = jsonObject.getString("msg");
                                    String cusmsg = jsonObject.getString("cusmsg");
                                    // The value is not used. Because getString throws when the key
                                    // is absent, a response without code goes to the catch block.
                                    jsonObject.getString("code");

                                    if (msg.equals("Success")) {
                                        JSONArray engArray = jsonObject.getJSONArray("GetEngagementListForParent");
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        mTxtNoData.setVisibility(View.GONE);
                                        // KaHOUtility derives the page and record totals from the
                                        // returned array, and they are refreshed on every
                                        // successful page.
                                        mTotalPages = KaHOUtility.getTotalNumPages(engArray);
                                        mStrTotalRecords = KaHOUtility.getTotalNumRecords(engArray);
                                        // Add the values obtained to the global JSON array
                                        KaHOUtility.addToJSONArray(engArray, mEngArr);
                                        mRecExists = true;
                                        // Display the list
                                        showList();
                                    } else {
                                        // Blocks scroll paging. Only a later successful response
                                        // or a new view sets this back to true.
                                        mRecExists = false;
                                        // If it is the first load and no records are obtained
                                        if (mOnLoad) {
                                            mTxtNoData.setVisibility(View.VISIBLE);
                                            mTxtNoData.setText(cusmsg);
                                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                        }
                                    }
                                    // After the first response, getPendingList and
                                    // getCompletedList stop refetching until initializeListView
                                    // sets this again.
                                    mOnLoad = false;

                                } catch (Exception e) {
                                    // When parsing fails, the full-screen bar is hidden so it does
                                    // not keep spinning.
                                    mProgressbar.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    private void showList() {

        try {

            // Re-points the adapter, because mEngArr may have been replaced by a new array since
            // the last bind.
            mAdapter.setData(mEngArr);
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for preparing the list data to be rendered on the recycler view
     */
    public class EngagementAdapter extends RecyclerView.Adapter<EngagementAdapter.ViewHolder> {

        /**
         * The array currently bound. It is the fragment's mEngArr after each showList.
         */
        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle, txtSubject;
            public ProgressBar pBar;

            /**
             * Finds the title, subtitle and the row's own progress bar, which the fragment shows
             * while paging.
             */
            public ViewHolder(View view) {
                super(view);

                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtSubject = (KaHOTextView) view.findViewById(R.id.txtDesc);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }

        public EngagementAdapter(JSONArray mJSONArr) {
            this.mJSONArr = mJSONArr;
        }

        public void setData(JSONArray engArr) {
            this.mJSONArr = engArr;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_parent_engagement_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // The fragment reads this as the last bound position in the records toast.
                mHolderPos = position;
                // Get the engagement at the position given by the view holder
                JSONObject engObject = mJSONArr.getJSONObject(position);
                // Each row shows the engagement's Description as its title and Teacher_Name as its
                // subtitle.
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, engObject.getString("Description"));
                ValidateUtility.checkDescIsEmpty(holder.txtSubject, engObject.getString("Teacher_Name"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the array the adapter holds. The paging check compares visible
            // rows against this count.
            return this.mJSONArr.length();
        }

    }// End of Adapter
}
