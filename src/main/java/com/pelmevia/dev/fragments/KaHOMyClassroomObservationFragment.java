/*
 * Shows the user's classroom observations in a paged list that loads the next page when scrolling
 * stops at the bottom, and opens a tapped row in KaHOClassRoomObservationAddActivity in read-only
 * mode. onCreateView resets the paging state, binds an adapter to the shared mObsListArr and
 * requests page 1. getClassRoomObsListByPage sends PageNo and NoOfRec to KaHObClassroomObs, merges
 * each successful page into mObsListArr and redraws the list through showList. The scroll listener
 * increments mPageNum and calls the same request, and mPageLoading keeps two page requests from
 * overlapping. When the opened screen returns RESULT_OK, the state is reset and the list is loaded
 * again from page 1.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOClassRoomObservationAddActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObClassroomObs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class lists class room observations page by page and opens
 * the selected observation in read-only mode
 */

public class KaHOMyClassroomObservationFragment extends KaHOFragment {
    /**
     * Every fetched page builds up here in server order, and both the adapter and the click
     * handler index it by row position, so it must match what the adapter shows.
     */
    private JSONArray mObsListArr;
    private RecyclerView mRecyclerListView;
    private ClassRoomObservationListAdapter mAdapter;
    /**
     * Page count kept as a string and set from each successful response; it is parsed before every
     * later page request.
     */
    private String mTotalPages;
    private int mPageNum;
    /**
     * mOnLoad is true only for the first page and chooses between the full-screen bar and the row
     * spinner. mRecExists turns false after a non-success response. mPageLoading is true while a
     * later page is in flight.
     */
    private boolean mOnLoad, mRecExists, mPageLoading;
    private ProgressBar mProgressbar;
    /**
     * Row whose spinner marks the page in progress; it stays null when that row was not laid out.
     */
    private ClassRoomObservationListAdapter.ViewHolder mHolder;
    private KaHOTextView mTxtNoData;

