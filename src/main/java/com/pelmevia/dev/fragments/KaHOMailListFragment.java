/*
 * Shows one user's mail as a paged list, either the inbox or the sent box, chosen by mIsInbox ("1"
 * for inbox, anything else for sent), which the tabs fragment sets before the view is built.
 * onCreateView resets paging and fetches page 1, but only for the inbox; the sent list waits for
 * getSentItem or a refresh. Each request goes through mBCommunication, and its callback hands the
 * reply to processResponse, which stores the totals, grows mMailListArray and rebinds the adapter.
 * Scrolling to the last row asks for the next page, while swipe-to-refresh and a compose result
 * restart from page 1.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOComposeMailActivity;
import com.pelmevia.dev.activities.KaHOMailDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommunication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KaHOMailListFragment -
 * This Fragment is used to list Inbox and Sent Mails
 */
public class KaHOMailListFragment extends KaHOFragment {

    private KaHOTextView mTxtNoData;
    public KaHObCommunication mBCommunication;

    private RecyclerView mRecyclerView;
    private FloatingActionButton mCompBtn;
    private KaHOMailListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Every page fetched since the last reset builds up here; row clicks and binding both read
     * rows from this array by position.
     */
    private JSONArray mMailListArray;

    /**
     * Both totals are filled from each successful response; mTotalPages is parsed to an int when
     * deciding whether another page exists.
     */
    private String mTotalPages;
    private String mTotalRecords;

    /**
     * Cleared when a response is not "Success", which stops any further scroll paging until a
     * later response succeeds.
     */
    private boolean mRecExists;
    /**
     * Stays true from the moment a scroll-triggered request is sent until its callback runs, so
     * the same page is not requested twice.
     */
    private boolean mPageLoading;
    private ProgressBar mPBar;
    /**
     * True only between a reset and the first response after it: it selects the full-screen
     * spinner over the row spinner, lets getInboxItem and getSentItem fetch, and allows the
     * no-data text.
     */
    private boolean mOnLoad = false;
    /**
     * Holder of the last row when a next page was requested; its progress bar shows while that
     * page loads.
     */
    private KaHOMailListAdapter.MyViewHolder mHolder;
    private int mPageNum;
    /**
     * Public so the tabs fragment can set it right after constructing this fragment.
     */
    public String mIsInbox;

