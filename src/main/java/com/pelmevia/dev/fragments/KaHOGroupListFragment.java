/*
 * Displays a paged list of groups fetched from the server through KaHObGroup, appending each page
 * to one JSONArray that backs the RecyclerView adapter. onCreateView resets paging state with
 * initializeList, builds the adapter and requests page 1. A scroll listener requests the next page
 * once the list comes to rest after a downward scroll. Tapping a row opens the group detail screen
 * with that row's JSON, and the floating button opens the add-group screen; both use request code
 * 3, and a RESULT_OK return resets the state and reloads from page 1. The scroll listener and the
 * response callback share mOnLoad, mLoading and mRecExists to choose which progress bar to show
 * and whether another page may be requested.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAddGroupActivity;
import com.pelmevia.dev.activities.KaHOGroupDetailActivity;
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
import com.pelmevia.dev.managerclasses.KaHObGroup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class KaHOGroupListFragment  extends KaHOFragment
{
    private RecyclerView mRecyclerListView;
    /**
     * Every page received so far, in order; the click handler indexes it by adapter position, and
     * showList points the adapter at it again.
     */
    private JSONArray mGroupListArray;
    private KaHOTextView mTxtNoData;
    private KaHOGroupListAdapter mAdapter;
    private FloatingActionButton mBtnCompose;
    /**
     * 1-based number of the page last requested; the scroll listener increments it before
     * requesting the next page.
     */
    private int mPageNum;
    /**
     * True only until the first response of a load arrives; it selects the full-screen progress
     * bar and the no-data message instead of the row progress bar.
     */
    private boolean mOnLoad;
    /**
     * Set false when a response is not a success, which stops further paging until initializeList
     * runs again.
     */
    private boolean mRecExists;
    /**
     * True while a request is outstanding, so a second idle scroll cannot request the same page
     * twice.
     */
    private boolean mLoading;
    /**
     * Totals arrive as strings from the latest successful page; mTotalPages is parsed as an
     * integer before each further page request.
     */
    private String mTotalPages;
    private String mTotalRecords;
    private int mHolderPos;
    /**
     * Holder of the last row, whose progress bar is shown while a further page loads; null if that
     * row was not on screen.
     */
    private KaHOGroupListAdapter.ViewHolder mHolder;
    private ProgressBar mProgressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_group_list, container, false);
        try {
            mRecyclerListView = (RecyclerView)view.findViewById(R.id.groupList);
            mTxtNoData = (KaHOTextView)view.findViewById(R.id.txtNoData);
            mBtnCompose = (FloatingActionButton)view.findViewById(R.id.createGroup);
            mProgressbar = (ProgressBar)view.findViewById(R.id.progress_bar);

            // Runs after mRecyclerListView is found, because it hides the list, and before the
            // adapter is built, because it creates the empty array the adapter is given.
            initializeList(); //Initialize data
            mAdapter = new KaHOGroupListAdapter(mGroupListArray);
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);
            // Page 1 request; mOnLoad is true here, so the full progress bar is used.
            getUserGroupList();

            /**
             * GESTURE LISTENER ON ITEM CLICK
             */
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),mRecyclerListView,
                    new KaHOIRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            try {
                                // Positions map one-to-one onto mGroupListArray; any failure, such
                                // as a position past its end, is ignored and no screen opens.
                                JSONObject tempObject = mGroupListArray.getJSONObject(position);
                                Intent intent = new Intent(mContext, KaHOGroupDetailActivity.class);
                                intent.putExtra("GroupObject",tempObject.toString());
                                // Request code 3 is shared with the add-group button, so
                                // onActivityResult handles both returns the same way.
                                startActivityForResult(intent,3);
                            }catch (Exception e) {}
                        }
                        @Override
                        public void onLongClick(View view, int position) {
                        }
                    }));

            mBtnCompose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), KaHOAddGroupActivity.class);
                    startActivityForResult(intent,3);
                }
            });

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Last scroll deltas and scroll state, kept between callbacks so the idle check
                // knows whether the previous movement was downward.
                int lastDx,lastDy,currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    this.lastDx = dx;
                    this.lastDy = dy;
                    // Runs on every scroll event, passing the total record string and the last
                    // position the adapter bound.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords,
                            mHolderPos,mContext,false);
                }
                private void isScrollCompleted() {
                    // Requires a downward last movement, a previous success, no request in flight
                    // and a list at rest. Example: with mTotalPages "3" and page 3 loaded, the
                    // next qualifying scroll makes mPageNum 4, 3 >= 4 is false and nothing is
                    // fetched.
                    if (this.lastDy > 0 && mRecExists && !mLoading && this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mPageNum++;
                        // Cleared so the response hides the row progress bar rather than the
                        // full-screen one.
                        mOnLoad = false;
                        if(Integer.parseInt(mTotalPages) >= mPageNum){

                            // The last row of the list shows the inline progress bar for the page
                            // being fetched.
                            mHolder = (KaHOGroupListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if(mHolder!=null) {
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            }
                            getUserGroupList();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Initialize data
     */
    private void initializeList() {
        // Resets paging to page 1 with a new empty array; the adapter keeps its previous array
        // until a successful response reaches showList, and mTotalPages keeps its old value.
        mOnLoad =true;
        mRecExists =true;
        mHolderPos =0;
        mTotalRecords ="0";
        mPageNum =1;
        mHolder=null;
        mGroupListArray = new JSONArray();
        mRecyclerListView.setVisibility(View.GONE);
    }

    /**
     * OnActivity Result Call
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the host activity's class name to the base fragment before the result is handled.
        super.setActivityTag(getActivity().getLocalClassName());
        // Either the detail or the add screen returning RESULT_OK discards all loaded pages and
        // starts again from page 1, with mOnLoad true so the full progress bar and no-data message
        // apply.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                try {
                    initializeList(); //Initialize data
                    getUserGroupList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get user group list data from server
     */
    private void getUserGroupList() {
        try {
            // Only the first load uses the full progress bar; later pages rely on the last row's
            // bar, which the scroll listener shows.
            if(mOnLoad==true)
                mProgressbar.setVisibility(View.VISIBLE);

            mLoading = true;
            HashMap<String,String> params = new HashMap<String, String>();
            // PageNo is the current 1-based page; the page size comes from Const.mNumOfRecords.
            params.put("PageNo",String.valueOf(mPageNum));
            params.put("NoOfRec",String.valueOf(Const.mNumOfRecords));

            KaHObGroup.getKaHObGroup(mContext).getGroupList(params, "GetGroupList", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try{
                        mLoading = false;
                        // A further-page response hides the row bar if one was found; otherwise,
                        // including on the first load, the full bar is hidden.
                        if(mOnLoad==false && mHolder!=null) {
                            mHolder.pBar.setVisibility(View.GONE);
                        }else{
                            mProgressbar.setVisibility(View.GONE);
                        }

                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String cusmsg = jsonResponse.getString("cusmsg");
                        String code = jsonResponse.getString("code");

                        // Both msg and code must match for success; any other reply is treated as
                        // no more records.
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetGroupList");
                            // KaHOUtility reads the totals from the returned array itself, and
                            // each page overwrites the earlier values.
                            mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);
                            mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
                            // Appends this page's items to the running array, so rows accumulate
                            // across pages.
                            KaHOUtility.addToJSONArray(jsonArray, mGroupListArray);
                            mRecExists =true;
                            showList(); //Call show list
                        }else {
                            mRecExists =false;
                            // A failed or empty reply on a later page leaves the existing rows
                            // visible and shows no message.
                            if(mOnLoad==true) {
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(cusmsg);
                            }
                        }
                        // From here on, every response counts as a further page until
                        // initializeList runs again.
                        mOnLoad = false;
                    }catch (Exception e) {
                        // mLoading was already cleared at the top of the callback, so a malformed
                        // reply only needs the full progress bar hidden.
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the in-flight flag so a later idle scroll is not blocked.
            mLoading = false;
            mProgressbar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(),R.string.internal_error);
        }
    }

    /**
     * Show list view by calling recycler list view adapter and bind list view
     */
    public void showList() {
        try {
            // setData points the adapter at the current array, which matters after a reset has
            // replaced mGroupListArray.
            mAdapter.setData(mGroupListArray);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the raw JSONArray of groups; each row is one object in that array.
     */
    public class KaHOGroupListAdapter extends RecyclerView.Adapter<KaHOGroupListAdapter.ViewHolder> {
        public JSONArray mJSONArr;

        public KaHOGroupListAdapter(JSONArray jsonArray){
            this.mJSONArr = jsonArray;
        }
        public void setData(JSONArray jsonArray){
            this.mJSONArr = jsonArray;
        }

        @Override
        public KaHOGroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_group_list, parent, false);
            return new KaHOGroupListAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KaHOGroupListAdapter.ViewHolder holder, int position) {
            try {
                // Records the last bound position. The total-records toast uses it.
                mHolderPos=position;

                // Each object must carry Group_Name, Created_By and Created_On; a missing key
                // throws and is caught, so fields after it in this method are not updated for the
                // row.
                JSONObject obj = mJSONArr.getJSONObject(position);

                ValidateUtility.checkEmptyString(holder.txtTitle,obj.getString("Group_Name"));
                ValidateUtility.checkEmptyString(holder.txtDesc,obj.getString("Created_By"));

                // Created_On arrives in dd/MM/yyyy form and is shown as MMM dd, a short month name
                // followed by the day.
                String strDate = DateUtility.changeDateFormat(obj.getString("Created_On"),"dd/MM/yyyy","MMM dd");
                holder.txtDate.setText(strDate);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts rows from whichever array the constructor or setData supplied last.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public KaHOTextView txtDate;
            public KaHOTextView txtDesc;
            /**
             * Per-row progress bar, made visible only on the last row while a further page loads.
             */
            public ProgressBar pBar;
            public LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                txtDesc = (KaHOTextView) view.findViewById(R.id.txtDetail);
                linearLayout = (LinearLayout)view.findViewById(R.id.anLayout);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }
}
