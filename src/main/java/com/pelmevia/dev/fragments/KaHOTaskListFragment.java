/*
 * Shows one task list (pending, completed or to be followed, chosen by mStrTaskType "0", "1" or
 * "2") in a RecyclerView and pages it in from the GetTaskList service. initializeListView resets
 * the paging state and sets mOnLoad, and the get...Task methods fetch only while mOnLoad is true.
 * getTaskList's callback then hands each page to mTaskArray and rebinds the adapter. Scrolling to
 * the last row and stopping asks for the next page while mRecExists, mPageLoading and mTotalPages
 * allow it. Rows open a detail screen and the button opens a compose screen; their results reload
 * this list and, through the static KaHOTaskTabsFragment refresh methods, the other tabs.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOComposeTaskActivity;
import com.pelmevia.dev.activities.KaHOTaskDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTicket;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To show the list of Pending, To Be Followed and Completed Task in a recycler view
 */
public class KaHOTaskListFragment extends KaHOFragment
{
    private RecyclerView mRecyclerView;
    /**
     * Rows of all pages fetched since the last initializeListView; the click handler reads a row
     * from it by adapter position.
     */
    private JSONArray mTaskArray;
    private PendingTaskAdapter mAdapter;

    private ProgressBar mProgressbar;
    /**
     * Sent as Task_Type: "0" pending, "1" completed, "2" to be followed. It must be set before
     * onCreateView runs, because onCreateView compares it after its try block.
     */
    public String mStrTaskType;
    private KaHOTextView mTxtNoData;
    /**
     * True from initializeListView until a response is parsed. True marks a first-page load, which
     * uses the full-screen progress bar and may show the no-data text; false marks a paging load.
     */
    public boolean mOnLoad;
    /**
     * Totals read from each successful response: mTotalPages bounds paging and mTotalRecords feeds
     * the scroll toast.
     */
    private String mTotalRecords, mTotalPages;
    /**
     * mHolderPos is the last position bound by the adapter. It is used for the record-count toast.
     */
    private int mPageNum, mHolderPos;
    /**
     * Row whose spinner is shown while the next page loads; it is null when that row was not laid
     * out.
     */
    private PendingTaskAdapter.ViewHolder mHolder;

