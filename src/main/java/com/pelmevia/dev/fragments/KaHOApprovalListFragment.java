/*
 * Shows one status's approval items as a paged RecyclerView fed by JSON from KaHObApproval.
 * getApprovalList requests a page, and its callback hands the response to processResponse, which
 * merges the rows into mApproveListArray and gives that array to the adapter through showList. A
 * scroll listener asks for the next page once the last row is visible and scrolling stops;
 * mPageLoading blocks overlapping requests and mRecExists stops paging after a failed response.
 * mOnLoad marks the first page of a load cycle, which uses the full-screen progress bar and the
 * no-data text instead of the per-row bar.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAnnouncementApprovalActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObApproval;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOApprovalListFragment extends KaHOFragment {

    /**
     * Sent as the "Status" parameter; it must be set before onCreateView, which calls equals on it
     * to decide whether to load at once.
     */
    public String mStrApprovalType;
    private KaHOTextView mTxtNoData;
    /**
     * Rows of every page loaded since the last reset; binding and the click handler index into it
     * by adapter position.
     */
    private JSONArray mApproveListArray;
    private ProgressBar mPBar;
    /**
     * True from a reset until the first response is processed; only then can tab selection trigger
     * a fetch.
     */
    private boolean mOnLoad = false;
    private RecyclerView mRecyclerView;
    private KaHOApprovalListAdapter mAdapter;
    private int mPageNum;
    /**
     * Position of the row bound most recently. It drives the records toast.
     */
    private int mHolderPos;
    /**
     * Turned false by an unsuccessful response, which stops scroll paging until a later response
     * succeeds.
     */
    private boolean mRecExists;
    /**
     * Set while a next-page request is in flight so repeated idle events at the bottom of the list
     * do not request the same page twice.
     */
    private boolean mPageLoading;
    private String mTotalPages;
    private String mTotalRecords;
    /**
     * Holder of the last row when a next page was requested; its inline bar shows during that
     * request, and null falls back to the main bar.
     */
    private KaHOApprovalListAdapter.MyViewHolder mHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approval_list, container, false);

        // Initialize Components
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.pendingList);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mPBar.setVisibility(View.VISIBLE);

            mRecExists = true;
            initializeListView();
            // The adapter starts on the empty array from initializeListView; showList later swaps
            // in the filled one.
            mAdapter = new KaHOApprovalListAdapter(mApproveListArray);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        JSONObject approvalObject = mApproveListArray.getJSONObject(position);
                        String objType = approvalObject.getString("Object_Type");
                        switch (objType) {
                            case "OBJANNOUNCEMENT":
                                // Only announcement items open a screen; other Object_Type values,
                                // or a row lacking the key, do nothing.
                                Intent i = new Intent(getActivity(), KaHOAnnouncementApprovalActivity.class);
                                i.putExtra("approvalObject", approvalObject.toString());
                                startActivityForResult(i, 1);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            // Setting Scroll Listener
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int currentScrollState, currentFirstVisibleItem, currentVisibleItemCount;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    currentScrollState = newState;
                    isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    currentVisibleItemCount = recyclerView.getChildCount();
                    // The first attached child's adapter position stands in for the first visible
                    // item, falling back to 0 when nothing is attached.
                    currentFirstVisibleItem = currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, true);
                }

                // Requests the next page only when scrolling has stopped, the last row is shown,
                // and the last response succeeded.
                private void isScrollCompleted() {
                    try {
                        // Example: first visible position 15 plus 5 visible rows reaches an item
                        // count of 20, so the last row is on screen.
                        if (currentVisibleItemCount > 0 && mRecExists == true && !mPageLoading
                                && currentFirstVisibleItem + currentVisibleItemCount >= mAdapter.getItemCount()) {
                            if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                // mOnLoad is cleared so the response hides the row's bar instead
                                // of the main one and a failure keeps the loaded rows instead of
                                // showing the no-data text.
                                mPageNum++;
                                mOnLoad = false;
                                if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                    mHolder = (KaHOApprovalListAdapter.MyViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                    if(mHolder != null)
                                        mHolder.pBar.setVisibility(View.VISIBLE);
                                    mPageLoading = true;
                                    getApprovalList();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Only the pending list loads at creation; the rejected list waits for its tab to be
            // selected.
            if (mStrApprovalType.equals("CREATED"))
                getApprovalList();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Reset first so the reload starts at page one in a fresh array instead of adding
                // to the old rows.
                initializeListView();
                getApprovalList();
            }
        }
    }

    /**
     * Starts a new load cycle and hides the list until a successful response shows it; the adapter
     * keeps the previous array until showList swaps it, so stale rows are never visible.
     */
    private void initializeListView() {
        mOnLoad = true;
        mHolder = null;
        mTotalRecords = "0";
        mApproveListArray = new JSONArray();
        mPageNum = 1;
        mHolderPos = 0;
        mRecyclerView.setVisibility(View.GONE);
    }

    public void refreshView() {
        initializeListView();
        getApprovalList();
    }

    /**
     * Fetches only while mOnLoad is true, so selecting an already loaded tab again does not reload
     * it, and a call before onCreateView does nothing.
     */
    public void getPendingApproval() {
        mStrApprovalType = "CREATED";
        if(mOnLoad)
            getApprovalList();
    }

    public void getRejectedApproval() {
        mStrApprovalType = "REJECTED";
        if(mOnLoad)
            getApprovalList();
    }

    /**
     * Asks for page mPageNum of Const.mNumOfRecords rows for mStrApprovalType; the result arrives
     * later in the callback.
     */
    private void getApprovalList() {
        try {

            if (mOnLoad)
                mPBar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<>();
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            params.put("Status", mStrApprovalType);

            KaHObApproval.getKaHObApproval(mContext).getApprovalList(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    mPageLoading = false;
                    JSONObject response = (JSONObject) viewResponse;
                    processResponse(response, "GetApprovalList");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPageLoading = false;
        }
    }

    /**
     * If cusmsg or msg is missing, the JSONException skips every view update and leaves mOnLoad
     * unchanged.
     */
    private void processResponse(JSONObject response, String masterKeyValue) {
        try {
            String cusmsg = response.getString("cusmsg");
            String msg = response.getString("msg");

            if(!mOnLoad && mHolder != null)
                mHolder.pBar.setVisibility(View.GONE);
            else
                mPBar.setVisibility(View.GONE);

            if (msg.equals("Success")) {
                JSONArray arr = response.getJSONArray(masterKeyValue);
                mRecyclerView.setVisibility(View.VISIBLE);
                mTxtNoData.setVisibility(View.GONE);
                mTotalPages = KaHOUtility.getTotalNumPages(arr);
                mTotalRecords = KaHOUtility.getTotalNumRecords(arr);
                KaHOUtility.addToJSONArray(arr, mApproveListArray);

                mRecExists = true;
                showList();
            } else {
                // Any msg other than exactly "Success" counts as failure.
                mRecExists = false;
                if(mOnLoad) {
                    mTxtNoData.setVisibility(View.VISIBLE);
                    mTxtNoData.setText(cusmsg);
                }
            }
            // From here the list counts as loaded, so tab selection no longer fetches.
            mOnLoad = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showList() {
        try {
            // Setting Adapter
            mAdapter.setData(mApproveListArray);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getItemCount uses the array last given to the constructor or setData, while binding reads
     * the fragment's mApproveListArray; after showList both are the same array.
     */
    public class KaHOApprovalListAdapter extends RecyclerView.Adapter<KaHOApprovalListAdapter.MyViewHolder> {

        private JSONArray mJSONArr;

        public KaHOApprovalListAdapter(JSONArray arr) {
            this.mJSONArr = arr;
        }

        public void setData(JSONArray arr) {
            mJSONArr = arr;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView mTxtSubject;
            public KaHOTextView mTxtDate;
            public KaHOTextView mTxtDesc;
            public KaHOTextView mTxtName;
            public ProgressBar pBar;

            public MyViewHolder(View view) {
                super(view);
                mTxtDesc = (KaHOTextView) view.findViewById(R.id.txtTitle);
                mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtName);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }

        @Override
        public KaHOApprovalListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                            int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_approval_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            try {
                // Records the latest bound position.
                mHolderPos = position;
                JSONObject obj = mApproveListArray.getJSONObject(position);
                ValidateUtility.checkEmptyString(holder.mTxtName, obj.getString("Created_By_Name"));
                ValidateUtility.checkEmptyString(holder.mTxtDesc, obj.getString("Object_Name"));
                String date = obj.getString("Created_On");
                // If anything in this row throws, the failure is only logged and a recycled holder
                // keeps its earlier text.
                date = DateUtility.changeDateFormat(date, "dd/MM/yyyy", "dd MMM");
                holder.mTxtDate.setText(date);

            } catch (Exception e) {
                Log.d("Exception", "");
            }
        }


        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }
    }
}
