/*
 * Shows a paged list of pending homework submissions fetched through KaHObHomework and lets the
 * user open one for update. onCreateView builds an empty JSONArray and adapter. getDataOnLoad then
 * requests page 1, and the scroll listener asks for the next page each time a downward scroll
 * comes to rest, while pages remain. Each reply is appended to mHomeworkPendingList and pushed to
 * the adapter through generateList. The scroll listener, the request and its callback share
 * mOnLoad, mPageLoading, mRecExists, mPageNum, mTotalPages and mHolder, which decide whether a
 * reply is shown as a fresh list or as an extra page.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOComposeHomeworkActivity;
import com.pelmevia.dev.activities.KaHOHomeworkUpdateActivity;
import com.pelmevia.dev.activities.KaHOViewHWListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObHomework;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to provide homework update.
 * Shows all the pending homeworks.
 * Selected homeworks are opened in the homework update screen.
 */

public class KaHOHomeworkUpdateFragment extends KaHOFragment {

    private RecyclerView mRecyclerView;
    private HomeworkUpdateAdapter mAdapter;
    /**
     * Rows from every page received so far, in arrival order; RecyclerView positions index
     * straight into this array.
     */
    private JSONArray mHomeworkPendingList;
    private LinearLayout mNoDataLayout;
    private RelativeLayout mMainLayout;
    private ProgressBar mProgressbar;
    /**
     * mPageNum is the 1-based page last requested.
     */
    private int mSelectedPos, mPageNum;
    /**
     * Server-reported page count, taken from the first row of a successful reply; it stays null
     * until a reply with at least one row arrives, and it is parsed on every scroll check.
     */
    private String mTotalPages;
    /**
     * mOnLoad is true until the first reply is handled and makes getPendingHomeworks reset the
     * screen; mRecExists turns false on any non-success reply and blocks scroll loads until a
     * later success.
     */
    private Boolean mOnLoad, mRecExists;
    /**
     * Holder of the last row whose progress bar is shown during a page load; null means the next
     * reply is treated as a full load using the full-screen progress bar.
     */
    private HomeworkUpdateAdapter.ViewHolder mHolder;
    /**
     * Set while a page request is in flight, so another idle scroll cannot send a duplicate
     * request.
     */
    private boolean mPageLoading;