    /**
     * onCreateView - To initialize UI
     *
     * @param inflater           layout inflater
     * @param container          container view
     * @param savedInstanceState bundle instance
     * @return layout view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_inbox, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.inbxList);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mCompBtn = (FloatingActionButton) view.findViewById(R.id.composeMail);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        mPBar.setVisibility(View.VISIBLE);
        mRecExists = true;

        // The reset must come before the adapter is built so the adapter starts with the new empty
        // array.
        initializeListView();
        mAdapter = new KaHOMailListAdapter(mMailListArray);

        LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // The position indexes mMailListArray, so it matches the adapter only while
                    // the adapter holds that same array.
                    JSONObject selectedObject = mMailListArray.getJSONObject(position);

                    final Intent intent = new Intent(getActivity(), KaHOMailDetailActivity.class);
                    intent.putExtra("MailObject", selectedObject.toString());
                    // Request code 10 is not handled in onActivityResult, so returning from the
                    // detail screen does not reload the list.
                    startActivityForResult(intent, 10);
                } catch (Exception e) {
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
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                this.currentVisibleItemCount = recyclerView.getChildCount();
                // Keeps the adapter position of the top visible row; with no rows shown it falls
                // back to 0.
                this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
            }

            /**
             * Loads the next page once scrolling has stopped and more pages remain
             */
            private void isScrollCompleted() {
                try {
                    // Pages only once the last row is shown, while the previous response
                    // succeeded, no page is loading and scrolling has come to rest.
                    if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading && currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                            && this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount()) {
                        // For example, on page 1 of 3 this raises mPageNum to 2 and sends a
                        // request; once page 3 is loaded, a further idle scroll raises it to 4,
                        // which is above the total, so nothing is sent.
                        mPageNum++;
                        // Clearing this makes processResponse hide the row spinner and keeps a
                        // failed page from replacing the list with the no-data text.
                        mOnLoad = false;
                        if (mPageNum <= Integer.parseInt(mTotalPages)) {
                            // Can be null when the last row is not laid out; processResponse then
                            // hides the main progress bar instead.
                            mHolder = (KaHOMailListAdapter.MyViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder != null)
                                mHolder.pBar.setVisibility(View.VISIBLE);

                            mPageLoading = true;
                            if (mIsInbox.equals("1"))
                                getInboxMailList();
                            else
                                getSentMailList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mCompBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, KaHOComposeMailActivity.class);
                // Request code 1 means composing from the inbox and 2 from the sent box;
                // onActivityResult uses it to decide which list to reload here.
                if (mIsInbox.equals("1"))
                    startActivityForResult(intent, 1);
                else
                    startActivityForResult(intent, 2);
            }
        });

        // Only the inbox loads on creation; the sent list is fetched later through getSentItem
        // when its tab is selected.
        if (mIsInbox.equals("1"))
            getInboxMailList();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                if (mIsInbox.equals("1"))
                    refreshInboxItem();
                else
                    refreshSentItem();
            }
        });

        return view;
    }

    /**
     * initializeListView - To reset the list state and paging
     */
    private void initializeListView() {
        // Putting this back to true makes the next response use the full-screen progress bar and
        // show the no-data text if it fails.
        mOnLoad = true;
        mHolder = null;
        mMailListArray = new JSONArray();
        mPageNum = 1;
        mTotalRecords = "0";
        // Hidden until a successful response makes it visible again.
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * onActivityResult - To refresh the Inbox and Sent lists after a mail is composed
     *
     * @param requestCode request Code
     * @param resultCode result code
     * @param data data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // A successful compose reloads this list and also, through the tabs fragment's shared
        // pager adapter, the other tab's list.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshInboxItem();
            KaHOMailTabsFragment.refreshSentItemsTab();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            refreshSentItem();
            KaHOMailTabsFragment.refreshInboxTab();
        }
    }

    /**
     * refreshSentItem - To refresh Sent List
     */
    public void refreshSentItem() {
        initializeListView();
        getSentMailList();
    }
    /**
     * refreshInboxItem - To refresh Inbox List
     */
    public void refreshInboxItem() {
        initializeListView();
        getInboxMailList();
    }

    /**
     * getInboxItem - To get the List of Inbox Mails
     */
    public void getInboxItem() {
        mIsInbox = "1";
        // Fetches only if nothing has loaded since the last reset, so selecting the tab again does
        // not reload or duplicate rows.
        if (mOnLoad)
            getInboxMailList();
    }

    /**
     * getSentItem - To get the List of Sent Items Mails
     */
    public void getSentItem() {
        mIsInbox = "0";
        if (mOnLoad)
            getSentMailList();
    }

    /**
     * getInboxMailList - To get the Inbox Mail Lists
     */
    private void getInboxMailList() {
        try {
            if (mOnLoad)
                mPBar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<String, String>();
            // Page numbers start at 1; the page size comes from Const.mNumOfRecords.
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            params.put("userCode", KaHOAppController.getUserCode());

            mBCommunication.getCommunicationInboxMail(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // Cleared before the reply is parsed so that scrolling can request the next
                    // page even if parsing fails.
                    mPageLoading = false;
                    JSONObject responseObject = (JSONObject) viewResponse;
                    processResponse(responseObject, Const.GET_INBOX_MAIL_KEY);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPageLoading = false;
        }
    }

    /**
     * getSentMailList - To get the Sent Mail Lists
     */
    private void getSentMailList() {
        try {
            if (mOnLoad)
                mPBar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            params.put("userCode", KaHOAppController.getUserCode());

            mBCommunication.getCommunicationSentMail(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    mPageLoading = false;
                    JSONObject responseObject = (JSONObject) viewResponse;
                    processResponse(responseObject, Const.GET_SENT_MAIL_KEY);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPageLoading = false;
        }
    }

    /**
     * processResponse - To process the result and show the Data in the List
     * @param responseObject response Object
     * @param jsonKey jsonkey
     */
    private void processResponse(JSONObject responseObject, String jsonKey) {
        try {
            String cusmsg = responseObject.getString("cusmsg");
            String msg = responseObject.getString("msg");

            // When mHolder is null there is no row spinner to hide, so the main one is hidden
            // instead.
            if (mOnLoad || mHolder == null) {
                mPBar.setVisibility(View.GONE);
            } else {
                mHolder.pBar.setVisibility(View.GONE);
            }

            if (msg.equals("Success")) {
                JSONArray jsonArray = responseObject.getJSONArray(jsonKey);
                mRecyclerView.setVisibility(View.VISIBLE);
                mTxtNoData.setVisibility(View.GONE);
                // The totals are read from the returned page array by KaHOUtility helpers and
                // replace the values from earlier pages.
                mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);
                mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
                // The new page and the full list are passed together, and showList then rebinds
                // the adapter to mMailListArray.
                KaHOUtility.addToJSONArray(jsonArray, mMailListArray);
                mRecExists = true;
                showList();
            } else {
                mRecExists = false;
                // The no-data message from the "cusmsg" field replaces the list only on a first
                // load; a failed later page leaves the rows already shown.
                if (mOnLoad) {
                    mTxtNoData.setVisibility(View.VISIBLE);
                    mTxtNoData.setText(cusmsg);
                }
            }
            // A JSONException skips these lines, so the swipe-refresh indicator keeps spinning
            // after an unreadable reply.
            mOnLoad = false;
            mSwipeRefreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * showList - To refresh and show the list using adapter
     */
    private void showList() {
        try {
            // Pointing the adapter at mMailListArray is what makes it pick up the new array
            // created by a reset.
            mAdapter.setData(mMailListArray);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * KaHOMailListAdapter
     * Class that handles Adapter functionality and also used to View the Views initialized with the list items
     */
    public class KaHOMailListAdapter extends RecyclerView.Adapter<KaHOMailListAdapter.MyViewHolder> {
        private JSONArray mJSONArr;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView mTxtName, mTxtDesc, mTxtSubject, mTxtDate;
            public ProgressBar pBar;

            public MyViewHolder(View view) {
                super(view);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtName);
                mTxtDesc = (KaHOTextView) view.findViewById(R.id.txtDesc);
                mTxtSubject = (KaHOTextView) view.findViewById(R.id.txtSubject);
                mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }

        public KaHOMailListAdapter(JSONArray jsonArray) {
            this.mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray) {
            this.mJSONArr = jsonArray;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_mail_list, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * To Bind the View using viewholder
         * @param holder Holder
         * @param position Position
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                // Reads mMailListArray rather than the adapter's own array, so it relies on
                // showList having set both to the same object.
                final JSONObject mailObject = mMailListArray.getJSONObject(position);
                KaHOAppController.getLoggedInUserCode();
                // Inbox rows show the sender's name; sent rows show the recipient names.
                if (mIsInbox.equals("1"))
                    ValidateUtility.checkEmptyString(holder.mTxtName, mailObject.getString("Email_From_Name"));
                else
                    ValidateUtility.checkEmptyString(holder.mTxtName, mailObject.getString("To_Mail_Names"));
                ValidateUtility.checkMailSubjectWithHTML(holder.mTxtSubject, mailObject.getString("Email_Subject"), mContext);
                ValidateUtility.checkDescIsEmpty(holder.mTxtDesc, mailObject.getString("Email_Message"));
                ValidateUtility.checkEmptyString(holder.mTxtDate, mailObject.getString("Sent_Date"));

            } catch (Exception e) {
                Log.d("Exception", "");
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes from the adapter's own array, which is replaced only in the
            // constructor and setData.
            return mJSONArr.length();
        }
    }
}
