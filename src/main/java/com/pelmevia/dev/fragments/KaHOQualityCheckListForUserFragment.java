/*
 * Shows a paged list of quality-check records fetched from a server and lets the user filter it
 * and open a record read-only. On view creation the teacher list is requested first, and only a
 * successful teacher reply starts the first page load, so the list depends on that call. Each
 * reply appends its rows to one shared JSONArray that the adapter also reads, and a scroll
 * listener asks for the next page when the last row comes to rest on screen. Applying a filter
 * resets all paging state and the array, then loads page one again with the chosen codes.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOQualityCheckListDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObQualityCheck;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own filter-apply listener, so the dialog's apply button calls back into
 * onClick(Object) here.
 */
public class KaHOQualityCheckListForUserFragment extends KaHOFragment implements KaHOIApplyFilterClickListener{

    private RecyclerView mRecyclerListView;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtNoData;
    private QualityListAdapter mAdapter;
    /**
     * mQualityArr holds every row loaded so far across pages and is replaced, not cleared, on each
     * reset. mTeacherArr is the list passed to the filter dialog.
     */
    private JSONArray mQualityArr, mTeacherArr;
    private JSONObject mSelFilterObj;
    /**
     * The three code strings are sent as request parameters, and an empty string is sent when no
     * filter is chosen. mTotalPages is set only from a successful reply.
     */
    private String mStrClsSecCode, mStrSelSubCode, mStrSelTeachCode, mStrSelTeachName, mTotalPages;
    private KaHOIFragmentItemClickListener mListener;
    /**
     * mOnLoad is true until the first reply for the current list arrives, and it picks which
     * spinner to hide. mRecExists turns false after a non-success reply. mPageLoading blocks a
     * second page request while one is in flight.
     */
    private boolean mOnLoad, mRecExists, mPageLoading;
    private int mPageNum;
    private KaHOIApplyFilterClickListener mAttachListner;
    /**
     * Holder of the last row at the time a page was requested; its row spinner is hidden when that
     * page arrives.
     */
    private QualityListAdapter.ViewHolder mHolder;
    private KaHOQualityAspectListFilterDialogFragment  mFilterDialog;

