/*
 * Shows a paged list of the selected student's completed MCQ sets for one subject, taken from the
 * "mcqObject" JSON argument, and opens a tapped entry in KaHOStudentPlaygroundActivity marked
 * Const.READONLY. Rows collect in mMCQArr, while mPageNum and mTotalPages drive paging. The flags
 * mOnLoad, mRecExists and mPageLoading decide which spinner shows and whether another page may be
 * requested. onCreateView resets this state through initializeListView but sends no request; the
 * first page comes only through getCompletedList. Later pages are requested by the scroll listener
 * when the list comes to rest at its end, and each reply runs through the callback in
 * getCompletedMCQListForStudent, which updates mMCQArr and redraws through generateList.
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

public class KaHOStudentMCQDetailCompletedFragment extends KaHOFragment {

    /**
     * mStrIsCompleted is sent as the IsCompleted request value and is fixed to "1" here; all three
     * codes are set in onCreateView before any request.
     */
    public String mStrStudentCode, mStrSubjectCode, mStrIsCompleted;

    private JSONObject mSelMCQObj;

    private RecyclerView mRecyclerView;

    private ProgressBar mProgressbar;

    private KaHOTextView mTxtNoData;

    private KaHOMCQListAdapter mAdapter;

    /**
     * Rows gathered from every page since the last reset; initializeListView swaps in a new empty
     * array, and clicks index it by adapter position.
     */
    private JSONArray mMCQArr;

    /**
     * Page count as text from the latest successful reply, parsed with Integer.parseInt on each
     * end-of-list check.
     */
    public String mTotalPages;

    /**
     * Page sent as PageNo, starting at 1; the scroll listener raises it before comparing it with
     * mTotalPages, so it keeps rising while the list rests at the end of the last page, until
     * initializeListView sets it back.
     */
    private int mPageNum;

    /**
     * mRecExists turns false after a non-success reply and stops paging; mOnLoad is true from a
     * reset until its first reply; mPageLoading is true while a scroll-triggered request is
     * outstanding.
     */
    private boolean mRecExists, mOnLoad, mPageLoading;

    /**
     * Last row at the time a further page was requested; its own pBar serves as the loading
     * footer.
     */
    private KaHOMCQListAdapter.ViewHolder mHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_mcq_detail_completed, container,
                false);
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.mcqCompletedList);

            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);

            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            // Must follow the findViewById calls it touches and come before the adapter, which is
            // given the mMCQArr created here; a null array would make getItemCount throw.
            initializeListView();

            mStrIsCompleted = "1";

            mStrStudentCode = KaHOAppController.getSelectedKidCode();

            mAdapter = new KaHOMCQListAdapter(mMCQArr);

            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            // A missing "mcqObject" argument or Subject_Code key throws here, and the catch then
            // leaves the click and scroll listeners unregistered.
            Bundle bundle = this.getArguments();
            mSelMCQObj = new JSONObject(bundle.getString("mcqObject"));
            mStrSubjectCode = mSelMCQObj.getString("Subject_Code");

            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        // The position matches mMCQArr because the adapter and this field share
                        // one array after generateList; the put changes that row in place, so the
                        // flag stays on it.
                        JSONObject selectedObject = mMCQArr.getJSONObject(position);
                        selectedObject.put("Type", Const.READONLY);

                        Intent intent = new Intent(getActivity(), KaHOStudentPlaygroundActivity.class);
                        intent.putExtra("mcqObject", selectedObject.toString());
                        // Request code 1 is what onActivityResult checks before reloading.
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
                // Kept across calls: onScrolled records the visible span, and onScrollStateChanged
                // records the state and then tests for the end.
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
                    // The top child's adapter position; with no children it falls back to 0, and
                    // the zero count then blocks paging anyway.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(0)) : 0;
                }

                private void isScrollCompleted() {
                    try {
                        // Example: with 20 items, the top child at position 15 and 5 children
                        // visible, 15 + 5 >= 20, so when scrolling stops with no request pending,
                        // page 1 becomes 2 and is fetched if mTotalPages is at least 2.
                        if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading &&
                                this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount() &&
                                this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            mPageNum++;
                            // Cleared so the request skips the full-screen progress bar and the
                            // reply treats this as a further page.
                            mOnLoad = false;
                            if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                // This is null when the last row is not laid out. The reply then
                                // takes the full-screen branch instead.
                                mHolder = (KaHOMCQListAdapter.ViewHolder) mRecyclerView
                                        .findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (mHolder != null) {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }
                                // Set before sending so idle events arriving before the reply do
                                // not ask for the same page again; the callback clears it.
                                mPageLoading = true;
                                getCompletedMCQListForStudent();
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
        return view;
    }

    /**
     * Sends a request only while mOnLoad is set, that is after initializeListView and before the
     * first reply; otherwise it does nothing.
     */
    public void getCompletedList() {
        if (mOnLoad) {
            getCompletedMCQListForStudent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the base class the host activity's local class name on every result.
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK paging restarts at page 1; the adapter keeps its old array until
                // the reply's generateList rebinds it, while the list stays hidden.
                initializeListView();
                getCompletedList();
            }
        }
    }

    public void initializeListView() {
        // Puts the fragment back into first-load state, with both list and no-data text hidden
        // until a reply decides which to show.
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
     * progress bar appears only on a first load.
     */
    private void getCompletedMCQListForStudent() {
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
                        // Cleared first, so the scroll listener may request again even if parsing
                        // below fails.
                        mPageLoading = false;
                        JSONObject responseObject = (JSONObject) viewResponse;
                        try {

                            // The first load, or a further page whose last row was not found, uses
                            // the full-screen progress bar; otherwise only the footer spinner on
                            // the remembered row is hidden.
                            if (mOnLoad || mHolder == null) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mProgressbar.setVisibility(View.GONE);
                            } else {
                                mHolder.pBar.setVisibility(View.GONE);
                            }

                            String msg = responseObject.getString("msg");
                            String cusMsg = responseObject.getString("cusmsg");
                            String code = responseObject.getString("code");
                            // Any msg other than "Success" counts as no more data: paging stops,
                            // and only on a first load is cusmsg shown in place of the list.
                            if (msg.equals("Success")) {

                                JSONArray jsonArray = responseObject.getJSONArray("GetMCQListForStudent");

                                mTxtNoData.setVisibility(View.GONE);

                                // Refreshed on every successful page, so the next scroll check
                                // uses the latest bound.
                                mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);

                                // The page's rows go with mMCQArr to KaHOUtility.addToJSONArray,
                                // and generateList then redraws from mMCQArr.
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
                            // Cleared after either outcome, so later replies count as further
                            // pages until initializeListView runs again.
                            mOnLoad = false;
                        } catch (Exception e) {
                            // If the reply cannot be read, only the full-screen progress bar is
                            // hidden.
                            mProgressbar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Points the adapter at the current mMCQArr, needed after initializeListView replaces it, and
     * redraws every row.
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
     * Holds only a reference to its array, so after the fragment replaces mMCQArr it must call
     * setData and notify.
     */
    public class KaHOMCQListAdapter extends RecyclerView.Adapter<KaHOMCQListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public KaHOMCQListAdapter(JSONArray json) {
            this.mJSONArr = json;
        }

        public void setData(JSONArray json) {
            this.mJSONArr = json;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_student_mcq_detail_completed, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // A missing key throws here, and the fields not yet set keep whatever the recycled
                // view last showed.
                JSONObject taskObject = mJSONArr.getJSONObject(position);
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, taskObject.getString("Title"));
                ValidateUtility.checkDescIsEmpty(holder.txtTopic, taskObject.getString("Topic"));
                ValidateUtility.checkDescIsEmpty(holder.txtCnt, taskObject.getString("Correct_Count"));
                // The completion date is shown as sent, without passing through ValidateUtility.
                holder.txtDate.setText(taskObject.getString("Completed_Date"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtTitle, txtTopic, txtDate, txtCnt;

            /**
             * Per-row spinner shown on the last row while the next page loads.
             */
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                txtCnt = (KaHOTextView) view.findViewById(R.id.txtCount);
                txtTopic = (KaHOTextView) view.findViewById(R.id.txtTopic);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }
}
