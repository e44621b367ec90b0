/*
 * Shows the selected student's concern entries as a list that grows one page at a time.
 * onCreateView resets the paging state, sends the first request through
 * getStudentConcernListByPage, and attaches a tap listener and a scroll listener to the list. Each
 * server response appends its rows to the shared mStudentConcernListArr, which the inner adapter
 * reads by position. showList attaches the adapter on the first load and afterwards only notifies
 * it of new rows. The flags mOnLoad, mPageLoading and mRecExists decide which progress bar is
 * used, whether another page may be requested, and whether an empty result shows the no-data text
 * or a snackbar.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOStudentViewMoreDetailActivity;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  <h1>KaHOStudentsConcernListFragment</h1>
 *
 * The KaHOStudentsConcernListFragment displays a paged list of the concerns recorded
 * for the selected student. Contains the logic to manage the view.
 *
 * @see     KaHOFragment
 *
 */

public class KaHOStudentsConcernListFragment extends KaHOFragment {
    /**
     * Fields used for holding list data, the selected student and paging state.
     */
    private RecyclerView mRecyclerListView;
    /**
     * Created once per view and attached to the list by showList only after the first successful
     * response.
     */
    private KaHOConcernListAdapter mAdapter;
    private KaHOStudentModel mStudentModel;
    /**
     * Holds the rows of every page received, in arrival order; rows are only appended, so an
     * adapter position is also an index into this array.
     */
    private JSONArray mStudentConcernListArr;
    /**
     * One-based number of the page to request; it is incremented before each scroll-triggered
     * request, so after two further loads it is 3.
     */
    private int mPageNum;
    /**
     * Both are kept as the strings the response gives. mTotalPages stays null until the first
     * successful response, and the scroll check parses it.
     */
    private String mTotalRecords,mTotalPages;
    private String mStudentCode;
    /**
     * Last adapter position bound by the adapter, passed to the total-records toast on each
     * scroll.
     */
    private int mHolderPos;
    private KaHOTextView mTxtNoData;
    private ProgressBar mProgressbar;
    /**
     * Holder of the last row at the time a further page was requested, so the response handler can
     * hide that row's progress bar again.
     */
    private KaHOConcernListAdapter.ViewHolder mHolder;
    /**
     * mOnLoad marks the first load, which uses the full-screen progress bar, attaches the adapter
     * and can show the no-data text; mRecExists turns false once a response is not "Success",
     * which stops further scroll loads.
     */
    private Boolean mOnLoad,mRecExists;
    /**
     * True from a scroll-triggered request until its response arrives, or until sending it throws,
     * so a second idle event cannot request the same page twice.
     */
    private boolean mPageLoading;

