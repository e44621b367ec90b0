/*
 * Shows a paged list of the selected student's pending MCQ sets for one subject, taken from the
 * "mcqObject" JSON argument, and opens a tapped entry in KaHOStudentPlaygroundActivity marked
 * Const.CREATE. Rows collect in mMCQArr, while mPageNum and mTotalPages drive paging. The flags
 * mOnLoad, mRecExists and mPageLoading choose the spinner and gate further requests. onCreateView
 * resets this state through initializeListView and then requests the first page itself. The scroll
 * listener asks for later pages when the list rests at its end, and each reply passes through the
 * callback in getPendingMCQListForStudent, which updates mMCQArr and redraws through generateList.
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
import com.pelmevia.dev.activities.KaHOStudentPlaygroundActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObMCQ;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentMCQDetailPendingFragment extends KaHOFragment {

    /**
     * IsCompleted is fixed at "0" in onCreateView; together with the student and subject codes it
     * forms every request.
     */
    public String mStrStudentCode, mStrSubjectCode, mStrIsCompleted;

    private JSONObject mSelMCQObj;

    private RecyclerView mRecyclerView;

    private ProgressBar mProgressbar;

    private KaHOTextView mTxtNoData;

    private KaHOMCQListAdapter mAdapter;

    /**
     * Every row received since the last reset; click positions index it directly.
     */
    private JSONArray mMCQArr;

    /**
     * Page count text from the latest successful reply, parsed with Integer.parseInt on each
     * end-of-list check.
     */
    public String mTotalPages;

    /**
     * Page sent as PageNo, starting at 1; the scroll listener raises it before comparing it with
     * mTotalPages.
     */
    private int mPageNum;

    /**
     * mRecExists blocks paging after a non-success reply, mOnLoad marks a fresh load until its
     * first reply, and mPageLoading prevents a second page request while one is outstanding.
     */
    private boolean mRecExists, mOnLoad, mPageLoading;

    /**
     * Last row at the time a further page was requested; its pBar acts as the footer, and null
     * sends the reply down the full-screen path.
     */
    private KaHOMCQListAdapter.ViewHolder mHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_mcq_detail_pending, container,
                false);
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.mcqPendingList);

            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);

            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            // Must follow the findViewById calls and precede the adapter, which is given the array
            // created here.
            initializeListView();

            mStrIsCompleted = "0";

            mStrStudentCode = KaHOAppController.getSelectedKidCode();

            mAdapter = new KaHOMCQListAdapter(mMCQArr);

            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            // Without an "mcqObject" argument holding Subject_Code this throws, and the listeners
            // below are never registered.
            Bundle bundle = this.getArguments();
            mSelMCQObj = new JSONObject(bundle.getString("mcqObject"));
            mStrSubjectCode = mSelMCQObj.getString("Subject_Code");

            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        JSONObject selectedObject = mMCQArr.getJSONObject(position);
                        // Marks the tapped row in place before it is serialized into the intent.
                        selectedObject.put("Type", Const.CREATE);

                        Intent intent = new Intent(getActivity(), KaHOStudentPlaygroundActivity.class);
                        intent.putExtra("mcqObject", selectedObject.toString());
                        // Request code 1 is matched in onActivityResult.
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
                    super.onScrolled(mRecyclerView, dx, dy);
                    this.currentVisibleItemCount = mRecyclerView.getChildCount();
                    // Top child's adapter position, or 0 with no children, when the zero count
                    // already blocks paging.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(0)) : 0;
                }

                private void isScrollCompleted() {
                    try {
                        // All five must hold: children on screen, paging allowed, no request
                        // pending, the bottom reached, and scrolling at rest; for instance 10
                        // items with position 6 on top and 4 visible gives 6 + 4 >= 10.
                        if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading &&
                                this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount() &&
                                this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            mPageNum++;
                            mOnLoad = false;
                            // Example: with mTotalPages "2", the first end reached fetches page 2;
                            // the next makes mPageNum 3, which fails this test, so nothing is
                            // sent.
                            if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                // Looks up the current last row so its own spinner can show the
                                // page load.
                                mHolder = (KaHOMCQListAdapter.ViewHolder) mRecyclerView
                                        .findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);

                                if (mHolder != null) {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }

                                // Set before sending so idle events in the meantime do not request
                                // the same page; the callback clears it.
                                mPageLoading = true;
                                getPendingMCQListForStudent();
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

        // Loading Pending List by default
        getPendingList();

        return view;
    }

    /**
     * Sends the first-page request only while mOnLoad is true, so a call after the first reply
     * does nothing.
     */
    public void getPendingList() {
        if (mOnLoad) {
            getPendingMCQListForStudent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class is given the host activity's local class name on every result.
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // After RESULT_OK paging restarts at page 1; generateList points the adapter at
                // the new empty array before the request is sent.
                initializeListView();
                generateList();
                getPendingMCQListForStudent();
            }
        }
    }

    /**
     * Returns to first-load state and hides both the list and the no-data text until a reply
     * decides which to show.
     */
    public void initializeListView() {
        mHolder = null;
        mRecExists = true;
        mOnLoad = true;
        mMCQArr = new JSONArray();
        mPageNum = 1;

        mRecyclerView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
    }

    /**
     * Builds one page request from the codes, mPageNum and Const.mNumOfRecords; the full-screen
     * progress bar shows only on a first load.
     */
    private void getPendingMCQListForStudent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Student_Code", mStrStudentCode);
        params.put("Subject_Code", mStrSubjectCode);
        params.put("IsCompleted", mStrIsCompleted);
        params.put("PageNo", String.valueOf(mPageNum));
        params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

        if (mOnLoad) {
            mProgressbar.setVisibility(View.VISIBLE);
        }

        KaHObMCQ.getKaHObMCQ(mContext).getMCQListForStudent(params,
                mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        // Cleared before parsing, so a failed reply does not block later scroll
                        // requests.
                        mPageLoading = false;
                        JSONObject responseObject = (JSONObject) viewResponse;
                        try {

                            // A footer spinner exists only when a further page was requested and
                            // its row was found; every other case uses the full-screen progress
                            // bar.
                            if (mOnLoad || mHolder == null) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mProgressbar.setVisibility(View.GONE);
                            } else {
                                mHolder.pBar.setVisibility(View.GONE);
                            }

                            String msg = responseObject.getString("msg");
                            String cusMsg = responseObject.getString("cusmsg");
                            String code = responseObject.getString("code");
                            // A non-"Success" msg ends paging; only a first load shows cusmsg as
                            // the empty-list text, so a failing later page keeps the rows already
                            // shown.
                            if (msg.equals("Success")) {

                                JSONArray jsonArray = responseObject.getJSONArray("GetMCQListForStudent");

                                mTxtNoData.setVisibility(View.GONE);

                                // Total pages are read again from every successful page.
                                mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);

                                // New rows go with mMCQArr to KaHOUtility.addToJSONArray, and
                                // generateList then redraws from mMCQArr.
                                KaHOUtility.addToJSONArray(jsonArray, mMCQArr);

                                mRecExists = true;

                                generateList();
                            } else {
                                mRecExists = false;
                                if (mOnLoad) {
                                    mTxtNoData.setVisibility(View.VISIBLE);
                                    mTxtNoData.setText(cusMsg);
                                }
                            }
                            // From here on, replies count as further pages until the next
                            // initializeListView.
                            mOnLoad = false;
                        } catch (Exception e) {
                            // Only the full-screen progress bar is hidden if the reply cannot be
                            // read.
                            mProgressbar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Points the adapter at the current mMCQArr and redraws all rows, as required after the array
     * is replaced.
     */
    private void generateList() {
        try {
            mAdapter.setData(mMCQArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from whatever array setData last gave it, so it must be renotified after each change.
     */
    public class KaHOMCQListAdapter extends RecyclerView.Adapter<KaHOMCQListAdapter.ViewHolder> {

        public JSONArray mTaskArr;

        public KaHOMCQListAdapter(JSONArray json) {
            this.mTaskArr = json;
        }

        public void setData(JSONArray json) {
            this.mTaskArr = json;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_student_mcq_detail_pending, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // Only Title, Topic and Push_Date are bound; a missing key throws and leaves the
                // remaining fields as the recycled view had them.
                JSONObject taskObject = mTaskArr.getJSONObject(position);
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, taskObject.getString("Title"));
                ValidateUtility.checkDescIsEmpty(holder.txtTopic, taskObject.getString("Topic"));
                holder.txtDate.setText(taskObject.getString("Push_Date"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mTaskArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtTitle, txtTopic, txtDate;

            /**
             * Per-row spinner used as the footer on the last row during page loads.
             */
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtPushDate);
                txtTopic = (KaHOTextView) view.findViewById(R.id.txtTopic);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }
}