    public KaHOHomeworkUpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_homework_update, container, false);

        try{
            mRecyclerView = (RecyclerView) view.findViewById(R.id.homeworkList);
            mNoDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
            mMainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            mNoDataLayout.setVisibility(View.GONE);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);

            mHomeworkPendingList = new JSONArray();
            // The adapter starts on this empty array, so getItemCount is 0 until generateList
            // runs.
            mAdapter = new HomeworkUpdateAdapter(mHomeworkPendingList);
            mSelectedPos = 0;
            mOnLoad = true;
            mRecExists = true;
            // Paging is 1-based, so the first request sends PageNo 1.
            mPageNum = 1;

            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.addOnItemTouchListener(
                    new RecyclerTouchListener(getActivity(),
                            mRecyclerView,
                            new KaHOIRecyclerViewItemClickListener() {
                                @Override
                                public void onClick(View view, int position) {
                                    try {
                                        mSelectedPos = position;
                                        final JSONObject selectedObject = mHomeworkPendingList.getJSONObject(position);
                                        Intent intent = new Intent(mContext, KaHOHomeworkUpdateActivity.class);
                                        intent.putExtra("HW_ID", selectedObject.getString("HomeWork_Id"));
                                        // Request code 2 makes onActivityResult reload from page 1
                                        // when the update screen returns RESULT_OK.
                                        startActivityForResult(intent, 2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLongClick(View view, int position) {
                                    // no use as of now
                                }
                            }
                    )
            );

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // lastDy keeps the delta of the most recent onScrolled call, which
                // isScrollCompleted checks once the scroll settles.
                int lastDx, lastDy, currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    // The check runs on every state change but acts only when the new state is
                    // idle.
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A positive lastDy means the last scroll moved down.
                    this.lastDx = dx;
                    this.lastDy = dy;
                }

                private void isScrollCompleted() {

                    try{
                        // The position in the list is not checked, so any downward scroll that
                        // comes to rest asks for the next page while the other flags allow it.
                        if (this.lastDy > 0 && mRecExists && !mPageLoading && this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {

                            // The page number is advanced before the bound check. Example: with
                            // mTotalPages "3" and page 3 already shown, it becomes 4, 4 <= 3 fails
                            // and no request is sent. If mTotalPages is still null, parseInt
                            // throws and the catch below absorbs it.
                            mPageNum = mPageNum + 1;
                            mOnLoad = false;

                            if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                KaHOUtility.writeDebug("pageNum", String.valueOf(mPageNum));

                                // This returns null when the last row is not laid out. The
                                // response then falls back to the full-screen progress bar.
                                mHolder = (HomeworkUpdateAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if(mHolder != null)
                                    mHolder.pBar.setVisibility(View.VISIBLE);

                                // Set before the call and cleared at the top of the callback.
                                mPageLoading = true;
                                getPendingHomeworks();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.view_hw_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both menu actions use request code 1, so returning from either with RESULT_OK reloads
        // from page 1 with mSelectedPos reset.
        switch (item.getItemId()) {
            case R.id.btnAddHomework: {
                Intent compIntent = new Intent(mContext, KaHOComposeHomeworkActivity.class);
                startActivityForResult(compIntent, 1);
                break;
            }
            case R.id.viewHomeWork: {
                Intent intent = new Intent(mContext, KaHOViewHWListActivity.class);
                startActivityForResult(intent, 1);
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.setActivityTag(getActivity().getLocalClassName());
        // The page reset and mOnLoad = false happen whatever the result code; with mOnLoad false,
        // getPendingHomeworks below does not call initializeData again.
        mOnLoad = false;
        mPageNum = 1;

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Get Data on return from Homework Add or Homework List

            mSelectedPos = 0;
            // initializeData clears mHolder, so the reply is shown through the full-screen
            // progress bar and main layout as a fresh list.
            initializeData();
            getPendingHomeworks();


        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Get Data on Homework Update

            initializeData();

            getPendingHomeworks();
        }

    }

    /**
     * Initialize data
     */
    private void initializeData() {
        // The list stays hidden behind the progress bar until the callback shows it again; the new
        // array reaches the adapter only when generateList runs on a success reply.
        mMainLayout.setVisibility(View.GONE);
        mHomeworkPendingList = new JSONArray();
        mProgressbar.setVisibility(View.VISIBLE);
        mHolder = null;
        mPageNum = 1;
    }

    /**
     * checks if the call is on load, retrieves the data if true
     */
    public void getDataOnLoad() {

        // Only calls made before the first reply has been handled load anything; once a reply
        // clears mOnLoad this does nothing.
        if (mOnLoad) {
            getPendingHomeworks();
        }
    }

    /**
     * Call to endpoint to get list of pending homeworks.
     */
    public void getPendingHomeworks() {

        // On the first load the screen is reset here; scroll pages and reloads from
        // onActivityResult arrive with mOnLoad false and keep the current list.
        if (mOnLoad) {

            initializeData();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SAYCode", KaHOAppController.getSelectedSAYCode());
        // PageNo is the page asked for and NoOfRec the page size.
        params.put("PageNo", String.valueOf(mPageNum));
        params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));


        KaHObHomework.getKaHObHW(mContext).HomeworkUpdatePendingGet(params, "GetHomeworkSubmissions", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                // Cleared first so that a reply that fails below still lets scrolling request
                // again.
                mPageLoading = false;

                try {

                    // A first load or full reload swaps the full-screen progress bar for the list;
                    // a scroll page only hides the row progress bar the scroll listener showed.
                    if (mOnLoad || mHolder == null) {
                        mProgressbar.setVisibility(View.GONE);
                        mMainLayout.setVisibility(View.VISIBLE);

                    } else {
                        mHolder.pBar.setVisibility(View.GONE);
                    }

                    JSONObject responseObject = (JSONObject) viewResponse;

                    // getString throws on a missing key, sending control to the catch below and
                    // leaving mOnLoad unchanged.
                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");

                    if (msg.equals("Success") && code.equals("SUC001")) {

                        mNoDataLayout.setVisibility(View.GONE);
                        JSONArray jsonArray = responseObject.getJSONArray("GetHomeworkSubmissions");
                        mRecExists = true;

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // A row that cannot be read is skipped and the rest of the page is
                            // still added.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Each page overwrites mTotalPages from its first row; an empty
                                // array leaves the previous value.
                                if (i == 0) {
                                    mTotalPages = jsonObject.getString("Total_Pages");
                                }
                                mHomeworkPendingList.put(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Rebinds the adapter to the whole accumulated array, earlier pages
                        // included.
                        generateList();


                    } else {
                        // Any non-success reply, including running out of pages, stops further
                        // scroll loads. A first page with nothing (on load or on a refresh)
                        // replaces the list with the no-data layout.
                        mRecExists = false;
                        if (mOnLoad || mHolder == null) {
                            mMainLayout.setVisibility(View.GONE);
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            KaHOUtility.showSnackBar(mContext, R.string.no_more_records);
                        }

                    }

                    // From here on getPendingHomeworks no longer resets the screen, and replies
                    // count as extra pages unless mHolder is null.
                    mOnLoad = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Generates the list of pending homeworks into fragment view.
     */

    private void generateList() {

        // Handing over the current array matters after initializeData, which replaces
        // mHomeworkPendingList with a new object.
        mAdapter.setData(mHomeworkPendingList);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Binds each JSON row of the array it holds to a template_homework_update item, reading that
     * array at bind time.
     */
    public class HomeworkUpdateAdapter extends RecyclerView.Adapter<KaHOHomeworkUpdateFragment.HomeworkUpdateAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public HomeworkUpdateAdapter(JSONArray jsoArr) {
            mJSONArr = jsoArr;
        }

        /**
         * Only swaps the reference; callers must notify the adapter, as generateList does.
         */
        public void setData(JSONArray jsoArr) {

            mJSONArr = jsoArr;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtHomework;
            public LinearLayout hwLayout;
            public KaHOTextView txtDate;
            /**
             * Per-row progress bar, shown on the last row while the next page loads.
             */
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);

                txtHomework = (KaHOTextView) view.findViewById(R.id.txtHomework);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);

            }
        }

        @Override
        public HomeworkUpdateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_homework_update, parent, false);
            return new HomeworkUpdateAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final HomeworkUpdateAdapter.ViewHolder holder, final int position) {

            try {
                final JSONObject homeworkObject = mJSONArr.getJSONObject(position);

                holder.txtHomework.setText(homeworkObject.getString("Remarks"));
                // HomeWork_Date arrives as dd/MM/yyyy and is shown as day plus short month name.
                // If a key is missing, the catch leaves the row with whatever text the recycled
                // view last showed.
                holder.txtDate.setText(DateUtility.changeDateFormat(homeworkObject.getString("HomeWork_Date"), "dd/MM/yyyy", "dd MMM"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the array currently held, so it changes only after setData or when
            // that array grows.
            return mJSONArr.length();
        }
    }

}
