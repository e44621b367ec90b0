/*
 * Shows a paged list of homework records for the first selected student and opens a detail screen
 * when a row is tapped. showHWList (directly or through getDataOnLoad) requests page 1 with
 * getStudentHWListByPage, whose handler appends each returned record to mHWListArray; the adapter
 * reads that array by position. generateHWList attaches the adapter on the first response and only
 * refreshes it after that. The scroll listener increments mPageNum and requests the next page when
 * scrolling stops at the last row, guarded by mRecExists and mPageLoading. mOnLoad separates the
 * first load (full-screen progress bar, no-data text) from later pages (per-row progress bar,
 * snackbar), and onCreateView must run before any loading call because it creates the views,
 * adapter and array.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOStudentHWDetailActivity;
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
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentHWListFragment extends KaHOFragment {

    /**
     * Holds every record fetched so far, across all pages; the adapter and the click handler both
     * index it by list position, and it is replaced only in onCreateView.
     */
    private JSONArray mHWListArray;
    private KaHOHWListAdapter mAdapter;
    private RecyclerView mRecyclerListView;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtTitle,mTxtNoData;
    /**
     * mTotalPages and mTotalRecords are refreshed from the first record of each successful
     * response; mTotalPages stays null until one arrives.
     */
    private String mStudentCode,mTotalPages, mTotalRecords;
    private ArrayList<KaHOStudentModel> mSelectedStudentList;
    /**
     * View holder of the last row at the time a next page was requested, so the response handler
     * can hide that row's progress bar.
     */
    private KaHOHWListAdapter.ViewHolder mHolder;
    /**
     * mHolderPos is the last position the adapter bound. It drives the records toast.
     */
    private int mPageNum,mHolderPos;
    /**
     * Set false by any unsuccessful response, which stops the scroll listener from requesting
     * further pages.
     */
    private boolean mRecExists;
    /**
     * True from a page request until its response is handled, so repeated idle scroll events
     * cannot send duplicate requests.
     */
    private boolean mPageLoading;
    /**
     * True until the first response is handled; it chooses first-load behaviour in getDataOnLoad,
     * the response handler and generateHWList.
     */
    public boolean mOnLoad;
    private KaHOStudentHWDetailFragment mDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_homework_list, container,
                false);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.studentHWList);
        try {
            mTxtTitle = (KaHOTextView) view.findViewById(android.support.v4.R.id.title);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            mAdapter = new KaHOHWListAdapter();

            mHWListArray = new JSONArray();
            mOnLoad = true;
            mHolderPos = 0;
            mTotalRecords = "0";
            mPageNum = 1;
            mRecExists = true;

            // Starting student list; showHWList replaces it with whatever list it is given.
            mSelectedStudentList = KaHOAppController.getSelectedStudentsModel();

            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(this.getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        // The tapped position is used directly as an index into mHWListArray,
                        // matching the adapter's binding, and the whole record goes to the detail
                        // activity as a JSON string under "HWObject"; any failure is swallowed, so
                        // the tap does nothing.
                        JSONObject selectedObject = mHWListArray.getJSONObject(position);
                        Intent intent = new Intent(mContext, KaHOStudentHWDetailActivity.class);
                        intent.putExtra("HWObject", selectedObject.toString());
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Written by onScrolled and read by isScrollCompleted, which runs on each scroll
                // state change.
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
                    // Adapter position of the topmost attached child, or 0 when nothing is
                    // attached.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;

                    // Shown on every scroll event, using the total from the latest response and
                    // the last bound position.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, true);
                }

                // Requests the next page when scrolling goes idle with the last row shown, as long
                // as the last response had records and no page is loading.
                private void isScrollCompleted() {
                    // Example: with 10 items, first visible position 6 and 4 visible rows, 6 + 4
                    // >= 10, so the end of the list counts as reached.
                    if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading
                            && this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount()) {
                        if (this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            //Pagination: load the next page once scrolling has stopped
                            mPageNum++;
                            // Marks later requests as page loads, so the handler uses the row
                            // progress bar and a snackbar instead of the full-screen bar and
                            // no-data text.
                            mOnLoad = false;

                            // Example: with mTotalPages "3", reaching page 4 sends no request, yet
                            // mPageNum keeps the increment and rises again on each later idle
                            // scroll at the end.
                            if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                Log.i("PageNum", String.valueOf(mPageNum));
                                // Can be null when the last row is not laid out; the request still
                                // goes ahead without a row progress bar.
                                mHolder = (KaHOHWListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (mHolder != null) {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }
                                mPageLoading = true;
                                getStudentHWListByPage();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void getDataOnLoad() {
        try {
            // Does something only before the first response; later calls are no-ops.
            if (mOnLoad) {
                mProgressbar.setVisibility(View.VISIBLE);
                showHWList(mSelectedStudentList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showHWList(ArrayList<KaHOStudentModel> studentList) {
        mSelectedStudentList = studentList;
        // Only the first student is used; an empty list throws here, which getDataOnLoad catches
        // but other callers do not.
        KaHOStudentModel mStudentModel = mSelectedStudentList.get(0);
        mStudentCode = mStudentModel.getmStudentCode();
        mTxtTitle.setText(mStudentModel.getStudentName() + "'s Assignments");
        // Uses the current mPageNum, which is 1 on a fresh view.
        getStudentHWListByPage();
    }

    public void getStudentHWListByPage() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("PageNo", String.valueOf(mPageNum));
            // The page size comes from Const.mNumOfRecords.
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            params.put("StudentCode", mStudentCode);

            final KaHOViewInterface homeworkListHandler = new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Cleared before parsing, so a malformed response still allows the next
                        // scroll to retry.
                        mPageLoading = false;
                        // Row progress bar for later pages when a holder was found, otherwise the
                        // full-screen progress bar.
                        if ((mOnLoad == false) && (mHolder != null))
                            mHolder.pBar.setVisibility(View.GONE);
                        else
                            mProgressbar.setVisibility(View.GONE);

                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String code = jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");

                        // Both the message and the code must match; anything else is treated as
                        // "no records".
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetHomeworkListForStudent");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // Totals are read only from the first record of the page; for
                                    // example, Total_Pages "3" allows pages up to 3.
                                    if (i == 0) {
                                        mTotalPages = jsonObject.getString("Total_Pages");
                                        mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
                                    }
                                    // A record that fails to read is skipped by the inner catch
                                    // and the rest of the page is still appended.
                                    mHWListArray.put(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mRecExists = true;
                            generateHWList();

                        } else {
                            mRecExists = false;
                            // On the first load the list is hidden and the server's cusmsg is
                            // shown; on later pages a snackbar reports that there are no more
                            // records.
                            if (mOnLoad) {
                                mRecyclerListView.setVisibility(View.GONE);
                                mTxtNoData.setText(cusmsg);
                                mTxtNoData.setVisibility(View.VISIBLE);
                            } else {
                                KaHOUtility.showSnackBar(mContext, R.string.no_more_records);
                            }
                        }
                        // From here on, getDataOnLoad does nothing and generateHWList only
                        // refreshes.
                        mOnLoad = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The response is delivered to homeworkListHandler, and the tag matches the array key
            // read from the response.
            KaHObStudent.getKaHObStudentInstance(mContext).getStudentHomeworkByPage(params, "GetHomeworkListForStudent", getActivity(), homeworkListHandler);

        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so that a later scroll can try again after a failed send.
            mPageLoading = false;
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    //METHOD TO SET UP THE LIST ON FIRST LOAD, OR REFRESH IT AFTERWARDS

    public void generateHWList() {
        try {
            if (mOnLoad) {
                // The layout manager is set up once, before the adapter is attached on the first
                // response.
                LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
                mRecyclerListView.setAdapter(mAdapter);
            } else {
                // Redraws all rows after a page has been appended to the shared array.
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds no data of its own; it binds rows straight from the fragment's mHWListArray.
     */
    public class KaHOHWListAdapter extends RecyclerView.Adapter<KaHOHWListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_student_hw_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            try {
                // Records the latest bound position.
                mHolderPos = position;
                JSONObject hwObject = mHWListArray.getJSONObject(position);

                //IsPending
                String isPending = hwObject.getString("IsPending");
                // "0", "1" and "2" select the icon; any other value leaves whatever image the
                // recycled holder showed before.
                switch (isPending) {
                    case "0":
                        holder.hWImg.setImageResource(R.drawable.rightmark);
                        break;
                    case "1":
                        holder.hWImg.setImageResource(R.drawable.pending);
                        break;
                    case "2":
                        holder.hWImg.setImageResource(R.drawable.waiting);
                        break;
                }

                //Title
                holder.txtTitle.setText(hwObject.getString("Teacher_Name"));

                //Description
                String msg = hwObject.getString("Remarks");
                ValidateUtility.checkEmptyString(holder.txtDesc, msg);

                //Date
                holder.txtDate.setText(DateUtility.changeDateFormat(hwObject.getString("Submit_By"), "dd/MM/yyyy", "MMM dd"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Equals the number of records fetched across all pages so far.
            return mHWListArray.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtTitle, txtDate, txtDesc;
            public LinearLayout linearLayout;
            public ImageView hWImg;
            /**
             * Per-row spinner, made visible on the last row while the next page loads.
             */
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);

                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                txtDesc = (KaHOTextView) view.findViewById(R.id.txtDetail);
                linearLayout = (LinearLayout) view.findViewById(R.id.hwLayout);
                hWImg = (ImageView) view.findViewById(R.id.imgHW);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }

        }
    }
}
