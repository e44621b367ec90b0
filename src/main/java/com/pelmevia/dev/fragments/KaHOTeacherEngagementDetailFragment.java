/*
 * Shows one teacher engagement item, with a title and description read from a JSON string in the
 * fragment arguments, above a paged list of student comments fetched through KaHObEngagement.
 * onCreateView reads the arguments, resets the paging state, attaches the adapter and a scroll
 * listener, and then requests page 1. The scroll listener requests each later page once the user
 * comes to rest at the bottom of the list. Each response callback either appends a successful page
 * to mCommentsArr and refreshes the adapter, or stops paging on failure. mPageNum, mPageLoading,
 * mRecExists, mOnLoad and mHolder are state shared between the scroll listener and the response
 * callback.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEngagement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOTeacherEngagementDetailFragment extends KaHOFragment {

    private JSONObject mSelObj;
    private String mStrTopicEngID;
    private String mStrTeacherCode;
    private KaHOTextView mTxtTitle;
    private KaHOTextView mTxtDesc;
    private KaHOTextView mTxtNoCommets;
    private JSONArray mEngDetailArr;
    private JSONArray mCommentsArr;
    private CommentListAdapter mAdapter;
    private RecyclerView mCommentsListView;
    /**
     * Page count as a string, taken from each successful response and parsed by the scroll
     * listener.
     */
    private String mTotalPages;
    /**
     * True only until the first scroll-triggered request; while it is true, a failed response
     * replaces the list with the no-data message and the callback leaves the spinner alone.
     */
    private Boolean mOnLoad;
    /**
     * Set false by any non-Success response, which stops the scroll listener from requesting more
     * pages.
     */
    private Boolean mRecExists;
    /**
     * Set just before a scroll-triggered request and cleared when its response arrives, so another
     * idle scroll cannot start an overlapping request.
     */
    private boolean mPageLoading;
    private int mPageNum;
    /**
     * Row holder whose spinner was shown for the pending page request, kept so the callback can
     * hide it; it is null when the last row was not attached.
     */
    private CommentListAdapter.ViewHolder mHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_engagement_detail, container, false);

        try {
            mTxtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
            mTxtDesc = (KaHOTextView) view.findViewById(R.id.txtDesc);
            mTxtNoCommets = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mCommentsListView = (RecyclerView) view.findViewById(R.id.List);

            Bundle bundle = getArguments();
            // The arguments must carry an "EngObject" JSON string with the keys read below; bad
            // JSON or a missing key throws JSONException, which skips the rest of setup, including
            // the first request, and the bare inflated view is returned.
            mSelObj = new JSONObject(bundle.getString("EngObject"));

            mStrTopicEngID = mSelObj.getString("Topic_Engagement_ID");
            String strTitle = mSelObj.getString("Description");
            String strDescription = mSelObj.getString("Description");
            mStrTeacherCode = mSelObj.getString("TeacherCode");

            mEngDetailArr = new JSONArray();
            ValidateUtility.checkDescIsEmpty(mTxtTitle, strTitle);
            ValidateUtility.checkDescIsEmpty(mTxtDesc, strDescription);
            
            // Must run before the adapter is built, because it creates the mCommentsArr array the
            // adapter is given and sets page 1.
            initializeListView();
            mAdapter = new CommentListAdapter(mCommentsArr);
            LayoutUtility.setRecyclerListView(mCommentsListView, mContext);
            mCommentsListView.setAdapter(mAdapter);

            mCommentsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int currentScrollState;
                int currentFirstVisibleItem;
                int currentVisibleItemCount;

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
                    // Records the adapter position of the first attached row; the paging check
                    // runs only from onScrollStateChanged, so it is decided when the scroll state
                    // changes and not on each scroll step.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;

            }

                private void isScrollCompleted() {
                    try {
                        // This passes only once the last row is shown, no page is loading, and
                        // only while the last response was a success.
                        if (currentVisibleItemCount > 0  && mRecExists && !mPageLoading
                                && currentFirstVisibleItem + currentVisibleItemCount >= mAdapter.getItemCount()) {
                        // Example: with first visible position 15, five attached rows and 20
                        // items, 15 + 5 >= 20 passes, and a request starts only once scrolling has
                        // come to rest.
                        if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                // The page number is raised before the bound check, so with 3
                                // total pages an idle scroll at the end moves it to 4, the check
                                // fails and no request is sent; later idle scrolls keep raising
                                // it.
                                mPageNum++;
                                mOnLoad = false;
                                if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                    // The spinner appears on the last row of the list, if it is
                                    // still attached.
                                    mHolder = (CommentListAdapter.ViewHolder) mCommentsListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                    if (mHolder != null) {
                                        mHolder.pBar.setVisibility(View.VISIBLE);
                                    }
                                    mPageLoading = true;
                                    getUserComments();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Requests page 1 with mOnLoad still true, so a failure here shows the no-data message
            // in place of the list.
            getUserComments();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Resets paging to its first-load state: an empty comment array, page 1, first load on, paging
     * allowed and no spinner holder.
     */
    private void initializeListView() {
        mCommentsArr = new JSONArray();
        mOnLoad = true;
        mRecExists = true;
        mHolder = null;
        mPageNum = 1;
    }

    /**
     * Sends the topic ID, teacher code, current mPageNum and the page size from
     * Const.mNumOfRecords; the response arrives in the viewHandler callback below, which updates
     * the shared paging state.
     */
    private void getUserComments() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("TopicEngagement_ID", mStrTopicEngID);
        parameters.put("Push_By", mStrTeacherCode);
        parameters.put("PageNo",String.valueOf(mPageNum));
        parameters.put("NoOfRec",String.valueOf(Const.mNumOfRecords));

        KaHObEngagement.getKaHObEngagement(mContext).getEngagementComments(parameters, getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                try {
                    // Cleared first so that a later idle scroll can request the next page whatever
                    // the outcome of this one.
                    mPageLoading = false;
                    if (!mOnLoad && mHolder != null) {
                        mHolder.pBar.setVisibility(View.GONE);
                    }
                    JSONObject jsonObject = (JSONObject)viewResponse;
                    String msg = jsonObject.getString("msg");
                    String cusmsg = jsonObject.getString("cusmsg");

                    // Only a msg of exactly "Success" counts as success; any other value takes the
                    // failure branch.
                    if (msg.equals("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("GetEngagementComments");
                        mCommentsListView.setVisibility(View.VISIBLE);
                        mTxtNoCommets.setVisibility(View.GONE);
                        // The total page count is read again from every successful page before its
                        // rows are passed with mCommentsArr to KaHOUtility.addToJSONArray.
                        mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);
                        KaHOUtility.addToJSONArray(jsonArray, mCommentsArr);
                        mRecExists = true;

                        showList();
                    } else {
                        // Stops further scroll paging; after the first load, the rows already
                        // shown stay on screen and cusmsg is not displayed.
                        mRecExists = false;
                        if (mOnLoad) {
                            mCommentsListView.setVisibility(View.GONE);
                            mTxtNoCommets.setText(cusmsg);
                            mTxtNoCommets.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands the adapter the accumulated array and redraws every row; the adapter already holds
     * this same array object, so the call mainly triggers the full refresh.
     */
    public void showList() {
        try {
            mAdapter.setData(mCommentsArr);
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds each element of a JSONArray to one comment row; the row count is the array's length,
     * so the array must not be null.
     */
    public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public CommentListAdapter(JSONArray jsonArr) {
            mJSONArr = jsonArr;
        }

        public void setData(JSONArray jsonArr) {
            mJSONArr = jsonArr;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_teacher_engagement_detail_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // Each element needs the four string keys read here; a missing key throws and is
                // caught, and the row then keeps whatever a recycled holder last showed.
                JSONObject engObject = mJSONArr.getJSONObject(position);
                String strname = engObject.getString("Student_Name");
                String strComment = engObject.getString("Comments");
                String isSeen = engObject.getString("IsSeen");

                String isLike = engObject.getString("IsLiked");

                // A flag of "0" hides the icon and any other string shows it; the seen flag below
                // works the same way.
                if (isLike.equals("0")) {
                    holder.mImgLike.setVisibility(View.GONE);
                } else {
                    holder.mImgLike.setVisibility(View.VISIBLE);
                }
                if (isSeen.equals("0")) {
                    holder.mImgVisible.setVisibility(View.GONE);
                } else {
                    holder.mImgVisible.setVisibility(View.VISIBLE);
                }

                ValidateUtility.checkDescIsEmpty(holder.txtName, strname);
                ValidateUtility.checkDescIsEmpty(holder.txtComment, strComment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        /**
         * Holds the views of one row, including the progress bar that the scroll listener shows
         * while a page is pending.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtName, txtComment;
            public ProgressBar pBar;
            public ImageView mImgVisible, mImgLike;
            public ViewHolder(View view) {
                super(view);

                txtName = (KaHOTextView) view.findViewById(R.id.txtName);
                txtComment = (KaHOTextView) view.findViewById(R.id.txtComment);
                mImgLike = (ImageView) view.findViewById(R.id.likeImg);
                mImgVisible = (ImageView) view.findViewById(R.id.imgSeen);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }


    }

}
