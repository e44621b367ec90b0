/*
 * Shows a concern's action history as a paged list. onCreateView requests page 1 through
 * getConcernFlow, and a scroll listener requests each following page once the list is scrolled to
 * its end. Each successful response appends its rows to mConcernFlowArr, which
 * ConcernHistoryAdapter reads directly. generateList attaches the adapter on the first load and
 * refreshes it after later pages. The flags mOnLoad, mIsLoading and mRecExists are shared by the
 * listener and the response callback: they decide which spinner shows, whether another request may
 * start, and whether an empty result appears as a message or a snackbar.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObStudent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOConcernStudentHistoryFragment extends KaHOFragment
{
    private RecyclerView mRecyclerListView;
    /**
     * Holds the rows of every page received so far, in arrival order. The adapter indexes it by
     * position, and the shown code only appends to it after it is created in onCreateView.
     */
    private JSONArray mConcernFlowArr;
    private String mStrConcernID;
    private ConcernHistoryAdapter mAdapter;
    private Context mContext;
    /**
     * Page count, read from the Total_Pages field of the first row of a successful response. It
     * stays null until such a response with at least one row arrives.
     */
    private String mTotalPages;
    /**
     * One-based page index sent as PageNo. The scroll listener increments it before comparing it
     * with mTotalPages.
     */
    private int mPageNum;
    /**
     * The last row's holder whose spinner was shown for the pending page request, kept so the
     * response callback can hide that spinner again.
     */
    private ConcernHistoryAdapter.ViewHolder mHolder;
    /**
     * True until the first scroll-triggered request. While true, the code uses the full-screen
     * progress bar, attaches the adapter and shows the no-data message. Once false, it uses the
     * row spinner, notifyDataSetChanged and a snackbar.
     */
    private Boolean mOnLoad;
    /**
     * Set false by any unsuccessful response. While it is false, the scroll listener starts no
     * more requests.
     */
    private Boolean mRecExists;
    /**
     * Set before a page request and cleared when its response arrives, so scroll events cannot
     * start overlapping requests.
     */
    private boolean mIsLoading;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtNoData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view  = inflater.inflate(R.layout.fragment_concern_history_list, container, false);
        mRecyclerListView = view.findViewById(R.id.concernHistoryList);
        mProgressbar = view.findViewById(R.id.progress_bar);
        mTxtNoData = view.findViewById(R.id.txtNoData);

        try
        {
            mContext = getActivity();
            mAdapter = new ConcernHistoryAdapter();
            mConcernFlowArr = new JSONArray();
            // State is reset before the first request so that getConcernFlow treats it as the
            // initial load: page 1, the main progress bar, and requests allowed.
            mPageNum = 1;
            mOnLoad = true;
            mRecExists = true;
            mProgressbar = view.findViewById(R.id.progress_bar);

            // The concern's ID must be passed in the arguments under Concern_ID. If there are no
            // arguments, this call throws and the exception is caught, so neither the request nor
            // the scroll listener is set up.
            mStrConcernID = getArguments().getString("Concern_ID");

            // Page 1 is requested before the listener is attached. The list gets its adapter only
            // when this response succeeds.
            getConcernFlow();

            // Code to show "loading" when scrolled to end
            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                // lastDy keeps the dy of the most recent onScrolled call, so isScrollCompleted can
                // tell that the last movement was downward.
                int lastDx, lastDy, currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Every state change rechecks whether the end of the list has been reached,
                    // but the check only acts when the new state is idle.
                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    this.lastDx = dx;
                    this.lastDy = dy;
                }

                private void isScrollCompleted()
                {
                    try{
                        // A new page is requested only if the last onScrolled call reported a
                        // positive dy, the list is at its end, no page is loading and the previous
                        // response succeeded. After a failed response, mRecExists blocks all
                        // further requests.
                        if (lastDy > 0 && mRecExists && !mIsLoading && !mRecyclerListView.canScrollVertically(1))
                        {
                            if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE)
                            {
                                // GETTING DATA FROM SERVICE
                                mPageNum = mPageNum + 1;
                                // From the first scroll-triggered attempt on, every response is
                                // handled as a later page, even when no request is sent here.
                                mOnLoad = false;
                                // Example: with Total_Pages "3", two scrolls to the end request
                                // pages 2 and 3. A third scroll raises mPageNum to 4, which fails
                                // this check, so nothing is requested.
                                if (mPageNum <= Integer.parseInt(mTotalPages))
                                {
                                    // This shows the last row's spinner while the next page
                                    // loads. The holder is null when that row is off screen.
                                    mHolder = (ConcernHistoryAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                    if (mHolder != null)
                                    {
                                        mHolder.pBar.setVisibility(View.VISIBLE);
                                    }
                                    // Set before the call so that further scroll events are
                                    // ignored until the response callback clears it.
                                    mIsLoading = true;
                                    getConcernFlow();
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    public void getConcernFlow()
    {
        try
        {
            // Only the initial load shows the full-screen progress bar. Later pages rely on the
            // last row's spinner shown by the scroll listener.
            if(mOnLoad)
            {
                mProgressbar.setVisibility(View.VISIBLE);
            }

            // Request parameters are the concern ID, the one-based page number and the page size
            // taken from Const.mNumOfRecords.
            HashMap<String, String> map = new HashMap<>();
            map.put("Concern_ID", mStrConcernID);
            map.put("PageNo", String.valueOf(mPageNum));
            map.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

            KaHObStudent.getKaHObStudentInstance(mContext).getConcernFlow(map, "GetConcernFlow", getActivity(), new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        // Cleared before any parsing that might throw, so a malformed response
                        // does not block later scroll requests.
                        mIsLoading = false;
                        // For later pages, the row spinner is hidden if one was shown. Otherwise
                        // the main progress bar is hidden, which also covers a later page whose
                        // last row was off screen.
                        if(!mOnLoad && mHolder != null){
                            mHolder.pBar.setVisibility(View.GONE);
                        }
                        else{
                            mProgressbar.setVisibility(View.GONE);
                        }

                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String cusmsg = jsonResponse.getString("cusmsg");
                        String code = jsonResponse.getString("code");
                        // Only msg "Success" together with code "SUC001" counts as success. Any
                        // other pair is handled as "no records". A response missing msg, cusmsg or
                        // code throws and is caught, leaving the flags and list unchanged.
                        if(msg.equals("Success") && code.equals("SUC001"))
                        {
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetConcernFlow");

                            for(int i = 0; i< jsonArray.length(); i++)
                            {
                                try{
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each page's first row overwrites mTotalPages, so the latest
                                    // response decides how many pages the scroll listener allows.
                                    if(i == 0)
                                    {
                                        mTotalPages = jsonObject.getString("Total_Pages");
                                    }
                                    // A row that fails to parse is skipped on its own, and the
                                    // rest of the page is still appended.
                                    mConcernFlowArr.put(jsonObject);
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            mRecExists = true;
                            generateList();
                        }
                        else
                        {
                            mRecExists = false;
                            // On the initial load, a failure replaces the list with the server's
                            // cusmsg text. On later pages, only a snackbar reports that there are
                            // no more records.
                            if(mOnLoad)
                            {
                                mRecyclerListView.setVisibility(View.GONE);
                                mTxtNoData.setText(cusmsg);
                                mTxtNoData.setVisibility(View.VISIBLE);
                            }
                            else{
                                KaHOUtility.showSnackBar(mContext, R.string.no_more_records);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e)
        {
            // If the request cannot be started, mIsLoading is cleared so scrolling can try again,
            // and an internal-error snackbar is shown.
            e.printStackTrace();
            mIsLoading = false;
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    public void generateList()
    {
        try
        {
            // The first successful page sets up the list layout and attaches the adapter. Later
            // pages append to the same mConcernFlowArr the adapter reads, so a full refresh is
            // enough to show them.
            if(mOnLoad)
            {
                LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
                mRecyclerListView.setAdapter(mAdapter);
            }
            else
            {
                //refresh the list with the newly added records
                mAdapter.notifyDataSetChanged();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adapter that reads rows straight from mConcernFlowArr, with one item per row received so
     * far.
     */
    public class ConcernHistoryAdapter extends RecyclerView.Adapter<ConcernHistoryAdapter.ViewHolder>
    {
        // Program to create ViewHolder- to cache the views
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public KaHOTextView txtStudentName, txtTeacherName, txtRemarks, txtDate;
            public ProgressBar pBar;

            public ViewHolder(View view)
            {
                super(view);
                txtStudentName = view.findViewById(R.id.txtName);
                txtTeacherName = view.findViewById(R.id.txtBy);
                txtDate = view.findViewById(R.id.txtDate);
                txtRemarks = view.findViewById(R.id.txtActionTaken);
                // Row spinner that the scroll listener shows on the last row while the next page
                // loads.
                pBar = view.findViewById(R.id.progressBar);
            }
        }
        // END OF ViewHolder program

        // This method creates different views for the RecyclerView by inflating the def layout in XML
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflate the custom layout
            View itemView = inflater.inflate(R.layout.template_concern_flow, parent, false);
            // Return a new holder instance
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            try
            {
                // The spinner is hidden first on every bind, because holders are recycled and one
                // may still show it from an earlier page load.
                holder.pBar.setVisibility(View.GONE);
                JSONObject flowObject = mConcernFlowArr.getJSONObject(position);

                // Name, actor and comment each go through
                // ValidateUtility.checkEmptyStringWithHTML. If a key is missing, the call throws
                // and the remaining fields of this row are not set.
                ValidateUtility.checkEmptyStringWithHTML(holder.txtStudentName, flowObject.getString("Student_Name"));
                ValidateUtility.checkEmptyStringWithHTML(holder.txtTeacherName, flowObject.getString("Action_Taken_By_Name"));
                ValidateUtility.checkEmptyStringWithHTML(holder.txtRemarks, flowObject.getString("Comments"));
                // Action_Date is parsed with the pattern dd/MM/yyyy and shown with MMM dd, an
                // abbreviated month name followed by the day.
                holder.txtDate.setText(DateUtility.changeDateFormat(flowObject.getString("Action_Date"), "dd/MM/yyyy", "MMM dd"));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // Program to return the number of items
        @Override
        public int getItemCount()
        {
            return mConcernFlowArr.length();
        }
    }
}