    private KaHOIFragmentItemClickListener mListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_classroom_observation_list, container, false);
        try {
            mRecyclerListView = (RecyclerView) view.findViewById(R.id.observationList);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            // Must run before the adapter is built, because it creates the array the adapter is
            // given.
            initializeLitView();

            // The adapter holds the same JSONArray instance, so rows added to mObsListArr only
            // need a notify to appear.
            mAdapter = new ClassRoomObservationListAdapter(mObsListArr);
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);
            getClassRoomObsListByPage();

            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        // The tapped position indexes mObsListArr directly, and the whole row is
                        // passed on as a JSON string.
                        JSONObject obj = mObsListArr.getJSONObject(position);
                        Intent intent = new Intent(mContext, KaHOClassRoomObservationAddActivity.class);
                        intent.putExtra("SelectedObject", obj.toString());
                        intent.putExtra("Type", Const.READONLY);
                        // Request code 1 is the only one onActivityResult acts on.
                        startActivityForResult(intent, 1);
                    }catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                    /* not implemented */
                }
            }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int currentVisibleItemCount;
                int currentScrollState;
                int currentFirstVisibleItem;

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
                    // Adapter position of the top child, or 0 with no children. Example: top row
                    // 12 with 8 children shown and 20 items gives 12 + 8 = 20 >= 20, so the bottom
                    // is reached.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                }

                private void isScrollCompleted() {
                    // The next page is fetched only when scrolling has stopped, the last row is
                    // shown, no page is loading, and the previous response succeeded. A failed
                    // page clears mRecExists and stops paging until the list is reset.
                    if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading && this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                            && this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount()) {
                        // Past the last page the counter still goes up, but the request below is
                        // skipped. Example: with 3 pages, mPageNum going from 3 to 4 fails the
                        // check.
                        mPageNum++;
                        // Clearing this makes the response hide the row spinner and keeps the
                        // no-data text from replacing rows already shown.
                        mOnLoad = false;
                        if (mPageNum <= Integer.parseInt(mTotalPages)) {
                            // The lookup returns null when the last row is not currently laid
                            // out, so the row spinner is optional.
                            mHolder = (ClassRoomObservationListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder != null) {
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            }
                            // Set before the request so idle scroll events that arrive while
                            // waiting do not start a second page.
                            mPageLoading = true;
                            getClassRoomObsListByPage();
                        }
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /*
    * initialize variables before loading fragment
    * @param none
    * @return none
    * */
    private void initializeLitView() {
        // A new array each time; the adapter keeps the old one until showList calls setData.
        mObsListArr = new JSONArray();
        mOnLoad = true;
        mRecExists = true;
        mPageNum = 1;
        mHolder = null;
    }

    /*
    * refresh the list when user closes the details screen and returns to this fragment
    * @param none
    * @return none
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Only request 1 with RESULT_OK reloads; any other result keeps the current list and page.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                // Resetting sets mOnLoad and page 1 again. showList then points the adapter at the
                // empty array before the first page is fetched.
                initializeLitView();
                showList();
                getClassRoomObsListByPage();
            }
        }
    }

    /*
    * communicate with KaHObClassroomObs data provider
    * @param none
    * @return none
    * */
    public void getClassRoomObsListByPage() {
        try {
            // The full-screen progress bar is used only for the first page. Later pages use the
            // spinner inside the last row.
            if(mOnLoad) mProgressbar.setVisibility(View.VISIBLE);
            // PageNo is 1-based and NoOfRec is the fixed page size from Const.
            HashMap<String, String> params = new HashMap<>();
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            KaHObClassroomObs.getKaHObClsObs(mContext).getMyClassRoomObservation(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Cleared first, so another page can be requested even if parsing below
                        // fails.
                        mPageLoading = false;
                        // The full-screen bar is hidden for the first page, or when no row spinner
                        // was shown; otherwise the row spinner is hidden.
                        if(mOnLoad || mHolder == null) mProgressbar.setVisibility(View.GONE);
                        else mHolder.pBar.setVisibility(View.GONE);

                        JSONObject response = (JSONObject) viewResponse;
                        String resultMsg = response.getString("msg");
                        String displayMsg = response.getString("cusmsg");

                        if (resultMsg.equals("Success")) {
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            JSONArray obsArr = response.getJSONArray("GetMyClassRoomObservation");
                            // The total page count is read from each page's array, so it follows
                            // the latest response.
                            mTotalPages = KaHOUtility.getTotalNumPages(obsArr);
                            // The page is merged into the accumulated array before the adapter is
                            // refreshed.
                            KaHOUtility.addToJSONArray(obsArr, mObsListArr);
                            mRecExists = true;
                            showList();
                        } else {
                            // A failure stops paging. The message appears only on the first page,
                            // so rows already loaded stay visible.
                            mRecExists = false;
                            if(mOnLoad) {
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(displayMsg);
                            }
                        }
                    } catch (Exception e) {
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the request could not be sent. The bar and loading flag are cleared so
            // the screen does not stay busy.
            e.printStackTrace();
            mPageLoading = false;
            mProgressbar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }


    /*
    * showList Json array
    * @param none
    * @return none
    * */
    public void showList() {
        try {
            // Points the adapter at the current array again, which is needed after
            // initializeLitView replaced it.
            mAdapter.setData(mObsListArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Recycler View Adapter for My Class Room Observation list
    * */
    public class ClassRoomObservationListAdapter extends RecyclerView.Adapter<ClassRoomObservationListAdapter.ViewHolder> {
        /**
         * Array the rows are drawn from; getItemCount is its length.
         */
        public JSONArray mJSONArr;

        /**
         * Holds one row's views. pBar is the spinner shown while the next page loads.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public KaHOTextView txtTitle, txtFrom, txtTo, txtDate;
            public ImageView imgTeachComment, imgCComment;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtFrom = (KaHOTextView) view.findViewById(R.id.txtFrom);
                txtTo = (KaHOTextView) view.findViewById(R.id.txtTo);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                imgTeachComment = (ImageView) view.findViewById(R.id.imgTComment);
                imgCComment = (ImageView) view.findViewById(R.id.imgPComment);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
        public ClassRoomObservationListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        public void  setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        @Override
        public ClassRoomObservationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_my_classroom_obseravation_list, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ClassRoomObservationListAdapter.ViewHolder holder, int position) {
            try {
                JSONObject obj = mJSONArr.getJSONObject(position);

                String subject = obj.getString("Subject_Name");
                // Class and section are joined with no space between them, for example "5" and "A"
                // give "5A".
                String clsNsect = obj.getString("Class_Name") + obj.getString("Section_Name");

                ValidateUtility.checkEmptyString(holder.txtTitle, obj.getString("Title"));

                // Observed_On is turned from dd/MM/yyyy into the shorter MMM dd form for the row.
                ValidateUtility.checkDescIsEmpty(holder.txtDate,
                        DateUtility.changeDateFormat(obj.getString("Observed_On"),
                                "dd/MM/yyyy", "MMM dd"));

                ValidateUtility.checkEmptyString(holder.txtFrom, obj.getString("Observed_By_Name"));

                String clss = clsNsect + " " + subject;
                String forName = obj.getString("Teacher_Name") + "  " + clss;

                // Text a JSON null returns from getString is taken out. Example: a null teacher
                // with class "5A" and subject "Maths" gives "  5A Maths".
                ValidateUtility.checkEmptyString(holder.txtTo, forName.replace("null", ""));
                String tComments = obj.getString("Teacher_Comment");
                String cComments = obj.getString("Observer_Comment");

                // Each comment field picks the pending or completed icon separately.
                setImage(tComments, holder.imgTeachComment);
                setImage(cComments, holder.imgCComment);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }
    }

    /*
    * method that sets an icon based on condition
    *@param String comments
    * @param ImageView imgView
    * @return none
    * */
    private void setImage(String comments, ImageView imgView) {
        // An empty comment or the text "null" counts as not written yet; any other text shows the
        // completed icon.
        if(comments.equals("") || comments.equals("null")) {
            // pending icon
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.pending));
        }else {
            // completed icon
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.completed));
        }
    }
}