    /**
     * onCreate method of fragment lifecycle, invoked when the fragment is created.
     * @see Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * onCreateView method of fragment lifecycle, inflates the layout and loads the first page.
     * @see LayoutInflater
     * @see ViewGroup
     * @see Bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_concern_list, container, false);
        try {
            mRecyclerListView = (RecyclerView) view.findViewById(R.id.concernList);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView)view.findViewById(R.id.txtNoData);
            mStudentConcernListArr = new JSONArray();
            mAdapter = new KaHOConcernListAdapter();
            // Reset on each view creation, so a recreated view starts again at page 1 with an
            // empty list.
            mOnLoad = true; mRecExists=true;
            mPageNum=1;
            mTotalRecords="0";
            mHolderPos=0;
            // Only the first selected student is used; its code goes into every page request.
            mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);
            mStudentCode = mStudentModel.getmStudentCode();
            // The response arrives later through the callback, which calls showList; the listeners
            // below are attached before any rows exist.
            getStudentConcernListByPage();

            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    //Opens the detail screen for the tapped item
                    try {
                        // The tapped position indexes the same array the adapter binds from, so it
                        // selects the row that was shown.
                        JSONObject selectedObject = mStudentConcernListArr.getJSONObject(position);
                        // The detail screen opens only when the screen type is not extra-large;
                        // the row travels as JSON text together with the type "Concern".
                        if(!KaHOAppController.getScreenType().equals(KaHOUtility.extraLargeScreen())) {
                            Intent intent = new Intent(mContext, KaHOStudentViewMoreDetailActivity.class);
                            intent.putExtra("SelectedObject", selectedObject.toString());
                            intent.putExtra("TYPE","Concern");
                            startActivity(intent);
                        }
                    }catch (Exception ed){}
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
            // Remembers the visible window in onScrolled and checks for a further page when the
            // scroll state changes.
            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    currentScrollState = newState;
                    isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    currentVisibleItemCount = recyclerView.getChildCount();
                    // Adapter position of the first laid-out child, or 0 when nothing is laid out.
                    currentFirstVisibleItem = currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                    // Runs on every scroll callback with the total from the last response and the
                    // last bound position.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, false);
                }

                private void isScrollCompleted() {
                    // Loads the next page only when scrolling has come to rest with the last row
                    // shown, no page loading, and the last response did not end the data.
                    if (currentVisibleItemCount > 0 && mRecExists && !mPageLoading && currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                            && currentFirstVisibleItem + currentVisibleItemCount >= mAdapter.getItemCount()) {
                        //code to fetch more data for endless scrolling
                        mPageNum++;
                        // From here on, responses count as page loads: they hide the row progress
                        // bar and notify the adapter instead of attaching it.
                        mOnLoad = false;
                        if (Const.__DEBUG == true) Log.d("PageNum", String.valueOf(mPageNum));
                        // With Total_Pages "3", idle scrolls at the end raise mPageNum to 2 and
                        // then 3 and request both pages; at 4 no request is sent, although
                        // mPageNum stays incremented.
                        if(mPageNum <= Integer.parseInt(mTotalPages)) {
                            // The last row's progress bar marks the pending page. The holder is
                            // null when that row is no longer laid out.
                            mHolder = (KaHOConcernListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if(mHolder    != null) mHolder.pBar.setVisibility(View.VISIBLE);
                            // Set before the request goes out, so idle events during the call fail
                            // the check above.
                            mPageLoading = true;
                            getStudentConcernListByPage();
                        }
                    }
                }
            });
        } catch (Exception e){ e.printStackTrace(); }
        return view;
    }



    /**
     * getStudentConcernListByPage : Method that requests the current page of concerns for the selected student
     */
    public void getStudentConcernListByPage(){
        try {
            // The full-screen bar is used only for the first load; later pages use the progress
            // bar in the last row.
            if (mOnLoad) mProgressbar.setVisibility(View.VISIBLE);
            HashMap<String,String> params = new HashMap<String, String>();
            // The type "CONCERN" selects which entries the shared inputs call returns.
            params.put("PageNo",String.valueOf(mPageNum)); params.put("Type","CONCERN");
            // PageNo counts from 1, and the page size comes from Const.mNumOfRecords.
            params.put("StudentCode",mStudentCode); params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            // The callback runs when the response arrives; the same "GetStudentMyInputs" name is
            // the key the rows are read from.
            KaHObStudent.getKaHObStudentInstance(mContext).getMyInputsListByPage(params, "GetStudentMyInputs", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Cleared before anything else, so any response, successful or not, allows
                        // the next page request.
                        mPageLoading = false;
                        // A page load hides the row bar that the scroll listener showed; the first
                        // load, or a page load whose holder was null, hides the full-screen bar
                        // instead.
                        if(!mOnLoad && mHolder != null) mHolder.pBar.setVisibility(View.GONE);
                        else mProgressbar.setVisibility(View.GONE);
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        // Only msg decides success; any other value ends paging.
                        if (jsonResponse.getString("msg").equals("Success")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetStudentMyInputs");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                //Obtaining the total records in the server
                                if(i==0) {
                                    mTotalPages   = jsonObject.getString("Total_Pages");
                                    mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
                                }
                                // New rows go after the earlier pages, so two pages of 10 give 20
                                // rows at indices 0 to 19.
                                mStudentConcernListArr.put(jsonObject);
                            }
                            mRecExists = true;
                            showList();
                        }else{
                            // Ends paging. The first load hides the list and shows the no-data
                            // text, and a later load shows a no-more-records snackbar.
                            mRecExists = false;
                            if (mOnLoad) { mRecyclerListView.setVisibility(View.GONE); mTxtNoData.setVisibility(View.VISIBLE); }
                            else KaHOUtility.showSnackBar(mContext,R.string.no_more_records);
                        }
                    } catch(Exception e) { e.printStackTrace(); }
                }
            });
        } catch (Exception e) { e.printStackTrace();
            // If sending the request throws, the flag is cleared so a later idle scroll can try
            // again.
            mPageLoading = false;
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    /**
     * Configures the list and attaches the adapter on the first load; for later pages the appended
     * rows only need a data-set change notice.
     */
    public void showList(){
        try {
            //Configuring the list view
            if (mOnLoad) {
                LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
                mRecyclerListView.setAdapter(mAdapter);
                if (KaHOAppController.getScreenType().equals(KaHOUtility.extraLargeScreen())) {

                }
            } else {
                // The whole data set is reported as changed because new rows were appended to the
                // shared array.
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * KaHOConcernListAdapter : The adapter used for the concern recycler view
     *
     * @see     RecyclerView
     */

    public class KaHOConcernListAdapter extends RecyclerView.Adapter<KaHOConcernListAdapter.ViewHolder> {
        /**
         * Uses the observation row template, which also carries the per-row progress bar.
         */
        @Override
        public KaHOConcernListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_student_observation_list, parent, false);
            return new KaHOConcernListAdapter.ViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(KaHOConcernListAdapter.ViewHolder holder, final int position) {
            try {
                // Records the most recently bound position, which is read by the scroll toast.
                mHolderPos = position;
                // Reads the row for this position from the shared array that holds every loaded
                // page.
                JSONObject obj = mStudentConcernListArr.getJSONObject(position);
                //Binding Data
                ValidateUtility.checkEmptyString(holder.txtTeacherName,obj.getString("Teacher_Name"));
                ValidateUtility.checkEmptyString(holder.txtTitle,obj.getString("Remarks"));
                // The date arrives as dd/MM/yyyy and is shown as a short month name and the day,
                // so day 5 of month 3 becomes "Mar 05".
                holder.txtDate.setText(DateUtility.changeDateFormat(obj.getString("Date"),"dd/MM/yyyy","MMM dd"));
            } catch (Exception e){ e.printStackTrace(); }
        }

        @Override
        public int getItemCount() {
            // Equals the number of rows loaded so far; the scroll check compares it with the end
            // of the visible window.
            return mStudentConcernListArr.length();
        }
        /**
         * Caches the text views and the progress bar of one row so binding does not look them up
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle,txtDate,txtTeacherName;
            public LinearLayout linearLayout;
            public ProgressBar pBar;
            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView)view.findViewById(R.id.txtTitle);
                txtDate  = (KaHOTextView)view.findViewById(R.id.txtDate);
                txtTeacherName = (KaHOTextView)view.findViewById(R.id.txtTeacherName);
                // Per-row progress bar, shown on the last row while the next page loads.
                pBar     = (ProgressBar)view.findViewById(R.id.progressBar);
            }
        }
    }
}