    private android.support.v4.app.FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quality_check_list_for_user, container, false);

        try
        {
            mRecyclerListView = (RecyclerView) view.findViewById(R.id.qualityList);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            mAttachListner = this;
            mFragmentManager = getActivity().getSupportFragmentManager();

            // Must run before the adapter is built, since it creates the array the adapter is
            // given.
            initializeLitView();

            // The adapter gets the same array object that replies append to, so later pages only
            // need a notify to show.
            mAdapter = new QualityListAdapter(mQualityArr);
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);

            getTeachersList();

            // A tap passes the tapped row's JSON as a string to the detail screen in read-only
            // mode. The position indexes mQualityArr directly, so it relies on the adapter showing
            // that same array in the same order.
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try
                    {
                        JSONObject obj = mQualityArr.getJSONObject(position);
                        Intent intent = new Intent(mContext, KaHOQualityCheckListDetailActivity.class);
                        intent.putExtra("QualityObject", obj.toString());
                        intent.putExtra("Type", Const.READONLY);
                        startActivityForResult(intent, 1);
                    }
                    catch (Exception e) {
                        e.getStackTrace();
                    }

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            // Loads the next page when scrolling stops with the last row shown
            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Values kept from the latest scroll callbacks; the load check reads them when the
                // scroll state changes.
                int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    this.currentScrollState = scrollState;
                    this.isScrollCompleted();

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    this.currentVisibleItemCount = recyclerView.getChildCount();
                    // Adapter position of the first laid-out child, taken as 0 when no children
                    // are attached.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                }

                private void isScrollCompleted() {
                    // The load runs only when the last row is shown, no page is loading, paging
                    // has not been stopped by a non-success reply, and the list has come to rest.
                    if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading && this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                            && this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount()) {
                        // The page number is raised before it is compared. With a total of 3 and
                        // page 2 loaded, it becomes 3 and loads. Once it passes the total the
                        // comparison fails on every later scroll.
                        mPageNum++;
                        if (mPageNum <= Integer.parseInt(mTotalPages)){
                            // The row spinner shows on the last row of the list. The holder is
                            // null if that row is not laid out, and then only the request goes
                            // out.
                            mHolder = (QualityListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder != null) {
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            }
                            mPageLoading = true;
                            getQualityListForUser();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }


    /**
     * Resets all list and filter state to a first-page load and shows only the main spinner. It is
     * called on view creation and on each filter apply.
     */
    private void initializeLitView(){
        mQualityArr = new JSONArray();
        mOnLoad = true;
        mRecExists = true;
        mPageNum = 1;
        mHolder = null;
        mStrClsSecCode = "";
        mStrSelSubCode = "";
        mStrSelTeachCode = "";
        mStrSelTeachName = "";
        mSelFilterObj = new JSONObject();
        mProgressbar.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);
        mRecyclerListView.setVisibility(View.GONE);
    }

    /**
     * Loads the teachers for the filter dialog and then starts the first quality page. mTeacherArr
     * is empty until this reply succeeds, so a filter dialog opened earlier gets an empty list.
     */
    private void getTeachersList() {

        mTeacherArr = new JSONArray();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Is_Heirarchy", "0");

        KaHObTeacher.getKaHObTeacherInstance(getActivity()).getTeacherList(params, "GetTeachersList", getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object object) {

                JSONObject jsonResponse = (JSONObject) object;

                try
                {
                    String mStrMsg = jsonResponse.getString("msg");
                    // The value is discarded, but getString throws when the key is absent, so such
                    // a reply goes to the catch and no quality list is requested.
                    jsonResponse.getString("cusmsg");

                    if (mStrMsg.equals("Success"))
                    {
                        JSONArray tempArr = jsonResponse.getJSONArray("GetTeachersList");

                        // The list is passed through two helpers, one with the logged-in user's
                        // code and one with the label "All", before it is stored for the filter
                        // dialog.
                        tempArr = KaHOUtility.removeElementFromArr(tempArr, KaHOAppController.getLoggedInUserCode());
                        mTeacherArr = KaHOUtility.addFirstObjectToArr(tempArr, "All");
                        getQualityListForUser();
                    }
                    else
                    {
                        mProgressbar.setVisibility(View.GONE);
                        mRecyclerListView.setVisibility(View.GONE);
                        mTxtNoData.setVisibility(View.VISIBLE);
                    }

                }
                catch (Exception e) {}
            }

        });

}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result from the detail screen is read; only the parent's activity tag is set again.
        super.setActivityTag(getActivity().getLocalClassName());
    }

    /**
     * Requests one page using the current page number, page size and filter codes, and appends the
     * reply to mQualityArr. It is called for the first page after the teacher list arrives, by the
     * scroll listener for later pages, and after a filter is applied.
     */
    public void getQualityListForUser(){
        try
        {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            params.put("Teacher_Code", mStrSelTeachCode);
            params.put("Section_AY_Code", mStrClsSecCode);
            params.put("Subject_Code", mStrSelSubCode);
            params.put("IsHierarchy", "0");

            // Captures the array this request belongs to. initializeLitView swaps in a new array,
            // so the check in the callback can tell an old reply by its object identity.
            final JSONArray requestArr = mQualityArr;
            KaHObQualityCheck.getKaHObQuality(mContext).getQualityCheckListForUser(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {

                    // A reply for a list that has since been reset by a new filter is dropped.
                    if (requestArr != mQualityArr) {
                        return;
                    }

                    try
                    {
                        mPageLoading = false;
                        // A later page hides the spinner in the last row. The first page, or a
                        // later page whose row holder was not found, hides the main spinner
                        // instead.
                        if(!mOnLoad && mHolder != null){
                            mHolder.pBar.setVisibility(View.GONE);
                        }else {
                            mProgressbar.setVisibility(View.GONE);
                        }

                        JSONObject jsonResponse  = (JSONObject) object;
                        String mStrMsg = jsonResponse.getString("msg");
                        String mStrCusMsg = jsonResponse.getString("cusmsg");

                        if (mStrMsg.equals("Success")){
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            JSONArray tempArr = jsonResponse.getJSONArray("GetQualityListForUser");
                            // The page total is taken from this reply's rows and overwrites any
                            // earlier value, so each page can change the limit used by the scroll
                            // check.
                            mTotalPages = KaHOUtility.getTotalNumPages(tempArr);
                            KaHOUtility.addToJSONArray(tempArr, mQualityArr);
                            mRecExists = true;
                            showList();
                        }else{
                            // Paging stops here until the list is reset. The message text is shown
                            // only when this failure is on the first page. For a later page the
                            // rows already loaded stay as they are.
                            mRecExists = false;
                            if(mOnLoad){
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(mStrCusMsg);
                            }
                        }
                        // Cleared on every handled reply, success or not, so later replies for
                        // this list count as later pages.
                        mOnLoad = false;

                    }catch (Exception e){
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
            });

        }catch (Exception e){
            e.printStackTrace();
            // Clears the in-flight flag so a failed send does not block later scroll loads.
            mPageLoading = false;
            mProgressbar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }

    }

    public void showList(){
        try
        {
            // Rebinds the adapter to the current array. This is needed after a filter reset,
            // because the adapter still points to the array that was replaced.
            mAdapter.setData(mQualityArr);
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The first tap builds the filter dialog, retains it across configuration changes, makes it
     * non-cancelable and passes the teacher list as a string argument. Later taps reuse that same
     * dialog, so the teacher list it holds is the one from the first tap. The method returns false
     * even when it handles the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try
        {
            switch (item.getItemId()) {
                case R.id.filter_menu:

                if (mFilterDialog == null){
                    mFilterDialog = new KaHOQualityAspectListFilterDialogFragment();
                    mFilterDialog.setRetainInstance(true);
                    mFilterDialog.setCancelable(false);
                    mFilterDialog.mApplyBtnClickListener = this;

                    Bundle qualityListBundle = new Bundle();
                    qualityListBundle.putString("TeacherArr", mTeacherArr.toString());
                    mFilterDialog.setArguments(qualityListBundle);

                    mFilterDialog.show(mFragmentManager, "filterDialog");

                }
                else {
                    // Takes the dialog's current selection before the dialog's filters are set and
                    // it is shown again.
                    mSelFilterObj = mFilterDialog.mSelectedObj;
                    mFilterDialog.setFilters();
                    mFilterDialog.showDialog();
                }break;
            }
        }
        catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onClick(Object obj) {
        try {
            initializeLitView();

            mSelFilterObj = (JSONObject) obj;
            // The four keys must be present in the filter object; getString throws on any missing
            // one.
            mStrClsSecCode = mSelFilterObj.getString("SAY_Code");
            mStrSelSubCode = mSelFilterObj.getString("Subject_Code");
            mStrSelTeachCode = mSelFilterObj.getString("Teacher_Code");
            mStrSelTeachName = mSelFilterObj.getString("Teacher_Name");
            getQualityListForUser();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Displays one row per JSON object in the bound array, and the row count is that array's
     * length.
     */
    public class QualityListAdapter extends RecyclerView.Adapter<QualityListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle, txtName, txtDate;
            public ProgressBar pBar;

            public ViewHolder(View v) {
                super(v);
                txtTitle = (KaHOTextView) v.findViewById(R.id.txtTitle);
                txtName = (KaHOTextView) v.findViewById(R.id.txtName);
                txtDate = (KaHOTextView) v.findViewById(R.id.txtLastChecked);
                pBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            }
        }

        public QualityListAdapter(JSONArray jsonArr) {
            this.mJSONArr = jsonArr;
        }

        public void setData(JSONArray jsonArr) {
            // Only replaces the reference; the caller must notify the adapter for the rows to
            // redraw.
            this.mJSONArr = jsonArr;

        }

        @Override
        public QualityListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_quality_check_list_for_user, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(QualityListAdapter.ViewHolder holder, int position) {

            try
            {
                // If a key is missing, the catch leaves this holder showing whatever it was last
                // bound with.
                JSONObject jsonObj = (JSONObject) mJSONArr.get(position);
                String mStrClassName = jsonObj.getString("Class_Name");
                String mStrSectionName = jsonObj.getString("Section_Name");
                String mStrName = jsonObj.getString("Teacher_Name");
                String mStrSubject = jsonObj.getString("Subject_Name");
                String mStrLastChecked = jsonObj.getString("Created_Date");


                // Class and section are joined with no space, so "5" and "A" give "Class : 5A".
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, "Class : " + mStrClassName + mStrSectionName);
                ValidateUtility.checkDescIsEmpty(holder.txtName, mStrName + " - " + mStrSubject);
                ValidateUtility.checkDescIsEmpty(holder.txtDate, mStrLastChecked);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }
    }

    @Override
    public void onResume() {
        try
        {
            super.onResume();
            if(mFilterDialog != null){
                mFilterDialog.hideDialog();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
