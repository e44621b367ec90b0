/*
 * Shows a paged list of concerns in one of three modes (pending, resolved, shared). Each page is
 * fetched through KaHObStudent and its JSON rows are appended to mConcernArr, which the inner
 * adapter reads by position. A mode method sets mIsResolved and mStrType and requests page one
 * only while mOnLoad is true. mOnLoad drops after the first reply, so a reload needs
 * initializeList first, as onActivityResult does. An idle stop after a downward scroll requests
 * the next page while mRecExists holds and Total_Pages allows it. Tapping a row opens the detail
 * screen, and a RESULT_OK return reloads that mode.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOConcernDetailActivity;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOConcernListFragment extends KaHOFragment {

    private RecyclerView            mRecyclerView;
    private ConcernListAdapter      mAdapter;
    /**
     * Rows gathered across all loaded pages. Mode switches and initializeList replace it with a
     * new empty array, and the adapter only sees the new array after generateList passes it on.
     */
    private JSONArray               mConcernArr;
    /**
     * Sent as Is_Resolved: "0" for pending, "1" for resolved, empty for shared. onCreateView reads
     * it, so a caller sets it before the view is created; if it is null, the equals call throws
     * and the surrounding catch skips the first load.
     */
    public String                   mIsResolved;
    /**
     * Cleared by any non-success reply, which halts scroll paging until a later success sets it
     * again.
     */
    private boolean                 mRecExists;
    /**
     * Holder of the last adapter row when a page was requested by scrolling. Its pBar serves as
     * the footer spinner, and null sends the reply down the full-screen progress bar branch.
     */
    private ConcernListAdapter.ViewHolder   mHolder;
    private ProgressBar             mProgressbar;
    /**
     * 1-based page number sent as PageNo. The scroll listener advances it before checking it
     * against mTotalPages.
     */
    private int                     mPageNum;
    /**
     * True until the first reply of a load arrives. It gates the mode methods, the full-screen
     * progress bar, and whether an error reply replaces the list with mTxtNoData.
     */
    public boolean                  mOnLoad;
    private KaHOTextView            mTxtNoData;

    /**
     * Text from the Total_Pages field of the first row of the latest page, parsed as an int when
     * paging. It stays null until a page with rows has arrived.
     */
    private String                  mTotalPages;
    private String                  mTotalRecords;
    /**
     * Position of the last row bound. It drives the record toast.
     */
    private int                     mHolderPos;
    /**
     * Mode tag PENDING, RESOLVED or SHARED. It picks the detail request code, is passed to the
     * detail screen, and hides the assignee row for SHARED.
     */
    public String                   mStrType;

    /**
     * Override the onCreateView method to inflate the layout and
     * intialize all views and controls
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_kaho_concern_list, container, false);
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.pendingList);
            mProgressbar =  (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            // Reset before any load, so page one goes out with the full-screen progress bar and
            // the first downward scroll may page.
            mRecExists = true;
            mOnLoad = true;
            mPageNum = 1;
            mTotalRecords = "0";
            mHolderPos = 0;
            mStrType = "";

            mConcernArr = new JSONArray();
            mAdapter = new ConcernListAdapter(mConcernArr);

            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {

                    try {
                        // position indexes mConcernArr, the same array the adapter binds after
                        // generateList, so the tapped row maps to its JSON object.
                        JSONObject selectedObject = mConcernArr.getJSONObject(position);
                        Intent intent = new Intent(getActivity(), KaHOConcernDetailActivity.class);
                        intent.putExtra("concernObject", selectedObject.toString());
                        intent.putExtra("Type", mStrType);

                        // Request code 1, 2 or 3 encodes the mode, and onActivityResult uses it to
                        // reload the matching list.
                        if(mStrType.equals("PENDING")) {
                            startActivityForResult(intent, 1);
                        }
                        else if(mStrType.equals("RESOLVED")) {
                            startActivityForResult(intent, 2);
                        }
                        else {
                            startActivityForResult(intent, 3);
                        }

                    }
                    catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // State carried between callbacks: onScrolled records the latest deltas, and
                // onScrollStateChanged checks them when movement changes state.
                int lastDx, lastDy, currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The vertical delta is positive only when scrolling down, so paging waits for
                    // a downward scroll that then goes idle.
                    lastDx = dx;
                    lastDy = dy;

                    // Fires on every scroll event, with the total from the last concern page and
                    // the position of the last bound row.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, true);
                }

                /**
                 * Loads the next page once scrolling has stopped
                 */
                private void isScrollCompleted() {
                    try {
                        if ((this.lastDy > 0) && mRecExists && (this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE)) {

                            // Example: with Total_Pages "3" and page 3 loaded, a further idle
                            // scroll makes mPageNum 4. That fails the check below, so no request
                            // goes out, though mPageNum stays 4 and mOnLoad stays false.
                            mPageNum = mPageNum + 1;
                            // Cleared before the request, so getConcernList skips the full-screen
                            // progress bar and its reply hides the footer spinner instead.
                            mOnLoad = false;

                            if(mPageNum <= Integer.parseInt(mTotalPages)) {
                                // findViewHolderForAdapterPosition returns null when the last row
                                // is not laid out. The reply then falls back to the full-screen
                                // branch.
                                mHolder = (ConcernListAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (mHolder != null) {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }

                                getConcernList();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only the pending mode loads on creation; the other modes wait for their method to be
            // called.
            if(mIsResolved.equals("0")) {
                mStrType = "PENDING";
                getPendingConcern();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void getPendingConcern() {
        mIsResolved = "0";
        mStrType = "PENDING";

        // Later calls do nothing once the first reply has cleared mOnLoad, unless initializeList
        // has set it again.
        if(mOnLoad) {

            mConcernArr = new JSONArray();
            // Hidden until the reply, which either shows the list again or shows the server
            // message in its place.
            mRecyclerView.setVisibility(View.GONE);

            getConcernList();
        }
    }

    public void getResolveList() {
        mIsResolved = "1";
        mStrType = "RESOLVED";

        if(mOnLoad) {

            mConcernArr = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);

            getConcernList();
        }
    }

    public void getSharedWithMeList() {
        mIsResolved = "";
        mStrType = "SHARED";

        if(mOnLoad) {

            mConcernArr = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);

            // Uses the shared-list call, whose request carries no Is_Resolved parameter.
            getConcernSharedList();
        }
    }

    /**
     * Returns to the state before a first load: page one, no footer holder, empty rows. mRecExists
     * and mTotalPages are not touched here; the next success reply sets them.
     */
    public void initializeList() {
        mHolder = null;
        mOnLoad = true;
        mConcernArr = new JSONArray();
        mPageNum = 1;
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * On fragment activityResult
     **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.setActivityTag(getActivity().getLocalClassName());

        // Only a RESULT_OK return reloads; the list is cleared and page one of the same mode is
        // fetched.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            initializeList();
            getPendingConcern();
        }
        else if( requestCode == 2 && resultCode == Activity.RESULT_OK)
        {
            initializeList();
            getResolveList();
        }
        else if(requestCode == 3 && resultCode == Activity.RESULT_OK) {

            initializeList();
            getSharedWithMeList();
        }
    }

    /**
     * This method is used to get concern list service call
     */
    private void getConcernList() {
        final HashMap<String, String> params = new HashMap<>();

        params.put("Is_Resolved", mIsResolved);
        params.put("PageNo", String.valueOf(mPageNum));
        // NoOfRec is the page size taken from Const.mNumOfRecords.
        params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

        if(mOnLoad) {
            mProgressbar.setVisibility(View.VISIBLE);
        }

        // Results come back through viewHandler, and all view and field updates for this page
        // happen there.
        KaHObStudent.getKaHObStudentInstance(mContext).getConcernList(params, "GetConcernsList", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {

                JSONObject responseObject = (JSONObject)viewResponse;
                try {

                    // For a first page, or when no footer holder was found, the list is shown and
                    // both the placeholder and the full-screen spinner are hidden. Otherwise only
                    // the last row's spinner is hidden.
                    if(mOnLoad || mHolder == null) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTxtNoData.setVisibility(View.GONE);
                        mProgressbar.setVisibility(View.GONE);
                    }
                    else {
                        mHolder.pBar.setVisibility(View.GONE);
                    }

                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");

                    // Both msg and code must match. A missing key throws JSONException, whose
                    // catch only hides the progress bar and leaves mOnLoad unchanged.
                    if (msg.equals("Success") && code.equals("SUC001")) {
                        JSONArray array = responseObject.getJSONArray("GetConcernsList");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jsonObject = array.getJSONObject(i);

                            // Paging metadata is read from the first row only, so an empty success
                            // page leaves mTotalPages and mTotalRecords as they were.
                            if(i == 0) {
                                mTotalPages = jsonObject.getString("Total_Pages");
                                mTotalRecords = KaHOUtility.getTotalNumRecords(array);
                            }

                            // Appends to mConcernArr, so each later page extends the rows already
                            // shown.
                            mConcernArr.put(jsonObject);
                        }

                        mRecExists = true;

                        generateList();
                    }
                    else {
                        // A non-success reply stops further scroll paging. The server's message
                        // replaces the list only when no page has loaded yet.
                        mRecExists = false;
                        if(mOnLoad) {
                            mRecyclerView.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    }

                    // Cleared after every handled reply, so later requests are treated as scroll
                    // pages.
                    mOnLoad = false;
                }
                catch(Exception e) {
                    mProgressbar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method is used to get concern shared list service call
     */
    private void getConcernSharedList() {

        final HashMap<String, String> params = new HashMap<>();

        params.put("PageNo", String.valueOf(mPageNum));
        params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

        if(mOnLoad) {
            mProgressbar.setVisibility(View.VISIBLE);
        }

        KaHObStudent.getKaHObStudentInstance(mContext).getConcernSharedList(params, "GetConcernShareList", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {

                JSONObject responseObject = (JSONObject)viewResponse;
                try {

                    // Shown and parsed the same way as in getConcernList, but the rows come from
                    // GetConcernShareList. Only Total_Pages is read, so mTotalRecords keeps its
                    // last value.
                    if(mOnLoad || mHolder == null) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTxtNoData.setVisibility(View.GONE);
                        mProgressbar.setVisibility(View.GONE);
                    }
                    else {
                        mHolder.pBar.setVisibility(View.GONE);
                    }

                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");

                    if (msg.equals("Success") && code.equals("SUC001")) {
                        JSONArray array = responseObject.getJSONArray("GetConcernShareList");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jsonObject = array.getJSONObject(i);

                            if(i == 0) {
                                mTotalPages = jsonObject.getString("Total_Pages");
                            }
                            mConcernArr.put(jsonObject);
                        }
                        mRecExists = true;

                        generateList();
                    }
                    else {
                        mRecExists = false;
                        if(mOnLoad) {
                            mRecyclerView.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    }

                    mOnLoad = false;
                }
                catch(Exception e) {
                    mProgressbar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method is used to generate list
     */
    private void generateList() {

        try {

            // Resets put new JSONArray objects in mConcernArr, so the adapter's reference is
            // refreshed before the rebind. notifyDataSetChanged redraws every row, not only the
            // appended ones.
            mAdapter.setData(mConcernArr);
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads rows straight from the JSONArray reference it holds, so puts into that same array
     * appear on the next notify.
     */
    public class ConcernListAdapter extends RecyclerView.Adapter<ConcernListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public ConcernListAdapter(JSONArray arr) {
            this.mJSONArr = arr;
        }

        public void setData(JSONArray arr) {
            this.mJSONArr = arr;
        }

        @Override
        public ConcernListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_concern_list, parent, false);

            return new ConcernListAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ConcernListAdapter.ViewHolder viewHolder, int position) {

            try {
                // Records the bound position for the record toast.
                mHolderPos = position;
                viewHolder.assigneeLayout.setVisibility(View.VISIBLE);

                JSONObject taskObject = mJSONArr.getJSONObject(position);

                viewHolder.txtCreatedBy.setText(taskObject.getString("Created_By_Name"));

                // SHARED rows skip Current_Assignee_Name. The else branch sets the layout visible
                // again, because a recycled row may have been hidden by an earlier SHARED bind.
                if(mStrType.equals("SHARED")) {
                    viewHolder.assigneeLayout.setVisibility(View.GONE);
                }
                else {
                    viewHolder.assigneeLayout.setVisibility(View.VISIBLE);
                    viewHolder.txtLastAssignee.setText(taskObject.getString("Current_Assignee_Name"));
                }

                ValidateUtility.checkDescIsEmpty(viewHolder.txtTitle, taskObject.getString("Concern"));

                // Converts the dd/MM/yyyy string to day plus short month name. A missing
                // Created_Date key throws into the catch, so the fields set above keep their new
                // values while this one keeps the recycled text.
                viewHolder.txtCreatedDate.setText(DateUtility.changeDateFormat(taskObject.getString("Created_Date"), "dd/MM/yyyy", "dd MMM"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the array the adapter currently holds, which can differ from mConcernArr
            // between a reset and the next generateList.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtCreatedBy;
            public KaHOTextView txtLastAssignee;
            public KaHOTextView txtTitle;
            public KaHOTextView txtCreatedDate;
            public LinearLayout assigneeLayout;
            /**
             * Per-row spinner, shown only on the last row while the next page loads.
             */
            public ProgressBar  pBar;

            public ViewHolder(View v) {

                super(v);

                txtCreatedBy = (KaHOTextView) v.findViewById(R.id.txtCreatedBy);
                txtLastAssignee = (KaHOTextView) v.findViewById(R.id.txtLastAssigned);
                txtTitle = (KaHOTextView) v.findViewById(R.id.txtTitle);
                txtCreatedDate = (KaHOTextView) v.findViewById(R.id.txtCreatedDate);
                assigneeLayout = (LinearLayout) v.findViewById(R.id.lastAssigneeLayout);
                pBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }
        }
    }
}
