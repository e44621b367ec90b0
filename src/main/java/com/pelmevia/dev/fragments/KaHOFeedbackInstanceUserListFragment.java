/*
 * Lists the users an instance was sent to, marking each as completed or pending, and loads more
 * users page by page as the list is scrolled to its end. onCreateView reads the instance JSON from
 * "InstanceObject", sets the heading and attaches tap and scroll listeners, then requests page 1.
 * Each successful response is merged into one shared JSONArray. The first load creates the
 * adapter, and later pages only refresh it. The scroll listener and the response callback share
 * mPageNum, mTotalPages, mRecExists (which gates further requests), mOnLoad (which tells the first
 * load from later ones) and mHolder (the last row, whose spinner marks a pending page). Tapping a
 * user who has taken the survey opens that user's answers read-only.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOFeedbackUserInputActivity;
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

public class KaHOFeedbackInstanceUserListFragment extends KaHOFragment {
    private RecyclerView mRecyclerListView;
    private InstanceUserListAdapter mAdapter;
    private ProgressBar mProgressbar;
    private JSONArray mInstanceUserListArr;
    private String mStrInstanceID;
    private KaHOTextView mTxtTitle;
    private JSONObject mSelInstObj;
    /**
     * True until the first response is handled, and also cleared before a scroll-triggered
     * request. It selects the full-screen spinner and adapter creation on the first load, and the
     * row spinner and in-place refresh afterwards.
     */
    public boolean mOnLoad;
    private KaHOTextView mTxtNoData;
    /**
     * Last row when the next page was requested; its spinner is hidden when the response arrives.
     * It is null if that row was not attached.
     */
    private InstanceUserListAdapter.ViewHolder mHolder;
    /**
     * Last bound position, passed to the total-records toast on each scroll.
     */
    private int mHolderPos;
    /**
     * Cleared while a page request is outstanding and after a failed response, so scrolling sends
     * no further request until a success sets it back to true.
     */
    private boolean mRecExists;
    /**
     * Total page count from the latest successful response, kept as a string and parsed in the
     * scroll listener.
     */
    private String mTotalPages;
    /**
     * One-based page number sent as PageNo. It is incremented on every qualifying scroll to the
     * end, even past the last page.
     */
    private int mPageNum;
    private String mTotalRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_instance_user_list, container, false);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.feedbackList);

        try {
            Bundle bundle = getArguments();

            mTxtTitle = (KaHOTextView) view.findViewById(R.id.heading);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            // The list stays hidden until the first successful response makes it visible.
            mRecyclerListView.setVisibility(View.GONE);
            // Initializing the values and objects
            mInstanceUserListArr = new JSONArray();
            mOnLoad = true;
            mHolderPos = 0;
            // Starts at "0" so the records toast has a value before any response.
            mTotalRecords = "0";
            mPageNum = 1;
            mRecExists = true;
            // Reading the selected instance as a JSON string from the arguments
            String obj = bundle.getString("InstanceObject");
            // Converting to JSON Object
            mSelInstObj = new JSONObject(obj);
            // Reading the survey instance id
            mStrInstanceID = mSelInstObj.getString("Survey_Instance_ID");
            // Reading the survey title
            String title = mSelInstObj.getString("Title");
            // Setting title
            ValidateUtility.checkDescIsEmpty(mTxtTitle, title);
            // Taps open only rows that are already loaded, because the position indexes
            // mInstanceUserListArr directly.
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView,
                    new KaHOIRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {

                            try {
                                JSONObject selectedObject = mInstanceUserListArr.getJSONObject(position);
                                // The row object is changed in place before it is serialised, so
                                // Type and Title also stay in mInstanceUserListArr.
                                selectedObject.put("Type", Const.READONLY);
                                selectedObject.put("Title", mSelInstObj.getString("Title"));

                                // Only users whose IsTaken is exactly "1" open their answers; taps
                                // on pending users do nothing.
                                if (selectedObject.getString("IsTaken").equals("1")) {
                                    Intent intent = new Intent(mContext, KaHOFeedbackUserInputActivity.class);
                                    intent.putExtra("InstanceUserObject", selectedObject.toString());
                                    startActivity(intent);
                                }

                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // lastDy keeps the vertical delta of the most recent onScrolled call and is read
                // when the scroll state changes.
                int lastDx, lastDy, currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    currentScrollState = newState;
                    // Checking on each state change lets the end-of-list test pass once scrolling
                    // settles to idle.
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastDx = dx;
                    lastDy = dy;
                    // Every scroll event asks for the records toast, using the total record count
                    // and the last bound position.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, true);
                }

                private void isScrollCompleted() {
                    // lastDy holds the last vertical delta. A next page is requested only if
                    // the last scroll moved down, the list end is reached,
                    // scrolling is idle and the previous response arrived and succeeded.
                    if (lastDy > 0 && mRecExists && !mRecyclerListView.canScrollVertically(1)) {
                        // code to fetch more records
                        if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            mPageNum++;
                            mOnLoad = false;

                            // For example, with mTotalPages "3", reaching the end after page 3
                            // makes mPageNum 4. That fails this test, so no request is sent and
                            // mRecExists stays true.
                            if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                // The spinner appears in the last row of the list if it is still
                                // attached.
                                mHolder = (InstanceUserListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (null != mHolder) {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }
                                // Cleared before the request so that further scrolls cannot send
                                // duplicate requests until the response arrives.
                                mRecExists = false;
                                getFeedbackInstanceUserList();
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This call runs after the try block, so page 1 is requested even if reading the arguments
        // failed. A failure while sending is then caught there and shown as an internal error.
        getFeedbackInstanceUserList();

        return view;
    }

    /**
     * Method to download User list from server
     */
    public void getFeedbackInstanceUserList() {

        try {
            // The full-screen spinner appears only for the first page; later pages use the row
            // spinner shown by the scroll listener.
            if (mOnLoad) {
                mProgressbar.setVisibility(View.VISIBLE);
            }
            // Preparing parameter list
            HashMap<String, String> params = new HashMap<>();
            params.put("PageNo", String.valueOf(mPageNum));
            // NoOfRec is the fixed page size from Const.mNumOfRecords.
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            params.put("Survey_Instance_ID", mStrInstanceID);

            KaHObFeedback.getKaHOBFeedbackInstance(mContext).getSurveyUserInputList(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {

                        // After the first load, the row spinner is hidden if one was shown;
                        // otherwise the full-screen spinner is hidden.
                        if (!mOnLoad && null != mHolder) {
                            mHolder.pBar.setVisibility(View.GONE);
                        } else {
                            mProgressbar.setVisibility(View.GONE);
                        }

                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");

                        if (msg.equals("Success")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetSurveyUserInputList");
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            // Calculating the total Num of Pages and Records
                            mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);
                            mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
                            //Storing fetch data in local JSONArray
                            KaHOUtility.addToJSONArray(jsonArray, mInstanceUserListArr);
                            mRecExists = true;
                            showList();
                        } else {
                            // After a failed page, mRecExists stays false because only a success
                            // sets it back, so scrolling triggers no more requests.
                            mRecExists = false;
                            // The error replaces the list only on the first load; on later pages
                            // the rows already shown stay.
                            if (mOnLoad) {
                                KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                mRecyclerListView.setVisibility(View.GONE);
                                mTxtNoData.setText(cusmsg);
                                mTxtNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        // Cleared after any parsed response, so later calls use the row spinner
                        // and the setData path in showList.
                        mOnLoad = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    /**
     * Method to populate the list with data
     */
    public void showList() {
        try {
            // The first response creates and attaches the adapter; later pages keep it and rebind
            // all rows from the grown array.
            if (mOnLoad) {
                mAdapter = new InstanceUserListAdapter(mInstanceUserListArr);
                LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
                mRecyclerListView.setAdapter(mAdapter);
            } else {

                mAdapter.setData(mInstanceUserListArr);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recycler view adapter class that populates the user list
     */
    public class InstanceUserListAdapter extends RecyclerView.Adapter<InstanceUserListAdapter.ViewHolder> {

        private JSONArray mJSONArr;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtName;
            public ProgressBar pBar;
            public ImageView imgView;

            public ViewHolder(View view) {
                super(view);
                txtName = (KaHOTextView) view.findViewById(R.id.txtName);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
                imgView = (ImageView) view.findViewById(R.id.imgStatus);
            }
        }

        // Constructor
        public InstanceUserListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        // Replace the data set shown by the adapter
        public void setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_feedback_instance_user_list, parent, false);
            return new ViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            try {
                // Records the last bound position for the records toast.
                mHolderPos = position;
                JSONObject feedbackObj = mJSONArr.getJSONObject(position);

                String name = feedbackObj.getString("User_Name");
                String isTaken = feedbackObj.getString("IsTaken");

                ValidateUtility.checkEmptyString(holder.txtName, name);

                // Any IsTaken value other than "1" shows the pending icon.
                if (isTaken.equals("1")) {
                    holder.imgView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.completed));
                } else {
                    holder.imgView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pending));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {

            // The count grows as pages are merged into the shared array.
            return mJSONArr.length();
        }
    }
}
