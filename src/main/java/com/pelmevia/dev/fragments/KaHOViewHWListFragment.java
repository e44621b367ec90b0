/*
 * Pages are requested from the homework service by SAYCode, PageNo and NoOfRec, and each page's
 * rows are added to the single JSON array that the adapter and the click handler both index.
 * onCreateView resets the paging state and requests page 1. The scroll listener raises mPageNum
 * and calls getHWList again. The response callback clears the loading flag, hides whichever
 * spinner was shown, stores the page and record totals, and calls generateHWList to attach or
 * refresh the adapter. mOnLoad stays true until the first paging attempt, and it decides whether
 * spinners, empty text and errors use the full-screen views or the row and snackbar forms.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOViewHWDetailActivity;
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
import com.pelmevia.dev.managerclasses.KaHObHomework;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the selected class's homework one page at a time and loads the next page when the list
 * comes to rest at its last row. Tapping a row opens the detail screen with that row's JSON.
 */
public class KaHOViewHWListFragment extends KaHOFragment
{
    private Context mContext;
    private RecyclerView mRecyclerListView;
    /**
     * Comes from KaHOAppController when the view is created; its SectionAYCode entry is sent as
     * SAYCode on every page request.
     */
    private HashMap<String,String> mSelectedClass;
    /**
     * Holds the rows of every page loaded so far, in load order, so an adapter position is also an
     * index into this array.
     */
    private JSONArray mHWListArray;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtNoData;
    /**
     * A 1-based page number sent as PageNo; the scroll listener increments it before it compares
     * it with mTotalPages.
     */
    private int mPageNum;
    /**
     * Set to false by any non-success response, which stops the scroll listener from asking for
     * more pages; a later success sets it back to true.
     */
    private Boolean mRecExists;
    /**
     * Both are strings returned by KaHOUtility for each successful page; mTotalPages is parsed
     * with Integer.parseInt when the next page is considered.
     */
    private String mTotalPages,mTotalRecords;
    private String mSAYCode;
    private HashMap<Integer,Boolean> mSelMap;
    private KaHOHWListAdapter mAdapter;
    /**
     * True for the first request; the scroll listener sets it to false and nothing here sets it
     * back, so it also records whether the list has been paged.
     */
    private Boolean mOnLoad;
    /**
     * True from the moment a next-page request is sent until its callback runs, or until getHWList
     * fails; while true, scroll stops cannot start a second request.
     */
    private boolean mPageLoading;
    /**
     * Holds the position most recently bound by the adapter. The scroll listener passes it to the
     * records toast.
     */
    private int mHolderPos;
    /**
     * The holder of the last row at the time the next page was requested; the response callback
     * hides its pBar spinner.
     */
    private KaHOHWListAdapter.ViewHolder mHolder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_view_hw,container,false);

        mRecyclerListView = (RecyclerView) view.findViewById(R.id.viewHWList);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        try
        {
            mContext = getActivity();
            mAdapter = new KaHOHWListAdapter();
            mSelMap  = new HashMap<>();
            mHWListArray = new JSONArray();
            mPageNum = 1;
            mOnLoad= true;
            // Starts at "0" so the records toast has a value before the first response arrives.
            mTotalRecords = "0";
            mRecExists = true;
            mProgressbar = ( ProgressBar)view.findViewById(R.id.progress_bar);
            mSelectedClass = KaHOAppController.getSelectedClass();
            // mOnLoad is still true here, so this first request shows the full-screen progress
            // bar.
            getHWList();

            // A tap passes the row's JSON object, as a string extra named HWObject, to the detail
            // activity; an invalid position throws inside the try and the tap is ignored.
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener()
            {
                @Override
                public void onClick(View view, int position)
                {
                    try
                    {
                        JSONObject selectedObject = mHWListArray.getJSONObject( position );
                        Intent intent = new Intent(mContext,KaHOViewHWDetailActivity.class);
                        intent.putExtra("HWObject",selectedObject.toString());
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {

                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }

            }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // State carried between callbacks: the first visible adapter position, the number
                // of attached child views and the latest scroll state.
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
                    // The first attached child gives the top adapter position; with no children it
                    // falls back to 0, and the load check then fails because the count is 0.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;

                    // Runs on every scroll movement and passes the total record count with the
                    // position most recently bound, not the top visible one.
                    KaHOUtility.showTotalRecordsToast( mTotalRecords,mHolderPos,mContext,true );
                }

                // Loads the next page once scrolling has stopped
                private void isScrollCompleted() {
                    try
                    {
                        // Example: 10 rows loaded, first visible position 6 and 4 children gives 6
                        // + 4 = 10 >= 10, so the last row is on screen and a load may start.
                        if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading
                                && this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount() )
                        {
                            // Loads start only once the list has stopped; an item at the end
                            // during a fling waits for the idle state callback.
                            if(currentScrollState == RecyclerView.SCROLL_STATE_IDLE  )
                            {
                                // The page number rises on every qualifying stop, even past the
                                // last page. With 3 total pages, a stop on page 3 makes it 4, 4 <=
                                // 3 fails, no request is sent, and later stops keep raising it.
                                mPageNum ++;
                                mOnLoad = false;
                                if ( mPageNum <= Integer.parseInt( mTotalPages ) )
                                {
                                    // The holder can be null if the last row has been recycled off
                                    // screen. In that case no row spinner is shown.
                                    mHolder = (KaHOHWListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition( mAdapter.getItemCount() - 1 );
                                    if ( mHolder != null )
                                    {
                                        mHolder.pBar.setVisibility( View.VISIBLE );
                                    }
                                    // Set before the request so that another idle event arriving
                                    // before the response is rejected by the check above.
                                    mPageLoading = true;
                                    getHWList();
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace( );
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace( );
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

    /**
     * Sends the current page request and handles the reply asynchronously through the
     * KaHOViewInterface callback, so every view change for the reply happens in viewHandler.
     */
    public void getHWList()
    {
        try
        {
            // Only the first load uses the full-screen bar; later pages rely on the row spinner
            // that the scroll listener has already shown.
            if(mOnLoad)
                mProgressbar.setVisibility(View.VISIBLE);

            HashMap<String,String> params = new HashMap<String, String>();
            params.put("SAYCode",mSelectedClass.get("SectionAYCode"));
            params.put("PageNo", String.valueOf(mPageNum));
            // The page size comes from Const.mNumOfRecords, and the same value is used for every
            // page.
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords ));

            KaHObHomework.getKaHObHW(mContext).getHWListForTeacher(params, "HomeWorkListForTeacher", getActivity(), new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        // Cleared before the response is parsed, so a parsing failure below still
                        // lets the next scroll stop request a page.
                        mPageLoading = false;
                        // For a later page with no holder, the else branch hides the main progress
                        // bar, which is not showing at that point.
                        if(!mOnLoad && mHolder != null)
                            mHolder.pBar.setVisibility(View.GONE);
                        else
                            mProgressbar.setVisibility(View.GONE);

                        JSONObject jsonResponse = (JSONObject)viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String cusmsg = jsonResponse.getString("cusmsg");
                        String code = jsonResponse.getString("code");

                        // Success requires both the msg text and the code; anything else is
                        // treated as no data.
                        if (msg.equals("Success") && code.equals("SUC001"))
                        {
                            JSONArray jsonArray = jsonResponse.getJSONArray("HomeWorkListForTeacher");
                            mTxtNoData.setVisibility(View.GONE);
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            // Totals are read again from each page's array, so the newest response
                            // sets the page limit the scroll listener checks.
                            mTotalPages = KaHOUtility.getTotalNumPages( jsonArray );
                            mTotalRecords = KaHOUtility.getTotalNumRecords( jsonArray );
                            // The page array and mHWListArray are passed to
                            // KaHOUtility.addToJSONArray; the adapter reads only mHWListArray, so
                            // new rows appear only through this step.
                            KaHOUtility.addToJSONArray(jsonArray,mHWListArray);
                            mRecExists = true;
                            generateHWList();
                        }
                        else
                        {
                            // After a failure or an empty reply, paging stops. On the first load
                            // the server's cusmsg replaces the list; on later loads a
                            // no-more-records snackbar appears and the loaded rows stay.
                            mRecExists = false;
                            if ( mOnLoad)
                            {
                                mRecyclerListView.setVisibility( View.GONE );
                                mTxtNoData.setText( cusmsg );
                                mTxtNoData.setVisibility( View.VISIBLE );
                            }
                            else
                            {
                                KaHOUtility.showSnackBar( mContext, R.string.no_more_records );
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace( );
            // If the request cannot even be sent, the flag is reset here because no callback will
            // clear it.
            mPageLoading = false;
            KaHOUtility.showErrorMsgSnackBar( getActivity(),R.string.internal_error );
        }
    }

    /**
     * On the first load it sets up the RecyclerView through LayoutUtility and attaches the
     * adapter; after that it redraws the whole list with notifyDataSetChanged.
     */
    public void generateHWList()
    {
        try
        {
            if(mOnLoad)
            {
                LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
                mRecyclerListView.setAdapter(mAdapter);
            }
            else
                mAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Keeps no data of its own: the count and every bound row come straight from the fragment's
     * mHWListArray.
     */
    public class KaHOHWListAdapter extends RecyclerView.Adapter<KaHOHWListAdapter.ViewHolder>
    {
        @Override
        public KaHOHWListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_view_hw, parent, false);

            ViewHolder vh = new ViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(final KaHOHWListAdapter.ViewHolder holder, int position)
        {
            try
            {
                // Records the most recently bound position, which can be below or above the
                // visible rows depending on scroll direction.
                mHolderPos = position;

                JSONObject hwObject = mHWListArray.getJSONObject( position );

                holder.txtTitle.setText( hwObject.getString( "Subject_Name" ) );
                String msg = hwObject.getString( "Remarks" );
                // Remarks go through ValidateUtility instead of a direct setText, so HTML and
                // empty text are handled by that helper.
                ValidateUtility.checkEmptyStringWithHTML( holder.txtDesc,msg );
                // Given_Date must arrive as dd/MM/yyyy and is shown as a short month name followed
                // by a two-digit day.
                holder.txtDate.setText( DateUtility.changeDateFormat( hwObject.getString( "Given_Date" ),"dd/MM/yyyy","MMM dd" ) );
            }
            catch(Exception e)
            {
                e.printStackTrace( );
            }
        }

        @Override
        public int getItemCount()
        {
            return mHWListArray.length();
        }

        /**
         * Besides the three text views, pBar is the per-row spinner that the scroll listener shows
         * on the last row while the next page loads.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView hWImg;
            public KaHOTextView txtTitle, txtDesc, txtDate;
            public LinearLayout linearLayout;
            public ProgressBar pBar;


            public ViewHolder(View view)
            {
                super(view);

                txtTitle = (KaHOTextView) view.findViewById( R.id.txtTitle );
                txtDate = (KaHOTextView) view.findViewById( R.id.txtDate );
                txtDesc = (KaHOTextView) view.findViewById( R.id.txtDetail );
                linearLayout = (LinearLayout) view.findViewById(R.id.hwLayout);
                pBar = (ProgressBar) view.findViewById( R.id.progressBar );
            }
        }
    }
}
