/*
 * Shows the logged-in user's feedback surveys as a paged list and opens the tabbed detail screen
 * for a tapped row. onCreateView sets the paging state and requests page 1. Each response from
 * KaHObFeedback.getSurveyList is added to mFeedbackListArr and passed to showList, which creates
 * the adapter the first time and refreshes it after that. A scroll listener asks for the next page
 * when a downward scroll comes to rest; mLoading blocks overlapping requests and mRecExists stops
 * paging after a non-success reply. mOnLoad separates the first load, which uses the full-screen
 * progress bar and the no-data text, from later pages, which use the spinner in the last row.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOFeedbackListTabsActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFeedback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOFeedbackListFragment extends KaHOFragment {
    /**
     * Holds every page received so far, in order; the adapter is given this same array, so a row
     * position indexes it directly.
     */
    private JSONArray mFeedbackListArr;
    private KaHOTextView mTxtNoData;
    /**
     * mHolderPos holds the position the adapter bound last. It drives the record-count toast.
     */
    private int mPageNum, mHolderPos;
    private FeedbackListAdapter mAdapter;
    /**
     * Kept as strings from the response; mTotalPages is parsed each time the next page is
     * considered.
     */
    private String mTotalPages, mTotalRecords;
    private boolean mRecExists, mLoading;
    public boolean mOnLoad;
    private RecyclerView mRecyclerListView;
    /**
     * Holder of the last row at the moment a next page was requested; its pBar serves as the
     * footer spinner until that response arrives.
     */
    private FeedbackListAdapter.ViewHolder mHolder;
    private ProgressBar mProgressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_list, container, false);

        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.feedbackList);

        try {
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mFeedbackListArr = new JSONArray();
            // Start state for the first request: the list stays hidden until data arrives, paging
            // starts at page 1, and mOnLoad is true so the response uses the full-screen progress
            // bar and may show the no-data text.
            mRecyclerListView.setVisibility(View.GONE);
            mOnLoad = true;
            mTotalRecords = "0";
            mHolderPos = 0;
            mPageNum = 1;
            mRecExists = true;

            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        // The position indexes mFeedbackListArr, which holds all loaded pages in
                        // order; the row is passed as JSON text under the "FeedbackObject" key,
                        // the same key the feedback tab fragments read from their arguments.
                        JSONObject selectedObject = mFeedbackListArr.getJSONObject(position);
                        Intent intent = new Intent(mContext, KaHOFeedbackListTabsActivity.class);
                        intent.putExtra("FeedbackObject", selectedObject.toString());
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // lastDy keeps the delta from the latest onScrolled call, so if the last movement
                // was upward or only horizontal, the next-page check is blocked.
                int currentScrollState, lastDx, lastDy;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    currentScrollState = newState;
                    isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastDx = dx;
                    lastDy = dy;
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, false);
                }

                // Loads the next page once scrolling has stopped after a downward scroll
                private void isScrollCompleted() {
                    // Loads only when the last delta was downward, no non-success reply has come
                    // back, no request is in flight, and the list is idle. mPageNum is raised
                    // before the bound check, so with mTotalPages "3" and mPageNum 3 it becomes 4,
                    // 4 <= 3 fails and nothing is requested; each later attempt raises it again.
                    if (((lastDy) > 0) && mRecExists && !mLoading && (currentScrollState == RecyclerView.SCROLL_STATE_IDLE)) {
                        mPageNum++;
                        mOnLoad = false;
                        if (mPageNum <= Integer.parseInt(mTotalPages)) {
                            // findViewHolderForAdapterPosition returns null when the last row is
                            // not laid out, and the footer spinner is then skipped.
                            mHolder = (FeedbackListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder != null)
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            // Set before the request so further idle events cannot start a second
                            // load for the same page.
                            mLoading = true;
                            getFeedbackList();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try, so the first request is made even if the setup above threw.
        getFeedbackList();

        return view;
    }

    public void getFeedbackList() {
        try {
            if (mOnLoad)
                mProgressbar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<String, String>();
            // PageNo is 1-based, and NoOfRec is the shared page size from Const.
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            params.put("userCode", KaHOAppController.getLoggedInUserCode());

            KaHObFeedback.getKaHOBFeedbackInstance(mContext).getSurveyList(params, getActivity(), new KaHOViewInterface() {

                @Override
                public void viewHandler(Object viewResponse) {
                    // Cleared first so paging can go on even if the parsing below throws.
                    mLoading = false;
                    try {

                        // Later pages hide the footer spinner captured when the request was made;
                        // the first load hides the full-screen bar.
                        if (!mOnLoad && mHolder != null)
                            mHolder.pBar.setVisibility(View.GONE);
                        else
                            mProgressbar.setVisibility(View.GONE);


                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");
                        JSONArray jsonArray;

                        if (msg.equals("Success")) {
                            jsonArray = jsonResponse.getJSONArray("GetSurveyList");
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);
                            mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
                            // The page totals are read from the page array itself, and its rows
                            // are then added to mFeedbackListArr before the adapter is refreshed.
                            KaHOUtility.addToJSONArray(jsonArray, mFeedbackListArr);

                            mRecExists = true;
                            showList();
                        } else {
                            // A non-success reply stops further scroll paging; only on the first
                            // load is the list replaced by the server's cusmsg, so a failure on a
                            // later page keeps the rows already shown.
                            mRecExists = false;
                            if (mOnLoad) {
                                mRecyclerListView.setVisibility(View.GONE);
                                mTxtNoData.setText(cusmsg);
                                mTxtNoData.setVisibility(View.VISIBLE);
                            }
                        }

                        // Reached only when parsing succeeded; after an exception mOnLoad stays
                        // true, so the next response is still handled as a first load.
                        mOnLoad = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mOnLoad) {
                            mTxtNoData.setText(getString(R.string.internal_error));
                            mTxtNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }

    }


    public void showList() {
        try {
            // The first load builds the adapter and layout manager; later pages reuse the adapter,
            // point it at the same array and redraw every row.
            if (mOnLoad) {
                mAdapter = new FeedbackListAdapter(mFeedbackListArr);
                LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
                mRecyclerListView.setAdapter(mAdapter);
            } else {
                mAdapter.setData(mFeedbackListArr);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public class FeedbackListAdapter extends RecyclerView.Adapter<FeedbackListAdapter.ViewHolder> {

        private JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle, txtCnt;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtCnt = (KaHOTextView) view.findViewById(R.id.txtCnt);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }

        public FeedbackListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray response) {
            mJSONArr = response;
        }

        @Override
        public FeedbackListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_feedback_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // Records the latest bound position for the record-count toast.
                mHolderPos = position;
                // A row missing "Title" or "Instance_Count" throws here and keeps whatever the
                // recycled holder showed before.
                JSONObject feedbackObj = mJSONArr.getJSONObject(position);
                String title = feedbackObj.getString("Title");
                String cnt = feedbackObj.getString("Instance_Count");

                ValidateUtility.checkEmptyString(holder.txtTitle, title);
                ValidateUtility.checkEmptyString(holder.txtCnt, cnt);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

    }

}
