/*
 * Lists announcements in a RecyclerView, loading them from the server one page at a time and
 * appending each page's rows to mAnnouncementListArray, the array the adapter reads. onCreateView
 * binds the views, resets state with initializeView and requests page 1. A scroll listener
 * requests the next page once the list is scrolled to its end and comes to rest, until mTotalPages
 * is reached. Tapping a row opens the detail activity with that row's JSON, and the compose
 * button, hidden for parents, opens the compose activity. Both use request code 1, and a RESULT_OK
 * return resets the state and reloads from page 1. mOnLoad tells the response handler whether the
 * full-screen spinner or the last row's spinner was shown.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAnnouncementDetailActivity;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOComposeAnnouncementActivity;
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
import com.pelmevia.dev.managerclasses.KaHObAnnouncementList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOAnnouncementListFragment extends KaHOFragment {

    /**
     * mOnLoad is true for the first page after a reset and false for pages fetched by scrolling.
     * mRecExists is true after a successful page and false after a failed one, and scroll paging
     * runs only while it is true.
     */
    private boolean mOnLoad, mRecExists;
    private RecyclerView mRecyclerListView;
    private KaHOAnnouncementDetailFragment mDetailFragment;
    private KaHOAnnouncementListAdapter mAdapter;
    private JSONArray mAnnouncementListArray;
    /**
     * mTotalPages and mTotalRecords are strings copied from the first row of each successful page
     * response.
     */
    private String mStrUserCode, mTotalPages, mTotalRecords;
    private KaHOTextView mTxtNoData;
    private ProgressBar mProgressbar;
    /**
     * mPageNum is 1-based.
     */
    private int mSelectedPos, mPageNum = 1;
    private FloatingActionButton mBtnCompose;
    /**
     * Holds the last row's holder from when a scroll-triggered page was requested, so the response
     * handler can hide that row's spinner.
     */
    private KaHOAnnouncementListAdapter.ViewHolder mHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_announcement_list, container, false);

        try {
            mRecyclerListView = (RecyclerView) view.findViewById(R.id.announcementList);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mBtnCompose = (FloatingActionButton) view.findViewById(R.id.assignAnnouncement);

            // Parents get no compose button, and mStrUserCode takes the selected kid's code
            // instead of the logged-in user's.
            if (KaHOAppController.getLoggedInUserType().equals("PARENT")) {
                mBtnCompose.setVisibility(View.GONE);
                mStrUserCode = KaHOAppController.getSelectedKidCode();
            } else {
                mStrUserCode = KaHOAppController.getLoggedInUserCode();
            }
            // initializeView must run before the adapter is built, because it creates the array
            // the adapter is given.
            initializeView();

            mAdapter = new KaHOAnnouncementListAdapter(mAnnouncementListArray);

            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);

            getUserAnnouncementListByPage();

            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        mSelectedPos = position;
                        // position indexes mAnnouncementListArray directly, which matches the rows
                        // shown because showAnnouncementList binds the adapter to that same array.
                        JSONObject selObj = mAnnouncementListArray.getJSONObject(position);
                        Intent fragmentSampleIntent = new Intent(mContext, KaHOAnnouncementDetailActivity.class);
                        fragmentSampleIntent.putExtra("AnnouncementObject", selObj.toString());
                        // Request code 1 is the only code onActivityResult reacts to.
                        startActivityForResult(fragmentSampleIntent, 1);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            mBtnCompose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent fragmentSampleIntent = new Intent(getActivity(), KaHOComposeAnnouncementActivity.class);
                    startActivityForResult(fragmentSampleIntent, 1);
                }
            });
            // Records the first visible position and the visible count on every scroll, but checks
            // for the end of the list only when the scroll state changes.
            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                int currentFirstVisibleItem;
                int currentVisibleItemCount;
                int currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        this.currentVisibleItemCount = recyclerView.getChildCount();
                        // With no children attached, the first position falls back to 0.
                        this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void isScrollCompleted() {
                    // The end is reached when the first visible position plus the visible count
                    // covers every item. With 20 items, first visible at 16 and 4 visible, 16 + 4
                    // >= 20 triggers the next page.
                    if (this.currentVisibleItemCount > 0 && mRecExists
                            && this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount()) {

                        if (this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            // mPageNum is advanced before the limit check. With mTotalPages "3",
                            // the idle stop after page 3 arrives makes it 4 and no request is
                            // sent. Clearing mOnLoad makes the response use the row spinner and
                            // suppress the no-data text.
                            mPageNum++;
                            mOnLoad = false;
                            if (mPageNum <= Integer.parseInt(mTotalPages)) {
                                // The spinner is shown in the last row. That row's holder is
                                // null if it is no longer attached, in which case no spinner
                                // appears.
                                mHolder = (KaHOAnnouncementListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (mHolder != null)
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                getUserAnnouncementListByPage();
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

    /**
     * Resets paging to page 1 and replaces the data array with a new empty one. The adapter keeps
     * its old array until showAnnouncementList hands it the new one. The list and the no-data text
     * both stay hidden until a response decides which to show.
     */
    private void initializeView() {
        mSelectedPos = 0;
        mHolder = null;
        mOnLoad = true;
        mAnnouncementListArray = new JSONArray();
        mPageNum = 1;
        mTotalRecords = "0";
        mRecyclerListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Any other result code, such as a cancelled detail or compose screen, leaves the list as
        // it is.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                initializeView();
                getUserAnnouncementListByPage();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds rows from a JSONArray held by reference, so rows appended to that array appear after
     * notifyDataSetChanged without another setData call.
     */
    public class KaHOAnnouncementListAdapter extends RecyclerView.Adapter<KaHOAnnouncementListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public KaHOAnnouncementListAdapter(JSONArray jsonArray) {
            this.mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray) {
            this.mJSONArr = jsonArray;
        }

        @Override
        public KaHOAnnouncementListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_announcement, parent, false);
            KaHOAnnouncementListAdapter.ViewHolder viewHolder = new KaHOAnnouncementListAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KaHOAnnouncementListAdapter.ViewHolder holder, int position) {
            try {
                JSONObject jobj = mJSONArr.getJSONObject(position);

                // The title shows Name, the detail line shows Announcement_Subject, and the date
                // is shortened to month and day. A missing key throws and leaves the rest of the
                // row unbound.
                ValidateUtility.checkEmptyString(holder.txtTitle, jobj.getString("Name"));
                ValidateUtility.checkEmptyString(holder.txtDesc, jobj.getString("Announcement_Subject"));
                holder.txtDate.setText(DateUtility.changeDateFormat(jobj.getString("Announced_Date"), "dd/MM/yyyy", "MMM dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public KaHOTextView txtDesc;
            public KaHOTextView txtDate;
            public LinearLayout linearLayout;
            /**
             * Per-row spinner, made visible on the last row while the next page loads.
             */
            public ProgressBar pBar;


            public ViewHolder(View view) {
                super(view);
                this.txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                this.txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                this.txtDesc = (KaHOTextView) view.findViewById(R.id.txtDetail);
                this.linearLayout = (LinearLayout) view.findViewById(R.id.anLayout);
                this.pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Requests page mPageNum with Const.mNumOfRecords rows per page for
     * KaHOAppController.getUserCode(). The full-screen spinner is shown only for a first-page
     * load.
     */
    public void getUserAnnouncementListByPage() {
        try {
            if (mOnLoad)
                mProgressbar.setVisibility(View.VISIBLE);

            HashMap<String, String> mobj = new HashMap<>();

            mobj.put("PageNo", String.valueOf(mPageNum));
            mobj.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            mobj.put("userCode", KaHOAppController.getUserCode());

            KaHObAnnouncementList.getKaHObAnnouncement(mContext).getAnnouncementList(mobj, "GetAnnouncement", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {

                    try {
                        // Hides whichever spinner was shown: the full-screen one for a first load
                        // or when no last-row holder was found, otherwise that row's spinner.
                        if (mOnLoad || mHolder == null)
                            mProgressbar.setVisibility(View.GONE);
                        else
                            mHolder.pBar.setVisibility(View.GONE);

                        JSONObject jobj = (JSONObject) object;
                        String strMsg = jobj.getString("msg");
                        String strCusMsg = jobj.getString("cusmsg");
                        String strCode = jobj.getString("code");

                        // A page counts only when msg is "Success" and code is "SUC001".
                        if (strMsg.equals("Success") && strCode.equals("SUC001")) {
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            JSONArray mJSONArray = jobj.getJSONArray("GetAnnouncement");
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                try {
                                    JSONObject obj = mJSONArray.getJSONObject(i);
                                    // The page totals are read from the first row only.
                                    if (i == 0) {
                                        mTotalPages = obj.getString("Total_Pages");
                                        mTotalRecords = obj.getString("Total_Records");
                                    }
                                    // Rows are appended, so earlier pages stay in the list. A row
                                    // that fails to parse is skipped and the rest are kept.
                                    mAnnouncementListArray.put(obj);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                            mRecExists = true;
                            showAnnouncementList();
                        } else {
                            // A failed or empty response stops further scroll paging. The server's
                            // message replaces the list only on a first load, so a failed later
                            // page leaves the rows already shown.
                            mRecExists = false;
                            if (mOnLoad) {
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(strCusMsg);
                            }
                        }
                    } catch (Exception e) {
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mProgressbar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    /**
     * Points the adapter at the current array, which is needed after initializeView has replaced
     * it, then redraws all rows.
     */
    public void showAnnouncementList() {

        try {
            mAdapter.setData(mAnnouncementListArray);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