    /**
     * Sent as Mine and Others; onCreateView fixes them to "1" and "0".
     */
    private String mIsMine, mIsOthers;
    private FloatingActionButton mBtnAssignTask;
    /**
     * Set false by a non-success response, which stops further paging until a later success sets
     * it back.
     */
    private boolean mRecExists;
    /**
     * True between a page request and its response, so scroll events don't request a second page
     * meanwhile.
     */
    private boolean mPageLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_task_pending_list, container, false);

        try
        {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.pendingList);
            mBtnAssignTask = (FloatingActionButton) view.findViewById(R.id.assignTask);

            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            mRecExists = true;

            mIsMine = "1";
            mIsOthers = "0";

            // Runs before the adapter is built so the adapter wraps the fresh mTaskArray and
            // paging starts at page 1.
            initializeListView();
            mAdapter = new PendingTaskAdapter(mTaskArray);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener()
            {
                @Override
                public void onClick(View view, int position)
                {
                    try
                    {
                        // The whole task object goes to the detail screen as a JSON string;
                        // request code 1 makes onActivityResult reload this list on RESULT_OK.
                        JSONObject selectedObject = mTaskArray.getJSONObject(position);
                        Intent intent = new Intent(getActivity(), KaHOTaskDetailActivity.class);
                        intent.putExtra("taskObject", selectedObject.toString());
                        startActivityForResult(intent, 1);
                    }
                    catch (Exception e)
                    {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position)
                {

                }
            }));

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                // Scroll snapshot shared by the callbacks below: onScrolled fills the first two
                // fields and onScrollStateChanged the last.
                int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    currentScrollState = newState;
                    // Checking only on state changes means paging is tried once the list comes to
                    // rest, not on every scrolled pixel.
                    isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    // Holds the first shown position and the number of shown rows.
                    // isScrollCompleted only pages when the last row is shown.
                    currentVisibleItemCount = recyclerView.getChildCount();
                    currentFirstVisibleItem = currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;

                    // Runs on every scroll callback with the total count and mHolderPos, which is
                    // the last bound row and not necessarily a shown one.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, true);
                }

                private void isScrollCompleted()
                {
                    try
                    {
                        // Requires the last row shown, a successful previous response, no page
                        // loading, and the list at rest.
                        if ((currentVisibleItemCount) > 0 && mRecExists && !mPageLoading && currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                                && currentFirstVisibleItem + currentVisibleItemCount >= mAdapter.getItemCount())
                        {
                            // Example: with 20 rows loaded, first shown row 15 and 5 rows shown,
                            // 15 + 5 >= 20, so page 1 becomes 2, and with mTotalPages "3" the
                            // fetch goes ahead. The page number advances even when the bound check
                            // below fails.
                            mPageNum += 1;
                            // Marks this as a paging load, so getTaskList skips the full-screen
                            // bar and the response hides the row spinner instead.
                            mOnLoad = false;
                            if (mPageNum <= Integer.parseInt(mTotalPages))
                            {
                                // Returns null if the last row is no longer laid out;
                                // the spinner is then skipped.
                                mHolder = (PendingTaskAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (mHolder != null)
                                {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }
                                // Set before the request so scroll events during it don't start
                                // another one; the response clears it.
                                mPageLoading = true;
                                getTaskList();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            mBtnAssignTask.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), KaHOComposeTaskActivity.class);
                    // The request code tells onActivityResult which tab composed the task: 2
                    // pending, 3 completed, 4 to be followed.
                    if (mStrTaskType.equals("0"))
                    {
                        startActivityForResult(intent, 2);
                    }
                    else
                    {
                        if (mStrTaskType.equals("1"))
                        {
                            startActivityForResult(intent, 3);
                        }
                        else if (mStrTaskType.equals("2"))
                        {
                            startActivityForResult(intent, 4);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only the pending tab loads itself on creation; the other tabs load when
        // KaHOTaskTabsFragment selects them.
        if (mStrTaskType.equals("0"))
        {
            getPendingTask();
        }

        return view;
    }

    /**
     * Call getTaskList() to get the Pending Task
     */
    public void getPendingTask()
    {
        // The type is set even when no fetch follows, so a later getTaskList or reload uses this
        // tab's type.
        mStrTaskType = "0";
        // mOnLoad goes false after the first response, so selecting the tab again does not
        // refetch; the static refresh methods call initializeListView first to force a reload.
        if (mOnLoad)
        {
            mTaskArray = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);
            getTaskList();
        }
    }

    /**
     * Call getTaskList() to get the Completed Task
     */
    public void getCompTask()
    {
        mStrTaskType = "1";
        if (mOnLoad)
        {
            mTaskArray = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);
            getTaskList();
        }
    }

    /**
     * Call getTaskList() to get the To Be Followed Task
     */
    public void getTaskToBeFollowed()
    {
        mStrTaskType = "2";
        if (mOnLoad)
        {
            mTaskArray = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);
            getTaskList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.setActivityTag(getActivity().getLocalClassName());
        // Each branch acts only on RESULT_OK. Code 1 comes from the detail screen; codes 2, 3 and
        // 4 come from the compose button on the pending, completed and to-be-followed tabs.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                initializeListView();
                // initializeListView resets to page 1 with mOnLoad true, so this fetch shows the
                // full-screen bar and rebuilds the list with this tab's type.
                getTaskList();
            }
        }
        else if (requestCode == 2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                initializeListView();
                getTaskList();
                // Composing from the pending tab also refreshes the to-be-followed tab through the
                // static pager adapter.
                KaHOTaskTabsFragment.refreshToBeFollowedTask();
            }
        }
        else if (requestCode == 3)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Composing from the completed tab leaves this list as it is and refreshes both
                // other tabs.
                KaHOTaskTabsFragment.refreshPendingTask();
                KaHOTaskTabsFragment.refreshToBeFollowedTask();
            }
        }
        else if (requestCode == 4)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                initializeListView();
                getTaskList();
                // Composing from the to-be-followed tab reloads this list and refreshes the
                // pending tab.
                KaHOTaskTabsFragment.refreshPendingTask();
            }
        }
    }

    /**
     * Initialize default Values
     */
    public void initializeListView()
    {
        // mRecExists, mPageLoading and mTotalPages are left as they are. The adapter keeps its old
        // array until a successful response calls generateList.
        mHolder = null;
        mOnLoad = true;
        mHolderPos = 0;
        mTaskArray = new JSONArray();
        mPageNum = 1;
        mTotalRecords = "0";
        mRecyclerView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
    }

    /**
     * To get Task List
     * 'GetTaskList' to get the list of Task
     */
    private void getTaskList()
    {
        // Page size is Const.mNumOfRecords; PageNo counts from the 1 that initializeListView sets.
        HashMap<String, String> params = new HashMap<>();
        params.put("Mine", mIsMine);
        params.put("Others", mIsOthers);
        params.put("Task_Type", mStrTaskType);
        params.put("PageNo", String.valueOf(mPageNum));
        params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

        if (mOnLoad)
        {
            mProgressbar.setVisibility(View.VISIBLE);
        }

        KaHObTicket.getKaHObTicketInstance(mContext).getTask(params, "GetTaskList", mContext, new KaHOViewInterface()
        {
            @Override
            public void viewHandler(Object viewResponse)
            {
                // Cleared first so paging can resume even if parsing below throws.
                mPageLoading = false;
                JSONObject responseObject = (JSONObject) viewResponse;
                try
                {
                    // Hides whichever indicator the request showed: the row spinner for a paging
                    // load with a laid-out row, otherwise the full-screen bar.
                    if (!mOnLoad && mHolder != null)
                    {
                        mHolder.pBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        mProgressbar.setVisibility(View.GONE);
                    }

                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");

                    // Success needs both msg "Success" and code "SUC001"; any other reply is
                    // treated as no more records.
                    if ( (msg.equals("Success")) && (code.equals("SUC001")) )
                    {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        JSONArray array = responseObject.getJSONArray("GetTaskList");
                        mTxtNoData.setVisibility(View.GONE);
                        // KaHOUtility reads both totals out of the returned array, and each page
                        // overwrites them.
                        mTotalPages = KaHOUtility.getTotalNumPages(array);
                        mTotalRecords = KaHOUtility.getTotalNumRecords(array);
                        // Passes the page and mTaskArray to KaHOUtility. generateList then points
                        // the adapter at mTaskArray and redraws.
                        KaHOUtility.addToJSONArray(array, mTaskArray);
                        mRecExists = true;
                        generateList();
                    }
                    else
                    {
                        mRecExists = false;
                        // On a paging load a failed reply changes nothing visible; only a first
                        // load shows the server's cusmsg in place of the list.
                        if (mOnLoad)
                        {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    }
                    // Any parsed reply ends the first-load phase, so later get...Task calls do
                    // nothing until initializeListView runs again.
                    mOnLoad = false;
                }
                catch (Exception e)
                {
                    // A missing key or wrong type lands here before mOnLoad is cleared, so mOnLoad
                    // keeps its earlier value.
                    mProgressbar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The setData, notifyDataSetChanged method updates the values in recycler view
     */
    private void generateList()
    {
        try
        {
            // setData swaps the array reference, and notifyDataSetChanged rebinds every row rather
            // than only the new page.
            mAdapter.setData(mTaskArray);
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Class PendingTaskAdapter used for arrange the JSON data in Recycler view
     */
    public class PendingTaskAdapter extends RecyclerView.Adapter<PendingTaskAdapter.ViewHolder>
    {
        /**
         * Replaced by setData; getItemCount and onBindViewHolder read rows from it.
         */
        public JSONArray mTaskArr;

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public KaHOTextView txtAssignedBy, txtAssignedTo;
            public KaHOTextView txtTitle, txtDate;

            public ProgressBar pBar;

            public ViewHolder(View v)
            {
                super(v);
                txtAssignedBy = (KaHOTextView) v.findViewById(R.id.txtAssignedBy);
                txtAssignedTo = (KaHOTextView) v.findViewById(R.id.txtAssignedTo);
                txtTitle = (KaHOTextView) v.findViewById(R.id.txtTitle);
                txtDate = (KaHOTextView) v.findViewById(R.id.txtDate);

                // Per-row spinner, shown only on the last row while the next page loads.
                pBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }
        }

        public PendingTaskAdapter(JSONArray taskArr)
        {
            mTaskArr = taskArr;
        }

        public void setData(JSONArray taskArr)
        {
            mTaskArr = taskArr;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_task_list, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            try
            {
                // Remembers the most recently bound position for the toast.
                mHolderPos = position;
                JSONObject taskObject = mTaskArr.getJSONObject(position);
                holder.txtAssignedBy.setText(taskObject.getString("Created_By_Name"));
                holder.txtAssignedTo.setText(taskObject.getString("Assigned_To_Name"));
                holder.txtTitle.setText(taskObject.getString("Title"));
                // Turns the server's dd/MM/yyyy text into the day and short month name, dropping
                // the year.
                holder.txtDate.setText(DateUtility.changeDateFormat(taskObject.getString("Date"),
                        "dd/MM/yyyy", "dd MMM"));
            }
            catch (Exception e)
            {
                // If a field is missing, the fields after it keep the text from the row's previous
                // binding.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            // Counts every row fetched so far; the scroll check compares shown rows against it.
            return mTaskArr.length();
        }
    }

}
